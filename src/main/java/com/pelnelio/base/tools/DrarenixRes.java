/*
 * Resolves a resource name to an id by trying several resource types within one configured
 * package. initConfigPrams must run first, otherwise every lookup returns 0.
 */
package com.pelnelio.base.tools;

import android.content.Context;

public class DrarenixRes {
	private static Context mContext = null;
	private static String mPackage = "";
	private static final String[] TYPES = {"drawable", "string", "layout", "id", "color"};

	public static void initConfigPrams(Context context, String pkg) {
		mContext = context;
		mPackage = (pkg == null || pkg.length() == 0) ? context.getPackageName() : pkg;
	}

	public static int getRes(String name) {
		if (mContext == null) return 0;
		// Types are tried in TYPES order, so a name that exists as both a drawable and a string
		// resolves to the drawable; 0 means no type matched.
		for (String type : TYPES) {
			int id = mContext.getResources().getIdentifier(name, type, mPackage);
			if (id != 0) return id;
		}
		return 0;
	}
}

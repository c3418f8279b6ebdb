/* Stand-in for the LinkedME SDK's constants (obfuscated name c): request paths. */
package com.microquation.linkedme.android.util;

public class c {
	public enum i {
		GetURL("/i/url/create");

		private final String mPath;

		i(String path) {
			mPath = path;
		}

		public String a() {
			return mPath;
		}
	}
}

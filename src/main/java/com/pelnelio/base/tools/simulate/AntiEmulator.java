/*
 * Reports whether the app runs on an emulator, judged from build properties and the presence of a
 * few device files; the context is not used.
 */
package com.pelnelio.base.tools.simulate;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class AntiEmulator {
	private static final String[] QEMU_FILES = {"/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so"};

	public static boolean isSimulate(Context context) {
		// String.valueOf turns a null build field into "null", so the checks below never see null.
		String fp = String.valueOf(Build.FINGERPRINT), model = String.valueOf(Build.MODEL);
		// Any single match is enough; for example, a fingerprint starting with "generic/sdk"
		// returns true here before the file checks.
		if (fp.startsWith("generic") || fp.contains("unknown") || fp.contains("emulator")
				|| model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for x86")
				|| "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
				|| "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT))
			return true;
		for (String f : QEMU_FILES) {
			if (new File(f).exists()) return true;
		}
		return false;
	}
}

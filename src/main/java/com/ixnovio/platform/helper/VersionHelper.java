/*
 * Compares two dotted version strings part by part, numerically, padding the shorter one with
 * zeros.
 */
package com.ixnovio.platform.helper;

/**
 * Compares dotted version names such as "3.9.16".
 */
public class VersionHelper {

	/**
	 * -1 when version is newer than key, 0 when they are the same, 1 when it is older. Parts are
	 * compared as numbers; a part that is not a number counts as 0, a missing part as 0.
	 */
	public static int compareKey(String version, String key) {
		String[] a = version == null ? new String[0] : version.split("\\.");
		String[] b = key == null ? new String[0] : key.split("\\.");
		// Stops at the first differing part: "3.10" against "3.9.16" gives -1 at the second part,
		// and "3.9" against "3.9.0" gives 0.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toNumber(a[i]) : 0;
			int y = i < b.length ? toNumber(b[i]) : 0;
			if (x != y) {
				return x > y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int toNumber(String part) {
		// Keeps only the leading digits, so "16beta" reads as 16 and "rc1" as 0.
		String digits = part.replaceAll("^(\\d*).*$", "$1");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}

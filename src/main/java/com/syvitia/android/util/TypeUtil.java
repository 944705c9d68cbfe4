/*
 * Null-tolerant conversions between boxed and primitive values, string parsing with fallback
 * results, and bit-mask and comparison helpers.
 */
package com.syvitia.android.util;

import java.io.UnsupportedEncodingException;

public class TypeUtil {

	public static int[] getIntArray(Integer[] oInts) {
		int[] ints = new int[oInts.length];
		int len = oInts.length;
		// Unboxing throws NullPointerException if any element is null.
		for (int i = 0; i < len; i++)
			ints[i] = oInts[i];
		return ints;
	}

	public static int parseInt(Object o) {
		// Any failure, including a null argument that becomes "null", returns -1, the same result
		// as parsing "-1".
		int value = -1;
		try {
			value = Integer.valueOf(String.valueOf(o));
		} catch (Exception e) {
		}
		return value;
	}

	public static float parseFloat(Object o) {
		float value = 0;
		try {
			value = Float.valueOf(String.valueOf(o));
		} catch (Exception e) {
		}
		return value;
	}

	public static long parseLong(Object o) {
		long value = -1;
		try {
			value = Long.valueOf(String.valueOf(o));
		} catch (Exception e) {
		}
		return value;
	}

	public static String parseString(byte[] b, String defValue) {
		if (b == null) {
			// A null array returns null rather than defValue; defValue is returned only if the
			// charset is unsupported.
			defValue = null;
		} else {
			try {
				defValue = new String(b, "Utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return defValue;
	}

	public static int getInt(Integer val) {
		return val == null ? 0 : val;
	}

	public static boolean isBool(Boolean val) {
		return val == null ? false : val;
	}

	public static boolean isBitEnabled(long val, long bit) {
		// With a multi-bit mask, true means at least one of its bits is set.
		return (bit & val) != 0;
	}

	public static long setBitVal(long val, long bit, boolean isValid) {
		return isValid ? (bit | val) : (val & ~bit);
	}

	public static int compare(int x, int y) {
		return (x < y) ? -1 : ((x == y) ? 0 : 1);
	}

	public static int compare(long lhs, long rhs) {
		return (lhs < rhs) ? -1 : ((lhs == rhs) ? 0 : 1);
	}
}

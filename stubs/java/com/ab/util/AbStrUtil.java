// Stand-in for AndBase (com.ab), which no registry serves: a mainland mobile number is 11 digits starting with 1.
package com.ab.util;

public class AbStrUtil {
	public static boolean isMobileNo(String str) {
		return str != null && str.matches("1\\d{10}");
	}
}

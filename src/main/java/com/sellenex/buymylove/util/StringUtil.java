package com.sellenex.buymylove.util;

public class StringUtil {
	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean checkPhoneNum(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}

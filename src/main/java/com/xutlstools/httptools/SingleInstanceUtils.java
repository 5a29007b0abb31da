/*
 * One HttpUtils, created when the class loads, that every Futil.xutils request uses.
 */
package com.xutlstools.httptools;

import com.lidroid.xutils.HttpUtils;

public class SingleInstanceUtils {
	private static final HttpUtils HTTP_UTILS = new HttpUtils();

	public static HttpUtils getHttpUtilsInstance() {
		return HTTP_UTILS;
	}
}

/*
 * Measures and empties the app's internal and external cache directories. Sizes are summed
 * recursively over file lengths and then formatted; clearing keeps both directories but removes
 * their contents.
 */
package com.sellenex.buymylove.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

public class DataCleanManager {
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		deleteDir(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		// getExternalCacheDir can return null when shared storage is unavailable, so a null folder
		// counts as zero bytes.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		for (File f : file.listFiles()) {
			size += getFolderSize(f);
		}
		return size;
	}

	/** Empties a folder, keeping the folder itself. */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File f : dir.listFiles()) {
			deleteDir(f);
			// Children are emptied first because File.delete removes only empty directories.
			f.delete();
		}
	}

	private static String getFormatSize(double size) {
		String[] units = { "KB", "MB", "GB" };
		if (size < 1024) {
			return size + "Byte";
		}
		int i = -1;
		// Division stops at GB, so sizes beyond that stay in GB. For example, 1536 becomes 1.5
		// with i=0 and prints "1.5KB", and 2048 gives 2.00, which is stripped to "2KB". Sizes
		// below 1024 print as a double, such as "512.0Byte".
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
				+ units[i];
	}
}

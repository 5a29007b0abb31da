/*
 * Fetches images over HTTP, either saving the raw bytes to a file or decoding them into a Bitmap
 * scaled down to an ImageView's size. Both methods catch exceptions, print the stack trace and
 * report failure through the return value. Any opened streams are closed in finally.
 */
package com.sellenex.buymylove.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils
{
	/**
	 * Copies the response body to the file in 512-byte chunks. Returns true once all bytes are
	 * written and flushed, and false on any exception.
	 */
	public static boolean downloadImgByUrl(String urlStr, File file) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[512];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}

		return false;

	}

	@SuppressWarnings("resource")
	public static Bitmap downloadImgByUrl(String urlStr, ImageView imageview)
	{
		FileOutputStream fos = null;
		InputStream is = null;
		try
		{
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			is = conn.getInputStream();
			is = new BufferedInputStream(is);
			// The bounds pass may read well past what has arrived so far, so the mark keeps all it reads.
			is.mark(Integer.MAX_VALUE);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opts);

			ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getImageViewSize(imageview);
			int inSampleSize = ImageSizeUtil.caculateInSampleSize(opts, imageViewSize.width, imageViewSize.height);
			opts.inJustDecodeBounds = false;
			// The decoder keeps one pixel in every inSampleSize per side, so a factor of 4 turns a
			// 2000x1600 image into 500x400.
			opts.inSampleSize = inSampleSize;
			is.reset();
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			conn.disconnect();
			return bitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
			}
			catch (IOException e)
			{
			}
			try
			{
				if (fos != null)
					fos.close();
			}
			catch (IOException e)
			{
			}
		}

		return null;

	}
}

/*
 * Loads network pictures into ImageViews on a shared pool of three threads and sets the result on
 * the main thread. Each request tags the view with its url before queueing. When a download
 * finishes, the bitmap is posted to the main looper. It is applied only if the tag still matches,
 * so a view rebound to another url is never overwritten by the earlier download.
 */
package com.sellenex.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sellenex.buymylove.util.DownloadImgUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader3 {
	private static final ImageLoader3 INSTANCE = new ImageLoader3();
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler main = new Handler(Looper.getMainLooper());

	public static ImageLoader3 getImageLoader() {
		return INSTANCE;
	}

	/** Loads off the main thread; sets the picture only if the view still stands for url. */
	public void showImageView(final ImageView imageView, final String url, Context context) {
		imageView.setTag(url);
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = DownloadImgUtils.downloadImgByUrl(url, imageView);
				main.post(new Runnable() {
					public void run() {
						if (bitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}

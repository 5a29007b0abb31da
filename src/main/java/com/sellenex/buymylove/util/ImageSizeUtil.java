package com.sellenex.buymylove.util;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageSizeUtil {
	public static class ImageSize {
		public int width;
		public int height;
	}

	/** The view's size, else its layout size, else the screen's. */
	public static ImageSize getImageViewSize(ImageView imageView) {
		ImageSize size = new ImageSize();
		DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		size.width = imageView.getWidth();
		if (size.width <= 0 && lp != null) {
			size.width = lp.width;
		}
		if (size.width <= 0) {
			size.width = metrics.widthPixels;
		}
		size.height = imageView.getHeight();
		if (size.height <= 0 && lp != null) {
			size.height = lp.height;
		}
		if (size.height <= 0) {
			size.height = metrics.heightPixels;
		}
		return size;
	}

	/** The largest power of two that keeps both sides at least as large as asked. */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}

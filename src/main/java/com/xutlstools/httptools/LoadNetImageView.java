/*
 * An ImageView, inflatable from layouts through its two-argument constructor, that loads its
 * picture from a url through the shared ImageLoader3.
 */
package com.xutlstools.httptools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sellenex.control.ImageLoader3;

public class LoadNetImageView extends ImageView {
	public LoadNetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(Context context, String url) {
		ImageLoader3.getImageLoader().showImageView(this, url, context);
	}
}

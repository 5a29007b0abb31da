/*
 * Handler bound to the main looper, so handleMessage runs on the UI thread; the weak reference
 * lets subclasses check whether the activity is gone.
 */
package com.sellenex.buymylove.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class MyHandler extends Handler {
	protected WeakReference<Activity> mActivityReference;

	public MyHandler(Activity activity) {
		super(Looper.getMainLooper());
		mActivityReference = new WeakReference<Activity>(activity);
	}
}

/*
 * A single shared list. Screens such as LoginActivity and FeedbackActivity add themselves to it in
 * onCreate, appended in creation order.
 */
package com.xutlstools.httptools;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/** Keeps the app's open screens. */
public class AppcationHome {
	private static final AppcationHome INSTANCE = new AppcationHome();
	private final List<Activity> activities = new LinkedList<Activity>();

	public static AppcationHome getInstance() {
		return INSTANCE;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}

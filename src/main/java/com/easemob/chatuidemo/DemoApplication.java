/*
 * Stores itself statically in onCreate, so getInstance returns null until onCreate has run.
 */
package com.easemob.chatuidemo;

import android.app.Application;

public class DemoApplication extends Application {
	private static DemoApplication instance;

	public static DemoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

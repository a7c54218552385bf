/*
 * Application subclass that initialises the shared request queue manager with the application
 * context when the process starts.
 */
package com.ralretia.cc.net.tools;

import android.app.Application;

import com.ralretia.cc.net.RequestQueueManager;

public class SuperApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		RequestQueueManager.getInstance().init(getApplicationContext());
	}
}

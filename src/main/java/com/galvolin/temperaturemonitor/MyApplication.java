package com.galvolin.temperaturemonitor;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has none of its own, such as the initialisers in
 * MyLibVar. It is set before any activity, service or receiver of the app runs.
 */
public class MyApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}

/*
 * Keeps the application context in a static field, which stays null until onCreate has run.
 */
package org.dorralia.tqmobclient;

import android.app.Application;
import android.content.Context;

public class TQApplication extends Application {
	public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}
	
}

package com.dortevio.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps every running activity of the app, so that quitting can end them all at once.
 */
public class ProcessManager {

	private static ProcessManager mInstance;
	private final ArrayList<Activity> mActivities = new ArrayList<Activity>();

	public static synchronized ProcessManager getInstance() {
		if (mInstance == null) {
			mInstance = new ProcessManager();
		}
		return mInstance;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void deleteActivity(Activity activity) {
		mActivities.remove(activity);
	}

	public void allEndActivity() {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
	}
}

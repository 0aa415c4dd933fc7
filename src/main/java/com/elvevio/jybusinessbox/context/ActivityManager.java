/*
 * Eager singleton. Screens add themselves in onCreate, and entries leave only through exit, which
 * finishes each one and then clears the list.
 */
package com.elvevio.jybusinessbox.context;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 保存打开的界面,退出时全部关闭 */
public class ActivityManager {
	private static final ActivityManager instance = new ActivityManager();
	/**
	 * Not synchronized; every shown caller uses it on the main thread.
	 */
	private final List<Activity> activityList = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return instance;
	}
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}

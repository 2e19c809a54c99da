/*
 * Lazily creates one Google Analytics Tracker per TrackerName on first request and keeps it in a
 * map, so every later call for the same name returns that same instance.
 */
package com.example.bap.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The Application: hands out one analytics Tracker per TrackerName.
 */
public class BasicAndroidPlatform extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two threads asking for the same name at once can't both create a Tracker;
	 * the enum's name, such as APP_TRACKER, is the string passed to newTracker.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
		}
		return mTrackers.get(trackerId);
	}
}

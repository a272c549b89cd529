/*
 * An Application holding one lazily made Google Analytics tracker; getDefaultTracker is
 * synchronized, so concurrent first calls still share a single instance.
 */
package com.beltatix.unity.analytics;

import android.app.Application;

import com.beltatix.racer.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

	private Tracker mTracker;

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
		}
		return mTracker;
	}
}

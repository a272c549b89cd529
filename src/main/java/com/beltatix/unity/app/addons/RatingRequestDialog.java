/*
 * Keeps a start counter and a done flag in private SharedPreferences. The counter grows only
 * through registerGameStart, and isRatingDialogReady is the gate; createAndShowDialog checks
 * nothing itself and posts the dialog to the main looper after the given delay. All three buttons
 * share one listener: Later resets the counter, while Rate and No set done, and Rate also opens
 * the app's store page.
 */
package com.beltatix.unity.app.addons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.beltatix.core.app.ActivityUtils;
import com.beltatix.core.app.AppUtils;
import com.beltatix.racer.R;

/**
 * Asks for a rating from the 3rd game start on, until the player rates or declines; Later asks
 * again after as many starts again.
 */
public class RatingRequestDialog {

	/**
	 * Compared with >=, so the first dialog comes on the third registered start, and again on the
	 * third start after Later resets the count to 0.
	 */
	private static final int STARTS_BEFORE_ASKING = 3;
	private static final String STARTS = "starts";
	private static final String DONE = "done";

	private final Activity activity;
	private final SharedPreferences prefs;

	private RatingRequestDialog(Activity activity) {
		this.activity = activity;
		// The file name and keys are the stored format; renaming any of them resets every player's
		// count and answer.
		this.prefs = activity.getSharedPreferences("rating_request", Context.MODE_PRIVATE);
	}

	public static RatingRequestDialog create(Activity activity) {
		return new RatingRequestDialog(activity);
	}

	public void registerGameStart() {
		// apply writes to disk later but updates the in-memory value at once, so an
		// isRatingDialogReady right after sees the new count: counts 0, 1, 2, 3 make it ready on
		// the third call.
		prefs.edit().putInt(STARTS, prefs.getInt(STARTS, 0) + 1).apply();
	}

	public boolean isRatingDialogReady() {
		// DONE wins over the count: after Rate or No it stays false however many starts follow.
		return !prefs.getBoolean(DONE, false) && prefs.getInt(STARTS, 0) >= STARTS_BEFORE_ASKING;
	}

	public void createAndShowDialog(long delayMillis) {
		final DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Later only zeroes the count and leaves DONE false, so asking resumes after three
				// more starts.
				if (which == DialogInterface.BUTTON_NEUTRAL) {
					prefs.edit().putInt(STARTS, 0).apply();
					return;
				}
				// Reached by both Rate and No, so either one ends the requests for good.
				prefs.edit().putBoolean(DONE, true).apply();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					ActivityUtils.goToUrl(activity, "market://details?id=" + AppUtils.getPackageName(activity));
				}
			}
		};
		// Posting to the main looper lets callers on other threads use this; the delay is in
		// milliseconds, and the activity stays referenced until the post runs.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage(R.string.rating_message)
						.setPositiveButton(R.string.rating_rate, answer)
						.setNegativeButton(R.string.rating_no, answer)
						.setNeutralButton(R.string.rating_later, answer)
						.show();
			}
		}, delayMillis);
	}
}

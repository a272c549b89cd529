/*
 * Shows the cookie notice as an alert dialog over the activity; its single OK button has a null
 * listener, so it only dismisses.
 */
package com.beltatix.core.legals;

import android.app.Activity;
import android.app.AlertDialog;

import com.beltatix.racer.R;

public class CookieDialog {

	public static void showCookieDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.cookie_message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}

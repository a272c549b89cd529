/*
 * Opens the given URL by starting an ACTION_VIEW intent from the activity, letting the system pick
 * the app that handles it.
 */
package com.beltatix.core.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ActivityUtils {

	public static void goToUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}

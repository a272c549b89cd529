/*
 * Fetches config.json for this package from the server URL in the string resources and copies its
 * keys onto WebConfiguration's public static fields by reflection, setting NOT_AVAILABLE by the
 * outcome. run also stores serverUrl, which AdLoader's downloads read, so it comes before any
 * house-ad loading. The listener hears after either outcome, on the UI thread.
 */
package com.beltatix.core.webconfigurator;

import android.app.Activity;

import com.beltatix.core.debug.Debug;
import com.beltatix.racer.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads <server>/<package>/config.json into WebConfiguration off the UI thread, then tells the
 * listener on the UI thread, whether it could be read or not.
 */
public class WebConfigurator {

	private static final String TAG = "WebConfigurator";

	private final Activity activity;
	private final WebConfiguratorListener listener;

	public WebConfigurator(Activity activity, WebConfiguratorListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void run() {
		// Stored before the fetch, so house-ad downloads get a base URL whether or not the config
		// loads; it must end with a slash, because the package name is appended directly.
		WebConfiguration.serverUrl = activity.getString(R.string.web_configurator_url);
		final String url = WebConfiguration.serverUrl + activity.getPackageName() + "/config.json";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The \A delimiter matches only at the start of input, so next() returns the whole
				// body as one token; an empty body makes next() throw, which lands in the catch.
				try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
					read(new JSONObject(in.useDelimiter("\\A").next()));
					WebConfiguration.NOT_AVAILABLE = false;
				} catch (Exception e) {
					Debug.error(TAG, "web configuration not available: " + e);
					WebConfiguration.NOT_AVAILABLE = true;
				}
				// Runs after either branch, so the listener can read NOT_AVAILABLE to choose
				// defaults.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onConfigurationDone();
					}
				});
			}
		}).start();
	}

	/** Each key of the file sets the WebConfiguration field of that name. */
	private static void read(JSONObject config) throws Exception {
		for (Field field : WebConfiguration.class.getFields()) {
			// opt gives null for an absent key, which leaves that field at its previous value; a
			// JSON null gives JSONObject.NULL, which set then rejects, ending the read with an
			// error.
			Object value = config.opt(field.getName());
			if (value instanceof JSONArray) {
				String[] names = new String[((JSONArray) value).length()];
				for (int i = 0; i < names.length; i++) {
					names[i] = ((JSONArray) value).getString(i);
				}
				value = names;
			}
			if (value != null) {
				// Numbers and booleans arrive boxed and set unboxes them into int and boolean
				// fields; a JSON 3.5 for an int field arrives as a Double and throws.
				field.set(null, value);
			}
		}
	}
}

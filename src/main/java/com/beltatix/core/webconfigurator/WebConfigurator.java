package com.beltatix.core.webconfigurator;

import android.app.Activity;

import com.beltatix.core.debug.Debug;
import com.beltatix.racer.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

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
		WebConfiguration.serverUrl = activity.getString(R.string.web_configurator_url);
		final String url = WebConfiguration.serverUrl + activity.getPackageName() + "/config.json";
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					read(new JSONObject(new String(fetch(url), "UTF-8")));
					WebConfiguration.NOT_AVAILABLE = false;
				} catch (Exception e) {
					Debug.error(TAG, "web configuration not available: " + e);
					WebConfiguration.NOT_AVAILABLE = true;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onConfigurationDone();
					}
				});
			}
		}).start();
	}

	private static void read(JSONObject config) {
		WebConfiguration.nullappMoreAppsAdPackage = config.optString("nullappMoreAppsAdPackage", null);
		WebConfiguration.nullappIconAdPackage = config.optString("nullappIconAdPackage", null);
		JSONArray packages = config.optJSONArray("nullappInterstitialPackages");
		String[] names = null;
		if (packages != null) {
			names = new String[packages.length()];
			for (int i = 0; i < names.length; i++) {
				names[i] = packages.optString(i);
			}
		}
		WebConfiguration.nullappInterstitialPackages = names;
		WebConfiguration.EUCookieMessageEnabled = config.optBoolean("EUCookieMessageEnabled");
		WebConfiguration.admobBannerEnabled = config.optBoolean("admobBannerEnabled");
		WebConfiguration.menuAdNetwork = config.optInt("menuAdNetwork");
		WebConfiguration.gameEnterAdNetwork = config.optInt("gameEnterAdNetwork");
		WebConfiguration.inGameAdNetwork = config.optInt("inGameAdNetwork");
		WebConfiguration.gameExitAdNetwork = config.optInt("gameExitAdNetwork");
		WebConfiguration.menuExitAdNetwork = config.optInt("menuExitAdNetwork");
		WebConfiguration.youtubeUrl = config.optString("youtubeUrl", null);
	}

	/** The body of a GET on the URL; a status other than 200 throws. */
	static byte[] fetch(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}

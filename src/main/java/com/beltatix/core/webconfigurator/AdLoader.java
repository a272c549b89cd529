package com.beltatix.core.webconfigurator;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AdLoader {

	/** Downloads the icon of the package off the UI thread; the listener hears on the UI thread. */
	public static void loadSingleAd(final String packageId, final AdLoaderListener listener) {
		// Network I/O on the main thread throws NetworkOnMainThreadException, so each call gets
		// its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final HouseAd ad = download(packageId, "icon.png");
					onMainThread(new Runnable() {
						@Override
						public void run() {
							listener.onSingleAdLoaded(ad);
						}
					});
				} catch (final IOException e) {
					onMainThread(new Runnable() {
						@Override
						public void run() {
							listener.onLoadFailed(e.toString());
						}
					});
				}
			}
		}).start();
	}

	/** Downloads <server>/<packageId>/<image> to a new file (in the app's cache folder). */
	static HouseAd download(String packageId, String image) throws IOException {
		// No slash is added before packageId, so serverUrl must end with one. It is null until
		// WebConfigurator.run has set it.
		try (InputStream in = new URL(WebConfiguration.serverUrl + packageId + "/" + image).openStream()) {
			File file = File.createTempFile("house", ".png");
			// createTempFile has already made the empty file, so the copy must replace it.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return new HouseAd(packageId, file.getPath());
		}
	}

	static void onMainThread(Runnable runnable) {
		// The runnable runs on the UI thread, after the message the looper is handling now.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}

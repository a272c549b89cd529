package com.beltatix.core.webconfigurator;

/**
 * Check WebConfiguration.NOT_AVAILABLE to tell success from failure.
 */
public interface WebConfiguratorListener {
	/** Runs on the UI thread once the configuration was read, or could not be. */
	void onConfigurationDone();
}

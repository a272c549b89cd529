package com.beltatix.unity.app;

/**
 * Reports the end of an ad break; adDisplayed is true when an ad was shown.
 */
public interface BreakCallback {
	void execute(boolean adDisplayed);
}

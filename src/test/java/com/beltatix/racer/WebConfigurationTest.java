package com.beltatix.racer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.beltatix.core.webconfigurator.HouseInterstitialAd;
import com.beltatix.core.webconfigurator.PromoUrlBuilder;
import com.beltatix.core.webconfigurator.WebConfiguration;
import com.beltatix.unity.NativeHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

public class WebConfigurationTest extends GameTest {

    @Test
    public void configurationLoaded() throws Exception {
        serve();
        start();
        assertFalse(WebConfiguration.NOT_AVAILABLE);
        assertEquals("com.beltatix.drift", WebConfiguration.nullappIconAdPackage);
        assertArrayEquals(new String[] {"com.beltatix.drift", "com.beltatix.rally"}, WebConfiguration.nullappInterstitialPackages);
        assertEquals(1, WebConfiguration.menuAdNetwork);
        assertEquals(2, WebConfiguration.gameEnterAdNetwork);
        assertEquals(3, WebConfiguration.inGameAdNetwork);
        assertEquals(0, WebConfiguration.gameExitAdNetwork);
        assertEquals(1, WebConfiguration.menuExitAdNetwork);
        assertTrue(logs("AdNetworkLoader").contains("AdBuddiz found. loading SDK..."));
        assertNotNull(NativeHandler.admobBanner);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return HouseInterstitialAd.isReady(); }
        });
    }

    @Test
    public void configurationNotAvailable() throws Exception {
        start();
        assertTrue(WebConfiguration.NOT_AVAILABLE);
        assertEquals(PromoUrlBuilder.getDefaultLink(), NativeHandler.MORE_APPS_URL);
        assertNull(NativeHandler.admobBanner);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(logs("AdNetworkLoader").contains("AdBuddiz found. loading SDK..."));
    }

    @Test
    public void moreAppsLink() throws Exception {
        serve();
        start();
        assertEquals("market://details?id=com.beltatix.drift&referrer=utm_source%3Dcom.beltatix.racer%26utm_campaign%3Dmore_apps_btn",
                NativeHandler.MORE_APPS_URL);
        WebConfiguration.nullappMoreAppsAdPackage = null;
        activity.promoterListener.onConfigurationDone();
        assertEquals(PromoUrlBuilder.getDefaultLink(), NativeHandler.MORE_APPS_URL);
    }

    @Test
    public void cookieNotice() throws Exception {
        serve();
        start();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(activity.getString(R.string.cookie_message),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(notice.isShowing());

        WebConfiguration.EUCookieMessageEnabled = false;
        activity.promoterListener.onConfigurationDone();
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }
}

package com.beltatix.racer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.beltatix.core.webconfigurator.WebConfiguration;
import com.beltatix.unity.NativeHandler;
import com.beltatix.unity.analytics.AnalyticsApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class StartTest extends GameTest {

    @Test
    public void startsTheGame() throws Exception {
        serve();
        start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, NativeHandler.gameActivity);
        assertNotNull(NativeHandler.adNetworkLoader);
        assertTrue(logs("Facebook").contains("sdkInitialize com.beltatix.racer"));
        assertFalse(WebConfiguration.NOT_AVAILABLE);
        assertNotNull(activity.mTracker);
        assertSame(activity.mTracker, ((AnalyticsApplication) activity.getApplication()).getDefaultTracker());
    }

    @Test
    public void playerFollowsTheActivity() throws Exception {
        start();
        ShadowLog.clear();
        controller.pause().resume();
        controller.windowFocusChanged(false);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0));
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 10, 10, 0));
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "windowFocusChanged false", "configurationChanged 2",
                "injectEvent KeyEvent", "injectEvent KeyEvent", "injectEvent KeyEvent",
                "injectEvent MotionEvent", "injectEvent MotionEvent", "pause", "quit"), logs("Unity"));
    }
}

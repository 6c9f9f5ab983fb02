/*
 * Tests of AdComponent, the ad bar of the lock screen. setUp serves the two ads of
 * stubs/adserver/ads.txt through AdServer on port 8080. Building Finger on an empty AD_DB makes
 * the component fetch them into table AD_TABEL. The tests then read that table, draw frames
 * through Frames and touch the surface to check which ad shows, how showings and clicks are
 * counted, and which link opens.
 */
package com.evrotia.screenguru.finger.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evrotia.screenguru.finger.Finger;
import com.evrotia.screenguru.finger.FingerSurface;
import com.evrotia.screenguru.finger.Frames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdComponentTest {
    // the two ads of stubs/adserver/ads.txt
    private static final String AD_ONE = "指纹锁屏新版";
    private static final String AD_TWO = "更多精彩应用";
    /** AdComponent turns to the next ad every 15 s at 40 ms a frame. */
    private static final int TURN_FRAMES = 15000 / 40;

    /**
     * Socket returned by AdServer.serve. It is closed in tearDown so the next test can bind port
     * 8080 again.
     */
    private ServerSocket server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AdServer.serve(8080, new File("stubs/adserver/ads.txt"));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Opens a new read-write handle on the app's AD_DB for each query.
     */
    private SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(app.getDatabasePath("AD_DB").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Reads one integer column of the row with this id. The row must exist, because moveToFirst's
     * result is not checked.
     */
    private int count(String column, int id) {
        Cursor c = db().query("AD_TABEL", new String[] { column }, "id = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Opens the lock screen on an empty AD_DB and waits for the ads from the stand-in. */
    private Finger refresh() throws Exception {
        Finger finger = Robolectric.buildActivity(Finger.class).setup().get();
        // Polls every 50 ms, up to 200 times (10 s), until both ads are stored.
        for (int i = 0; i < 200 && rows() < 2; i++) {
            Thread.sleep(50);
        }
        return finger;
    }

    private int rows() {
        // Before the first fetch the database file may not exist, and OPEN_READWRITE does not
        // create it, so the count is 0.
        if (!app.getDatabasePath("AD_DB").exists()) {
            return 0;
        }
        Cursor c = db().rawQuery("SELECT id FROM AD_TABEL", null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void emptyStoreIsFilledFromTheAdServer() throws Exception {
        Finger finger = refresh();
        assertEquals(2, rows());
        Cursor c = db().query("AD_TABEL", new String[] { "ad_text", "opt_data" }, "id = ?",
                new String[] { "2" }, null, null, null);
        c.moveToFirst();
        assertTrue(c.getString(0).startsWith(AD_TWO));
        assertEquals("http://127.0.0.1/ad/2", c.getString(1));
        c.close();
        // The fetch also records a nonzero last_update_time in the "ad" preferences.
        assertTrue(app.getSharedPreferences("ad", 0).getLong("last_update_time", 0) > 0);
        Canvas frame = Frames.lockScreen(finger.fingerSurface, 1);
        // Either ad counts here. Which one comes first is checked in the next test.
        assertTrue(Frames.drewText(frame, AD_ONE) || Frames.drewText(frame, AD_TWO));
    }

    @Test
    public void adsTakeTurnsAndCountTheirShowings() throws Exception {
        FingerSurface s = refresh().fingerSurface;
        // The first frame shows ad 2 and counts one display for it. TURN_FRAMES - 1 more frames
        // (374, about 15 s) still show it. The next frame turns to ad 1, which is then counted
        // once.
        assertTrue(Frames.drewText(Frames.lockScreen(s, 1), AD_TWO));
        assertEquals(1, count("display_count", 2));
        assertTrue(Frames.drewText(Frames.lockScreen(s, TURN_FRAMES - 1), AD_TWO));
        assertTrue(Frames.drewText(Frames.lockScreen(s, 1), AD_ONE));
        assertEquals(1, count("display_count", 1));
    }

    @Test
    public void tapOnTheBarOpensTheLinkAndCountsTheClick() throws Exception {
        Finger finger = refresh();
        FingerSurface s = finger.fingerSurface;
        Frames.lockScreen(s, 1);
        // A tap near the top (y = 100) opens nothing and counts no click. A tap 10 pixels above
        // the bottom opens ad 2's link with ACTION_VIEW and counts one click.
        Frames.touch(s, MotionEvent.ACTION_DOWN, s.getWidth() / 2, 100, 0.1f);
        Frames.touch(s, MotionEvent.ACTION_UP, s.getWidth() / 2, 100, 0.1f);
        assertNull(shadowOf(finger).getNextStartedActivity());
        assertEquals(0, count("click_count", 2));

        Frames.touch(s, MotionEvent.ACTION_DOWN, s.getWidth() / 2, s.getHeight() - 10, 0.1f);
        Frames.touch(s, MotionEvent.ACTION_UP, s.getWidth() / 2, s.getHeight() - 10, 0.1f);
        Intent open = shadowOf(finger).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/ad/2", open.getDataString());
        assertEquals(1, count("click_count", 2));
    }

    @Test
    public void adsFetchedBeforeTheComponentHasItsScreenAreStoredAndShown() throws Exception {
        Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception from the fetch thread lands in thrown[0]. The previous handler is
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        // Built on its own, outside any Finger, so the fetch may finish before the component
        // belongs to a screen.
        AdComponent ad = new AdComponent(app, 1, 0, 0, 480, 800);
        try {
            // Joins every live AdComponent.NetworkThread, so the fetch has ended before the
            // asserts run.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof AdComponent.NetworkThread) {
                    t.join();
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(thrown[0]);
        assertEquals(2, rows());
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        ad.paintCurrentFrame(frame, 0, 0);
        assertTrue(Frames.drewText(frame, AD_TWO));
    }

    @Test
    public void usedUpAdIsNotShownAndASingleAdIs() throws Exception {
        refresh();
        ContentValues used = new ContentValues();
        // With display_count 5 on ad 2, a fresh lock screen shows only ad 1, even after a full
        // turn of TURN_FRAMES frames.
        used.put("display_count", 5);
        db().update("AD_TABEL", used, "id = ?", new String[] { "2" });
        FingerSurface s = Robolectric.buildActivity(Finger.class).setup().get().fingerSurface;
        assertTrue(Frames.drewText(Frames.lockScreen(s, 1), AD_ONE));
        Canvas next = Frames.lockScreen(s, TURN_FRAMES);
        assertTrue(Frames.drewText(next, AD_ONE));
        assertFalse(Frames.drewText(next, AD_TWO));

        // With ad 2 deleted, the single remaining ad is still shown.
        db().delete("AD_TABEL", "id = ?", new String[] { "2" });
        s = Robolectric.buildActivity(Finger.class).setup().get().fingerSurface;
        assertTrue(Frames.drewText(Frames.lockScreen(s, 1), AD_ONE));
    }
}

/*
 * Drives ScreenService under Robolectric through broadcasts and checks what it starts or stops.
 * Each test starts the service with start(), sends a system or app broadcast, and then idles the
 * main looper so the queued delivery runs. Only after that do the asserts read the shadow
 * application's queues of started activities or services. setUp fixes the call state to idle and
 * opens the preferences the ISSTARTED flag is written to, so noLockScreenDuringACall is the only
 * test that sees a call in progress.
 */
package com.evrotia.screenguru.finger.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.evrotia.screenguru.finger.Finger;
import com.evrotia.screenguru.finger.Global;
import com.evrotia.screenguru.finger.mainmenu.StartScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ScreenServiceTest {
    private Application app;
    private ShadowApplication shadowApp;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        sp = app.getSharedPreferences(Global.SharedPreferences_name, 0);
        // Every test begins with no call in progress. noLockScreenDuringACall switches to off-hook
        // only after the service has started.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    private ServiceController<ScreenService> start() {
        // Runs create() and then startCommand with flags 0 and start id 1. The controller is
        // returned so a test can reach the service instance or destroy it.
        return Robolectric.buildService(ScreenService.class).create().startCommand(0, 1);
    }

    @Test
    public void screenOffStartsTheLockScreen() {
        ServiceController<ScreenService> service = start();
        assertTrue(ScreenService.isRunning);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // sendBroadcast only queues the delivery on the main looper, and idle() runs it before the
        // started activity is read.
        shadowOf(app.getMainLooper()).idle();
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Finger.class.getName(), started.getComponent().getClassName());

        service.destroy();
        // isRunning is a static flag, so the test checks that destroy() clears it as well as that
        // start() set it.
        assertFalse(ScreenService.isRunning);
    }

    @Test
    public void noLockScreenDuringACall() {
        start();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(app.getMainLooper()).idle();
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void anotherScreenSaverStopsThisOne() {
        sp.edit().putBoolean(StartScreenActivity.ISSTARTED, true).commit();
        ServiceController<ScreenService> service = start();

        app.sendBroadcast(new Intent(ScreenService.SCREEN_SAVER_OPEN).putExtra("tag", "Finger"));
        shadowOf(app.getMainLooper()).idle();
        // A saver-open broadcast tagged "Finger" is ignored, so the service keeps running. The
        // default of false means a missing key would fail this check.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(sp.getBoolean(StartScreenActivity.ISSTARTED, false));

        app.sendBroadcast(new Intent(ScreenService.SCREEN_SAVER_OPEN).putExtra("tag", "Other"));
        shadowOf(app.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // With a default of true, this passes only if the flag was written as false, not merely
        // removed.
        assertFalse(sp.getBoolean(StartScreenActivity.ISSTARTED, true));
    }

    @Test
    public void bootStartsTheServiceOnlyWhenTheSaverIsOn() {
        sp.edit().putBoolean(StartScreenActivity.ISSTARTED, false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        // getNextStartedService consumes the queue, so the second half of this test starts from an
        // empty one.
        assertNull(shadowApp.getNextStartedService());

        sp.edit().putBoolean(StartScreenActivity.ISSTARTED, true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(ScreenService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());
    }
}

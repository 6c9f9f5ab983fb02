/*
 * Runs as a started background service that turns off the system keyguard and opens the Finger
 * activity each time the screen goes off. A call-state listener and the screen receiver share the
 * static StartScreen flag, so no activity is launched while a call rings or is active. A
 * SCREEN_SAVER_OPEN broadcast whose tag is not "Finger" writes isStart false, which stops
 * BootReceiver from restarting the service, and then stops the service. onDestroy undoes what
 * onStart set up, and isRunning is true from the end of onStart until the end of onDestroy.
 */
package com.evrotia.screenguru.finger.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evrotia.screenguru.finger.Finger;
import com.evrotia.screenguru.finger.Global;

public class ScreenService extends Service {

    public static final String TAG = "Finger";
    public static final String SCREEN_SAVER_OPEN = "com.evrotia.screenguru.SCREEN_SAVER_OPEN";
    /**
     * Static and initially true; it is written only by phoneLis and read by the screen-off
     * receiver.
     */
    private static boolean StartScreen = true;
    public static boolean isRunning = false;
    private KeyguardManager mKeyguardManager = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    private TelephonyManager manager = null;
    /**
     * Kept as a field so onDestroy can pass the same listener object with LISTEN_NONE.
     */
    private phoneLis phoneListener = new phoneLis();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Called on every startService, including each restart by BootReceiver, so each step here must
     * tolerate a repeat.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // 手机锁屏
        this.mKeyguardManager = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE));
        // One lock for the service's life, so onDestroy re-enables the lock that was disabled.
        if (mKeyguardLock == null)
            mKeyguardLock = mKeyguardManager.newKeyguardLock("");
        mKeyguardLock.disableKeyguard();
        // 电话监听
        manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes update StartScreen through phoneListener until onDestroy stops
        // listening.
        manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // get the imei
        Global.imei = manager.getDeviceId();
        // getDeviceId can return null, so a fixed fallback string is stored and Global.imei is
        // never null after this point.
        if (Global.imei == null) {
            Global.imei = "000000000000000";
        }
        // A repeated start replaces the receiver of the earlier one.
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        if (StartScreen) {
                            Intent intent0 = new Intent();
                            // The new-task flag is needed because the receiver's context is not an
                            // activity.
                            intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent0.setClass(context, Finger.class);
                            context.startActivity(intent0);
                        }
                    } else if (SCREEN_SAVER_OPEN.equals(action)) {
                        String tag = intent.getStringExtra("tag");
                        // getStringExtra returns null when there is no tag, and TAG.equals(null)
                        // is false, so an untagged broadcast also stops the service; only
                        // broadcasts tagged "Finger" are ignored.
                        if (!TAG.equals(tag)) {
                            SharedPreferences share = ScreenService.this.getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editer = share.edit();
                            editer.putBoolean("isStart", false);
                            // commit writes synchronously, so the cleared flag is stored before
                            // stopSelf runs.
                            editer.commit();
                            ScreenService.this.stopSelf();
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(SCREEN_SAVER_OPEN);
        registerReceiver(mScreenReceiver, iFilter);

        isRunning = true;

        PackageManager pm = getPackageManager();
        // Clears any preferred-activity choices recorded for this package, both here and again in
        // onDestroy.
        pm.clearPackagePreferredActivities(getPackageName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If any step throws, for example when onStart never ran and mKeyguardLock is null, the
        // remaining steps are skipped, but isRunning is still set false below.
        try {
            if (mScreenReceiver != null) {
                unregisterReceiver(mScreenReceiver);
            }
            mKeyguardLock.reenableKeyguard();

            PackageManager pm = getPackageManager();
            pm.clearPackagePreferredActivities(getPackageName());
            manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception ex) {
        }
        isRunning = false;
    }

    /**
     * Null until the first onStart, which also uses it to unregister the receiver from an earlier
     * start.
     */
    BroadcastReceiver mScreenReceiver = null;

    private class phoneLis extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            System.out.println("phone status--> " + state);
            super.onCallStateChanged(state, incomingNumber);
            // Idle allows the screen-off launch again, while off-hook and ringing both suppress
            // it; any other state leaves the flag unchanged.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    StartScreen = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    StartScreen = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    StartScreen = false;
                    break;
            }
        }
    }

}

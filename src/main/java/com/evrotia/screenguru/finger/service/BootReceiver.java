/*
 * Restarts ScreenService when the device finishes booting, but only if the "isStart" flag in the
 * app's shared preferences is true, so the service comes back only when it was left enabled.
 */
package com.evrotia.screenguru.finger.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evrotia.screenguru.finger.Global;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot-completed broadcast is acted on; any other action delivered here is
        // ignored.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            SharedPreferences settings = context.getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
            // The flag defaults to false when absent, and ScreenService writes false when it stops
            // itself, so in those cases nothing starts.
            boolean isStart = settings.getBoolean("isStart", false);
            if (isStart) {
                String packageName = context.getPackageName();
                String className = ScreenService.class.getName();
                // An explicit component built from this package's name and ScreenService's class
                // name targets the service directly.
                ComponentName comp = new ComponentName(packageName, className);
                Intent starService = new Intent();
                starService.setComponent(comp);
                context.startService(starService);
            }
        }

    }

}

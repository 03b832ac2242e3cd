/*
 * Starts the app's background services after the device boots. It acts only when the broadcast is
 * boot-completed and the app already holds active device-admin rights. The "Overlay" and
 * "ShakeLock" flags in the "preferences" file then decide whether the floating lock icon service,
 * the shake-lock service, or both are started, with a toast for each. Every call re-reads admin
 * state and both flags into the fields, so nothing carries over between broadcasts.
 */
package com.Meldavia.ProLock;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class IntentReceiver extends BroadcastReceiver {

    ComponentName compName;
    DevicePolicyManager deviceManger;
    boolean isActive , getoverlay , getShakelock ;
    SharedPreferences prefs;


    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("preferences" , Context.MODE_PRIVATE);
        deviceManger = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The component must name the admin receiver class, or isAdminActive would not report this
        // app's grant.
        compName = new ComponentName(context, MainActivity.Administrator.class);
        isActive = deviceManger.isAdminActive(compName);

        getoverlay = prefs.getBoolean("Overlay" , false);
        getShakelock = prefs.getBoolean("ShakeLock" , false) ;


        // Any other action, or a boot with admin rights revoked, does nothing.
        if ((intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ) && isActive) {
            if (getoverlay) {
                Intent startOverlay  = new Intent(context , LockHead.class);
                context.startService(startOverlay);
                Toast.makeText(context, "overlay started" ,Toast.LENGTH_LONG).show();
            }
            if (getShakelock) {
                Intent startShakelock  = new Intent(context , ShakerService.class);
                context.startService(startShakelock);
                Toast.makeText(context, "shakelock started" ,Toast.LENGTH_LONG).show();
            }
        }


    }

}

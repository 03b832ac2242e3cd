/*
 * Keeps a small lock icon floating over other apps as a system-alert window, and locks the screen
 * through the device policy manager when the icon is tapped. A tap counts only if the app is an
 * active device admin, and it can vibrate first. The icon can be dragged and snaps to the nearer
 * side edge when released. Its image follows the "iconsize" preference, read at creation and again
 * on every change in the "preferences" file. The service returns sticky, sets a restart alarm when
 * its task is removed, and takes the overlay down on destroy.
 */
package com.Meldavia.ProLock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class LockHead extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {


    boolean isMoved = false;

    int width;

    Display display;

    ImageView lock;

    boolean getvibrator ;

    SharedPreferences prefs ;

    ComponentName compName;

    boolean isActive ;

    /**
     * Static, so it is shared by all instances; lock() relies on onCreate having set it.
     */
    static DevicePolicyManager  deviceManger ;

    private WindowManager windowManager;

    Vibrator vibrator ;

    /**
     * 1, 2 and 3 select the small, normal and large images; any other value leaves the image
     * unchanged.
     */
    int myiconsize ;

    public static final String SHARED = "preferences";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getSharedPreferences(SHARED , Context.MODE_PRIVATE);

        vibrator  = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        prefs.registerOnSharedPreferenceChangeListener(this);

        // The foreground call is made only up to API 17; newer releases skip it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1){

            startForeground(3, new Notification());
            Log.e("","Service Started forgrounded");
        }

        deviceManger = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
        compName = new ComponentName(this,MainActivity.Administrator.class);

        isActive = deviceManger.isAdminActive(compName);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

         myiconsize = prefs.getInt("iconsize" , 1 );


        lock = new ImageView(this);
         if (myiconsize == 1) {
             lock.setImageResource(R.drawable.small);
         }
        if (myiconsize == 2) {
            lock.setImageResource(R.drawable.normal);
        }
        if (myiconsize == 3 ) {
            lock.setImageResource(R.drawable.large);
        }

        // The window wraps the icon and is not focusable, so key input still reaches the app
        // underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);

        // Left/top gravity makes x and y offsets from the top-left corner, so the icon starts at
        // the left edge, 100 px down.
        params.gravity  = Gravity.LEFT | Gravity.TOP;
        params.x=0;
        params.y=100;
        windowManager.addView(lock, params);


        lock.setOnTouchListener(new View.OnTouchListener() {


            // Window position and raw touch point, captured on press, are the base for drag
            // offsets and the tap timer.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private long startTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = params.x;
                            initialY = params.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            startTime = System.currentTimeMillis();
                            return false;

                        case MotionEvent.ACTION_UP:

                            long act = System.currentTimeMillis() - startTime ;

                            Log.i("" , act+"");
                            // A release within 100 ms of the press counts as a tap, so 80 ms locks
                            // and 150 ms does not. Snapping still runs after a tap.
                            if ((System.currentTimeMillis() - startTime < 100)) {
                                        lock();
                            }

                                display = windowManager.getDefaultDisplay();
                                width = display.getWidth();  // deprecated

                                // snap the icon to the nearest screen edge
                                if (params.x < width / 2) {
                                    params.x = 0;
                                } else {
                                    // For example, a 1080 px wide screen and a 96 px icon give x =
                                    // 984, flush with the right edge.
                                    params.x = width - lock.getWidth();
                                }

                                windowManager.updateViewLayout(lock, params);


                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // The offset is relative to the press. A press at raw x 300 with
                            // initialX 0, moved to 350, gives x = 50.
                            params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            params.y = initialY + (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(lock, params);
                            break;
                    }
                    return false;
                }

            });
}

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Schedules this service to start again 1000 ms after its task is swiped away, using the
        // non-waking elapsed-realtime clock and a one-shot intent.
        Intent restartService = new Intent(getApplicationContext(),this.getClass());
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(),1,restartService,PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime() + 1000,restartServicePI);
    }

    public  void lock (){
        // Admin state is re-checked on every call because the user can revoke it while the service
        // runs. The 50 ms vibration depends on the "getvibrate" flag.
        isActive = deviceManger.isAdminActive(compName);
        getvibrator = prefs.getBoolean("getvibrate" , false);
        if (isActive) {
            Log.i("" , "called");
        if (getvibrator)
            vibrator.vibrate(50);
            deviceManger.lockNow();
        }
    }






    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("" , "onStartCommand  called");
        // Sticky tells the system to recreate the service after killing it.
        return START_STICKY;
    }


    @Override public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops preference callbacks from touching the icon while it is being
        // removed.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (lock != null) windowManager.removeView(lock);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored, so a change to any preference re-reads the icon size and re-applies
        // the image.
        myiconsize = sharedPreferences.getInt("iconsize" , 1 );
        if (myiconsize == 1) {
            lock.setImageResource(R.drawable.small);
        }
        if (myiconsize == 2) {
            lock.setImageResource(R.drawable.normal);
        }
        if (myiconsize == 3 ) {
            lock.setImageResource(R.drawable.large);
        }
    }

}

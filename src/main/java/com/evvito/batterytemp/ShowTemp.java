/*
 * Keeps a foreground notification updated with the battery temperature. onCreate builds one
 * notification builder and starts a background thread. About once a second, that thread reads the
 * sticky battery-changed broadcast, writes the temperature into the builder and posts it again
 * through startForeground under the same id. onDestroy clears the volatile flag that the thread
 * checks before each pass. toast sends error messages to the main thread.
 */
package com.evvito.batterytemp;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

public class ShowTemp extends Service {

    // Keeps the update loop alive until the service is destroyed
    private volatile boolean running = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Notification.Builder noti = new Notification.Builder(getApplicationContext());
            noti.setSmallIcon(R.mipmap.icon);
            noti.setContentTitle("배터리 온도 표시");
            // Tapping the notification opens MainActivity.
            noti.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0));
            // Refreshes the foreground notification with the battery temperature every second
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The flag is checked once per pass, so the thread ends within about one
                        // sleep interval after onDestroy.
                        while (running) {
                            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                            Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);
                            int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                            noti.setContentText("현재 온도 : " + temp / 10.0 + "℃");
                            // Reusing id 1 each time replaces the shown notification rather than
                            // adding new ones.
                            startForeground(1, noti.build());
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        // Any exception, including an interrupted sleep, ends the loop for good,
                        // and its text is shown as a toast.
                        toast(e.toString());
                    }
                }
            }).start();
        } catch (Exception e) {
            // Catches failures while setting up the builder or starting the thread.
            toast(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        // Because the field is volatile, the update thread sees this write on its next check.
        running = false;
        super.onDestroy();
    }

    public void toast(final String msg) {
        // The update thread has no Looper, so the toast is shown from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ShowTemp.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}

/*
 * Tests the ShowTemp service, whose refresh thread keeps notification 1 showing the current
 * battery temperature and reports failures as toasts. Because that thread runs apart from the test
 * thread, assertions poll with a deadline instead of checking once. Temperatures are fed through
 * MainActivityTest.sendBattery, and replacing the sticky broadcast mid-test shows that the refresh
 * keeps rereading it.
 */
package com.evvito.batterytemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowTempTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the notification manager, used to read back what the service posted.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Polls the refresh thread's notification 1 for up to five seconds until it reads text. */
    private Notification awaitNotification(String text) throws InterruptedException {
        // The five-second deadline keeps a broken refresh from hanging the test; polls are 50 ms
        // apart.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            Notification notification = notifications.getNotification(1);
            // The null check covers the time before the first post; text that has not updated yet
            // just keeps the loop polling.
            if (notification != null
                    && text.equals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                return notification;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("notification 1 never read " + text);
    }

    @Test
    public void keepsForegroundNotificationWithCurrentTemperature() throws Exception {
        MainActivityTest.sendBattery(app, 312);
        // Only create() is called, so the notification must come from creation alone.
        ServiceController<ShowTemp> service = Robolectric.buildService(ShowTemp.class).create();
        try {
            Notification notification = awaitNotification("현재 온도 : 31.2℃");
            assertEquals("배터리 온도 표시", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(R.mipmap.icon, notification.getSmallIcon().getResId());
            // The polled notification must be the very object the service passed as its foreground
            // notification.
            assertEquals(notification, shadowOf(service.get()).getLastForegroundNotification());

            // 405 tenths should appear as 40.5℃ once the refresh rereads the new sticky broadcast.
            MainActivityTest.sendBattery(app, 405);
            notification = awaitNotification("현재 온도 : 40.5℃");
            notification.contentIntent.send();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Destroying in finally stops the service even when an assertion above fails.
            service.destroy();
        }
        assertNull(notifications.getNotification(1));
        // Checking again after 1.5 s catches a refresh still in flight reposting the notification
        // after destroy.
        Thread.sleep(1500);
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void showsRefreshErrorAsToast() throws Exception {
        // With no battery intent the refresh thread fails and reports it through toast().
        Robolectric.buildService(ShowTemp.class).create();
        long deadline = System.currentTimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            // The main looper is idled each round so that work posted to it from the refresh
            // thread actually runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // String.valueOf turns a missing toast text into "null", so the failure is an assertion
        // rather than a NullPointerException.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("java.lang.NullPointerException"));
    }
}

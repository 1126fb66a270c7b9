/*
 * Tests MainActivity under Robolectric by first publishing a sticky battery-changed broadcast,
 * then launching whatever activity the package's launcher intent resolves to, and reading or
 * clicking its views. The view helpers assume the content view wraps one layout whose children are
 * all TextViews, the first showing the battery info text. Toasts, started and stopped services and
 * dialogs are checked through Robolectric shadows rather than real system services.
 */
package com.evvito.batterytemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same application the activity is built in, so broadcasts sent here are the ones it
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Does the device's part: the sticky battery broadcast that a phone always has. */
    static void sendBattery(Application app, Integer temperature) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // A null temperature leaves the extra out entirely, so the activity's default value is
        // what gets shown.
        if (temperature != null) {
            battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        }
        // Level 45 on a scale of 100 is why every expected info text reads 45%.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Being sticky, the intent stays available to a receiver registered after it was sent.
        app.sendStickyBroadcast(battery);
    }

    /** Starts the activity that the launcher starts for this package. */
    private MainActivity launch(Integer temperature) throws Exception {
        sendBattery(app, temperature);
        // Going through the launcher intent checks the manifest entry point rather than naming the
        // class directly.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends MainActivity> launched =
                Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
        // setup() runs create, start, resume and visible, so the views exist and accept clicks.
        return Robolectric.buildActivity(launched, intent).setup().get();
    }

    private static ViewGroup layout(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the first child of the content frame, then its first child; any other view
        // structure makes these casts throw.
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static void click(MainActivity activity, String text) {
        ViewGroup layout = layout(activity);
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView view = (TextView) layout.getChildAt(i);
            // contentEquals compares against any CharSequence, so a styled label still matches its
            // plain text.
            if (text.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        // Failing here makes a renamed or missing button an explicit test failure instead of a
        // silent no-op.
        throw new AssertionError("no view reads " + text);
    }

    private static String info(MainActivity activity) {
        return ((TextView) layout(activity).getChildAt(0)).getText().toString();
    }

    @Test
    public void launcherStartsMainActivityWithBatteryLevelAndTemperature() throws Exception {
        MainActivity activity = launch(312);
        assertEquals("배터리 온도", activity.getTitle().toString());
        // The extra 312 is shown divided by ten, giving 31.2℃.
        assertEquals("배터리 잔량 : 45%\n배터리 온도 : 31.2℃", info(activity));
    }

    @Test
    public void missingTemperatureFallsBackToMinusOne() throws Exception {
        // With no extra the value falls back to -1, which divided by ten gives -0.1℃.
        assertEquals("배터리 잔량 : 45%\n배터리 온도 : -0.1℃", info(launch(null)));
    }

    @Test
    public void startButtonStartsShowTemp() throws Exception {
        click(launch(312), "배터리 온도 표시 실행");
        // getNextStartedService takes the earliest start request recorded on the application.
        assertEquals(ShowTemp.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("상단바에 배터리 온도를 표시합니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopButtonStopsShowTemp() throws Exception {
        click(launch(312), "배터리 온도 표시 종료");
        assertEquals(ShowTemp.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("배터리 온도 표시를 종료합니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpButtonOpensAndClosesHelp() throws Exception {
        click(launch(312), "도움말");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("도움말", shadowOf(dialog).getTitle().toString());
        assertEquals("배터리의 온도를 상단바에 표시해주는 앱입니다. 일부 기기에서는 배터리의 온도를 가져올 수 없어, 온도가 정상적으로 표시되지 않을 수 있습니다.",
                shadowOf(dialog).getMessage().toString());
        assertEquals("닫기", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dismiss is processed on the main looper, so it is idled before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}

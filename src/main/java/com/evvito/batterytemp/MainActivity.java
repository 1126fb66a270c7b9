/*
 * Builds a scrolling screen in code that shows the current battery charge and temperature, with
 * buttons to start and stop the ShowTemp service, a help dialog and a footer. The values are read
 * once from the sticky battery-changed broadcast in onCreate and are not refreshed afterwards; the
 * ongoing display is the service's notification. dip2px converts density-independent sizes to
 * pixels for padding, and toast gives short feedback after each button and when the help dialog
 * fails.
 */
package com.evvito.batterytemp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the last sticky battery broadcast without subscribing to later
        // ones, so these values are a one-time snapshot.
        Intent batteryStatus = registerReceiver(null, ifilter);
        // If the extra is missing, -1 is used, which would be shown as -0.1℃.
        int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        // Level and scale are held as doubles so that level / scale is not integer division. For
        // example, level 45 and scale 100 give 0.45, which is shown as 45%.
        double level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        double scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The temperature extra is reported in tenths of a degree Celsius
        info.setText("배터리 잔량 : " + Math.round((level / scale) * 100) + "%\n배터리 온도 : " + temp / 10.0 + "℃");
        info.setTextSize(20);
        int pad = dip2px(5);
        info.setPadding(pad, pad, pad, pad);
        layout.addView(info);

        Button start = new Button(this);
        start.setText("배터리 온도 표시 실행");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ShowTemp.class);
                // ShowTemp starts its loop in onCreate, which runs only when the service is not
                // already running, so repeated taps do not start a second loop.
                startService(intent);
                toast("상단바에 배터리 온도를 표시합니다.");
            }
        });
        layout.addView(start);

        Button end = new Button(this);
        end.setText("배터리 온도 표시 종료");
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ShowTemp.class);
                // Stopping the service runs its onDestroy, which clears the flag that keeps its
                // update thread looping.
                stopService(intent);
                toast("배터리 온도 표시를 종료합니다.");
            }
        });
        layout.addView(end);

        Button help = new Button(this);
        help.setText("도움말");
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });
        layout.addView(help);

        TextView maker = new TextView(this);
        maker.setText("\n© 2017 Sample Studio, All rights reserved.\n");
        maker.setTextSize(13);
        maker.setGravity(Gravity.CENTER);
        layout.addView(maker);

        // The outer padding is 15dp, larger than the 5dp around the info text.
        pad = dip2px(15);
        layout.setPadding(pad, pad, pad, pad);
        // The ScrollView keeps every control reachable when the screen is too short to show them
        // all.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
    }

    public void showHelp() {
        // Any exception while building or showing the dialog is reported as a toast instead of
        // propagating.
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("도움말");
            dialog.setMessage("배터리의 온도를 상단바에 표시해주는 앱입니다. 일부 기기에서는 배터리의 온도를 가져올 수 없어, 온도가 정상적으로 표시되지 않을 수 있습니다.");
            dialog.setNegativeButton("닫기", null);
            dialog.show();
        } catch (Exception e) {
            toast(e.toString());
        }
    }

    public int dip2px(int dips) {
        // Multiplies by the display density and rounds up, so 5 dips at density 1.5 gives 7.5,
        // which becomes 8 px, and at density 3.0 gives 15 px.
        return (int) Math.ceil(dips * getResources().getDisplayMetrics().density);
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}

/*
 * Short-lived screen that starts a disabled app. It reads the "pkg", "class" and "label" extras,
 * hands the activity to LaunchAppTask, and shows a message with the label. It finishes itself as
 * soon as it is paused.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dalvalin.appdisablemanager.DebugLog;
import com.dalvalin.appdisablemanager.R;

public class InterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        DebugLog.debug("InterActivity", " " + intent.getAction());
        String packageName = intent.getStringExtra("pkg");
        String className = intent.getStringExtra("class");
        String label = intent.getStringExtra("label");

        // Both extras are needed to name the activity; without them nothing is launched.
        if (packageName == null || className == null) {
            DebugLog.debug("InterActivity", "not found " + label);
            finish();
            return;
        }

        ActivityState.ActivityInfo ainfo = new ActivityState.ActivityInfo();
        ainfo.packageName = packageName;
        ainfo.className = className;
        // The task gets an ActivityInfo with only package and class names set; both resource ids
        // stay 0.
        new LaunchAppTask(this).execute(new ActivityState.ActivityInfo[] { ainfo });

        setContentView(R.layout.inter);
        TextView tv = (TextView) findViewById(R.id.txtForegroundPackage);
        tv.setText(getString(R.string.foreground_message, label));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed, so this screen stays until it is paused; other keys get
        // default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        finish();
    }
}

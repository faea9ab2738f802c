/*
 * Starts DataManager's init with this screen as its listener and moves the bar to each reported
 * percentage. On success it opens RootActivity with this intent's extras and closes itself. On
 * failure it hides the bar, shows a failure message and stays open.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.utils.GBLog;

/**
 * The launcher: runs DataManager.init with its progress, then opens the root screen with the
 * extras it was started with (a push hands in the section id and the url).
 */
public class SplashscreenActivity extends Activity implements IDataManager.InitListener {

    private static final String TAG = SplashscreenActivity.class.getSimpleName();

    private ProgressBar mProgress;
    private TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        mProgress = (ProgressBar) findViewById(R.id.splash_progress);
        mMessage = (TextView) findViewById(R.id.splash_message);

        // The views are bound before this call so that the progress and done callbacks find them
        // set, whenever they arrive.
        DataManager.instance().init(this);
    }

    @Override
    public void onInitProgress(int percent) {
        mProgress.setProgress(percent);
    }

    @Override
    public void onInitDone(boolean ok) {
        if (ok) {
            Intent root = new Intent(this, RootActivity.class);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                root.putExtras(extras);
            }
            startActivity(root);
            // Closing the splash takes it off the back stack, so Back from the root screen does
            // not return here.
            finish();
        } else {
            GBLog.e(TAG, "Init failed, the app can't start");
            mProgress.setVisibility(View.GONE);
            mMessage.setText(R.string.splash_init_failed);
        }
    }
}

/*
 * Runs a 60-second cooldown on an auth-code button. The start time is saved in shared storage, so
 * the countdown can be picked up again after the screen is rebuilt. The constructor can record a
 * new start time and show a confirmation toast. It then runs once right away and schedules itself
 * on a Handler every second. Each run reads the stored start time again. After more than 60
 * seconds it re-enables the button and deletes the key; until then it disables the button and
 * shows the seconds left.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Button;
import android.widget.Toast;

import com.evlanix.app.BasicStorageFactory;
import com.evlanix.shaiwei.R;

import java.util.Calendar;

public class AuthCodeTimer implements Runnable {
    
    protected Button mButton = null;
    protected boolean mReset = false;
    protected Resources mResources = null;
    protected Handler mHandler = null;
    protected String mStoreKey = ".AuthCodeTimer.start.time";

    public AuthCodeTimer(Button button, Context context, boolean reset){
        this.mButton = button;
        this.mReset = reset;
        this.mResources = context.getResources();
        // The caller's class name prefixes the key, giving keys like
        // "com.x.LoginActivity.AuthCodeTimer.start.time", so each screen keeps its own cooldown.
        this.mStoreKey = context.getClass().getName() + this.mStoreKey;
        if (this.mReset) {
            Toast toast = Toast.makeText(context, R.string.auth_code_ok, Toast.LENGTH_SHORT);
            toast.show();
            BasicStorageFactory.instance().getStorage().put(this.mStoreKey, Calendar.getInstance().getTimeInMillis());
        }
        this.mHandler = new Handler();
        this.run();
        this.mHandler.postDelayed(this, 1000L);
    }

    @Override
    public void run() {
        // A missing key gives 0, so the elapsed time is the whole epoch and the button is enabled
        // at once.
        long startTime = BasicStorageFactory.instance().getStorage().getLong(mStoreKey, 0L);
        long now = Calendar.getInstance().getTimeInMillis();
        long elapsedTime = now-startTime;
        if (elapsedTime > (60*1000)) {
            this.mButton.setEnabled(true);
            this.mButton.setText(R.string.str_get_auth_code);
            BasicStorageFactory.instance().getStorage().del(this.mStoreKey);
        }else{
            this.mButton.setEnabled(false);
            // Shows the remaining whole seconds before the suffix string: 15,500 ms elapsed gives
            // (60000 - 15500) / 1000 = 44.
            this.mButton.setText((60*1000-elapsedTime)/1000 + this.mResources.getString(R.string.get_auth_code_later));
            this.mHandler.postDelayed(this, 1000L);
        }
    }

}

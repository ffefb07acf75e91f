/*
 * Fills the bar on a java.util.Timer, adding a fixed step every 50 ms from zero to max, then hides
 * and resets itself. setMaxSeconds must run before start so the step is set.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.evlanix.android.utils.ThreadUtility;

import java.util.Timer;
import java.util.TimerTask;

public class VideoRecordProgressBar extends ProgressBar {
    private final int TIMER_PERIOD = 50;//每隔50毫秒增加进度
    private Timer timer;


    private int eachIncreaseProgressValue;//每次增加的progress值
    private int maxSeconds;//总录像需要的时间，秒为单位

    public VideoRecordProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoRecordProgressBar(Context context) {
        this(context, null);
    }

    public VideoRecordProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setMaxSeconds(int seconds)
    {
        maxSeconds = seconds;
        // The step is max divided by the number of ticks: with max 10000 and 10 seconds there are
        // 200 ticks, so each tick adds 50. seconds must be positive.
        eachIncreaseProgressValue = getMax() /(maxSeconds * 1000 / TIMER_PERIOD) ;
    }

    public void start()
    {
        setProgress(0);
        setVisibility(VISIBLE);
        // The task's first run is immediate and then repeats every TIMER_PERIOD ms on the timer's
        // own thread, not the UI thread.
        timer = new Timer(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                setProgress(getProgress() + eachIncreaseProgressValue);
                if(getProgress() >= getMax())
                {
                    // Called from the timer thread when the bar is full, which ends the task.
                    stop();
                }
            }
        }, 0, TIMER_PERIOD);

    }

    public void stop()
    {
        // The null check makes repeated stop calls skip the timer cleanup; the lock keeps the UI
        // thread and the timer thread from both passing it.
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
        // The visibility and progress reset go through ThreadUtility because stop can be called
        // from the timer thread.
        ThreadUtility.runOnUiThreadBlocked(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                setProgress(0);
            }
        });

    }
}

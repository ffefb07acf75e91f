/*
 * A SwipeRefreshLayout that stops intercepting a gesture once its horizontal travel from the down
 * point reaches four touch slops, so that children scrolling sideways keep the touch.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private int minHorizontalOffset;
    private float downX;

    public VerticalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        // For example, a scaled slop of 8 px gives a 32 px horizontal threshold.
        minHorizontalOffset = vc.getScaledTouchSlop() * 4;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();    // down的时候记录X坐标，以便在move的时候判断是否是横向滑动
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                // Only X distance is measured, from the ACTION_DOWN point. Below the threshold,
                // the event goes to the normal refresh interception.
                if (Math.abs(currentX - downX) >= minHorizontalOffset) {
                    return false;    // 如果横向滑动距离达到阈值，则不拦截
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

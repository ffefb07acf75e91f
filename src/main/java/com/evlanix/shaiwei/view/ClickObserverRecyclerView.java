/*
 * A RecyclerView that reports single taps on items to a listener without consuming any touches. A
 * touch listener is added when the view is attached and removed when it is detached. It passes
 * intercepted events to a gesture detector. On a single tap the detector finds the child under the
 * finger and its adapter position. Interception always returns false, so scrolling and the
 * children's own clicks work as usual.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ClickObserverRecyclerView extends RecyclerView {

    private OnItemClickListener clickListener;
    private ItemTouchListener touchListener;

    public ClickObserverRecyclerView(Context context)
    {
        super(context);
    }


    public ClickObserverRecyclerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }


    public ClickObserverRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // A new listener is made on each attach and removed on detach, so attaching again does not
        // stack listeners.
        touchListener = new ItemTouchListener();
        addOnItemTouchListener(touchListener);
    }


    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        removeOnItemTouchListener(touchListener);
        touchListener = null;
    }


    public void setOnItemClickListener(OnItemClickListener l)
    {
        // Passing null turns reporting off, because taps are only forwarded when a listener is
        // set.
        clickListener = l;
    }


    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }


    class ItemTouchListener implements OnItemTouchListener
    {
        private GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                View clickedView = findChildViewUnder(e.getX(), e.getY());
                if (clickedView != null) {
                    // The position is -1 for a view whose adapter position is unknown, for example
                    // while it is being removed. The range check drops that value and any position
                    // past the current item count.
                    int clickedPosition = getChildAdapterPosition(clickedView);
                    if (clickedPosition >= 0 && clickedPosition < getAdapter().getItemCount() && clickListener != null) {
                        clickListener.onItemClick(clickedView, clickedPosition);
                    }
                }
                return super.onSingleTapUp(e);
            }
        });


        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
        {

        }


        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
        {
            gestureDetectorCompat.onTouchEvent(e);
            // Returning false leaves the event to the RecyclerView; the detector only watches it.
            return false;
        }


        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e)
        {
            gestureDetectorCompat.onTouchEvent(e);
        }
    }
}

/*
 * getItemOffsets reserves room after each item equal to the drawable's intrinsic height or width,
 * and onDraw paints the drawable into that room with one setBounds and draw per visible child. The
 * drawable is either passed in or loaded from a resource id and then cached. Any orientation other
 * than LinearLayoutManager.VERTICAL is treated as horizontal.
 */
package com.evlanix.shaiwei.view.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the divider drawable after each item: below it in a vertical list, right of it in a
 * horizontal one. Its height (or width) is the gap.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private Drawable divider;
    /**
     * 0 means no resource; the Drawable constructor leaves it 0.
     */
    private int dividerRes;

    public DividerItemDecoration(int orientation, Drawable divider) {
        this.orientation = orientation;
        this.divider = divider;
    }

    /**
     * The drawable is loaded from the RecyclerView's context on first use.
     */
    public DividerItemDecoration(int orientation, @DrawableRes int divider) {
        this.orientation = orientation;
        this.dividerRes = divider;
    }

    private Drawable getDivider(RecyclerView parent) {
        // Loads at most once, because afterwards divider is non-null. With a null drawable and res
        // 0, the decoration adds no space and draws nothing.
        if (divider == null && dividerRes != 0) {
            divider = ContextCompat.getDrawable(parent.getContext(), dividerRes);
        }
        return divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable d = getDivider(parent);
        if (d == null) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // Math.max(0, ...) is needed because a drawable without an intrinsic size reports -1,
            // which would give a negative offset.
            outRect.set(0, 0, 0, Math.max(0, d.getIntrinsicHeight()));
        } else {
            outRect.set(0, 0, Math.max(0, d.getIntrinsicWidth()), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Drawable d = getDivider(parent);
        if (d == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts below the child's bottom margin and follows translationY, so the divider
                // moves with animated items. A child ending at 200 with an 8px margin gets its
                // divider from 208 down.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                d.setBounds(child.getLeft(), top, child.getRight(), top + Math.max(0, d.getIntrinsicHeight()));
            } else {
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                d.setBounds(left, child.getTop(), left + Math.max(0, d.getIntrinsicWidth()), child.getBottom());
            }
            d.draw(c);
        }
    }
}

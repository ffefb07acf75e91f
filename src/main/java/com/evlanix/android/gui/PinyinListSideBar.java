/*
 * Draws the group letters in equal slots down the view and maps a touch's y to a group index. init
 * supplies the groups and the overlay. Touches set mTouched, which onDraw paints blue. The
 * listener fires only when the index changes, and release or cancel hides the overlay. init must
 * come before any touch, since both branches of onTouchEvent use the overlay.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evlanix.model.grouplist.TextGroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The letters of a pinyin list's groups, top to bottom; a finger on a letter reports that group's
 * index and shows its letter in the overlay.
 */
public class PinyinListSideBar extends View {
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(int position);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<TextGroupModel> mGroups = new ArrayList<TextGroupModel>();
	private TextView mOverlay;
	/**
	 * -1 means no letter is touched, so every letter is painted grey.
	 */
	private int mTouched = -1;
	private OnTouchingLetterChangedListener mListener;

	public PinyinListSideBar(Context context) {
		this(context, null);
	}

	public PinyinListSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The size is 12 scaled pixels, so the letters follow the user's font scale.
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void init(TextView overlay, List<TextGroupModel> groups) {
		mOverlay = overlay;
		mGroups = groups;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mGroups.isEmpty()) {
			return;
		}
		// Each group gets an equal share of the height; 520 px with 26 groups gives 20 px slots.
		float slot = (float) getHeight() / mGroups.size();
		for (int i = 0; i < mGroups.size(); i++) {
			mPaint.setColor(i == mTouched ? Color.BLUE : Color.DKGRAY);
			// Ascent is negative, so (slot - ascent - descent) / 2 centres the glyph in its slot.
			// With slot 20, ascent -11 and descent 3, the baseline sits 14 px into the slot.
			canvas.drawText(mGroups.get(i).getText(), getWidth() / 2f, slot * i + (slot - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouched = -1;
			mOverlay.setVisibility(View.GONE);
		} else if (!mGroups.isEmpty()) {
			// The y position is scaled to the group count and clamped. With y 95, height 520 and
			// 26 groups: 95/520*26 = 4.75, giving index 4; a y above the top gives 0, and one
			// below the bottom gives 25.
			int index = Math.min(Math.max((int) (event.getY() / getHeight() * mGroups.size()), 0), mGroups.size() - 1);
			// Sliding within one slot neither repeats the callback nor rewrites the overlay.
			if (index != mTouched) {
				mTouched = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(index);
				}
				mOverlay.setText(mGroups.get(index).getText());
				mOverlay.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}
}

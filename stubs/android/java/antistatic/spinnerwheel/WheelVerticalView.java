// Stand-in for the spinnerwheel library's WheelVerticalView, written from its callers
// (TimeSelectorView and its layout).
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An upright wheel: three rows with the current item in the middle one, between two lines. A
 * drag up or down turns it item by item.
 */
public class WheelVerticalView extends AbstractWheel {

	private static final int VISIBLE_ITEMS = 3;

	private final Paint mLinePaint = new Paint();
	private int mItemHeight;
	// how far the drag under way has moved the items up, in pixels
	private float mOffset;
	private float mLastY;

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(0xFF888888);
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		mItemHeight = 0;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			measureChild(item, widthMeasureSpec, unspecified);
			width = Math.max(width, item.getMeasuredWidth());
			mItemHeight = Math.max(mItemHeight, item.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int middle = (getHeight() - mItemHeight) / 2 - (int) mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			int itemTop = middle + (i - mCurrentItem) * mItemHeight;
			getChildAt(i).layout(0, itemTop, getWidth(), itemTop + mItemHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float top = (getHeight() - mItemHeight) / 2f;
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			mOffset += mLastY - event.getY();
			mLastY = event.getY();
			int item = mCurrentItem;
			while (mOffset > mItemHeight / 2f && item < getChildCount() - 1) {
				item++;
				mOffset -= mItemHeight;
			}
			while (mOffset < -mItemHeight / 2f && item > 0) {
				item--;
				mOffset += mItemHeight;
			}
			// there is nothing to show beyond the first and the last item
			if ((item == 0 && mOffset < 0) || (item == getChildCount() - 1 && mOffset > 0))
				mOffset = 0;
			setCurrentItem(item, false);
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOffset = 0;
			requestLayout();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}

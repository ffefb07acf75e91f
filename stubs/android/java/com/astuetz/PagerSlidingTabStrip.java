// Stand-in for com.astuetz.PagerSlidingTabStrip, written from its caller (MainPage): the app was
// written for a variant with members that the library's 1.0.1 on Maven Central lacks.
package com.astuetz;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.pagerslidingtabstrip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab for each page of a ViewPager, titled from its adapter, sharing the width. A tap on a
 * tab shows its page; the tab of the page shown is marked by a bar under it and by its text in
 * the indicator colour (attribute pstsIndicatorColor). Page changes are told to the listeners
 * added with addOnPageChangeListener. With pstsTabHasRedPoint set, the IndicatorController shows
 * and hides a red point beside a tab's title.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface IndicatorController {
		void showIndicator(int position, boolean show);
	}

	private final LinearLayout mTabs;
	private final List<ViewPager.OnPageChangeListener> mListeners = new ArrayList<ViewPager.OnPageChangeListener>();
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorColor;
	private final boolean mHasRedPoint;
	private final float mDensity;
	private ViewPager mPager;
	private int mSelected;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			for (ViewPager.OnPageChangeListener listener : new ArrayList<ViewPager.OnPageChangeListener>(mListeners))
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			select(position);
			for (ViewPager.OnPageChangeListener listener : new ArrayList<ViewPager.OnPageChangeListener>(mListeners))
				listener.onPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			for (ViewPager.OnPageChangeListener listener : new ArrayList<ViewPager.OnPageChangeListener>(mListeners))
				listener.onPageScrollStateChanged(state);
		}
	};

	private final IndicatorController mIndicatorController = new IndicatorController() {
		@Override
		public void showIndicator(int position, boolean show) {
			TextView tab = (TextView) mTabs.getChildAt(position);
			if (mHasRedPoint && tab != null)
				tab.setCompoundDrawablesWithIntrinsicBounds(null, null, show ? redPoint() : null, null);
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xFFFF7043);
		mHasRedPoint = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTabHasRedPoint, false);
		a.recycle();
		mDensity = getResources().getDisplayMetrics().density;
		mIndicatorPaint.setColor(mIndicatorColor);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
	}

	public void setViewPager(ViewPager pager) {
		if (mPager != null)
			mPager.removeOnPageChangeListener(mPageListener);
		mPager = pager;
		pager.addOnPageChangeListener(mPageListener);
		mTabs.removeAllViews();
		// A pager with no adapter fails here with a NullPointerException in this stub, while the
		// library's setViewPager checks first and throws IllegalStateException.
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			mTabs.addView(newTab(i, adapter.getPageTitle(i)),
					new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		select(pager.getCurrentItem());
	}

	public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListeners.add(listener);
	}

	public IndicatorController getIndicatorController() {
		return mIndicatorController;
	}

	public boolean isIndicatorShown(int position) {
		TextView tab = (TextView) mTabs.getChildAt(position);
		return tab != null && tab.getCompoundDrawables()[2] != null;
	}

	private TextView newTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { mIndicatorColor, 0xFF555555 }));
		tab.setCompoundDrawablePadding((int) (4 * mDensity));
		tab.setPadding((int) (12 * mDensity), 0, (int) (12 * mDensity), 0);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(position);
			}
		});
		return tab;
	}

	private GradientDrawable redPoint() {
		GradientDrawable point = new GradientDrawable();
		point.setShape(GradientDrawable.OVAL);
		point.setColor(0xFFE53935);
		point.setSize((int) (8 * mDensity), (int) (8 * mDensity));
		return point;
	}

	private void select(int position) {
		mSelected = position;
		for (int i = 0; i < mTabs.getChildCount(); i++)
			mTabs.getChildAt(i).setSelected(i == position);
		View tab = mTabs.getChildAt(position);
		if (tab != null)
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabs.getChildAt(mSelected);
		if (tab != null)
			canvas.drawRect(tab.getLeft(), getHeight() - 3 * mDensity, tab.getRight(), getHeight(),
					mIndicatorPaint);
	}
}

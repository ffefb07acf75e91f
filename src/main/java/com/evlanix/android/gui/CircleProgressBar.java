/*
 * Draws a circular progress ring. It paints a full track circle, then an indicator arc whose sweep
 * is the progress fraction of 360 degrees starting at the top, then optional centred text on one
 * or two lines, then an optional ring that fades in while the view is pressed. Setters change
 * fields and call invalidate, and every onDraw recomputes centre, radius and oval from the current
 * size before the draw helpers read them. Touch down and up/cancel restart one shared
 * ValueAnimator, and its value drives the press ring's alpha. onMeasure forces the view to a
 * square.
 */
package com.evlanix.android.gui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evlanix.android.R;

public class CircleProgressBar extends View {

    /**
     * In Canvas angles 270 degrees is the top of the circle, so the indicator sweeps clockwise
     * from 12 o'clock.
     */
    private static final float START_ANGLE = 270f;  

    private int mTrackColor = DEFAULT_TRACK_COLOR;  

    private int mIndicatorColor = DEFAULT_INDICATOR_COLOR;  
    private int mTextColor = DEFAULT_TEXT_COLOR;  

    private int mBackgrouldColor = 0xFFFFFFFF;

    private String mText = "";

    /**
     * Fraction of the circle filled, kept in 0..1 by init and setProgress; for example 0.25 sweeps
     * 90 degrees.
     */
    private Float mProgress = 0f;  

    /**
     * Stroke width in pixels shared by track and press ring; the indicator is drawn one pixel
     * wider.
     */
    private float mCircleWidth = 15f;  

    private static final float RADIUS_FACTOR = 0.8f;
    /**
     * Recomputed on each draw as RADIUS_FACTOR times half the shorter side; 60 holds only until
     * the first draw, and the subclass reads this and mCenter.
     */
    protected float mRadius = 60f;

    private int mTextFontSize = 15;
    private Typeface mTextFontStyle = Typeface.MONOSPACE;

    /**
     * When true and the text has an even length, the text is split into two equal halves drawn on
     * two lines.
     */
    private boolean mEvenLineAutoReturnEnable = false;

    private final static int DEFAULT_TRACK_COLOR = 0xffe6e6e6;
    private final static int DEFAULT_INDICATOR_COLOR = 0xff2592e3;
    private final static int DEFAULT_TEXT_COLOR = 0xff707070;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected PointF mCenter = new PointF();
    private RectF mOval = new RectF();

    /**
     * Peak fraction of the press colour's alpha; static, so it is shared by every instance.
     */
    static float sPressEffectAlpha = 0.4f;
    /**
     * One animator is reused for both the press fade-in and the release fade-out.
     */
    private ValueAnimator mPressEffectAnimator = new ValueAnimator();
    private int mPressEffectColor = 0xff2592e3;
    private boolean mShowPressEffect = false;
    private int mPressEffectDuration = 200;

    /**
     * Skips init, so every field keeps its initializer value.
     */
    public CircleProgressBar(Context context) {
        super(context);
        initAnimator();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.CircleProgressBar);
        try
        {
            // The -1 default for a missing attribute is clamped to 0, and values above 1 become 1.
            mProgress = array.getFloat(R.styleable.CircleProgressBar_progress, -1f);
            mProgress = Math.min(mProgress, 1f);
            mProgress = Math.max(mProgress, 0f);

            // A colour attribute may be a resource reference or a literal; getResourceId gives 0
            // for a literal, so the colour is then read directly with its default.
            int iclrID = array.getResourceId(R.styleable.CircleProgressBar_indicatorColor,0);
            mIndicatorColor = iclrID > 0 ? array.getResources().getColor(iclrID)
                    : array.getColor(R.styleable.CircleProgressBar_indicatorColor, DEFAULT_INDICATOR_COLOR);
            int tclrID = array.getResourceId(R.styleable.CircleProgressBar_trackColor,0);
            mTrackColor = tclrID > 0 ? array.getResources().getColor(tclrID)
                    : array.getColor(R.styleable.CircleProgressBar_trackColor, DEFAULT_TRACK_COLOR);

            int bgclrID = array.getResourceId(R.styleable.CircleProgressBar_backgroundColor,0);
            mBackgrouldColor = bgclrID > 0 ? array.getResources().getColor(bgclrID)
                    : array.getColor(R.styleable.CircleProgressBar_backgroundColor, 0xffffffff);

            int tColorID = array.getResourceId(R.styleable.CircleProgressBar_textColor,0);
            mTextColor = tColorID > 0 ? array.getResources().getColor(tColorID)
                    : array.getColor(R.styleable.CircleProgressBar_textColor, DEFAULT_TEXT_COLOR);

            int textID = array.getResourceId(R.styleable.CircleProgressBar_text,0);
            // getString gives null when the attribute is absent; onDraw's TextUtils.isEmpty check
            // then skips drawText.
            mText = textID > 0 ? array.getResources().getString(textID)
                    : array.getString(R.styleable.CircleProgressBar_text);

            // getDimension converts units such as sp into pixels, then the cast truncates to int.
            mTextFontSize = (int) array.getDimension(R.styleable.CircleProgressBar_textFontSize, mTextFontSize);

            String fontFamilyName = array.getString(R.styleable.CircleProgressBar_textFontStyle);
            mTextFontStyle = fontFamilyName == null ? mTextFontStyle
                    : Typeface.create(fontFamilyName, Typeface.NORMAL);

            mCircleWidth = array.getFloat(R.styleable.CircleProgressBar_circleWidth, mCircleWidth);

            mEvenLineAutoReturnEnable = array.getBoolean(R.styleable.CircleProgressBar_evenLineAutoReturn, mEvenLineAutoReturnEnable);

            mShowPressEffect = array.getBoolean(R.styleable.CircleProgressBar_showPressEffect, mShowPressEffect);

            int pressClrID = array.getResourceId(R.styleable.CircleProgressBar_pressEffectColor,0);
            mPressEffectColor = pressClrID > 0 ? array.getResources().getColor(pressClrID)
                    : array.getColor(R.styleable.CircleProgressBar_pressEffectColor, mPressEffectColor);

            mPressEffectDuration = array.getInt(R.styleable.CircleProgressBar_pressEffectDuration, mPressEffectDuration);

        } finally
        {
            // Recycling in finally releases the TypedArray even if a read throws.
            array.recycle();
        }

        initAnimator();
    }

    private void initAnimator() {
        mPressEffectAnimator.setInterpolator(new LinearInterpolator());
        mPressEffectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame triggers a redraw, so drawPressEffect reads the new
                // animated value.
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Must run first because the size may have changed and every draw helper reads mCenter,
        // mRadius and mOval.
        initDrawAreaParams();

        // Paint order is track, text, indicator over the track, and press ring on top.
        drawTrack(canvas);
        if(!TextUtils.isEmpty(mText))
            drawText(canvas);

        drawIndicator(canvas);

        if(mShowPressEffect) {
            drawPressEffect(canvas);
        }

        super.onDraw(canvas);
    }

    @Override @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            doPressEffectAnim();
        } else if(event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            reversePressEffectAnim();
        }
        return super.onTouchEvent(event);
    }

    private void doPressEffectAnim() {
        // Cancelling stops a running release, so the fade-in restarts from 0; setting the duration
        // here makes a changed duration apply on the next press.
        mPressEffectAnimator.cancel();
        mPressEffectAnimator.setDuration(mPressEffectDuration);
        mPressEffectAnimator.setFloatValues(0, sPressEffectAlpha);
        mPressEffectAnimator.start();
    }

    private void reversePressEffectAnim() {
        // The fade-out always starts from the peak, even if the press fade-in was cut short.
        mPressEffectAnimator.cancel();
        mPressEffectAnimator.setDuration(mPressEffectDuration);
        mPressEffectAnimator.setFloatValues(sPressEffectAlpha, 0);
        mPressEffectAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Runs super first so getMeasuredWidth/Height hold the default sizes that the branches
        // below square off.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: width EXACTLY 300 and height AT_MOST 200 give a 200 by 200 square; with height
        // UNSPECIFIED the side follows the width; with width UNSPECIFIED super's result is kept.
        if(widthMode == MeasureSpec.EXACTLY) {
            if(heightMode == MeasureSpec.UNSPECIFIED) {

                int width = getMeasuredWidth();
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            } else if(heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY) {

                int width = getMeasuredWidth();
                width = Math.min(width,getMeasuredHeight());

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            }
        } else if(widthMode == MeasureSpec.AT_MOST) {
            if(heightMode == MeasureSpec.UNSPECIFIED) {
                int width = getMeasuredWidth();
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            } else if(heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY) {
                int width = getMeasuredWidth();
                width = Math.min(width,getMeasuredHeight());
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    private void drawPressEffect(Canvas canvas) {
        Paint ptPressEffect = new Paint(Paint.ANTI_ALIAS_FLAG);
        ptPressEffect.setStyle(Paint.Style.STROKE);
        ptPressEffect.setStrokeWidth(mCircleWidth);

        Object animValue = mPressEffectAnimator.getAnimatedValue();
        // getAnimatedValue is null before the animator has ever run, so the ring then has alpha 0.
        float offset = animValue == null ? 0f : (float)animValue;
        // Example: a colour alpha of 255 at the animated peak 0.4 gives alpha 102.
        ptPressEffect.setARGB((int)(offset*Color.alpha(mPressEffectColor)),
                Color.red(mPressEffectColor), Color.green(mPressEffectColor), Color.blue(mPressEffectColor));
        ptPressEffect.setDither(true);

        canvas.drawArc(mOval, 0, 360, false, ptPressEffect);
    }

    private void drawText(Canvas canvas) {

        mTextPaint.setColor(mTextColor);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTypeface(mTextFontStyle);
        mTextPaint.setTextSize(mTextFontSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // Example: "ABCDEF" with the flag set draws "ABC" above "DEF"; odd-length text stays on
        // one line.
        boolean doubleLineDrawFlag = mEvenLineAutoReturnEnable && (mText.length() % 2 == 0);

        // shorten the text until a line fits into the circle's diameter
        String text = doubleLineDrawFlag ? mText.substring(0,mText.length()/2) : mText;
        // Each pass trims mText itself, so the shortening persists and getText returns the
        // shortened text; removing two characters at a time keeps the length even, so the halves
        // stay equal.
        while(mTextPaint.measureText(text) > mRadius * 2) {
            // Text of one character or less that still doesn't fit is not drawn at all.
            if(mText.length() <= 1)
                return;
            mText = mText.substring(0,mText.length()-(doubleLineDrawFlag ? 2 : 1));
            text = doubleLineDrawFlag ? mText.substring(0,mText.length()/2) : mText;
        }

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float fontTotalHeight = fm.bottom - fm.top;
        // offY moves the baseline so the glyph box is centred on y; with top -20 and bottom 5 the
        // height is 25 and offY is 7.5.
        float offY = fontTotalHeight / 2 - fm.bottom;
        if(!doubleLineDrawFlag) {

            canvas.drawText(mText, mCenter.x, mCenter.y + offY, mTextPaint);
        } else {
            int leftLen = mText.length()/2;
            // The first baseline sits half a line above the single-line position and the second a
            // full line below it, so the pair is centred on mCenter.
            float y = mCenter.y - fontTotalHeight / 2 + offY;
            canvas.drawText(mText.substring(0, leftLen), mCenter.x, y, mTextPaint);
            canvas.drawText(mText.substring(leftLen), mCenter.x, y + fontTotalHeight, mTextPaint);
        }
    }

    private void drawIndicator(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mCircleWidth+1f);
        mPaint.setColor(mIndicatorColor);

        // Sweep is 360 times progress, so 0 draws no visible arc and 1 closes the circle.
        canvas.drawArc(mOval, START_ANGLE, 360 * mProgress, false, mPaint);
    }

    private void initDrawAreaParams() {

        mCenter.set(getWidth() / 2f , getHeight() / 2f);

        // Example: a 200 by 300 view gives centre (100,150), radius 80 and an oval from (20,70) to
        // (180,230).
        mRadius = Math.min(mCenter.x, mCenter.y) * RADIUS_FACTOR;

        mOval.set(mCenter.x - mRadius , mCenter.y - mRadius, mCenter.x + mRadius,mCenter.y + mRadius);

        // The stored background colour is reapplied on every draw.
        setBackgroundColor(mBackgrouldColor);
    }

    private void drawTrack(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mCircleWidth);
        mPaint.setColor(mTrackColor);

        canvas.drawArc(mOval, 0, 360, false, mPaint);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        // Width isn't checked here; drawText shortens the text on the next draw if a line is wider
        // than the diameter.
        this.mText = text;
        invalidate();
    }

    public Float getProgress() {
        return mProgress;
    }

    public void setProgress(Float mProgress) {
        // Clamped the same way as in init, so 1.5 becomes 1 and -0.2 becomes 0.
        this.mProgress = mProgress;
        this.mProgress = Math.min(this.mProgress, 1f);
        this.mProgress = Math.max(this.mProgress, 0f);
        invalidate();
    }

    public float getCircleWidth() {
        return mCircleWidth;
    }

    public void setCircleWidth(int mCircleWidth) {
        this.mCircleWidth = mCircleWidth;
        invalidate();
    }

    public void setTrackColor(int mTrackColor) {
        this.mTrackColor = mTrackColor;
        invalidate();
    }

    public int getIndicatorColor() {
        return mIndicatorColor;
    }

    public void setIndicatorColor(int mIndicatorColor) {
        this.mIndicatorColor = mIndicatorColor;
        invalidate();
    }

    public void setBackgrouldColor(int bgcolor) {
        this.mBackgrouldColor = bgcolor;
        invalidate();
    }

    public void setTextFontSize(int textFontSize) {
        this.mTextFontSize = textFontSize;
        invalidate();
    }

    public int getTextFontSize() {
        return this.mTextFontSize;
    }

    public void setTextFontStyle(Typeface textFontStyle) {
        this.mTextFontStyle = textFontStyle;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
        invalidate();
    }

    public void setEvenLineAutoReturnEnable(boolean doubleLineEnable) {
        this.mEvenLineAutoReturnEnable = doubleLineEnable;
        invalidate();
    }

    public void setShowPressEffect(boolean showPressEffect) {
        this.mShowPressEffect = showPressEffect;
        invalidate();
    }

    public void setPressEffectDuration(int pressEffectDuration) {
        // The duration is only read when the next press or release animation starts.
        this.mPressEffectDuration = pressEffectDuration;
        invalidate();
    }

    public void setPressEffectColor(int pressEffectColor) {
        this.mPressEffectColor = pressEffectColor;
        invalidate();
    }
}

/*
 * Adds a bitmap icon inside the circular progress ring, drawn before the parent's drawing so the
 * ring paints over it. In Center mode the icon is scaled to half the view's width and height and
 * drawn directly. In FILL mode it is stretched to the whole view and clipped to a circle of radius
 * mRadius around mCenter: a circle mask is drawn with DST_IN inside an offscreen layer. Position
 * and size come from the parent's mCenter and mRadius.
 */
package com.evlanix.android.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.evlanix.android.R;

public class IconCircleProgressBar extends CircleProgressBar {

    static final float DEF_SCALE_RATE = 0.5f;
    public enum IconScaleType {

        FILL,
        Center,
    }

    private Bitmap mBitmap;

    IconScaleType mIconType = IconScaleType.FILL;

    final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    final PorterDuffXfermode mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private Bitmap mMask;

    Canvas mCanvas;

    public IconCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.CircleProgressBar);
        try {
            int bitmapID = array.getResourceId(R.styleable.CircleProgressBar_icon,0);
            if(bitmapID > 0)
                setBitmapResID(bitmapID);

            int iconType = array.getInt(R.styleable.CircleProgressBar_iconScaleType,0);
            // An attribute value of 0, which is also the default when the attribute is absent,
            // selects Center; any other value selects FILL.
            mIconType = iconType == 0 ? IconScaleType.Center : IconScaleType.FILL;
        } finally {
            array.recycle();
        }
    }

    public IconCircleProgressBar(Context context) {
        // Chains through the three-argument constructor with null attrs, so attribute reading runs
        // for every constructor.
        this(context, null);
    }

    public IconCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {

        if (mBitmap != null) {
            if(mIconType == IconScaleType.Center) {
                canvas.drawBitmap(mBitmap, calculateMatrix(),null);
            } else {
                // clip the icon to the circle through a DST_IN mask
                mMask = Bitmap.createBitmap(getWidth(), getHeight(),mBitmap.getConfig());
                mCanvas = new Canvas(mMask);
                // The paint has no xfermode at this point and uses its default opaque colour, so
                // the mask is opaque inside the circle and transparent outside it.
                mCanvas.drawCircle(mCenter.x,mCenter.y,mRadius,mBitmapPaint);

                // The offscreen layer keeps the DST_IN step to the icon's pixels, leaving whatever
                // was drawn beneath the view untouched.
                int layerID = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                        Canvas.ALL_SAVE_FLAG);
                canvas.drawBitmap(mBitmap, calculateMatrix(), mBitmapPaint);
                mBitmapPaint.setXfermode(mPorterDuffXfermode);

                // DST_IN keeps icon pixels only where the mask is opaque, cutting the icon to the
                // circle.
                canvas.drawBitmap(mMask,new Matrix(),mBitmapPaint);

                // Reset before restoring, because the same paint draws the mask circle and the
                // icon on the next frame.
                mBitmapPaint.setXfermode(null);
                canvas.restoreToCount(layerID);
            }
        }
        super.onDraw(canvas);
    }

    private Matrix calculateMatrix() {
        int dw = getWidth();
        int dh = getHeight();
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();

        // Example: a 200 by 200 view and a 50 by 100 bitmap in Center mode give a 100 by 100
        // target, scale (2,1) and translation to (50,50), so the aspect ratio is not preserved.
        float scale = mIconType == IconScaleType.Center ? DEF_SCALE_RATE : 1f;
        float destWidth = dw * scale;
        float destHeight = dh * scale;

        Matrix matrix = new Matrix();
        matrix.postScale(destWidth / bw,destHeight / bh);
        matrix.postTranslate(mCenter.x - destWidth / 2f, mCenter.y - destHeight / 2f);
        return matrix;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBitmapResID(int resID) {
        // If decoding returns null, the current bitmap is left unchanged.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),resID);
        if(bitmap != null){
            setBitmap(bitmap);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, so the previous icon stays.
        if (bitmap != null) {
            mBitmap = bitmap;
            mMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),bitmap.getConfig());
            invalidate();
        }
    }

    public void setmIconType(IconScaleType iconType) {
        this.mIconType = iconType;
        invalidate();
    }
}

/*
 * Draws a fixed map-button bitmap stretched over the view's full bounds on a black background.
 * Each constructor builds an anti-aliased paint and decodes the bitmap resource again for its own
 * instance.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evlanix.shaiwei.R;

public class ImageAdaptingButton  extends View {

	Paint mPaint = null;
	Bitmap mBmp = null;
	public ImageAdaptingButton(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_button);
	}

	public ImageAdaptingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_button);
	}

	public ImageAdaptingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_button);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		mPaint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		
		// A null source rectangle takes the whole bitmap, and the destination rectangle scales it
		// to the current width and height whatever the aspect ratio. The black fill shows only
		// where the bitmap is transparent.
		canvas.drawBitmap(mBmp, null, new Rect(0,0,getWidth(), getHeight()), mPaint);
	}
	

}

package com.evlanix.shaiwei.view.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of one media thumbnail; subclasses show the bitmap their own way.
 */
public abstract class MediaThumbnailView extends FrameLayout {

    public MediaThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setThumbnailBitmap(Bitmap bitmap);
}

/*
 * Thumbnail cell whose only picture is an ImageView that fills the cell and is center-cropped; the
 * picture comes from a ready bitmap, a local file path or a URL, and the last two are handed to
 * ImageViewUtil to load.
 */
package com.evlanix.shaiwei.view.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evlanix.shaiwei.utils.ImageViewUtil;

public class ImageThumbnailView extends MediaThumbnailView {
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context here.
     */
    private ImageView imageView = new ImageView(getContext());

    public ImageThumbnailView(Context context) {
        this(context, null);
    }

    public ImageThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATCH_PARENT in both directions makes the image cover the whole cell.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        addView(imageView,layoutParams);
    }

    @Override
    public void setThumbnailBitmap(Bitmap bitmap){
        imageView.setImageBitmap(bitmap);
    }

    public void setImagePath(String imagePath) {
        ImageViewUtil.loadImageFile(imageView,imagePath);
    }

    public void setImageUrl(String url){
        ImageViewUtil.loadImageUrl(imageView,url);
    }
}

package com.evlanix.shaiwei.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evlanix.shaiwei.R;

/**
 * Grid cell of the photo picker: the photo with a check mark when it is selected. The checked
 * state is kept in the bound Photos, so a recycled cell shows its new photo's state.
 */
public class PhotoItemView extends FrameLayout implements Checkable {

    private ImageView mImageView;
    private View mSelectIcon;
    private Photos mPhoto;

    public PhotoItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_photo_item, this);
        mImageView = (ImageView) findViewById(R.id.image_view);
        mSelectIcon = findViewById(R.id.selectIcon);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setPhoto(Photos photo) {
        mPhoto = photo;
        mSelectIcon.setVisibility(photo.isSelect() ? VISIBLE : GONE);
    }

    public String getPath() {
        return mPhoto == null ? null : mPhoto.getPath();
    }

    @Override
    public void setChecked(boolean checked) {
        if (mPhoto != null) {
            mPhoto.setSelect(checked);
        }
        mSelectIcon.setVisibility(checked ? VISIBLE : GONE);
    }

    @Override
    public boolean isChecked() {
        return mSelectIcon.getVisibility() == VISIBLE;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}

/*
 * Backs a grid of picked media, one cell per stored Uri, plus one shared "add" cell after the last
 * item while fewer than mMaxCount are held. getItemViewType splits cells into image thumbnails
 * (type 0) and video thumbnails (type 1) by looking at the Uri text. getView uses that type to
 * pick and recycle the right thumbnail view. The add, set and clear methods change the Uri list
 * that every count and view lookup reads.
 */
package com.evlanix.shaiwei.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evlanix.shaiwei.utils.ContextUtil;
import com.evlanix.shaiwei.utils.UrlUtil;
import com.evlanix.shaiwei.view.CatePhotoThumbnail;
import com.evlanix.shaiwei.view.thumbnail.VideoThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class CatePhotoAdapter extends BaseAdapter {

    private ArrayList<Uri> mPhotosUriList;
    private int mMaxCount;
    Context mContext;
    /**
     * One instance serves as the trailing "add" cell, so it is never rebuilt per getView call.
     */
    CatePhotoThumbnail mIndicatorImageView;

    public CatePhotoAdapter(Context context, int max) {
        mMaxCount = max;
        mContext = context;
        mPhotosUriList = new ArrayList<>();
        mIndicatorImageView = new CatePhotoThumbnail(mContext);
    }

    private boolean isOverMaxCount() {
        return (mPhotosUriList.size() >= mMaxCount);
    }

    @Override
    public int getCount() {
        // With mMaxCount 9 and 3 Uris this gives 4 cells, the last being the indicator. With 9
        // Uris it gives 9 cells and the indicator is gone.
        return isOverMaxCount() ? mMaxCount : mPhotosUriList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mPhotosUriList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // The indicator's index equals the list size, and it only exists while the list is below
        // the cap.
        if (!isOverMaxCount() && (position == mPhotosUriList.size())) {
            mIndicatorImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view = mIndicatorImageView;
        } else {
            Uri uri = mPhotosUriList.get(position);
            if (getItemViewType(position) == 0) {
                CatePhotoThumbnail image;
                if (convertView != null && convertView instanceof CatePhotoThumbnail) {
                    image = (CatePhotoThumbnail) convertView;
                    // A recycled view can be the shared indicator. Reusing it here would turn the
                    // "add" cell into a photo, so a fresh thumbnail is built instead.
                    if (mIndicatorImageView == image) {
                        image = createNewImageView();
                    }
                } else {
                    image = createNewImageView();
                }
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageURI(uri);
                image.setTag(position);
                view = image;
            } else {
                VideoThumbnailView videoThumbnailView;
                if (convertView != null && convertView instanceof VideoThumbnailView) {
                    videoThumbnailView = (VideoThumbnailView) convertView;
                } else {
                    videoThumbnailView = createNewVideoView();
                }
                String path = uri.toString();
                videoThumbnailView.setVideoPath(path);
                videoThumbnailView.setTag(position);
                // The position tag is passed as both position and id, which matches getItemId. A
                // tap on a video cell then reaches the grid's item-click handling the same way
                // other cells do.
                videoThumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getParent() instanceof GridView) {
                            ((GridView) v.getParent()).performItemClick(v, (int) v.getTag(), (int) v.getTag());
                        }
                    }
                });
                view = videoThumbnailView;
            }
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // The indicator position is left as type 0, so it shares the image view-type slot.
        if (position != mPhotosUriList.size()) {
            Uri uri = mPhotosUriList.get(position);
            String url = uri.toString();
            // A Uri counts as video if it ends in ".mp4" or its text contains UrlUtil.PATH_VIDEO.
            if (url.endsWith(".mp4") || url.contains(UrlUtil.PATH_VIDEO)) {
                type =1;
            }
        }
        return type;
    }

    private CatePhotoThumbnail createNewImageView() {
        return new CatePhotoThumbnail(mContext);
    }

    private VideoThumbnailView createNewVideoView() {
        return new VideoThumbnailView(ContextUtil.getAppContext());
    }


    public void addUri(Uri uri) {
        if (uri != null && mPhotosUriList.size() < mMaxCount) {
            mPhotosUriList.add(uri);
            notifyDataSetChanged();
        }
    }

    public void addUris(List<Uri> uris) {
        if (uris != null && this.mPhotosUriList.size() < mMaxCount) {
            int index = 0;
            // Copying stops at the cap. For example, with mMaxCount 9, 7 held and 5 offered, only
            // the first 2 are added and the rest are dropped.
            for (int i = this.mPhotosUriList.size(); i < mMaxCount && index < uris.size(); i++) {
                this.mPhotosUriList.add(uris.get(index++));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * This method does not check the cap. Even so, getCount shows at most mMaxCount cells.
     */
    public void setUris(List<Uri> uris) {
        if (uris != null) {
            mPhotosUriList.clear();

            for (int i = 0; i < uris.size(); i++) {
                mPhotosUriList.add(uris.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<Uri> getPhotosUriList() {
        return mPhotosUriList;
    }

    public void clear() {
        mPhotosUriList.clear();
    }
}

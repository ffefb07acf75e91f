/*
 * Feeds a list of Albums to a list view, one row per album, each showing a thumbnail and "name (
 * count )". Rows are inflated once and then reused through a ViewHolder kept in the view's tag.
 * Thumbnails load with Picasso from local file paths. For rows without a path, any pending load is
 * cancelled and the image is cleared, so a reused row does not keep an older picture.
 */
package com.evlanix.shaiwei.photo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.shaiwei.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AlbumsAdapter extends BaseAdapter {

    private List<Albums> mAlbumList;
    private Context mContext;
    /**
     * Refers only to the holder of the row bound most recently; every getView call reassigns it
     * before use.
     */
    private ViewHolder mViewHolder;

    public AlbumsAdapter(List<Albums> list, Context context) {
        mAlbumList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mAlbumList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlbumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflating with a null parent means the parent does not apply the row root's layout
            // attributes.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_album_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.albumThumbnail);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.albumName);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        String path = mAlbumList.get(position).getThumbnailPath();
        if (!TextUtils.isEmpty(path)) {
            Picasso.with(mContext).load("file://" + path).centerCrop().placeholder(R.drawable.ic_loading).fit().into(mViewHolder.thumbnail);
        } else {
            Picasso.with(mContext).cancelRequest(mViewHolder.thumbnail);
            mViewHolder.thumbnail.setImageDrawable(null);
        }

        // Example: an album named Camera with count 12 shows "Camera ( 12 )". The number comes
        // from getCount, not from the size of the photo list.
        mViewHolder.name.setText(mAlbumList.get(position).getName() + " ( " + mAlbumList.get(position).getCount() + " )");
        return convertView;
    }

    public static class ViewHolder {
        ImageView thumbnail;
        TextView name;
    }
}

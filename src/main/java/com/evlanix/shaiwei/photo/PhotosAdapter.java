/*
 * Shows the photos of one album, one PhotoItemView per cell sized to match its cell, and reuses
 * recycled cells. Each cell loads its photo from a local file path through Picasso, or clears the
 * image when there is no path, and then receives the Photos object itself.
 */
package com.evlanix.shaiwei.photo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.evlanix.shaiwei.R;
import com.squareup.picasso.Picasso;

public class PhotosAdapter extends BaseAdapter {

    private Context mContext;
    private Albums mAlbum;

    public PhotosAdapter(Context context, Albums album) {
        mContext = context;
        mAlbum = album;
    }

    @Override
    public int getCount() {
        return mAlbum.getPhotos().size();
    }

    @Override
    public Photos getItem(int position) {

        // Returns null for a position outside 0 to size-1. Example: position 5 in a five-photo
        // album is past the last index, 4.
        if (!(mAlbum == null) && (position >= 0 && position <= (mAlbum.getPhotos().size() - 1))) {
            return mAlbum.getPhotos().get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PhotoItemView photo = null;
        if (convertView == null) {
        	photo = new PhotoItemView(mContext); 
    	    photo.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        } else {
        	// A recycled view is cast to PhotoItemView, since this is the only view type the
        	// adapter creates.
        	photo = (PhotoItemView) convertView;
        }
    	
        String path = mAlbum.getPhotos().get(position).getPath();
        if (!TextUtils.isEmpty(path)){
        	Picasso.with(mContext).load("file://" + path).centerCrop().placeholder(R.drawable.ic_loading).fit().into(photo.getImageView());
        } else {
        	Picasso.with(mContext).cancelRequest(photo.getImageView());
        	photo.getImageView().setImageDrawable(null);
        }
        // Binds the current Photos object to the view, so a reused cell no longer refers to the
        // item it showed before.
        photo.setPhoto(mAlbum.getPhotos().get(position));
        
        
        return photo;
    }
}

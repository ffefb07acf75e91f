/*
 * Picks up to mPicCount photos from the device image store. When the page is built, getPhotoAlbum
 * groups each image the query returns by bucket into Albums, and a two-page ViewPager shows an
 * album grid and a photo grid. Tapping an album fills the photo grid and slides to it, and tapping
 * a photo toggles it in mSelectedPhotos. The back code records whether the page is left by
 * confirm, by the cancel button or by a plain back step. onGoPreviousPage uses it to decide what
 * leaving does.
 */
package com.evlanix.shaiwei.gui.page;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.gui.dialog.MessageDialog;
import com.evlanix.shaiwei.photo.Albums;
import com.evlanix.shaiwei.photo.AlbumsAdapter;
import com.evlanix.shaiwei.photo.PhotoItemView;
import com.evlanix.shaiwei.photo.Photos;
import com.evlanix.shaiwei.photo.PhotosAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PicPhotoPage extends ActionBarPage implements AdapterView.OnItemClickListener {
    
    public GridView mAlbumGridView, mPhotoGridView;
    private Button mConfirmButton;
    private ViewPager mViewPager;
    private List<Albums> mAlbumList;
    /**
     * Maximum number of photos that may be ticked; with 0, every tap on an unticked photo is
     * refused.
     */
    private int mPicCount = 0;
    
    /**
     * Set by the confirm and cancel buttons just before goPreviousPage and reset by
     * onGoPreviousPage and onResumePage, so COMMON marks a plain back step.
     */
    private BackCode mBackCode = BackCode.COMMON;
    private SelectedPhotos mSelectedPhotos = new SelectedPhotos();
    /**
     * A format taking two numbers, the ticked count and mPicCount, for the confirm button text.
     */
    private final String mConfirmBtnStrFormat =  Application.instance().getString(R.string.add_photo_string);
    
    /**
     * Columns queried from the image store; getPhotoAlbum reads the path, ID, bucket ID and bucket
     * name from them by column name.
     */
    private static final String[] STORE_IMAGES = {
        "_display_name",
        "_data",
        MediaStore.Images.Media.LONGITUDE,
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.BUCKET_ID,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    
    public static enum PageType {
        /**
         * The numbers are the ViewPager positions that instantiateItem uses: 0 for the album grid
         * and 1 for the photo grid.
         */
        ALBUMS(0), PHOTOS(1);

        private int type;

        private PageType(int type) {
            this.type = type;
        }

        public int toInt() {
            return this.type;
        }
    };
    
    public static enum BackCode {
        COMMON,
        CANCELED,
        CONFIRMED,
    }

    public PicPhotoPage() {
        mRightButtonText = Application.instance().getString(R.string.add_photo_cancel);
    }

    public void setPicCount(int i) {
        mPicCount = i;
    }

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
            Bundle b) {
        View rootView = inflater.inflate(R.layout.fragment_pic_photo, null);

        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Albums must be loaded before the pager adapter is built, because its constructor hands
        // mAlbumList to the album grid's adapter.
        mAlbumList = getPhotoAlbum();

        mViewPager.setAdapter(new PhotoPagerAdapter(getActivity()));
        // A limit above the two pages keeps both grids attached, so the same two GridView
        // instances are not removed and re-added while paging.
        mViewPager.setOffscreenPageLimit(3);

        mConfirmButton = (Button) rootView.findViewById(R.id.picPhotoConfirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBackCode = BackCode.CONFIRMED;
                PageActivity.goPreviousPage();
            }
        });

        // Both grids are created in the PhotoPagerAdapter constructor, so these listeners can only
        // be set after setAdapter.
        mAlbumGridView.setOnItemClickListener(this);
        mPhotoGridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent == mAlbumGridView) {
            doOpenAlbum(view, position);
        } else if (parent == mPhotoGridView) {
            doAddPhoto(view, position);
        }
    }

    private void doAddPhoto(View view, int position) {
        if (view != null && view instanceof PhotoItemView) {
            PhotoItemView itemView = (PhotoItemView) view;
            if (!itemView.isChecked()) {
                // Only a new tick is checked against the limit; unticking is not. Example: with
                // mPicCount 3 and three paths held, a fourth tap shows the toast and leaves that
                // item unticked.
                if (mSelectedPhotos.size() == mPicCount) {
                    Toast.makeText(getActivity(), "您最多只能选择" + mPicCount + "张图片!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                mSelectedPhotos.add(itemView.getPath());
            } else {
                mSelectedPhotos.remove(itemView.getPath());
            }

            // The view is toggled after the list changes, so its tick keeps matching
            // mSelectedPhotos.
            itemView.toggle();
        }
        setSelectNumber(mSelectedPhotos.size());
    }

    private void doOpenAlbum(View view, int position) {
        goToPhotoPage(mAlbumList.get(position));
    }

    private void goToAlbumPage() {
        setActionBarCaption(getString(R.string.add_photo_title));
        mViewPager.setCurrentItem(PageType.ALBUMS.toInt(), true);
    }

    private void goToPhotoPage(Albums albums) {
        if (albums != null) {
            setActionBarCaption(albums.getName());
            mPhotoGridView.setAdapter(new PhotosAdapter(getActivity(), albums));
            mViewPager.setCurrentItem(PageType.PHOTOS.toInt(), true);

        }
    }

    private void setSelectNumber(int i) {
        String str = String.format(mConfirmBtnStrFormat, i,mPicCount);
        mConfirmButton.setText(str);
    }

    private void setActionBarCaption(String str) {
        if (getTitleTextView() != null) {
            getTitleTextView().setText(str);
        }
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        // Each resume shows 0 on the label and resets the back code, so a CONFIRMED or CANCELED
        // left from an earlier visit cannot steer onGoPreviousPage.
        setSelectNumber(0);
        mBackCode = BackCode.COMMON;
    }

    @Override
    public void onSetupActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.add_photo_title);
        super.onSetupActionBar(actionBar);
    }

    @Override
    protected void onActionBarRightButtonClicked(View v) {
        mBackCode = BackCode.CANCELED;
        PageActivity.goPreviousPage();
    }

    /**
     * Returns true when the back step is handled here and the page stays, and false to let the
     * page be left. A confirm or cancel exit leaves at once. A plain back on the photo grid
     * returns to the album grid. A plain back on the album grid with photos ticked asks through a
     * modal dialog and stays unless the positive button is chosen.
     */
    @Override
    public boolean onGoPreviousPage() {

        // When cancelling the photo picker, empty the selected photos.
        if (mBackCode != BackCode.COMMON) {
            if (mBackCode == BackCode.CANCELED) {
                mSelectedPhotos.clear();
            }
            mBackCode = BackCode.COMMON;
        } else if (mViewPager.getCurrentItem() != PageType.ALBUMS.toInt()) {
            goToAlbumPage();
            return true;
        } else {
            if (!mSelectedPhotos.isEmpty()) {
                MessageDialog messageDialog = new MessageDialog(getActivity(),
                        R.string.exit_add_photo_page_confirm);
                if (messageDialog.doModal() != DialogInterface.BUTTON_POSITIVE) {
                    Log.d("111", "BUTTON_NEGATIVE");
                    return true;
                }
                Log.d("111", "BUTTON_POSITIVE");
            }
            Log.d("111", "onGoPreviousPage");
        }
        return false;
    }

    /**
     * Groups images by bucket ID. The first image of a bucket creates its Albums with count 1, and
     * each later one raises the count and appends a Photos built from the row's ID and path.
     * Example: three images, two in bucket A and one in bucket B, give two albums with counts 2
     * and 1. The returned order is the HashMap key order, not the query order.
     */
    private List<Albums> getPhotoAlbum() {
        List<Albums> albumList = new ArrayList<Albums>();

        Cursor cursor = MediaStore.Images.Media.query(
                getActivity().getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);

        String path;
        String id;
        String name;
        String dir_id;

        Map<String, Albums> countMap = new HashMap<String, Albums>();

        while (cursor.moveToNext()) {

            path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            dir_id = cursor.getString(cursor
                    .getColumnIndexOrThrow("bucket_id"));
            name = cursor.getString(cursor
                    .getColumnIndexOrThrow("bucket_display_name"));

            if (!countMap.containsKey(dir_id)) {
                Albums album = new Albums();
                album.setName(name);
                album.setCount(1);
                album.getPhotos().add(new Photos(Integer.valueOf(id), path));
                countMap.put(dir_id, album);
            } else {
                Albums album = countMap.get(dir_id);
                album.setCount(album.getCount() + 1);
                album.getPhotos().add(new Photos(Integer.valueOf(id), path));
            }
        }
        cursor.close();

        Set<String> keys = countMap.keySet();
        Iterator<String> it = keys.iterator();

        while (it.hasNext()) {
            albumList.add(countMap.get(it.next()));
        }

        return albumList;
    }
    
    class SelectedPhotos {
        private List<String> mSelectedPhotoPaths = new ArrayList<String>();
        
        void add(String path){
            mSelectedPhotoPaths.add(path);
        }
        
        void remove(String path){
            mSelectedPhotoPaths.remove(path);
        }
        
        boolean isEmpty(){
            return mSelectedPhotoPaths.size() == 0;
        }
        
        int size(){
            return mSelectedPhotoPaths.size();
        }
        
        void clear(){
            mSelectedPhotoPaths.clear();
        }
        
        /**
         * Each stored path is parsed as it stands, with no scheme added.
         */
        List<Uri> toUriList(){
            List<Uri> uris = new ArrayList<Uri>();
            for(String p : mSelectedPhotoPaths){
                uris.add(Uri.parse(p));
            }
            return uris;
        }
    }

    public SelectedPhotos getSelectedPhotos() {
        return mSelectedPhotos;
    }

    public class PhotoPagerAdapter extends PagerAdapter {
        LayoutInflater mInflater;

        /**
         * The constructor, not instantiateItem, creates both grids and stores them in the page's
         * fields so that onCreatePageView and goToPhotoPage can reach them. The photo grid gets
         * its adapter only when an album is opened.
         */
        public PhotoPagerAdapter(Context ctx) {
            mInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mAlbumGridView = (GridView) mInflater.inflate(
                    R.layout.view_albums_gridview, null);
            mAlbumGridView.setAdapter(new AlbumsAdapter(mAlbumList,
                    getActivity()));
            mPhotoGridView = (GridView) mInflater.inflate(
                    R.layout.view_photos_gridview, null);

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = null;
            // The last position, 1, gets the photo grid and any other position the album grid. The
            // view itself is returned as the page key, which isViewFromObject relies on.
            if (position == (getCount() - 1)) {
                view = mPhotoGridView;
            } else {
                view = mAlbumGridView;
            }
            ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            container.addView(view, lParams);
            return view;
        }
    }
}

/*
 * Shows a list of media URIs in a pager, where each page is either a looping video view or a
 * cropped image, and the title reads "position/total". The trashcan action bar button deletes the
 * current item. Once the list is empty, the page goes back. initWith must be called before the
 * view and action bar are set up, because both read the list and the start position.
 * getRemainMediasUri returns what is left after deletions.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.CommonPagerAdapter;
import com.evlanix.shaiwei.utils.ContextUtil;
import com.evlanix.shaiwei.utils.ImageViewUtil;
import com.evlanix.shaiwei.utils.UrlUtil;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.view.ShaiweiVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * page for show and edit images,videos
 */
public class MediasEditPage extends ActionBarPage
{
    private ViewPager viewPager;

    /**
     * The page's own copy of the caller's list; deletions change only this copy.
     */
    private List<Uri> mediasUri;
    /**
     * Zero-based; the title shows it plus one.
     */
    private int startPosition = 0;
    private MediasAdapter adapter;

    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.page_medias_edit, null);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                refreshTitle();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        adapter = new MediasAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition, false);

        return view;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onSetupActionBar(ActionBar actionBar)
    {
        mActionBarLayoutId = R.layout.action_bar_common;
        mRightImageButtonResourceId = R.drawable.action_bar_right_button_trashcan;
        // Built from startPosition, so a start of 0 in 3 items shows "1/3"; later changes go
        // through refreshTitle.
        getActivity().setTitle((startPosition + 1) + "/" + Util.getCollectSize(mediasUri));
        
        super.onSetupActionBar(actionBar);
    }
    
    @Override
    protected void onActionBarRightButtonClicked(View v)
    {
        super.onActionBarRightButtonClicked(v);
        
        deleteCurrentItem();
    }

    /**
     * Copies the given list, so the caller's list is left unchanged when items are deleted here.
     */
    public void initWith(List<Uri> mediasUri, int startPosition)
    {
        this.mediasUri = new ArrayList<Uri>();
        this.mediasUri.addAll(mediasUri);
        this.startPosition = startPosition;
    }

    public List<Uri> getRemainMediasUri()
    {
        return mediasUri;
    }
    
    private void refreshTitle()
    {
        String title = (viewPager.getCurrentItem() + 1) + "/" + Util.getCollectSize(mediasUri);
        // The title view may not exist yet, in which case the title is left as it is.
        if ( getTitleTextView() != null )
        {
            getTitleTextView().setText(title);
        }       
    }

    private void deleteCurrentItem()
    {
        int deletePosition = viewPager.getCurrentItem();
        // The list shrinks before the adapter removes the page, so getCount already shows the new
        // size.
        mediasUri.remove(deletePosition);

        adapter.removeView(viewPager, deletePosition);
        refreshTitle();

        if (Util.getCollectSize(mediasUri) == 0) // all items are deleted
        {
            PageActivity.goPreviousPage();
        }
        else if (adapter.getCount()> (deletePosition - 1))
        {
            viewPager.setCurrentItem(deletePosition - 1);
        }
    }

    class MediasAdapter extends CommonPagerAdapter
    {
        @Override
        public int getCount()
        {
            return Util.getCollectSize(mediasUri);
        }

        @Override
        public View generateView(int position)
        {
            String uri = mediasUri.get(position).toString();

            View view;
            // A URI counts as a video if it contains UrlUtil.PATH_VIDEO or ends with ".mp4"; every
            // other URI is shown as an image.
            if (uri.contains(UrlUtil.PATH_VIDEO) || uri.endsWith(".mp4"))
            {
                ShaiweiVideoView videoView = new ShaiweiVideoView(ContextUtil.getAppContext());
                videoView.enableLoopPlay(true);
                videoView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                view = videoView;
            }
            else
            {
                ImageView imageView = new ImageView(ContextUtil.getAppContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                view = imageView;
            }
            return view;
        }

        @Override
        public void bindView(View view, int position)
        {
            String uri = mediasUri.get(position).toString();

            // Images are loaded from the URI string, and video views start playing it;
            // generateView chose the view type from the same URI test.
            if (view instanceof ImageView)
            {
                ImageView imageView = (ImageView) view;
                ImageViewUtil.loadImage(imageView, uri);
            }
            if (view instanceof ShaiweiVideoView)
            {
                ShaiweiVideoView videoView = (ShaiweiVideoView) view;
                videoView.playVideo(uri);
            }
        }
    }
}

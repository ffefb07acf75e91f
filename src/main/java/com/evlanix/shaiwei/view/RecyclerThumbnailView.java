/*
 * Shows a horizontal strip of media thumbnails and lets the user remove one by swiping it upward.
 * At construction the view builds its own layout manager, divider, Adapter and Controller. Callers
 * add paths through getController(), which forwards them to the Adapter and then scrolls to the
 * last item. The Adapter keeps the list of path strings and picks a video or image thumbnail cell
 * from each path's suffix. A qualifying upward swipe in onTouchEvent goes through the Controller,
 * which drops the path from the Adapter and then tells the registered remove listener which index
 * was removed.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.utils.ContextUtil;
import com.evlanix.shaiwei.utils.ScreenUtil;
import com.evlanix.shaiwei.view.decoration.DividerItemDecoration;
import com.evlanix.shaiwei.view.thumbnail.ImageThumbnailView;
import com.evlanix.shaiwei.view.thumbnail.OnThumbnailRemoveListener;
import com.evlanix.shaiwei.view.thumbnail.VideoThumbnailView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:media入口的首页缩略图View Adapter 控制器(Controller) ...
 */

public class RecyclerThumbnailView extends RecyclerView {

    public static final String TAG = "RecyclerThumbnailView";

    private Adapter adapter;
    private Controller controller;

    public RecyclerThumbnailView(Context context) {
        this(context,null);
    }

    public RecyclerThumbnailView(Context context, @Nullable  AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RecyclerThumbnailView(Context context, @Nullable  AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        setLayoutManager(new LinearLayoutManager(getContext(),HORIZONTAL,false));
        setHasFixedSize(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
        addItemDecoration(new DividerItemDecoration(HORIZONTAL, R.drawable.transparent_10dp));
        currentTouchPosition = -1;
        adapter = new Adapter();
        setAdapter(adapter);
        // The Controller holds this view and the same Adapter instance given to setAdapter, so its
        // changes show up directly in the list.
        controller = new Controller(this,adapter);
    }

    /**
     * -1 means no item is bound to the current gesture. The first event of a gesture sets it, and
     * ACTION_UP or ACTION_CANCEL resets it.
     */
    private int currentTouchPosition = -1;
    private float downX;
    private float downY;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The item is looked up only while the gesture is unbound, so every later event keeps the
        // item found at the first event, even if the finger moves onto another cell; a negative
        // result leaves the gesture unbound and the lookup is retried on the next event.
        if (currentTouchPosition < 0)
            currentTouchPosition = getChildAdapterPosition(findChildViewUnder(ev.getX(), ev.getY()));
        Log.i(TAG,currentTouchPosition+"");
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Only a position inside the current list can be deleted.
                if (currentTouchPosition >= 0 && currentTouchPosition < getAdapter().getItemCount()) {
                    float upX = ev.getX();
                    float upY = ev.getY();
                    //若上下滑动，并且距离超出某一阈值，则删除当前item
                    if (Math.abs(upX - downX) < Math.abs(upY - downY)
                            && upY < downY) { //向上滑动
                        // The threshold is twice the platform's scaled edge slop. With a slop of
                        // 24 px, a press at y=300 and a lift at y=240 with 10 px of sideways drift
                        // moves 60 px up (10 < 60, 60 >= 48), so the item is deleted; a 40 px
                        // swipe is ignored.
                        if (Math.abs(upY - downY) >= ViewConfiguration.get(getContext()).getScaledEdgeSlop() * 2) {
                            getController().deleteMediaItem(currentTouchPosition);
                        }
                    }
                }
                // Cleared after every lift, so the next gesture looks up its item afresh.
                currentTouchPosition = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                currentTouchPosition = -1;
                break;
        }
        // The event still reaches RecyclerView, so normal scrolling keeps working alongside the
        // swipe detection.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        // Height is 0.5625 of one third of the width after the dip2Px(30) deduction. For example,
        // if width is 1080 and dip2Px(30) returns 90, the integer step gives 990/3 = 330, then 330
        // * 0.5625 = 185.625, which is cast to 185. The incoming height spec is ignored.
        int height = (int) (((width - ScreenUtil.dip2Px(30))/3) * 0.5625f);
        setMeasuredDimension(width,height);
    }

    public Controller getController() {
        return controller;
    }

    /**
     * 实现Adapter的绑定
     */
    public static class Adapter extends RecyclerView.Adapter{

        private final int TYPE_PHOTO = 0;
        private final int TYPE_SHORT_VIDEO = 1;

        /**
         * Paths in display order; each index here is the adapter position used by every method
         * below.
         */
        private List<String> mediasPath;

        public Adapter() {
            mediasPath = new ArrayList<>(6);
        }

        @Override
        public int getItemCount() {
            return mediasPath.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any path ending in ".mp4" becomes a video cell and every other path becomes an image
            // cell. The test is case-sensitive, so ".MP4" counts as a photo.
            return mediasPath.get(position).endsWith(".mp4") ? TYPE_SHORT_VIDEO : TYPE_PHOTO;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MediaThumbnailViewHolder holder = null;
            switch (viewType) {
                case TYPE_PHOTO:
                    holder = new MediaThumbnailViewHolder(new ImageThumbnailView(ContextUtil.getAppContext()));
                    break;
                case TYPE_SHORT_VIDEO:
                    holder = new MediaThumbnailViewHolder(new VideoThumbnailView(ContextUtil.getAppContext()));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MediaThumbnailViewHolder thumbnailViewHolder = (MediaThumbnailViewHolder)holder;
            String path = mediasPath.get(position);
            // The branch follows the cell's actual class rather than the view type, and then hands
            // the path to that cell.
            if (thumbnailViewHolder.isShortVideoHolder()) {
                VideoThumbnailView view = thumbnailViewHolder.getVideoThumbnailView();
                view.setVideoPath(path);
            }
            else {
                ImageThumbnailView view = thumbnailViewHolder.getImageThumbnailView();
                view.setImagePath(path);
            }
        }

        /**
         *放入新的item数据源
         * @param refresh 是否替换,如是,清除源,否则添加进源
         */
        protected void putNewMedias(List<String> path, boolean refresh) {
            // When refresh is true the list is replaced; when false the paths are appended, so [a]
            // plus [b,c] gives [a,b,c]. The whole list is rebound either way.
            if (refresh) mediasPath.clear();
            mediasPath.addAll(path);
            notifyDataSetChanged();
        }

        protected void putNewMedia(String path) {
            mediasPath.add(path);
            // Only the appended last index is announced, so existing cells are not rebound.
            notifyItemInserted(mediasPath.size() - 1);
        }

        private void deleteMediaItem(int position) {
            // Later items shift down by one; notifyItemRemoved lets RecyclerView update just that
            // slot.
            mediasPath.remove(position);
            notifyItemRemoved(position);
        }

        class MediaThumbnailViewHolder extends RecyclerView.ViewHolder {

            public boolean isShortVideoHolder() {
                return itemView instanceof VideoThumbnailView;
            }

            public VideoThumbnailView getVideoThumbnailView() {
                return (VideoThumbnailView) itemView;
            }

            public ImageThumbnailView getImageThumbnailView() {
                return (ImageThumbnailView) itemView;
            }

            public MediaThumbnailViewHolder(View itemView) {
                super(itemView);
                // Each cell gets one third of the screen width after the dip2Px(60) deduction,
                // with wrap-content height.
                int width = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2Px(60))/3;
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(params);
            }
        }
    }

    public static class Controller {

        private RecyclerThumbnailView recyclerThumbnailView;
        private Adapter adapter;
        /**
         * Optional; while it is null, removals are not reported.
         */
        private OnThumbnailRemoveListener removeListener;

        public Controller(RecyclerThumbnailView recyclerThumbnailView, Adapter adapter) {
            this.recyclerThumbnailView = recyclerThumbnailView;
            this.adapter = adapter;
        }

        /**
         *放入新的item数据源
         * @param refresh 是否替换,如是,清除源,否则添加进源
         */
        public void putNewMedias(List<String> path, boolean refresh) {
           adapter.putNewMedias(path,refresh);
           // The scroll comes after the adapter change so that the new last position is counted.
           scrollToEnd();
        }

        public void putNewMedia(String mediaPath) {
            adapter.putNewMedia(mediaPath);
            scrollToEnd();
        }

        public void setOnThumbnailRemoveListener(OnThumbnailRemoveListener listener) {
            removeListener = listener;
        }

        private void scrollToEnd() {
            int count = adapter.getItemCount();
            // Guarded because an empty list has no last position to scroll to.
            if (count > 0) recyclerThumbnailView.smoothScrollToPosition(count - 1);
        }

        private void deleteMediaItem (int position) {
            adapter.deleteMediaItem(position);
            // Reports the index the item had before removal, after the adapter has already dropped
            // it.
            if (removeListener != null) removeListener.removed(position);
        }
    }
}

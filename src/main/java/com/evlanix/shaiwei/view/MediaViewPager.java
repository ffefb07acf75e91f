/*
 * Shows a pager of media items whose height is fixed at 9/16 of its width, mixing rounded images
 * with round video views. An item counts as a video when its URI string contains
 * UrlUtil.PATH_VIDEO. refreshWith copies the items in, refreshes the adapter and tries to play the
 * current page. Selecting a page stops the previous page's video, and then either plays a video
 * with auto-scroll paused or resumes auto-scroll for an image. When a video finishes, its bound
 * completion listener reports the page position, and if that page is still current the pager
 * advances, wrapping to the first page.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlanix.shaiwei.adapter.CommonPagerAdapter;
import com.evlanix.shaiwei.model.CateMedia;
import com.evlanix.shaiwei.utils.ContextUtil;
import com.evlanix.shaiwei.utils.ImageViewUtil;
import com.evlanix.shaiwei.utils.ScreenUtil;
import com.evlanix.shaiwei.utils.UrlUtil;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.view.viewpager.AutoScrollViewPager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class MediaViewPager extends AutoScrollViewPager {

	public static final String TAG = "MediaViewPager";

	public interface PlayCompleteListener {

		public void onPlayCompleted(int position);
	}

	private List<CateMedia> medias;

	private MediaViewPagerAdapter adapter;

	private PlayCompleteListener playCompleteListener = new PlayCompleteListenerImpl();

	/**
	 * Index of the selected page. It is used to stop the previous page's video and to ignore
	 * completions from pages no longer shown.
	 */
	private int lastPosition;

	public MediaViewPager(Context context) {
		this(context, null);
	}

	public MediaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOnPageChangeListener(new PageChangeListener());
		this.lastPosition = 0;
		this.adapter = new MediaViewPagerAdapterImpl();
		adapter.setOnPlayCompleteListener(this.playCompleteListener);
		setAdapter(this.adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// 0.5625 is 9/16. For example, a width of 1080 gives 607.5, which truncates to 607. The
		// height is forced EXACTLY whatever height spec the parent passed.
		int height = (int) (width * 0.5625f);
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/**
	 * A null list is ignored and the current items stay. Otherwise the internal list is cleared
	 * and refilled, so later changes to the caller's list have no effect. play only acts when the
	 * view at lastPosition is a video.
	 */
	public void refreshWith(List<CateMedia> medias) {
		if (medias != null) {
			if (this.medias == null) {
				this.medias = new ArrayList<CateMedia>(
						Util.getCollectSize(medias));
			} else {
				this.medias.clear();
			}
			this.medias.addAll(medias);
			adapter.notifyDataSetChanged();
			this.adapter.play(this.lastPosition);
		}
	}

	class PlayCompleteListenerImpl implements PlayCompleteListener {

		@Override
		public void onPlayCompleted(int position) {
			// A completion whose position is not lastPosition comes from a page that was scrolled
			// away, and it is dropped.
			if (position == lastPosition) {
				// auto scroll to next page
				int next = (position + 1) % adapter.getCount();

				// With 3 items, completion at position 2 gives (2 + 1) % 3 = 0, so the pager wraps
				// to the first page.
				Log.i(TAG, String.format(
						"position at %d play complete,will scroll to %d",
						position, next));

				// With a single item, next equals position, so the video is replayed directly
				// instead of moving the pager.
				if (next == position) {
					adapter.play(position);
				} else {
					MediaViewPager.this.setCurrentItem(next);
				}
			}

		}

	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The old page's video is stopped before lastPosition is overwritten, because
			// afterwards its index is lost.
			if (lastPosition >= 0) {
				adapter.stop(lastPosition);
			}
			lastPosition = position;
			// Video pages pause auto-scroll so the pager does not flip mid-playback; the
			// completion listener then drives the advance. Image pages restart auto-scroll only if
			// an earlier video stopped it.
			if (adapter.shouldStopAutoScroll(position)) {
				Log.i(TAG, String.format(
						"play video at %d,stop auto scroll", position));

				stopAutoScroll();

				// auto play video
				adapter.play(position);
			} else {
				if (!isAutoScroll()) {
					startAutoScroll();
				}
			}
		}

	}

	/**
	 * This is the contract the pager uses: play and stop by position, a completion listener, and a
	 * test for whether a page pauses auto-scroll.
	 */
	public abstract class MediaViewPagerAdapter extends CommonPagerAdapter {

		public abstract void play(int position);

		public abstract void stop(int position);

		public abstract void setOnPlayCompleteListener(
				PlayCompleteListener listener);

		public abstract boolean shouldStopAutoScroll(int position);
	}

	class MediaViewPagerAdapterImpl extends MediaViewPagerAdapter {

		private PlayCompleteListener listener;

		@Override
		public void play(int position) {
			// Image pages fall through silently; only a ShaiweiRoundVideoView at that position is
			// started with the item's URI.
			View currentView = getView(position);
			if (currentView instanceof ShaiweiRoundVideoView) {
				((ShaiweiRoundVideoView) currentView)
						.playOnlineVideo(getUri(position));
			}
		}

		@Override
		public void stop(int position) {
			// pause then suspend, applied only to video views.
			View v = getView(position);
			if (v instanceof ShaiweiRoundVideoView) {

				((ShaiweiRoundVideoView) v).pause();
				((ShaiweiRoundVideoView) v).suspend();
			}
		}

		@Override
		public void setOnPlayCompleteListener(PlayCompleteListener listener) {
			this.listener = listener;
		}

		/**
		 * Captures the page position at bind time, so a completion reports which page finished.
		 */
		class CompletionListenerImpl implements MediaPlayer.OnCompletionListener {

			private int position;

			public CompletionListenerImpl(int position) {
				this.position = position;
			}

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Relies on setOnPlayCompleteListener having been called; the pager's constructor
				// does this before setting the adapter.
				listener.onPlayCompleted(this.position);
			}
		}

		@Override
		public int getCount() {
			return Util.getCollectSize(MediaViewPager.this.medias);
		}

		private Uri getUri(int position) {
			return medias.get(position).toUri();
		}

		/**
		 * The same URL substring test as generateView, so a page that pauses auto-scroll is always
		 * a video view.
		 */
		@Override
		public boolean shouldStopAutoScroll(int position) {
			String url = getUri(position).toString();
			return url.contains(UrlUtil.PATH_VIDEO);
		}

		@Override
		public View generateView(int position) {
			Uri uri = getUri(position);
			String url = uri.toString();

			// Videos get a WRAP_CONTENT height, while images fill both dimensions with a center
			// crop and 9dp rounded corners. Both are created with the application context from
			// ContextUtil.
			if (url.contains(UrlUtil.PATH_VIDEO)) {
				ShaiweiRoundVideoView v = new ShaiweiRoundVideoView(
						ContextUtil.getAppContext());
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(layoutParams);
				return v;
			} else {
				RoundedImageView imageView = new RoundedImageView(
						ContextUtil.getAppContext());
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setCornerRadius(ScreenUtil
						.dip2Px(9.0f));
				return imageView;
			}
		}

		/**
		 * Binding does not start a video; it only attaches a completion listener for this
		 * position. Playback starts in play(). Images load their URL here.
		 */
		@Override
		public void bindView(View view, int position) {

			Uri uri = getUri(position);
			if (view instanceof ShaiweiRoundVideoView) {
				ShaiweiRoundVideoView videoView = (ShaiweiRoundVideoView) view;
				videoView.setOnCompletionListener(new CompletionListenerImpl(
						position));

			} else {
				RoundedImageView imageView = (RoundedImageView) view;
				ImageViewUtil.loadImageUrl(imageView, uri.toString());
			}

		}

	};
}

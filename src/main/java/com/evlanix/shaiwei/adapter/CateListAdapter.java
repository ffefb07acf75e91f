package com.evlanix.shaiwei.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.district.DistrictManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.base.BaseListAdapter;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.CateManager;
import com.evlanix.shaiwei.utils.ContextUtil;
import com.evlanix.shaiwei.utils.DateUtil;
import com.evlanix.shaiwei.utils.DistanceUtil;
import com.evlanix.shaiwei.utils.ImageViewUtil;
import com.evlanix.shaiwei.utils.ScreenUtil;
import com.evlanix.shaiwei.view.ShaiweiRoundVideoView;

import java.util.List;

public class CateListAdapter extends BaseListAdapter<Cate> {

    private final int TYPE_NO_MEDIA = 0;
    private final int TYPE_ONLY_IMAGES = 1;
    private final int TYPE_VIDEO = 2;
    private ShaiweiRoundVideoView videoView;
    private int videoPlayPosition = -1;

    @Override
    public int getItemViewType(int position) {
        Cate cate = getItem(position);
        if (cate.getVideo_id() != 0) {
            return TYPE_VIDEO;
        } else if (cate.getPhoto_id() != 0) {
            return TYPE_ONLY_IMAGES;
        }
        return TYPE_NO_MEDIA;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CateBaseHolder holder = null;
        switch (viewType) {
            case TYPE_NO_MEDIA:
                holder = new CateViewHolder(LayoutInflater.from(ContextUtil.getAppContext())
                        .inflate(R.layout.list_view_main_cate_item, parent, false));
                break;
            case TYPE_ONLY_IMAGES:
                holder = new ImageCateViewHolder(LayoutInflater.from(ContextUtil.getAppContext())
                        .inflate(R.layout.list_view_image_cate_item, parent, false));
                break;
            case TYPE_VIDEO:
                holder = new VideoCateViewHolder(LayoutInflater.from(ContextUtil.getAppContext())
                        .inflate(R.layout.list_view_video_cate_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Cate cate = getItem(position);
        if (holder instanceof VideoCateViewHolder) {
            VideoCateViewHolder videoCateViewHolder = (VideoCateViewHolder) holder;
            setVideoCate(videoCateViewHolder, cate, position);
        } else if (holder instanceof ImageCateViewHolder) {
            ImageCateViewHolder imageCateViewHolder = (ImageCateViewHolder) holder;
            setImageCate(imageCateViewHolder, cate);
        } else if (holder instanceof CateViewHolder) {
            CateViewHolder cateViewHolder = (CateViewHolder) holder;
            setCate(cateViewHolder, cate);
        }
    }

    @Override
    public void refreshWith(List<Cate> items) {
        super.refreshWith(items);
        videoPlayPosition = -1;
        stopPlay();
    }

    @Override
    public boolean filterEnabled() {
        return true;
    }

    @Override
    protected boolean filter(Cate cate, String... key) {
        return cate.filter(key);
    }

    abstract class CateBaseHolder extends RecyclerView.ViewHolder {
        public TextView textViewCateName;
        public TextView textViewCateCity;
        public TextView textViewCateType;

        public CateBaseHolder(View itemView) {
            super(itemView);
            setViewHolderItemHeight(itemView);
            textViewCateName = (TextView) itemView.findViewById(R.id.cate_name_text_view);
            textViewCateCity = (TextView) itemView.findViewById(R.id.cate_city_text_view);
            textViewCateType = (TextView) itemView.findViewById(R.id.cate_type_text_view);
        }
    }

    class CateViewHolder extends CateBaseHolder {
        public TextView textViewCateAddress;
        public TextView textViewCateAuthor;
        public TextView textViewCateRate;
        public ImageView imageViewCateRate;

        public CateViewHolder(View itemView) {
            super(itemView);
            textViewCateAddress = (TextView) itemView.findViewById(R.id.cate_address_text_view);
            textViewCateAuthor = (TextView) itemView.findViewById(R.id.cate_author_text_view);
            textViewCateRate = (TextView) itemView.findViewById(R.id.cate_rate_text_view);
            imageViewCateRate = (ImageView) itemView.findViewById(R.id.cate_rate_image_view);
        }
    }

    class ImageCateViewHolder extends CateBaseHolder {

        public ImageView imageViewBg;
        public TextView textViewDistance;

        public ImageCateViewHolder(View itemView) {
            super(itemView);
            imageViewBg = (ImageView) itemView.findViewById(R.id.imageView_bg);
            textViewDistance = (TextView) itemView.findViewById(R.id.textView_distance);
        }
    }

    class VideoCateViewHolder extends ImageCateViewHolder {

        public VideoCateViewHolder(View itemView) {
            super(itemView);
        }

        public ShaiweiRoundVideoView addVideoView() {
            ShaiweiRoundVideoView videoView = getVideoView();
            ((ViewGroup) itemView).addView(videoView, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return videoView;
        }
    }

    public void playVideo(int playPosition) {
        if (playPosition < getItemCount() && (videoPlayPosition != playPosition || videoView == null || videoView.isPlaying() == false)) {
            int lastVideoPlayPosition = videoPlayPosition;
            if (getItemViewType(playPosition) != TYPE_VIDEO) {
                stopPlay();
                videoPlayPosition = -1;
                if (lastVideoPlayPosition >= 0) {
                    notifyItemChanged(lastVideoPlayPosition);
                }
            } else {
                videoPlayPosition = playPosition;
                notifyItemChanged(videoPlayPosition);
                if (lastVideoPlayPosition >= 0) {
                    notifyItemChanged(lastVideoPlayPosition);
                }
            }
        }
    }

    public void stopPlay() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            videoView.suspend();
            if (videoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
        }
    }

    private void setCate(CateViewHolder holder, Cate cate) {
        setCateBaseInfo(holder, cate);
        holder.textViewCateAddress.setText(cate.getAddress());
        int rate = cate.getSum_rate();
        holder.imageViewCateRate.setImageResource(rate >= 0 ? R.drawable.red_heart : R.drawable.broken_heart);
        rate = rate < 0 ? -rate : rate;
        StringBuffer rateString = new StringBuffer(rate > 99 ? "99+" : String.valueOf(rate));
        if (rateString.length() == 2) {
            rateString.append(" ");
        } else if (rateString.length() == 1) {
            rateString.insert(0, " ");
            rateString.append(" ");
        }
        holder.textViewCateRate.setText(rateString);

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.textViewCateRate.measure(w, w);

        holder.imageViewCateRate.setMaxHeight(holder.textViewCateRate.getMeasuredHeight());
        holder.imageViewCateRate.setAdjustViewBounds(true);
        if (cate.getFavorited() > 0) {
            holder.textViewCateAuthor.setText(DateUtil.long2Short(cate.getMy_collect_time()));
        } else {
            holder.textViewCateAuthor.setText(cate.generateCateAuthorString());
        }

    }

    private void setImageCate(ImageCateViewHolder holder, Cate cate) {
        setCateBaseInfo(holder, cate);
        double distance = Utility.getDistance(new LatLng(cate.getLatitude(), cate.getLongitude()));

        holder.textViewDistance.setText(DistanceUtil.getSmartDistanceString(distance));
        ImageViewUtil.loadImageUrl(holder.imageViewBg, UrlGenerator.getPhotoUrl(cate.getPhoto_id()));
    }

    private void setVideoCate(VideoCateViewHolder holder, Cate cate, int position) {
        setCateBaseInfo(holder, cate);
        double distance = Utility.getDistance(new LatLng(cate.getLatitude(), cate.getLongitude()));

        holder.textViewDistance.setText(DistanceUtil.getSmartDistanceString(distance));

        if (videoPlayPosition == position) {
            ShaiweiRoundVideoView videoView = holder.addVideoView();
            videoView.playOnlineVideo(Uri.parse(UrlGenerator.getVideoUrl(cate.getVideo_id())));
        } else {
            // a holder that showed the playing video now shows another row
            if (videoView != null && videoView.getParent() == holder.itemView) {
                stopPlay();
            }
            ImageViewUtil.loadImageUrl(holder.imageViewBg, UrlGenerator.getVideoThumbUrl(cate.getVideo_id()));
        }
    }

    private void setCateBaseInfo(CateBaseHolder holder, Cate cate) {
        holder.textViewCateName.setText(cate.getName().replaceAll("\\u0000", ""));
        holder.textViewCateCity.setText(DistrictManager.sTheOne.getShortCityNameById(cate.getCity_id()));
        final int flagId;
        final int textStrId;
        switch (cate.getCategory()) {
            default:
                textStrId = R.string.dinner;
                flagId = R.drawable.main_dinner_round_flag;
                break;
            case CateManager.CT_DESSERT:
                textStrId = R.string.dessert;
                flagId = R.drawable.main_dessert_round_flag;
                break;
            case CateManager.CT_SNACK:
                textStrId = R.string.snack;
                flagId = R.drawable.main_snack_round_flag;
                break;
            case CateManager.CT_NIGHT_SNACK:
                textStrId = R.string.night_snack;
                flagId = R.drawable.main_night_snack_round_flag;
                break;
        }
        holder.textViewCateType.setBackgroundResource(flagId);
        holder.textViewCateType.setText(textStrId);
    }

    private void setViewHolderItemHeight(final View itemView) {
        itemView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                int width = ScreenUtil.getScreenWidth() - ScreenUtil.dip2Px(10) * 2;
                params.height = (int) (width * 9.0f / 16);
                itemView.setLayoutParams(params);
            }
        });
    }

    private ShaiweiRoundVideoView getVideoView() {
        if (videoView == null) {
            videoView = new ShaiweiRoundVideoView(ContextUtil.getAppContext());
            videoView.enableLoopPlay(true);
        }
        stopPlay();
        return videoView;
    }
}

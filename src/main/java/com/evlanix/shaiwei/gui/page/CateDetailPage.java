package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.district.DistrictManager;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.exception.IDataNotExistedExceptionHandler;
import com.evlanix.shaiwei.gui.dialog.AddCommentDialog;
import com.evlanix.shaiwei.gui.dialog.MessageDialog;
import com.evlanix.shaiwei.gui.dialog.WhetherCollectOrDeleteCateDialog;
import com.evlanix.shaiwei.gui.fragment.CateCommentsFragment;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.Constant;
import com.evlanix.shaiwei.http.services.CateService;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.CateDataManager;
import com.evlanix.shaiwei.model.CateManager;
import com.evlanix.shaiwei.model.CateMedia;
import com.evlanix.shaiwei.model.CateVideo;
import com.evlanix.shaiwei.model.Collector;
import com.evlanix.shaiwei.model.comment.CommentItem;
import com.evlanix.shaiwei.utils.ScreenUtil;
import com.evlanix.shaiwei.view.FloatingGallery;
import com.evlanix.shaiwei.view.MediaViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类详细
 */
public class CateDetailPage extends ActionBarPage implements IDataNotExistedExceptionHandler {
    public static final String TAG = "CateDetailPage";
    protected boolean isCancelOperationExecuted;
    public static final String CATE_PAGE__ARGS_CATE_ID = "CateDetailPageCateID";
    int mCateId;

    View mRootView = null;
    Cate mCateInfo = null;
    Button mCollectButton = null;
    List<Collector> mCollectors = null;
    Button mShowCollectorsButton;
    //检测是否为加入收藏的
    protected boolean isAutoBackWhenCollected;
    private boolean forceGoBack;
    List<CateMedia> cateMedias = new ArrayList<>();
    MediaViewPager viewPagerCate;
    CateCommentsFragment cateCommentsFragment;
    /**
     * 头像大图
     */
    static FloatingGallery sFloatingGallery;
    /**
     * 解藏的文字。数字需要替换掉。
     */
    String  mCollectSumString = "";
    ViewGroup cateDetailContainer;

    @Override
    public View onCreatePageView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_cate_detail, container, false);
        mCollectButton = (Button) mRootView.findViewById(R.id.collect_button);
        mCollectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancelOperationExecuted = (mCateInfo.getFavorited() > 0);
                updateCollectionForCate(!isCancelOperationExecuted);
            }
        });
        Button commentButton = (Button) mRootView.findViewById(R.id.comment_button);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCommentForCate();
            }
        });
        ImageButton mapButton = (ImageButton) mRootView.findViewById(R.id.view_on_map_button);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnMap();
            }
        });

        mShowCollectorsButton = (Button) mRootView.findViewById(R.id.collector_button);
        mShowCollectorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPageActivity().setPage(new CateCollectorsPage(),true);
            }
        });
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mShowCollectorsButton.measure(w, h);
        //构造highlight。
        ImageView collectorImageView = (ImageView) mRootView.findViewById(R.id.collector_image_view);
        collectorImageView.setMaxHeight(mShowCollectorsButton.getMeasuredHeight());
        collectorImageView.setAdjustViewBounds(true);
        // rebuilt for the current activity unless one is up
        if(sFloatingGallery == null || !sFloatingGallery.isShowing()) {
            sFloatingGallery = new FloatingGallery(getActivity());
        }

        if(TextUtils.isEmpty(mCollectSumString)){
            mCollectSumString = getPageActivity().getString(R.string.collectors_sum_des);
        }
        cateDetailContainer = (ViewGroup) mRootView.findViewById(R.id.cate_detail_container);
        viewPagerCate = (MediaViewPager) mRootView.findViewById(R.id.viewPager_medias);
        return mRootView;
    }

    private void forceGoBack() {
        forceGoBack = true;
        getPageActivity().goPreviousPage();
    }


    /**
     * 收藏，或者是删除
     */
    protected void updateCollectionForCate(boolean add) {
        if (!add) {//询问是否删除
            MessageDialog dlg = new MessageDialog(getActivity(), R.string.query_delete_cate);
            int r = dlg.doModal();
            if (r == DialogInterface.BUTTON_POSITIVE) {
                removeCate();
            }
        } else {//收藏。
            collectCate();
        }
    }

    private void addCommentForCate() {
        int favoriteId = mCateInfo.getFavorite_userid();
        if (!GlobalDataManager.isMe(favoriteId) &&
                !GlobalDataManager.isMyFriend(favoriteId) && mCateInfo.getFavorited() <= 0) {
            //各种情况下都不能评论
            T.showShort(R.string.str_cannot_comment);
        } else {
            AddCommentDialog addCommentDialog = new AddCommentDialog(getActivity());
            if (addCommentDialog.doModal() == DialogInterface.BUTTON_POSITIVE) {
                //do comment
                ProgressWindowHelper.showProgressWindow(false);
                CateService.comment(mCateInfo.getId(),addCommentDialog.getRate(),addCommentDialog.getComment())
                        .subscribe(new CommonHttpObserver<CommonHttpResult<CommentItem>>(){

                            @Override
                            protected void onSuccess(HttpResult<CommonHttpResult<CommentItem>> result) {
                                super.onSuccess(result);
                                if(cateCommentsFragment!=null){
                                    cateCommentsFragment.addComment(result.response.getResult());
                                }
                            }

                            @Override
                            public void onCompleted(boolean success) {
                                super.onCompleted(success);
                                ProgressWindowHelper.hideProgressWindow();
                            }
                        });
            }
        }
    }

    public void showOnMap() {
        LocationChooserPage locationChooserPage = new LocationChooserPage();
        LatLng originalLatLng = new LatLng(mCateInfo.getLatitude(), mCateInfo.getLongitude());
        locationChooserPage.setOriginLocation(originalLatLng, true);
        locationChooserPage.setReadOnly(true);
        locationChooserPage.setShowMyLocation(true);
        getPageActivity().setPage(locationChooserPage, true);

    }


    /**
     * 设置分类ID
     */
    public void setCateID(int cateID) {
        mCateId = cateID;
    }

    /**
     * 更新分类_详细
     */
    public void updateCateInfo() {
        //类别标志
        TextView cateTypeTextView = (TextView) mRootView.findViewById(R.id.cate_type_text_view);
        int mealTypeResId = R.string.dinner;
        int bgResId = R.drawable.main_dinner_round_flag;
        switch (mCateInfo.getCategory()) {
            case CateManager.CT_DESSERT:
                mealTypeResId = R.string.dessert;
                bgResId = R.drawable.main_dessert_round_flag;
                break;
            case CateManager.CT_SNACK:
                mealTypeResId = R.string.snack;
                bgResId = R.drawable.main_snack_round_flag;
                break;
            case CateManager.CT_NIGHT_SNACK:
                mealTypeResId = R.string.night_snack;
                bgResId = R.drawable.main_night_snack_round_flag;
                break;
            default:
                //default is dinner
                break;
        }
        cateTypeTextView.setBackgroundResource(bgResId);
        cateTypeTextView.setText(mealTypeResId);

        //城市
        TextView cateCityTextView = (TextView) mRootView.findViewById(R.id.cate_city_text_view);
        int cityId = mCateInfo.getCity_id();
        String cityName = DistrictManager.sTheOne.getShortCityNameById(cityId);
        cateCityTextView.setText(cityName);

        //评价指数
        TextView cateRateTextView = (TextView) mRootView.findViewById(R.id.cate_rate_text_view);
        ImageView rateImageView = (ImageView) mRootView.findViewById(R.id.cate_rate_image_view);
        int rate = mCateInfo.getSum_rate();
        rateImageView.setImageResource(rate >= 0 ? R.drawable.red_heart : R.drawable.broken_heart);
        rate = rate >= 0 ? rate : -rate;
        StringBuffer rateInfo = new StringBuffer(rate > 999 ? "999+" : String.valueOf(rate));
        while (rateInfo.length() < 4) {
            rateInfo.append(" ");
        }
        cateRateTextView.setText(rateInfo);

        //地址
        TextView cateAddressTextView = (TextView) mRootView.findViewById(R.id.cate_address_text_view);
        cateAddressTextView.setText(mCateInfo.getAddress());

        //描述
        TextView cateDetailDesc = (TextView) mRootView.findViewById(R.id.cate_detail_desc);
        cateDetailDesc.setText(mCateInfo.getRemark());

        boolean isAlreadyCollected = mCateInfo.getFavorited() > 0;//是否已经收藏过了
        boolean isMyCate = isAlreadyCollected && GlobalDataManager.isMe(mCateInfo.getFinder_id());
        int collectButtonBgId;
        int collectButtonStringId;

        Button collectButton = (Button) mRootView.findViewById(R.id.collect_button);
        if (isMyCate) {
            collectButtonBgId = R.drawable.cate_trash;
            collectButtonStringId = R.string.to_delete_cate;
        } else if (isAlreadyCollected) {
            collectButtonBgId = R.drawable.collected_heart;
            collectButtonStringId = R.string.to_cancel_collect;
        } else {
            collectButtonBgId = R.drawable.collecting_heart;
            collectButtonStringId = R.string.to_collect;
        }

        collectButton.setText(collectButtonStringId);
        ImageView collectImageView = (ImageView) mRootView.findViewById(R.id.collect_image_view);
        collectImageView.setImageResource(collectButtonBgId);

        CateService.getCateCollectors(mCateInfo.getId())
                .subscribe(new CommonHttpObserver<CommonHttpResult<List<Collector>>>() {
                    @Override
                    protected void onSuccess(HttpResult<CommonHttpResult<List<Collector>>> result) {
                        super.onSuccess(result);
                        mCollectors = result.response.getResult();
                        CateDataManager.theOne.setCurrentCollectors(mCollectors);
                        if (mCateInfo.getFavorited() <= 0) {
                            mShowCollectorsButton.setText(CateManager.theOne.generateCateAuthorString(mCateInfo));
                            //查看作者头像
                        } else {
                            String des = mCollectSumString;
                            if(mCollectors!=null && mCollectors.size()>0){
                                des = des.replaceFirst("0",String.valueOf(mCollectors.size()));
                            }
                            mShowCollectorsButton.setText(des);
                            //查看收藏者
                        }
                    }
                });
    }


    @Override
    protected void onActionBarRightButtonClicked(View v) {
        /**
         * 编辑分类
         */
        AddCatePage addCatePage = new AddCatePage();
        addCatePage.refreshWith(mCateId,cateMedias);
        getPageActivity().setPage(addCatePage, false);
    }

    @Override
    public boolean onGoPreviousPage() {
        boolean homeProcessed = true;
        if (sFloatingGallery != null && sFloatingGallery.isShowing()) {
            sFloatingGallery.closeImmediately();//先关闭。！
        } else if (mCateInfo != null && !forceGoBack && mCateInfo.getFavorited() <= 0) {
            WhetherCollectOrDeleteCateDialog dlg = new WhetherCollectOrDeleteCateDialog();
            int r = dlg.doModal();
            switch (r) {
                case DialogInterface.BUTTON_POSITIVE:
                    isAutoBackWhenCollected = true;
                    updateCollectionForCate(true);//收藏！
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    removeCate();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                default:
                    break;
            }
        } else {
            homeProcessed = super.onGoPreviousPage();
        }
        return homeProcessed;
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        reloadData();

    }

    @Override
    public void onStop() {
        super.onStop();
        if(viewPagerCate!=null) {
            viewPagerCate.stopAutoScroll();
            cateMedias.clear();
        }
    }

    @Override
    public void onDataNotExisted() {
        T.showShort(R.string.str_cate_deleted);
        this.forceGoBack = true;
        PageActivity.goPreviousPage();
    }

    private void reloadData(){
        Log.i(TAG, "start load cate detail,cate id=" + mCateId);
        Cate cate = GlobalDataManager.getCateByID(mCateId);
        if (cate == null) {
            if (mCateId > 0) {
               getCateDetailByID(mCateId);
            }
        } else {
            reloadDataWithCateInfo(cate);
            updateActionBar();
        }
    }

    private void reloadDataWithCateInfo(Cate cateInfo){
        if(cateInfo == null){
            T.showShort(R.string.str_load_error);
            isCancelOperationExecuted = true;
            PageActivity.goPreviousPage();
        }else {
            mCateInfo = cateInfo;
            updateCateInfo();
            startLoadComments();
            cateMedias.clear();
            ProgressWindowHelper.showProgressWindow(false);
            final  Cate cate = cateInfo;
            CateService.getCatePhotos(cate.getId())
                    .subscribe(new CommonHttpObserver<CommonHttpResult<List<CateMedia>>>() {
                        @Override
                        protected void onSuccess(HttpResult<CommonHttpResult<List<CateMedia>>> result) {
                            super.onSuccess(result);
                            List<CateMedia> photos = result.response.getResult();
                            if(photos!=null){
                                cateMedias.addAll(photos);
                            }

                            CateService.getCateVideos(cate.getId())
                                    .subscribe(new CommonHttpObserver<CommonHttpResult<List<CateVideo>>>(){

                                        @Override
                                        protected void onSuccess(HttpResult<CommonHttpResult<List<CateVideo>>> result) {
                                            super.onSuccess(result);
                                            List<CateVideo> videos = result.response.getResult();
                                            if(videos!=null){
                                                cateMedias.addAll(videos);
                                            }
                                            if(cateMedias.size()>0){
                                                viewPagerCate.setVisibility(View.VISIBLE);
                                                viewPagerCate.setPageMargin(ScreenUtil.dip2Px(15));
                                                viewPagerCate.setInterval(3000);
                                                viewPagerCate.setScrollDurationFactor(2);
                                                viewPagerCate.refreshWith(cateMedias);
                                                viewPagerCate.startAutoScroll();
                                            }
                                        }

                                        @Override
                                        public void onCompleted() {
                                            super.onCompleted();
                                            ProgressWindowHelper.hideProgressWindow();
                                        }
                                    });
                        }

                        @Override
                        public void onCompleted(boolean success) {
                            super.onCompleted(success);
                            if (!success) {
                                ProgressWindowHelper.hideProgressWindow();
                            }
                        }
                    });
        }
    }

    private void startLoadComments(){
        try {
            cateCommentsFragment = CateCommentsFragment.newInstance(mCateInfo.getId());
            getFragmentManager().beginTransaction()
                    .replace(R.id.view_comments_container, cateCommentsFragment,
                    CateCommentsFragment.TAG).commit();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onSetupActionBar(ActionBar actionBar) {
        updateActionBar();
    }

    private void updateActionBar(){
        {
            if (mCateInfo == null) {
                mCateInfo = GlobalDataManager.getCateByID(mCateId);
            }
            if (mCateInfo != null) {
                String title = mCateInfo.getName().replaceAll("\\u0000", "");
                Log.i(TAG, "update title.title = " + title);
                getActivity().setTitle(title);
                int finder = mCateInfo.getFinder_id();
                if (GlobalDataManager.isMe(finder)) {
                    mRightImageButtonResourceId = R.drawable.action_bar_right_image_edit_cate;
                }
                super.onSetupActionBar(getActivity().getActionBar());
            }
        }
    }

    /**
     * 收藏分类到我的分类中。
     */
    protected void collectCate() {
        ProgressWindowHelper.showProgressWindow(false);
        CateService.collectCate(mCateInfo.getId())
                .subscribe(new CommonHttpObserver<CommonHttpResult<Cate>>() {
                    @Override
                    protected void onSuccess(HttpResult<CommonHttpResult<Cate>> result) {
                        super.onSuccess(result);
                        if(isAutoBackWhenCollected){
                            forceGoBack();
                        }else{
                            mCateInfo.setFavorited(mCateInfo.getFavorited()+1);
                            updateCateInfo();
                        }
                    }

                    @Override
                    public void onCompleted(boolean success) {
                        super.onCompleted(success);
                        ProgressWindowHelper.hideProgressWindow();
                    }
                });
    }

    /**
     * 从我的分类中删除该分类.
     */
    protected void removeCate() {
        ProgressWindowHelper.showProgressWindow(false);
        CateService.deleteCate(mCateInfo.getId())
                .subscribe(new CommonHttpObserver<CommonHttpResult>() {
                    @Override
                    protected void onSuccess(HttpResult<CommonHttpResult> result) {
                        super.onSuccess(result);
                        GlobalDataManager.deleteCate(mCateInfo.getId());
                        forceGoBack();
                    }

                    @Override
                    protected void onFailed(HttpResult<CommonHttpResult> result) {
                        super.onFailed(result);
                        if(result.response.getCode() == Constant.HTTP_CODE_CATE_IN_PARTY){
                            BlockIconDialog blockIconDialog = new BlockIconDialog(R.drawable.failed,R.string.delete_cate_in_date);
                            blockIconDialog.doModal();
                        }
                    }

                    @Override
                    public void onCompleted(boolean success) {
                        super.onCompleted(success);
                        ProgressWindowHelper.hideProgressWindow();
                    }
                });
    }

    private void getCateDetailByID(int cateID) {
        ProgressWindowHelper.showProgressWindow();
        CateService.getCateDetailByID(cateID)
                .subscribe(new CommonHttpObserver<CommonHttpResult<Cate>>(){

                    @Override
                    protected void onSuccess(HttpResult<CommonHttpResult<Cate>> result) {
                        super.onSuccess(result);
                        reloadDataWithCateInfo(result.response.getResult());
                        updateActionBar();
                    }
                    @Override
                    public void onCompleted(boolean success) {
                        super.onCompleted(success);
                        ProgressWindowHelper.hideProgressWindow();
                    }
                });
    }
}

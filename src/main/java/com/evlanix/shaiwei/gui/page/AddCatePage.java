/*
 * Shows a form for creating or editing a Cate entry: name, address, description, type, a city
 * picked from a right-side drawer, a map location and up to six photos or videos. refreshWith sets
 * the entry id and its already uploaded media before the page is shown. onResumePage folds results
 * from the sub-pages it opened (media recording, media editing, location choosing) back into the
 * form through the shared fields mediasPath, mRegionString and mLocationPoint. On submit the
 * fields are checked, CateService.updateCate sends them, then uploaded media the user removed are
 * deleted, then new local media are uploaded with PhotoUploader, and finally the page goes back.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.DrawerPageActivity;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.net.HttpClient;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.district.CityItem;
import com.evlanix.district.DistrictManager;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.CatePhotoAdapter;
import com.evlanix.shaiwei.gui.dialog.MessageDialog;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.evlanix.shaiwei.http.services.CateService;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.CateManager;
import com.evlanix.shaiwei.model.CateMedia;
import com.evlanix.shaiwei.model.CateMediaUri;
import com.evlanix.shaiwei.model.CateVideo;
import com.evlanix.shaiwei.model.VideoMetaData;
import com.evlanix.shaiwei.photo.uploader.FutureOperator;
import com.evlanix.shaiwei.photo.uploader.PhotoUploader;
import com.evlanix.shaiwei.photo.uploader.PhotoUploaderListener;
import com.evlanix.shaiwei.photo.uploader.Requests;
import com.evlanix.shaiwei.task.ShaiweiWebTaskListener;
import com.evlanix.shaiwei.utils.ShaiweiPathUtil;
import com.evlanix.shaiwei.utils.UrlUtil;
import com.evlanix.shaiwei.view.CityChooseView;
import com.evlanix.shaiwei.view.thumbnail.VideoMetaDataStorager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;

/**
 * Receives city picks from the drawer's CityChooseView through onCitySelected and registers itself
 * for drawer open or close changes.
 */
public class AddCatePage extends ActionBarPage implements CityChooseView.OnCitySelectedListener, DrawerPageActivity.DrawerPageController.OnDrawerOpenStatusChangedListener {
    DrawerPageActivity.DrawerPageController mDrawerPageController;
    Button mCityButton = null, mLocationChooserButton = null;
    ImageView mLocationChooserImageView = null;
    EditText mCateAddressEdit = null, mCateNameEdit = null, mCateDescEdit = null,mLocationChooserButtonErrorEdit = null;
    View mRootView = null;
    TextView mDescView = null;
    RadioGroup mCateTypeGroup = null;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreatePageView.
     */
    protected static final String VIEW_STATES = "view_states";
    protected static final String CATE_ID = "CATE_ID";
    protected static final String CATE_LOCATION_POINT = "LOCATION_POINT";

    /**
     * Zero means a new entry; any other value switches the title, loads stored data in
     * updateCateInfo and turns off the automatic media page.
     */
    protected long mCateId = 0;
    /**
     * Holds latitude at index 0 and longitude at index 1; null means no point chosen yet, which
     * blocks onSubmit.
     */
    protected double[] mLocationPoint = null;
    LocationChooserPage mLocationChooserPage;
    /**
     * Address text taken from the location chooser, with everything up to and including the first
     * '市' cut off; onResumePage writes it back into the address field.
     */
    String mRegionString = "";
    /**
     * Once true, onGoPreviousPage leaves without asking for confirmation; set after a successful
     * server update or when the automatic media page is cancelled.
     */
    boolean mFinishUploadedChanges=false;
    static final String GET_PHOTO_WEB_REQUEST_ADDRESS = "/cate/browser/get_photo";
    /**
     * URL prefix built once by HttpClient.createUrl; a photo id is meant to be appended after
     * "photo_id=".
     */
    static final String GET_PHOTO_URL_PREFIX = HttpClient.createUrl(GET_PHOTO_WEB_REQUEST_ADDRESS+"?photo_id=");
    MediaRecordPage mMediaRecordPage;
    MediasEditPage mediasEditPage;
    CatePhotoAdapter mCatePhotoAdapter;
    ArrayList<CateMedia> cateMedias;
    /**
     * True only when the record page was opened automatically on first resume, so cancelling it
     * also closes this page.
     */
    boolean mIsAutoNaviToMediaRecordPage;
    /**
     * Reuses one MediasEditPage and hands it the adapter's current URIs and the tapped position;
     * refreshVideoAndPhotos reads its result on the next resume and then drops it.
     */
    protected void openGallery(int currentItem) {
        if (mediasEditPage == null) {
            mediasEditPage = new MediasEditPage();
        }
        mediasEditPage.initWith(mCatePhotoAdapter.getPhotosUriList(), currentItem);
        PageActivity.setPage(mediasEditPage, true);
    }

    /**
     * A new record page is made each time, limited to the free slots: with 4 media still shown, 6
     * - 4 = 2 more may be recorded, matching the adapter's capacity of 6.
     */
    public void addMedia() {
        mMediaRecordPage = MediaRecordPage.newInstance();
        mMediaRecordPage.setMaxMediaCount(6 - getUnRemoveMediaCount());
        PageActivity.setPage(mMediaRecordPage, true);
    }
    /**
     * Makes sure the record page is opened automatically only on the first resume of a new entry.
     */
    boolean mHasFirstGotoMediaRecordPage;
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The city list lives in the right drawer; picks come back through onCitySelected.
        mCityChooserView = new CityChooseView(getActivity());
        mCityChooserView.setCitySelectedListener(this);

        // Assumes the host activity is a DrawerPageActivity; the drawer is unlocked so the city
        // list can be swiped or opened by onChooseCity.
        mDrawerPageController = ((DrawerPageActivity) getActivity()).getDrawerController();
        mDrawerPageController.unLockDrawer(DrawerPageActivity.DrawGravity.RIGHT);
        mDrawerPageController.setRightDrawerView(mCityChooserView, null);
        mDrawerPageController.setOnDrawerOpenStatusChangedListener(this);

        mRootView = inflater.inflate(R.layout.fragment_add_cate, container, false);



        mCityButton = (Button) mRootView.findViewById(R.id.city_button);
        mCityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onChooseCity();
            }
        });

        mCateAddressEdit = (EditText) mRootView.findViewById(R.id.cate_address_edit);

        mLocationChooserButton = (Button) mRootView.findViewById(R.id.location_chooser_button);
        mLocationChooserButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLocationChooserPage == null) {
                    mLocationChooserPage = new LocationChooserPage();
                }

                // With a known point the map opens there; without one it is given the default city
                // name (suffix removed by DistrictManager), the typed address and the typed name
                // to start from.
                JSONObject city = CateManager.theOne.getDefaultCity();
                String region = mCateAddressEdit.getText().toString();
                if(mLocationPoint != null){
                    mLocationChooserPage.setOriginLocation(new LatLng(mLocationPoint[0],mLocationPoint[1]),true);
                }else {
                    String cityName = DistrictManager.removeCitySuffix(city.optString("name"));
                    mLocationChooserPage.setOriginLocation(cityName, region.length()>0?region:"",mCateNameEdit.getText().toString());
                }
                mLocationChooserPage.showMyLocationMarker(true);
                mLocationChooserPage.setReadOnly(false);
                mLocationChooserPage.setOnLocationChooseListener(new LocationChooserPage.OnLocationChooseListener() {
                    @Override
                    public void onLocationChoose(String info, LatLng location) {
                        // A non-empty result clears the location error and marks the map icon; for
                        // "A市B路1号" the region becomes "B路1号", while text without '市' leaves the
                        // previous region untouched.
                        if(!TextUtils.isEmpty(info)){
                            mLocationChooserButtonErrorEdit.setError(null);
                            mLocationChooserImageView.setImageResource(R.drawable.ic_map_button_marked);
                            int citySep = info.indexOf('市');
                            if(citySep >= 0){
                            	mRegionString = info.substring(citySep + 1);//去除掉城市名称
                            }
                        }else{
                        	mRegionString = "";
                        }
                        // A null location keeps any earlier point, so only the address text may
                        // change.
                        if(location != null){
                            mLocationPoint = new double[]{location.latitude,location.longitude};
                        }
                        // The address field is overwritten with the region even when it was just
                        // cleared to an empty string.
                        mCateAddressEdit.setText(mRegionString);
                    }
                });
                PageActivity.setPage(mLocationChooserPage, true);
            }
        });
        mLocationChooserImageView = (ImageView) mRootView.findViewById(R.id.location_chooser_image_view);
        Button submitButton = (Button) mRootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        // Tapping a type radio button hides the keyboard; returning false lets the button still
        // handle the touch and get checked.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mRootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        };
        View v = mRootView.findViewById(R.id.dinner_radio_button);
        v.setOnTouchListener(onTouchListener);
        v = mRootView.findViewById(R.id.dessert_radio_button);
        v.setOnTouchListener(onTouchListener);
        v = mRootView.findViewById(R.id.snack_radio_button);
        v.setOnTouchListener(onTouchListener);
        v = mRootView.findViewById(R.id.night_snack_radio_button);
        v.setOnTouchListener(onTouchListener);

        mCateTypeGroup = (RadioGroup) mRootView.findViewById(R.id.cate_type_group);
        mCateNameEdit = (EditText) mRootView.findViewById(R.id.cate_name_edit);
        mCateDescEdit = (EditText) mRootView.findViewById(R.id.cate_desc_edit);
        // Done on the description moves focus to the root view; returning false keeps the default
        // editor handling.
        mCateDescEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mRootView.requestFocus();
                }
                return false;
            }
        });
        // An EditText used only to carry the "location required" error next to the map button
        // through setError.
        mLocationChooserButtonErrorEdit = (EditText) mRootView.findViewById(R.id.location_chooser_button_error_view );
        mDescView = (TextView) mRootView.findViewById(R.id.add_cate_desc_text_view);
        // Restores field contents, id and point; the point key is written only when non-null, so a
        // missing key leaves mLocationPoint null and the icon unmarked.
        if (savedInstanceState != null) {
            SparseArray<Parcelable> states = savedInstanceState.getSparseParcelableArray(VIEW_STATES);
            if (states != null) {
                mRootView.restoreHierarchyState(states);
            }
            mLocationPoint = savedInstanceState.getDoubleArray(CATE_LOCATION_POINT);
            mCateId = savedInstanceState.getLong(CATE_ID);
            if(mLocationPoint != null){
                mLocationChooserButtonErrorEdit.setError(null);
                mLocationChooserImageView.setImageResource(R.drawable.ic_map_button_marked);
            }
        }

        GridView gridView = (GridView) mRootView.findViewById(R.id.cate_desc_photo);
        // The adapter holds at most 6 items, the same limit used in addMedia.
        mCatePhotoAdapter = new CatePhotoAdapter(getActivity(), 6);
        gridView.setAdapter(mCatePhotoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A cell with no tag is taken as the add cell and opens recording by hand, so
                // cancelling it will not close this page; a tagged cell opens the gallery at that
                // position.
                if (view.getTag() == null) {
                    mIsAutoNaviToMediaRecordPage = false;
                    addMedia();
                } else {
                    openGallery(position);
                }
            }
        });
        
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the video metadata cache on each start: every CateVideo is stored under its URI
        // string with duration getLength() * 1000, so a length of 12 gives 12000; onStop clears it
        // again.
        VideoMetaDataStorager.reInit();
        if(cateMedias != null){
	        for(CateMedia cateMedia:cateMedias){
	            if(cateMedia instanceof CateVideo){
	                CateVideo cateVideo = (CateVideo) cateMedia;
	                VideoMetaData metaData = new VideoMetaData();
	                metaData.duration = cateVideo.getLength() * 1000;
	                VideoMetaDataStorager.put(cateVideo.toUri().toString(), metaData);
	            }
	        }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoMetaDataStorager.clear();
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        // Dropping the operator makes onGoPreviousPage use the confirmation path instead of the
        // upload state.
        mUploadTaskOperator = null;
        String cityName = CateManager.theOne.getDefaultCity().optString("name", "");
        mCityButton.setText(cityName);

        if (!TextUtils.isEmpty(mRegionString)) {
            // The error clear is posted, so it runs on a later pass of the UI queue, after the
            // setText below.
            mCateAddressEdit.post(new Runnable() {
                @Override
                public void run() {
                    mCateAddressEdit.setError(null);
                }
            });
            mCateAddressEdit.setText(mRegionString);
        }
        // Merges any media edits and recordings from the sub-page just closed into mediasPath and
        // the grid.
        refreshVideoAndPhotos();

        // Stored data is loaded only when not returning from the location chooser, since
        // updateCateInfo would replace the point and address the user just picked; the chooser
        // reference is then dropped so it marks just one return.
        if (mLocationChooserPage == null && mCateId != 0) {
            updateCateInfo();
        }
        mLocationChooserPage = null;

        // For a new entry the first resume opens recording; on the return, a negative result code
        // from an automatically opened record page closes this page without the exit prompt,
        // because the flag is set first.
        if (mCateId == 0) {
            if (mMediaRecordPage == null) {
                if (!mHasFirstGotoMediaRecordPage) {
                    mHasFirstGotoMediaRecordPage = true;
                    mIsAutoNaviToMediaRecordPage = true;
                    addMedia();
                }
            } else {
                if (mMediaRecordPage.getResultCode() < 0) {
                    if (mIsAutoNaviToMediaRecordPage) {
                        mFinishUploadedChanges = true;
                        PageActivity.goPreviousPage();
                    }
                }
                mMediaRecordPage = null;
            }
        }
    }

    /**
     * Removed items stay in mediasPath with isRemoved set, so startRemoveMedias can still delete
     * those already on the server; a URI that reappears in the edit result gets the flag cleared.
     */
    private void refreshVideoAndPhotos() {
        if (mediasEditPage != null) {
            List<Uri> uris = mediasEditPage.getRemainMediasUri();
            if (uris != null) {
                for (CateMediaUri media : mediasPath) {
                    media.isRemoved(!uris.contains(media.uri));
                }
            }
            mediasEditPage = null;
        }

        if (mMediaRecordPage != null) {
            // New recordings are appended unless contains reports them present; in edit mode
            // mMediaRecordPage is not reset, so its paths are offered again on later resumes and
            // this check is what keeps them from being listed twice.
            for (String newPath : mMediaRecordPage.getMediasPath()) {
                CateMediaUri uri = new CateMediaUri(Uri.parse(newPath));
                if (!mediasPath.contains(uri)) {
                    mediasPath.add(uri);
                }
            }
        }

        // The grid shows only entries not marked removed, in list order.
        ArrayList<Uri> showUris = new ArrayList<Uri>();
        for (CateMediaUri uri : mediasPath) {
            if (!uri.isRemoved)
                showUris.add(uri.uri);
        }

        mCatePhotoAdapter.setUris(showUris);
    }

    /**
     * Fills the form from the cached entry looked up by id (narrowed to int); it also changes the
     * global default city to the entry's city, and does nothing when the entry is not cached.
     */
    private void updateCateInfo() {
        Cate cateInfo = GlobalDataManager.getCateByID((int) mCateId);
        if (cateInfo != null) {
            mCateNameEdit.setText(cateInfo.getName());
            mCateAddressEdit.setText(cateInfo.getAddress());
            mCateDescEdit.setText(cateInfo.getRemark());
            mLocationPoint = new double[]{cateInfo.getLatitude(), cateInfo.getLongitude()};
            setCateType(cateInfo.getCategory());
            int cityID = cateInfo.getCity_id();          
            CateManager.theOne.setDefaultCity(cityID, DistrictManager.sTheOne.getCityNameById(cityID));
        }
    }

    /**
     * Re-attaches the city list to the right drawer when this page's view is kept and shown again.
     */
    @Override
    protected boolean onRetainCustomView() {
        mDrawerPageController.unLockDrawer(DrawerPageActivity.DrawGravity.RIGHT);
        mDrawerPageController.setRightDrawerView(mCityChooserView, null);
        return true;
    }

    /**
     * Saves the whole view tree state plus id and point under the keys read in onCreatePageView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        SparseArray<Parcelable> container = new SparseArray<Parcelable>();
        mRootView.saveHierarchyState(container);
        outState.putSparseParcelableArray(VIEW_STATES, container);
        outState.putLong(CATE_ID, mCateId);
        if (mLocationPoint != null) {
            outState.putDoubleArray(CATE_LOCATION_POINT, mLocationPoint);
        }
    }

    public void setDescText(int resId) {
        mDescView.setText(resId);
    }

    /**
     * Called when there is nothing left to upload or the uploader reports it has finished.
     */
    private void uploadedFinished() {
        T.showShort(R.string.str_update_success);
        PageActivity.goPreviousPage();
    }

    /**
     * Every check runs so all errors show at once, but focus moves to the first failing field
     * only: with a name but an empty address and description, both get errors and focus lands on
     * the address.
     */
    public void onSubmit() {
        boolean error = false;
        mCateNameEdit.setError(null);
        if (mCateNameEdit.getText().length() < 1) {
            mCateNameEdit.setError(getString(R.string.cate_name_required));
            if (!error) {
                error = true;
                mCateNameEdit.requestFocus();
            }
        }

        mCateAddressEdit.setError(null);
        if (mCateAddressEdit.getText().length() < 1) {
            mCateAddressEdit.setError(getString(R.string.cate_address_required));
            if (!error) {
                error = true;
                mCateAddressEdit.requestFocus();
            }
        }

        mCateDescEdit.setError(null);
        if (mCateDescEdit.getText().length() < 1) {
            mCateDescEdit.setError(getString(R.string.cate_desc_required));
            if (!error) {
                error = true;
                mCateDescEdit.requestFocus();
            }
        }

        mLocationChooserButtonErrorEdit.setError(null);
        if(mLocationPoint == null){
            mLocationChooserButtonErrorEdit.setError(getString(R.string.cate_location_required));
            if (!error) {
                error = true;
                mLocationChooserButtonErrorEdit.requestFocus();
            }
        }

        // A new entry is sent with id 0; the id in the server reply is what the media steps use.
        if (!error) {
            try {
                ProgressWindowHelper.showProgressWindow(false);
                CateService.updateCate((int) mCateId, mCateNameEdit.getText().toString(),
                        CateManager.theOne.getDefaultCity().optInt("id"),
                        getCateType(),
                        mCateDescEdit.getText().toString(),
                        mCateAddressEdit.getText().toString(),
                        mLocationPoint[0], mLocationPoint[1])
                        .subscribe(new CommonHttpObserver<CommonHttpResult<Cate>>(){
                    @Override
                    protected void onSuccess(HttpResult<CommonHttpResult<Cate>> result) {
                        super.onSuccess(result);
                        // Set before media work starts, so leaving mid-way no longer asks for
                        // confirmation.
                        mFinishUploadedChanges = true;
                        prepareUpload(result.response.getResult().getId());
                    }

                    @Override
                    public void onCompleted(boolean success) {
                        super.onCompleted(success);
                        // The progress window is hidden on completion whether the request
                        // succeeded or not.
                        ProgressWindowHelper.hideProgressWindow();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    FutureOperator mUploadTaskOperator ;


    protected void prepareUpload(int cateID) {
        startRemoveMedias(cateID);
    }
    
    /**
     * Of the entries marked removed, only uploaded ones are deleted on the server; a URI whose
     * text contains UrlUtil.PATH_VIDEO is deleted as a video using its video_id parameter, any
     * other as a photo using photo_id, and uploads start in onCompleted once the delete stream has
     * finished, right away if nothing matched.
     */
    protected void startRemoveMedias(int cateID){
    	Observable.from(mediasPath).filter(uri -> (uri.isRemoved && uri.isUploaded))
    	.flatMap(uri -> uri.toString().contains(UrlUtil.PATH_VIDEO)?//视频媒体
    					CateService.deleteCateVideo(cateID, Integer.parseInt(uri.uri.getQueryParameter("video_id"))):
    					CateService.deleteCatePhoto(cateID,Integer.parseInt(uri.uri.getQueryParameter("photo_id"))))
    	.subscribe(new CommonHttpObserver<CommonHttpResult>(){
			@Override
			public void onCompleted() {
				super.onCompleted();
				startUploadMedias(cateID);
			}
    	});
    }
    
    /**
     * Uploads entries that are neither removed nor uploaded; with none left the page finishes at
     * once.
     */
    protected  void startUploadMedias(int cateID) {
        ArrayList<Uri> uploadUris = new ArrayList<Uri>();
        for (CateMediaUri uri : mediasPath) {
            if (!uri.isRemoved && !uri.isUploaded)
                uploadUris.add(uri.uri);
        }
        if (uploadUris.size() == 0) {
            uploadedFinished();
        } else {
            // Photo and video request templates; the data fields are left null and length is 0
            // here, and the uploader is given these along with the URIs to send.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("cate_id", cateID);
            params.put("photo_data", null);
            params.put("photo_ext", "jpg");
            params.put("photo_base64_encode", 1);

            Requests requests = new Requests();
            requests.setParams(params);
            requests.setUrl(UrlGenerator.addCatePhoto());

            HashMap<String, Object> videoParams = new HashMap<>();
            videoParams.put("cate_id", cateID);
            videoParams.put("video_data", null);
            videoParams.put("video_ext", "MP4");
            videoParams.put("video_base64_encode", 1);
            videoParams.put("length", 0);
            videoParams.put("thumb_data", null);
            videoParams.put("thumb_ext", "jpg");
            videoParams.put("thumb_base64_encode", 1);

            Requests videoRequests = new Requests();
            videoRequests.setParams(videoParams);
            videoRequests.setUrl(UrlGenerator.addCateVideo());
            PhotoUploaderListener listener = new PhotoUploaderListener() {
                @Override
                public void onUploadFinished(int result) {
                    uploadedFinished();
                }

                @Override
                public void onUploadCanceled() {
                    Toast.makeText(getActivity(), "已经取消上传", Toast.LENGTH_LONG).show();
                }

                @Override
                public boolean onUploadFailed() {
                    return false;
                }
            };
            // Size limit is 1024 * 1024 = 1048576; keeping the returned operator makes
            // onGoPreviousPage report its isUploading state instead of asking to confirm.
            mUploadTaskOperator = PhotoUploader.with(getActivity(),mRootView).load(uploadUris).setMaxSize(1024 * 1024)
                    .setRequests(requests).setVideoRequests(videoRequests).showProgress(true).setListener(listener).start();
        }
    }

    /**
     * Values other than the four known types leave the radio group unchanged.
     */
    public void setCateType(int cateType) {
        switch (cateType) {
            case CateManager.CT_DINNER:
                mCateTypeGroup.check(R.id.dinner_radio_button);
                break;
            case CateManager.CT_DESSERT:
                mCateTypeGroup.check(R.id.dessert_radio_button);
                break;
            case CateManager.CT_SNACK:
                mCateTypeGroup.check(R.id.snack_radio_button);
                break;
            case CateManager.CT_NIGHT_SNACK:
                mCateTypeGroup.check(R.id.night_snack_radio_button);
                break;
        }
    }

    /**
     * Maps the checked radio button back to a type; with no button checked the id is -1 and the
     * default branch throws, so onSubmit needs one of the four checked.
     */
    public int getCateType() {
        int cateType = 0;
        switch (mCateTypeGroup.getCheckedRadioButtonId()) {
            case R.id.dinner_radio_button:
                cateType = CateManager.CT_DINNER;
                break;
            case R.id.dessert_radio_button:
                cateType = CateManager.CT_DESSERT;
                break;
            case R.id.snack_radio_button:
                cateType = CateManager.CT_SNACK;
                break;
            case R.id.night_snack_radio_button:
                cateType = CateManager.CT_NIGHT_SNACK;
                break;
            default:
                throw new RuntimeException("Unexpected button id:" + mCateTypeGroup.getCheckedRadioButtonId());
        }
        return cateType;
    }

    /**
     * Hides the keyboard first so it does not cover the city drawer.
     */
    protected void onChooseCity() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mRootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mDrawerPageController.openDrawer(DrawerPageActivity.DrawGravity.RIGHT);
    }

    CityChooseView mCityChooserView;

    /**
     * Counts entries still shown, uploaded or not, for the free-slot limit in addMedia.
     */
    private int getUnRemoveMediaCount() {
        int count = 0;
        if (mediasPath != null)
            for (CateMediaUri uri : mediasPath) {
                if (!uri.isRemoved)
                    count++;
            }
        return count;
    }

    /**
     * The list filter's city is updated when no filter exists or it already names a positive
     * city_id; a filter without city_id reads as -1 and is left alone.
     */
    @Override
    public void onCitySelected(CityItem city) {
        mDrawerPageController.closeDrawer(DrawerPageActivity.DrawGravity.RIGHT);
        CateManager.theOne.setDefaultCity(city.getId(), city.getName());
        JSONObject filter = CateManager.theOne.getFilter();
        if (filter == null || filter.optInt("city_id", -1) > 0) {
            CateManager.theOne.updateFilter(null, city.getId(), 0);
        }

        String newCityName = city.getName();
        // Picking a different city clears the address, the map marker and the point, so a location
        // must be chosen again for the new city; picking the same name keeps them.
        if (!newCityName.contentEquals(mCityButton.getText().toString())) {
            mCityButton.setText(city.getName());
            mCateAddressEdit.setText("");
            mLocationChooserImageView.setImageResource(R.drawable.ic_map_button);
            mLocationPoint = null;
        }
    }

    @Override
    public void onDrawerOpenStatusChanged(DrawerPageActivity.DrawGravity gravity, boolean opened) {

    }

    /**
     * The title depends on mCateId, so refreshWith must run before the action bar is set up.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onSetupActionBar(ActionBar actionBar) {
        if (mCateId == 0) {
            getActivity().setTitle(R.string.add_cate);
        } else {
            getActivity().setTitle(R.string.edit_cate);
        }
        super.onSetupActionBar(actionBar);
    }

    /**
     * Shared media list for the page: each entry carries isRemoved and isUploaded flags that
     * decide what is shown, deleted and uploaded.
     */
    ArrayList<CateMediaUri> mediasPath = new ArrayList<CateMediaUri>();

    /**
     * Returning true keeps this page open: while an upload operator exists the result is its
     * isUploading state; otherwise an unsaved form asks for confirmation, and any answer but
     * positive stays, before local recording and photo files are deleted.
     */
    @Override
    public boolean onGoPreviousPage() {
        if (mUploadTaskOperator != null) {
            return mUploadTaskOperator.isUploading();
        } else {
            if (!mFinishUploadedChanges) {
                MessageDialog dlg = new MessageDialog(getActivity(), R.string.exit_add_cate_page_confirm);
                if (dlg.doModal() != DialogInterface.BUTTON_POSITIVE) {
                    return true;
                }
            }
            ShaiweiPathUtil.deleteRecordFiles();
            ShaiweiPathUtil.deletePhotoFiles();
            return super.onGoPreviousPage();
        }
    }

    /**
     * Call before showing the page: sets the id and replaces mediasPath with entries marked
     * uploaded; a copy of the media list is kept for the video metadata rebuilt in onStart, and a
     * null list leaves that copy unchanged.
     */
    public void refreshWith(long id, List<CateMedia> cateMedias) {
        mCateId = id;
        mediasPath.clear();
        if (cateMedias != null) {
            for (CateMedia cateMedia : cateMedias) {
                mediasPath.add(new CateMediaUri(cateMedia.toUri()).isUploaded(true));
            }
            this.cateMedias = new ArrayList<>(cateMedias.size());
            this.cateMedias.addAll(cateMedias);
        }
    }

    /**
     * Counts finished delete tasks and starts uploads when the count reaches the total; setCateID
     * and setTotalDeleteCount must be called before tasks report, e.g. with a total of 3 the third
     * good result starts the upload.
     */
    class DeleteMediaListener implements TaskListener {
        private int cateID;
        private int totalDeleteCount;
        private int realDeleteCount;

        @Override
        public Object onProcessTaskMessage(TaskMessage message) {
            // A finished message with a null payload, or an error message, is handed to
            // ShaiweiWebTaskListener.sDefault and is not counted.
            if (message.getMessageType() == TaskMessage.TYPE_FINISHED) {
                if (message.getMessage() == null)
                    return errorHandle(message);
                realDeleteCount++;
                if (totalDeleteCount == realDeleteCount) {
                    startUploadMedias(cateID);
                }
            } else if (message.getMessageType() == TaskMessage.TYPE_ERROR) {
                return errorHandle(message);
            }
            return null;
        }

        private Object errorHandle(TaskMessage message) {
            return ShaiweiWebTaskListener.sDefault.onProcessTaskMessage(message);
        }

        public void setCateID(int cateID) {
            this.cateID = cateID;
        }

        public void setTotalDeleteCount(int count) {
            totalDeleteCount = count;
        }
    }
}

/*
 * A 16:9 center-cropped thumbnail with a white background that shows a plus icon until it is given
 * a Uri. setImageURI loads http and https addresses through the app's Picasso instance and
 * everything else as a local file, showing a loading placeholder in both cases. isEmpty only
 * checks the stored Uri, so the thumbnail counts as filled as soon as a Uri is set, even while the
 * image is still loading.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evlanix.android.gui.FitSizeImageView;
import com.evlanix.net.Utility;
import com.evlanix.shaiwei.R;
import com.squareup.picasso.Picasso;

public class CatePhotoThumbnail extends FitSizeImageView {

	Context mContext;
	Uri mUri;
	public CatePhotoThumbnail(Context context) {
		this(context, null);
	}


	public CatePhotoThumbnail(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	
	public CatePhotoThumbnail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUIs(context);
	}
	
	
	private void initUIs(Context context) {
		
		this.mContext = context;
		// 没有图片时的白色背景
		this.setBackgroundColor(Color.WHITE);
		this.setFactor(160, 90); // 宽高: 16:9
		this.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		this.setDefaultIcon();
	}
	
	
	@Override
	public void setImageURI(Uri uri){
		// 存储图片路径
		this.mUri = uri;
		
		// A null Uri clears the stored value, so isEmpty becomes true again and the plus icon
		// comes back.
		if(mUri==null){
			setDefaultIcon();
		}else{
			// 根据类型加载图片(网络类型或Uri类型)
			String schema = uri.getScheme();
			
			// A Uri with no scheme, such as a bare "/sdcard/a.jpg", fails this test and goes to
			// the local branch.
			if(!TextUtils.isEmpty(schema) && (schema.equals("https") || schema.equals("http"))){
				Picasso picasso = Utility.picassoFactory(this.mContext);
	            picasso.load(uri.toString())
	            		.placeholder(R.drawable.ic_loading)
	            		.centerCrop()
	            		.fit()
	            		.into(CatePhotoThumbnail.this);
			}else{// 本地图片
		        Picasso.with(mContext)
		        		.load("file://" + uri.getPath())
		        		.placeholder(R.drawable.ic_loading)
		        		.centerCrop()
		        		.fit()
		        		.into(this);
			}
		}
	}
	
	
	/**
	 * 返回自己所放的图片是否为空
	 * */
	public boolean isEmpty(){
		return this.mUri == null;
	}
	
	
	private void setDefaultIcon(){
		// 默认加载进来的加号Icon
		this.setImageResource(R.drawable.ic_add_new_photo);
	}
}

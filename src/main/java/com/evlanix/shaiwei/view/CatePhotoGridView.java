/*
 * A GridView that can read two optional values from the PhotoGridView styleable in XML: a maximum
 * photo count, default 8, and the drawable used as the add-photo indicator. The count is exposed
 * through getMaxCount.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.evlanix.shaiwei.R;

/**
 * 
 * 类说明：通过加号添加图片
 */
public class CatePhotoGridView extends GridView{
	
	// 最大图片数量限制8张
	private int mMaxCount = 8;
	// 默认要加载进来的加号icon图案
	private int mAddPhotoIndicatorResID = R.drawable.ic_cate_desc_add_photo;
	
	private Context mContext;
	
	
	public CatePhotoGridView(Context context) {
		this(context, null);
	}


	public CatePhotoGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public CatePhotoGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUIs(context, attrs);
	}

	
	// 读取attrs.xml中的PhotoGridView标签里的参数设置
	private void initUIs(Context context, AttributeSet attrs) {
		
		this.mContext = context;
		
		// Views built in code pass null attrs, so both fields keep their defaults.
		if(attrs != null){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhotoGridView);
			
			// An attribute left out of the XML keeps the field's default.
			this.mMaxCount = a.getInt(R.styleable.PhotoGridView_maxCount, this.mMaxCount);
			this.mAddPhotoIndicatorResID = a.getResourceId(R.styleable.PhotoGridView_indicator, this.mAddPhotoIndicatorResID);
			
			// Must come after the last read, because the TypedArray goes back to a shared pool and
			// is not valid afterwards.
			a.recycle();
		}
	}

	
	public int getMaxCount(){
		return this.mMaxCount;
	}

}

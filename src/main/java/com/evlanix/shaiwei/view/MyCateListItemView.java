/*
 * Shows a list row with a checkbox and a category name, which keeps the Cate it displays. The
 * layout is inflated into the view itself. Checkbox changes, whether from a tap or from
 * setChecked, are forwarded to a single optional listener together with this row, so the caller
 * can read getCate or getCateID from it.
 */
package com.evlanix.shaiwei.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.model.Cate;

public class MyCateListItemView extends LinearLayout{
	private CheckBox mCheckBox;
	private TextView mCateNameTextView;
	OnCheckChangedListener mListener;
	Cate mCate;
	
	 public interface OnCheckChangedListener{
		 void onCheckChanged(MyCateListItemView view,boolean checked);
	 }

	public MyCateListItemView(Context context) {
		this(context,null);
	}

	public MyCateListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyCateListItemView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initUIs(context);
	}
	
	private void initUIs(Context context){
		// The layout is attached to this view, so the returned view is this LinearLayout and the
		// lookups search its children.
		View view = LayoutInflater.from(context).inflate(R.layout.view_mycate_listview_item, this, true);
		mCheckBox = (CheckBox)view.findViewById(R.id.checkBox);
		mCateNameTextView = (TextView)view.findViewById(R.id.cateTitle);
		// The listener is read when the change happens, so one set after construction still
		// receives later changes. A null listener drops them.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(mListener != null)
					mListener.onCheckChanged(MyCateListItemView.this,isChecked);
			}
		});
	}
	
	/**
	 * A plain factory equal to the one-argument constructor.
	 */
	@SuppressLint("InflateParams") 
    public static MyCateListItemView create (Context context) {
		return new MyCateListItemView(context);
	}

	/**
	 * A null cate is stored, but the previous name stays on screen.
	 */
	public void setCate(Cate cate){
		mCate = cate;
		if(mCate != null){
			mCateNameTextView.setText(mCate.getName());
		}
	}
	
	public boolean isChecked(){
		return mCheckBox.isChecked();
	}
	
	public int getCateID(){
		// Requires a Cate set through setCate, or this throws NullPointerException.
		return mCate.getId();
	}
	
	public void setChecked(boolean checked){
		mCheckBox.setChecked(checked);
	}
	
	public Cate getCate(){
		return mCate;
	}
	
	public void setOnCheckChangedListener(OnCheckChangedListener listener){
		mListener = listener;
	}
}

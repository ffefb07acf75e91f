/*
 * Backs one row in a date-detail list: a checkbox, a title, a selection count and a right-hand
 * arrow area. The row is filled from a DateDetailItemInfo through setData. The checkbox state is
 * kept in step with that info's selected flag, and check changes are passed on to an optional
 * listener. Clicks on the right indicator area go to a listener the caller supplies.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.ButtonViewGroup;
import com.evlanix.shaiwei.R;

public class DateDetailNomalItemView extends LinearLayout{

	public interface OnDateDetailItemCheckChangedListener{
		public void OnCheckChanged(DateDetailNomalItemView cview,boolean val);
	};

	/**
	 * Holds the state of one row: its data, caption, id, selected flag and selection count. None
	 * of these setters touches a view, so a change only shows once the info is passed to setData
	 * again.
	 */
	public static class DateDetailItemInfo<T>{
		T data;
		int selectedCount;
		boolean isSelected;
		String caption;
		int id;
		
		public DateDetailItemInfo(T data,String caption,int id){
			this.data=data;
			this.selectedCount=0;
			this.isSelected=false;
			this.caption=caption;
			this.id=id;
		}
		/**
		 * Adds one to the count with no upper bound. The row's count text is not refreshed until
		 * the next setData.
		 */
		public void countUP(){
			selectedCount++;
		}
		
		public T getData() {
			return data;
		}
		public void setData(T data) {
			this.data = data;
		}
		public int getSelectedCount() {
			return selectedCount;
		}
		public void setSelectedCount(int selectedCount) {
			this.selectedCount = selectedCount;
		}
		public boolean isSelected() {
			return isSelected;
		}
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
		public String getCaption() {
			return caption;
		}
		public void setCaption(String caption) {
			this.caption = caption;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		
	}
	
	
	CheckBox mCheckBox;
	OnDateDetailItemCheckChangedListener onCheckChangedListener;
	TextView mTitleTextView;
	TextView mCountTextView;
	ImageView mRightArrowImageView;
	LinearLayout mRightIndicatorLayout;
	DateDetailItemInfo mData;
	Context mContext;
	ButtonViewGroup mTitleButton;
	
	public DateDetailNomalItemView(Context context) {
		this(context,null,0);
	}
	public DateDetailNomalItemView(Context context, AttributeSet attrs){
		this(context,attrs,0);
	}
	public DateDetailNomalItemView(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);	
		initUIs(context);
	}
	private void initUIs(Context context){	
		this.mContext=context;
		LayoutInflater inflater=LayoutInflater.from(context);
		// With attachToRoot true the layout is added under this view and the call returns this
		// view itself, so the lookups below search this row's own children.
		View rootView=inflater.inflate(R.layout.view_date_detail_list_item,this, true);
		
		mCheckBox = (CheckBox)rootView.findViewById(R.id.checkBox);
		mTitleTextView = (TextView)rootView.findViewById(R.id.cateTitle);
		mCountTextView = (TextView)rootView.findViewById(R.id.chooseCountTv);
		mRightArrowImageView = (ImageView)rootView.findViewById(R.id.rightArrow);
		mRightIndicatorLayout =(LinearLayout) rootView.findViewById(R.id.rightIndicatorArea);	
	
		// Every change of state is forwarded, whether it comes from a tap or from setChecked. When
		// no listener is set, the change is dropped.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(onCheckChangedListener!=null)
					onCheckChangedListener.OnCheckChanged(DateDetailNomalItemView.this, isChecked);
			}
		});		
	}
	
	public static DateDetailNomalItemView createView(Context context){
		return new DateDetailNomalItemView(context);
	}
	public void setTitle(String text){
		this.mTitleTextView.setText(text);
	}
	public void setCount(int count){
		// Turns the number into text, so 3 becomes "3". Passing the int on its own would make
		// TextView treat it as a string resource id.
		this.mCountTextView.setText((count+""));
	}
	/**
	 * INVISIBLE keeps the arrow's space in the row, while the checkbox below uses GONE and gives
	 * its space up.
	 */
	public void setRightArrowVisible(boolean visible){
		this.mRightArrowImageView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
	}
	public void setCheckBoxVisible(boolean visible){
		this.mCheckBox.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	public void setRightIndicatorOnClickListener(OnClickListener l){
		this.mRightIndicatorLayout.setOnClickListener(l);
	}
	public boolean isChecked(){
		return mCheckBox.isChecked();
	}
	/**
	 * Also writes the bound info's selected flag, so setData must have been called first. When the
	 * state really changes, the checkbox listener above fires as well.
	 */
	public void setChecked(boolean val){
		mCheckBox.setChecked(val);
		mData.setSelected(val);
	}
	public CheckBox getCheckBox() {
		return mCheckBox;
	}
	public void setOnCheckChangedListener(OnDateDetailItemCheckChangedListener l){
		this.onCheckChangedListener=l;
	}
	public DateDetailItemInfo getData() {
		return mData;
	}
	/**
	 * The data passed in must not be null. Because setChecked runs here, binding an item whose
	 * selected flag differs from the box's current state notifies the check listener.
	 */
	public void setData(DateDetailItemInfo data) {		
		this.mData = data;
		setTitle(data.getCaption());
		setChecked(data.isSelected());
		setCount(data.getSelectedCount());
	}
}

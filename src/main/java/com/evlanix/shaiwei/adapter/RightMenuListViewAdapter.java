/*
 * Drives a right-side filter menu with exactly two groups, each holding one child. Group 0's child
 * is a city chooser and group 1's child is a radio group of cate types. A choice in either one
 * updates mCurrentCity or mCurrentCateType, refreshes the list so the group titles show the
 * choice, and then calls onConfirm, which notifies the OnMenuItemSelectedListener. Callers then
 * read the choice through getSelectedCity and getSelectedCateType.
 */
package com.evlanix.shaiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.RadioGroupImproved;
import com.evlanix.district.CityItem;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.model.CateManager;
import com.evlanix.shaiwei.view.CityChooseView;
import com.evlanix.shaiwei.view.RightSideFilterMenuListView;

public class RightMenuListViewAdapter extends MenuListViewAdapter
								implements CityChooseView.OnCitySelectedListener {
	
	public interface OnMenuItemSelectedListener {
		
		/**
		 * 因为右侧的菜单有两个二级项目,一个城市,一个枚举选择
		 * 但是由于子View是动态的, 所以无法确定是哪一个子项被选择, 所以这里统一放这里
		 * 选择城市本身有个OnCitySelectedListener, 这里的listener统一处理
		 **/
		public void onMenuItemSelected();
	}
	
	/**
	 * Optional; onConfirm skips the call when it is null.
	 */
	OnMenuItemSelectedListener mOnMenuItemSelectedListener;
	
	View mMenuCityItemView = null;
	CityChooseView mChooseView = null;
	View mConfirmView = null;
	
	View mCateTypeView = null;
	RadioGroupImproved mGroupView = null;
	
	CityItem mCurrentCity = null;
	/**
	 * 0 means no type; every switch here maps unknown values to the "none" choice.
	 */
	int      mCurrentCateType =  0;

	public RightMenuListViewAdapter(Context context
			, RightSideFilterMenuListView pParentView) {
		super(context, pParentView);
		// The adapter attaches itself to the parent view as soon as it is built.
		pParentView.setAdapter(this);
		
	}
	
	@Override
	public void onCitySelected(CityItem city) {
		this.mCurrentCity = city;
		
		/*
		 * 暂选的做为默认的
		*/
		if(city.getId() > 0)
		{
			CateManager.theOne.setDefaultCity(city.getId(), city.getName());
		}
		
		// Refreshes first so the group 0 title shows the new city name, then notifies the
		// listener.
		this.notifyDataSetChanged();
		this.onConfirm();
	}
	
	protected void onConfirm() {
		// 查询由外部的listener处理
		if(this.mOnMenuItemSelectedListener != null) {
			mOnMenuItemSelectedListener.onMenuItemSelected();
		}
	}
	

	@Override
	public View getChildView(int groupPosition,
			int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		
		if(groupPosition == 0 && childPosition == 0)
		{
			// The child view is rebuilt when the list passes in a different view or none has been
			// built yet; otherwise the cached view is reused.
			if(convertView != mMenuCityItemView || mMenuCityItemView == null) {
				mMenuCityItemView = LayoutInflater.from(this.mContext)
						.inflate(R.layout.menu_city_item, null);
				mChooseView = (CityChooseView) mMenuCityItemView
								.findViewById(R.id.cityChooseView); 
				
				int size = this.getExpandableSize();
				mMenuCityItemView.setMinimumHeight(size);
				mChooseView.setCitySelectedListener(this);
				mChooseView.setAddNoSpecItem(true);
				
			}
			
			// The chooser's selection is set again on every call, whether or not the view was
			// rebuilt.
			if(mCurrentCity == null)
				mChooseView.getAdapter().selectByIndex(0);
			else {
				mChooseView.getAdapter().selectByText(mCurrentCity.getName(), 0, true);
			}
			
			return mMenuCityItemView;
		}
		else if(groupPosition == 1) {
			// The radio group is only set up when the view is rebuilt. A reused view already shows
			// the current type, because its listener writes every change into mCurrentCateType.
			if( mCateTypeView == null || convertView == null || convertView != mCateTypeView) {
				mCateTypeView = LayoutInflater.from(mContext)
									.inflate(R.layout.menu_cate_type_item, null);
				mGroupView = (RadioGroupImproved) mCateTypeView.findViewById(R.id.cate_type_group);
				
				// Sets the check before the listener is attached, so restoring the state does not
				// call onConfirm.
				switch(mCurrentCateType) {
				case CateManager.CT_DINNER:
					mGroupView.check(R.id.dinner_radio_button);
					break;
				case CateManager.CT_DESSERT:
					mGroupView.check(R.id.dessert_radio_button);
					break;
				case CateManager.CT_SNACK:
					mGroupView.check(R.id.snack_radio_button);
					break;
				case CateManager.CT_NIGHT_SNACK:
					mGroupView.check(R.id.night_snack_radio_button);
					break;
				default:
					mGroupView.check(R.id.none_type_radio_button);
					break;
						
				}
				
				mGroupView.setOnCheckedChangeListener(new RadioGroupImproved.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroupImproved group, int checkedId) {
						switch(checkedId) {
						case R.id.dinner_radio_button:
							mCurrentCateType = CateManager.CT_DINNER;
							break;
						case R.id.dessert_radio_button:
							mCurrentCateType = CateManager.CT_DESSERT;
							break;
						case R.id.snack_radio_button:
							mCurrentCateType = CateManager.CT_SNACK;
							break;
						case R.id.night_snack_radio_button:
							mCurrentCateType = CateManager.CT_NIGHT_SNACK;
							break;
						case R.id.none_type_radio_button:
						// The "none" button and any unknown id both clear the type to 0.
						default:
							mCurrentCateType = 0;
							break;
						}
						
						// Refreshes so the group 1 title changes, then reports the choice.
						notifyDataSetChanged();
						onConfirm();
					}
				});
			}
			
			
			
			return mCateTypeView;
		}
		
		// Not reached given the counts below; any other position gets back the view the list
		// passed in, which may be null.
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}
	
	@Override
	protected String onGetGroupText(int groupIndex) {
		
		String s = "";
		
		if(groupIndex == 0) {
			// For example, "城市-" followed by the city name, or by the no_spec string when no city
			// has been chosen.
			s = "城市-" + (mCurrentCity != null ? mCurrentCity.getName(): this.mContext.getString(R.string.no_spec));
			
		}
		else if(groupIndex == 1) {
			String type = "类型-";
			
			switch(mCurrentCateType) {
			case CateManager.CT_DINNER:
				s = type + this.mContext.getString(R.string.dinner);
				break;
			case CateManager.CT_DESSERT:
				s = type + this.mContext.getString(R.string.dessert);
				break;
			case CateManager.CT_SNACK:
				s = type + this.mContext.getString(R.string.snack);
				break;
			case CateManager.CT_NIGHT_SNACK:
				s = type + this.mContext.getString(R.string.night_snack);
				break;
			default:
				s = type + this.mContext.getString(R.string.no_spec);
				break;
					
			}
			
		}
		else {
			// Only used for group indexes other than 0 and 1.
			s = "Group:" + groupIndex;
		}
		
		return s;
	}

	public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener onMenuItemSelectedListener) {
		this.mOnMenuItemSelectedListener = onMenuItemSelectedListener;
	}

	public CityItem getSelectedCity() {
		return this.mCurrentCity;
	}

	public int getSelectedCateType() {
		return this.mCurrentCateType;
	}
	
	
}

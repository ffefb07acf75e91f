/*
 * A pinyin-indexed city list on a menu-colored background. It builds its adapter from
 * SwCityListAdapter, which swaps in its own check-mark drawable, and it can include a "no limit"
 * entry. Picked cities go to an OnCitySelectedListener, except items whose id is 0. Toggling the
 * no-limit flag replaces the adapter with a new one.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evlanix.android.gui.CityPinyinListAdapter;
import com.evlanix.android.gui.PinyinListAdapter;
import com.evlanix.android.gui.PinyinListView;
import com.evlanix.district.CityItem;
import com.evlanix.shaiwei.R;

public class CityChooseView extends PinyinListView implements PinyinListAdapter.OnItemSelectedListener<CityItem> {
    
    protected boolean mAddNoSpecItem = false; 
    protected OnCitySelectedListener mCitySelectedListener;
    
    public CityChooseView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle); 
        setBackgroundResource(R.color.menu_item_bg_color);
    }
    
    public CityChooseView(Context context)
    {
        this(context, null, 0);
    }
    
    public CityChooseView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public CityItem getSelectedCity(){
        // The cast relies on mAdapter having come from onCreateAdapter below.
        return (CityItem)this.mAdapter.getSelected();
    }

    
    public void setCurrentCity(String cityName){
        this.mAdapter.selectByText(cityName, 0, true);
    }
    
    // 动态地重新设置“无限”项的开或关，并重建适配器
    public void setAddNoSpecItem(boolean addNoSpecItem) {
        // The adapter is rebuilt only when the flag really changes, so repeated calls with the
        // same value keep the current adapter.
        if (mAddNoSpecItem != addNoSpecItem) {
            mAddNoSpecItem = addNoSpecItem;
            super.setAdapter(onCreateAdapter());
        }
    }
    
    @Override
    public void onItemSelected(CityItem item) {
        // Items with id 0 never reach the listener.
        if(item.getId()==0){
            return;
        }else{
            if(this.mCitySelectedListener != null){
                this.mCitySelectedListener.onCitySelected(item);
            }
        }
    }
    
    @Override
    protected PinyinListAdapter<?> onCreateAdapter() {
        // The adapter reads the current flag each time it is created, so setAddNoSpecItem must
        // update the field before calling this.
        CityPinyinListAdapter ret = new SwCityListAdapter(mContext, mAddNoSpecItem); 
        ret.setOnItemSelectedListener(this);
        return ret;
    }
    
    public void setCitySelectedListener(OnCitySelectedListener citySelectedListener) {
        this.mCitySelectedListener = citySelectedListener;
    }
    
    class SwCityListAdapter extends CityPinyinListAdapter{
        
        public SwCityListAdapter(Context context, boolean withNoLimitItem) {
            super(context, withNoLimitItem);
            mStatusSelectedResId = R.drawable.menu_checked_flag;
        }
    }
    
    
    /**
     * Receives each selected city whose id is not 0.
     */
    public interface OnCitySelectedListener {
        void onCitySelected(CityItem item);
    }

}

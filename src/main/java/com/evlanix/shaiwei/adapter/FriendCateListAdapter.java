package com.evlanix.shaiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.district.DistrictManager;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.CateManager;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.utils.Util;

import java.util.List;

public class FriendCateListAdapter extends BaseAdapter
{
    private Context    mContext      = null;
    private long       mFriendId     = -1;
    private List<Cate> mFriendCateList = null;
    
    public FriendCateListAdapter(Context context, long friendId)
    {
        mContext = context;
        mFriendId = friendId;
        mFriendCateList = GlobalDataManager.getCateListByFriendId(friendId);
    }
    
    @Override
    public int getCount()
    {
        // the cates, then the blank spacer row
        return Util.getCollectSize(mFriendCateList) + 1;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return position < getCount() - 1;
    }
    
    @Override
    public Object getItem(int position)
    {
        return mFriendCateList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return isEnabled(position) ? mFriendCateList.get(position).getId() : -1;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        // 最后一项显示为空白占位视图
        if (position == getCount() - 1)
        {
        	TextView tv = new TextView(mContext);
        	tv.setMinHeight(150);
        	view = tv;
        }
        else
        {
        	if (convertView == null || convertView instanceof TextView)
        		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_main_cate_item, null);
        	TextView cateNameTextView = (TextView) (convertView.findViewById(R.id.cate_name_text_view));
        	Cate cateInfo = (Cate) getItem(position);
        	cateNameTextView.setText(cateInfo.getName().replaceAll("\\u0000", ""));
        
        	TextView cateCityTextView = (TextView) (convertView.findViewById(R.id.cate_city_text_view));
        	int cityId = cateInfo.getCity_id();
        	cateCityTextView.setText(DistrictManager.sTheOne.getShortCityNameById(cityId));
        
        	TextView cateTypeTextView = (TextView) (convertView.findViewById(R.id.cate_type_text_view));
        	int cateType = -1;
        	int cateIconID = -1;
        	switch(cateInfo.getCategory())
        	{
        		case CateManager.CT_DESSERT:
        			cateType = R.string.dessert;
        			cateIconID = R.drawable.main_dessert_round_flag;
        			break;
        		case CateManager.CT_SNACK:
        			cateType = R.string.snack;
        			cateIconID = R.drawable.main_snack_round_flag;
        			break;
        		case CateManager.CT_NIGHT_SNACK:
        			cateType = R.string.night_snack;
        			cateIconID = R.drawable.main_night_snack_round_flag;
        			break;
        		default:
        			cateType = R.string.dinner;
        			cateIconID = R.drawable.main_dinner_round_flag;
        	}
        	cateTypeTextView.setBackgroundResource(cateIconID);
        	cateTypeTextView.setText(cateType);
        
        	TextView cateAddressTextView =  (TextView) (convertView.findViewById(R.id.cate_address_text_view));
        	cateAddressTextView.setText(cateInfo.getAddress());
        
        	TextView cateAuthorTextView = (TextView) (convertView.findViewById(R.id.cate_author_text_view));
        	String date = cateInfo.getMin_collect_time();
        	StringBuffer authorBuffer = new StringBuffer();
        	authorBuffer.append(date.substring(0, date.indexOf(" ") + 1));
        	int finderId = cateInfo.getFinder_id();
        	int userId = cateInfo.getUser_id();
        	if (mFriendId == -1)
        	{
	        	if (GlobalDataManager.isMe(userId))
	        		authorBuffer.append(mContext.getString(R.string.me));
	        	else
	        	{
	        		Friend userInfo = GlobalDataManager.getFriendByID(userId);
	        		if (userInfo != null)
	        			authorBuffer.append(userInfo.getComment_name());
	        	}
        	}
        	authorBuffer.append(" ");
        	authorBuffer.append(mContext.getString(finderId == userId ? R.string.discover : R.string.collect));
        	cateAuthorTextView.setText(authorBuffer);
        
        	TextView cateSumRateTextView = (TextView) (convertView.findViewById(R.id.cate_rate_text_view));
        	ImageView cateRateImageView = (ImageView) (convertView.findViewById(R.id.cate_rate_image_view));
        	int sumRate = cateInfo.getSum_rate();
        	int cateRateImageId = sumRate >= 0 ? R.drawable.red_heart : R.drawable.broken_heart;
        	cateRateImageView.setImageResource(cateRateImageId);
        	sumRate = sumRate < 0 ? -sumRate : sumRate;
        	StringBuffer sumRateBuffer = new StringBuffer(sumRate > 99 ? "99+" : String.valueOf(sumRate));
        	if (sumRateBuffer.length() == 2)
        	{
        		sumRateBuffer.append(" ");
        	}
        	else if (sumRateBuffer.length() == 1)
        	{
        		sumRateBuffer.insert(0, " ");
        		sumRateBuffer.append(" ");
        	}
        	cateSumRateTextView.setText(sumRateBuffer);
        	int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        	int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        	cateSumRateTextView.measure(width, height);
        	int measureH = cateSumRateTextView.getMeasuredHeight();
        	cateRateImageView.setMaxHeight(measureH);
        	cateRateImageView.setAdjustViewBounds(true);
        	view = convertView;
        }
        return view;
    }
    
}

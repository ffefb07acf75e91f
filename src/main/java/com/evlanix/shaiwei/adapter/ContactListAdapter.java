/*
 * Shows the phone's address book as a pinyin-grouped list of checkable contacts, optionally topped
 * by a friend-request row. That row is modelled as a null entry at index 0 of the list, so
 * setList, reset, getView, getPositionForSection, selectAll, isAllSelected and initSelected all
 * treat index 0 specially. reset(boolean) loads, filters, groups and preselects contacts the first
 * time it runs, and later only adds or removes the null entry. Selection lives in a map from phone
 * number to name, shared by the checkbox listeners and the bulk select methods. When a request is
 * handled, the request row reports back through onRequestProcessed, which either forwards the
 * event or drops the row once no requests remain.
 */
package com.evlanix.shaiwei.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.PinyinListAdapter;
import com.evlanix.android.phone.ContactInfoManager;
import com.evlanix.android.phone.ContactInfoManager.ContactInfo;
import com.evlanix.android.phone.Utils;
import com.evlanix.android.phone.Utils.Manufacturer;
import com.evlanix.model.grouplist.GroupModel;
import com.evlanix.model.grouplist.PinyinGroupFactory;
import com.evlanix.model.grouplist.TextGroupModel;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.model.UserInfo;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.view.FriendRequestView;
import com.evlanix.shaiwei.view.FriendRequestView.OnSetFriendRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListAdapter extends PinyinListAdapter<ContactInfo> implements OnSetFriendRequestListener
{
    /**
     * True only while a request row sits at position 0; every index-0 special case checks this
     * flag.
     */
    protected boolean                  mShowRequestView        = true;
    protected FriendRequestView        mRequestView            = null;
    /**
     * When true, loading drops contacts whose phone number matches the current user or a friend.
     */
    protected boolean                  mRemoveConcernedFriends = true;
    
    protected Activity                 mActivity               = null;
    /**
     * Keys are phone numbers, values are names, so two contacts sharing a number count as one
     * selection.
     */
    Map<String, String>                mSelectedContactIds     = new HashMap<String, String>();
    OnSetFriendRequestListener         mFriendRequestListener  = null;
    
    public ContactListAdapter(Activity context, boolean showRequestView)
    {
        super(context);
        // The request row is shown only if the caller asks for it and at least one friend request
        // exists.
        mShowRequestView = showRequestView && Util.getCollectSize(GlobalDataManager.getFriendRequests()) > 0;
        mActivity = context;
        mLayoutResId = R.layout.contact_list_item;
    }
    
    public boolean isShowRequestView()
    {
        return mShowRequestView;
    }
    
    public void setFriendRequestListener(OnSetFriendRequestListener friendRequestListener)
    {
        this.mFriendRequestListener = friendRequestListener;
    }
    
    /** 
     * 功能描述: 注意, 这里面的 showRequestView, removeFriends 没用 
     */
    public void reset(boolean showRequestView, boolean removeFriends)
    {
    }
    
    public void reset(boolean showRequestView)
    {
        // 更新状态
        mShowRequestView = showRequestView ? (Util.getCollectSize(GlobalDataManager.getFriendRequests()) > 0) : false;
        // Dropped so getView builds a fresh request view on the next bind.
        mRequestView = null;
        if (mOriginList != null)
        {
            if (mShowRequestView)
            {
                // Adds the null entry only if it is absent, so repeated calls never stack two
                // request rows.
                if (mOriginList.size() < 1 || mOriginList.get(0) != null)
                    mOriginList.add(0, null);
            }
            else
            {
                if (mOriginList.size() > 0 && mOriginList.get(0) == null)
                    mOriginList.remove(0);
            }
            // The current list is reset to the full list, so any narrower current list is
            // replaced.
            mCurrentList = mOriginList;
        }
        else
        {
            // First load only: reads contacts from the device, then filters, groups, stores and
            // preselects them.
            ContactInfoManager cm = new ContactInfoManager(mActivity);
            List<ContactInfo> list = cm.getContactList();
            // 过滤好友
            if (mRemoveConcernedFriends && list.size() > 0)
                removeConcernedFriends(list);
            // 重新分组
            PinyinGroupFactory<ContactInfo> pinyinFactory = new PinyinGroupFactory<ContactInfo>();
            setList(list, pinyinFactory.group(list));
            initSelected(); // 初始化哪些被勾选了
            // An empty result is taken to mean the address book could not be read, and the
            // permission hint dialog is shown.
            if (list.size() < 1)
                handlePermissionDenied();
        }
    }
    
    // 移除已是好友或本人的联系人
    private void removeConcernedFriends(List<ContactInfo> list)
    {
        // Matches are gathered first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        ArrayList<ContactInfo> goingToRemoveList = new ArrayList<ContactInfo>();
        for (ContactInfo info : list)
            if (isConcernedFriendOrMe(info))
                goingToRemoveList.add(info);
        list.removeAll(goingToRemoveList);
    }
    
    // 评估给定信息是否是好友或者当前用户
    private boolean isConcernedFriendOrMe(ContactInfo info)
    {
        UserInfo self = GlobalDataManager.getUserInfo();
        // Phone numbers are compared ignoring case against the user's login name first, then
        // against each friend's phone number.
        if (info.getPhoneNumber().equalsIgnoreCase(Util.nullToDefault(self.getLogin_name())))
            return true;
        for (Friend friend: GlobalDataManager.getFriends())
        {
            if (info.getPhoneNumber().equalsIgnoreCase(Util.nullToDefault(friend.getPhone_number())))
                return true;
        }
        return false;
    }
    
    public void handlePermissionDenied()
    {
        // title
        String title = "没有获取到任何联系人";
        // message
        String message = "这可能是程序没有读取通讯录的权限导致, ";
        // The hint appended to the message depends on the device maker, with a generic hint for
        // any other maker.
        Utils.Manufacturer mf = Utils.getManufacturer();
        if (mf == Manufacturer.MeiZu)
            message += mContext.getString(R.string.str_read_meizu);
        else if (mf == Manufacturer.XiaoMi)
            message += mContext.getString(R.string.str_read_xiaomi);
        else if (mf == Manufacturer.Smartisan)
            message += mContext.getString(R.string.str_read_smartisan);
        else if (mf == Manufacturer.Samsung)
            message += mContext.getString(R.string.str_read_samaung);
        else
            message += mContext.getString(R.string.str_read_common);
        // show
        BlockSelectorDialog dialog = new BlockSelectorDialog(R.layout.dialog_message_readonly);
        dialog.addSetInfors(new BlockSelectorDialog.SetInfo("msg_dlg_title_view", title, TextView.class));
        dialog.addSetInfors(new BlockSelectorDialog.SetInfo("msg_dlg_text_view", message, TextView.class));
        dialog.setGravity(Gravity.CENTER);
        dialog.setLayoutWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setWindowAnimations(android.R.anim.fade_in);
        dialog.setBackgroundColor(Color.WHITE);
        dialog.doModal();
    }
    
    @Override
    public void setList(List<ContactInfo> list, List<TextGroupModel> groups)
    {
        if (!mShowRequestView) // 没有请求
        {
            super.setList(list, groups);
        }
        else
        // 有请求需要最上面添加一个请求试图
        {
            // Copies the caller's list before inserting the null request entry, so the caller's
            // list is not changed; the current and original lists then share one object.
            mCurrentList = new ArrayList<ContactInfo>(list); // copy
            mCurrentList.add(0, null);
            mOriginList = mCurrentList;
            mGroups = groups;
        }
    }
    
    public void selectAll(boolean selected)
    {
        if (!selected)
        {
            mSelectedContactIds.clear();
        }
        else
        {
            mSelectedContactIds.clear();
            // The null request entry is skipped, so the map holds only real contacts.
            for (ContactInfo contactInfo : mOriginList)
            {
                if (contactInfo != null)
                    mSelectedContactIds.put(contactInfo.getPhoneNumber(), contactInfo.getName());
            }
        }
        
        notifyDataSetChanged();
    }
    
    public boolean isAllSelected()
    {
        if (mOriginList != null)
        {
            // Compares counts, not contents. Example: five contacts plus the request entry make
            // six items, so five selections count as all selected only if item 0 is null.
            if (mOriginList.size() == mSelectedContactIds.size())
                return true;
            else if (mOriginList.size() == mSelectedContactIds.size() + 1)
                return mOriginList.get(0) != null ? false : true;
        }
        return false;
    }
    
    /** 
     * 功能描述: 默认把所有选中的放到已选好友列表中，但是注册过的用户不能被选中，所以此处排除注册过的，并且没有添加到已选列表，默认就是没被选中。 
     */
    protected void initSelected()
    {
        // Preselects every contact whose phone number matches no friend.
        mSelectedContactIds.clear();
        for (ContactInfo contactInfo : mOriginList)
        {
            Friend friend = (contactInfo != null) ? GlobalDataManager.getFriendByPhone(contactInfo.getPhoneNumber()) : null;
            if (contactInfo != null && friend == null)
                mSelectedContactIds.put(contactInfo.getPhoneNumber(), contactInfo.getName());
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        // A new request view is built on every bind of position 0, and this adapter is registered
        // as its listener.
        if (position == 0 && mShowRequestView)
        {
            mRequestView = FriendRequestView.create(mContext);
            mRequestView.showSepView();
            mRequestView.init(this);
            mRequestView.setFriendRequests(GlobalDataManager.getFriendRequests());
            view = mRequestView;
        }
        else
        {
            // Passing null instead of convertView means every contact row is freshly inflated
            // rather than recycled.
            view = super.getView(position, null, parent);
            ContactInfo info = getItem(position);
            TextView nameView = (TextView) view.findViewById(R.id.contact_list_name);
            TextView phoneView = (TextView) view.findViewById(R.id.contact_list_phone);
            // Names of eight or more characters are cut to seven plus an ellipsis, for example
            // "ABCDEFGHIJ" becomes "ABCDEFG...".
            nameView.setText(info.getName().length() < 8 ? info.getName() : info.getName().substring(0, 7) + "...");
            phoneView.setText(info.getPhoneNumber());
            
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.contact_list_checkbox);
            checkBox.setChecked(mSelectedContactIds.containsKey(info.getPhoneNumber()));
            // A new listener is bound each time so the checkbox always updates the contact
            // currently shown in this row.
            checkBox.setOnClickListener(new SelectListener(info.getPhoneNumber(), info.getName()));
            
        }
        return view;
    }
    
    public Map<String, String> getSelectedPhones()
    {
        // Returns the live map, so later selection changes show up in it.
        return mSelectedContactIds;
    }
    
    @Override
    public int getPositionForSection(int section)
    {
        GroupModel group = mGroups.get(section);
        // Starts at 1 when the request row is shown, because calling getGroup on the null entry
        // would throw. Groups are matched by reference, and 0 is returned when none matches.
        for (int i = mShowRequestView ? 1 : 0; i < mCurrentList.size(); i++)
            if (mCurrentList.get(i).getGroup() == group)
                return i;
        return 0;
    }
    
    protected class SelectListener implements OnClickListener
    {
        String mContactId = null;
        String mName      = null;
        
        public SelectListener(String contactId, String name)
        {
            mContactId = contactId;
            mName = name;
        }
        
        @Override
        public void onClick(View v)
        {
            CompoundButton checkBox = (CompoundButton) v;
            // By the time onClick runs the checkbox has already toggled, so isChecked gives the
            // new state.
            onSelectChanged(mContactId, mName, checkBox.isChecked());
        }
    }
    
    protected void onSelectChanged(String contactId, String name, boolean select)
    {
        if (select)
            mSelectedContactIds.put(contactId, name);
        else
            mSelectedContactIds.remove(contactId);
    }

    @Override
    public void onRequestProcessed(boolean ignored, String phone)
    {
        // An external listener takes over request handling completely, and the adapter then does
        // not update its own request row.
        if(mFriendRequestListener != null)
        {
            mFriendRequestListener.onRequestProcessed(ignored, phone);
        }
        else
        {
            // With no requests left, reset(false) removes the null entry and notifyDataSetChanged
            // redraws the list without the request row.
            if (Util.getCollectSize(GlobalDataManager.getFriendRequests()) == 0)
            {
                reset(false);
                notifyDataSetChanged();
            }
        }
        
    }
    
}

/*
 * Shows the global friends as a pinyin-grouped checklist and tracks which ones are checked. Each
 * row's checkbox is set from mSelectedFriendsInfoList by matching id. Clicks go through
 * SelectListener, which caps the selection at MAX_SELECTED_NUMBER before calling onSelectChanged.
 * Callers can seed the selection with setSelectedFriendsInfoList and read it back with
 * getSelectedFriendInfos.
 */
package com.evlanix.shaiwei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.gui.PinyinListAdapter;
import com.evlanix.model.grouplist.GroupModel;
import com.evlanix.model.grouplist.PinyinGroupFactory;
import com.evlanix.shaiwei.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyFriendsListAdapter extends PinyinListAdapter<FriendsInfo> {
    /**
     * Upper bound on checked friends; a check that would go past it is reverted.
     */
    static final int MAX_SELECTED_NUMBER = 254;
    List<FriendsInfo> mSelectedFriendsInfoList = new ArrayList<>();

    public MyFriendsListAdapter(Context context) {
        super(context);
        this.mLayoutResId = R.layout.contact_list_item;
        initAdapter();
    }

    private void initAdapter() {
        List<FriendsInfo> list = FriendsInfo.getFriendsInfoList();
        PinyinGroupFactory<FriendsInfo> pinyinFactory = new PinyinGroupFactory<>();
        setList(list, pinyinFactory.group(list));
        this.mOriginList = this.mCurrentList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // null is passed in place of convertView, so every call builds a new row instead of
        // reusing one.
        View view = super.getView(position, null, parent);
        FriendsInfo info = getItem(position);
        TextView nameView = (TextView) view.findViewById(R.id.contact_list_name);
        TextView phoneView = (TextView) view.findViewById(R.id.contact_list_phone);
        nameView.setText(info.getText());
        phoneView.setText(info.getPhoneNumber());
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.contact_list_checkbox);
        // The check state is worked out again from the selection list on every call, because rows
        // are not reused.
        checkBox.setChecked(isSelected(info));
        checkBox.setOnClickListener(new SelectListener(info.getPhoneNumber(), info));
        return view;
    }

    /**
     * A linear scan that matches on getID, so a different FriendsInfo instance for the same friend
     * still counts as selected.
     */
    private boolean isSelected(FriendsInfo friendsInfo) {
        boolean selected;
        Iterator<FriendsInfo> it = this.mSelectedFriendsInfoList.iterator();
        while (true) {
            if (!it.hasNext()) {
                selected = false;
                break;
            }
            FriendsInfo info = it.next();
            if (info.getID() == friendsInfo.getID()) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Returns the live list itself; any change the caller makes affects this adapter.
     */
    public List<FriendsInfo> getSelectedFriendInfos() {
        return this.mSelectedFriendsInfoList;
    }

    @Override
    public int getPositionForSection(int section) {
        // Finds the first row whose group is the very same object as the section's group, and
        // falls back to 0 when none matches.
        GroupModel group = this.mGroups.get(section);
        for (int i = 0; i < this.mCurrentList.size(); i++) {
            if (this.mCurrentList.get(i).getGroup() == group) {
                return i;
            }
        }
        return 0;
    }

    protected void onSelectChanged(String contactId, FriendsInfo fInfo, boolean select) {
        if (select) {
            this.mSelectedFriendsInfoList.add(fInfo);
        } else {
            // by id, as isSelected matches, since the list handed in may hold other instances
            for (Iterator<FriendsInfo> it = this.mSelectedFriendsInfoList.iterator(); it.hasNext(); ) {
                if (it.next().getID() == fInfo.getID()) it.remove();
            }
        }
    }

    public void setSelectedFriendsInfoList(List<FriendsInfo> selectedFriendsInfoList) {
        // Keeps the given list itself, so later checks and unchecks change the caller's list in
        // place.
        this.mSelectedFriendsInfoList = selectedFriendsInfoList;
    }

    protected class SelectListener implements View.OnClickListener {
        FriendsInfo mInfo;
        String mContactId;

        public SelectListener(String contactId, FriendsInfo fInfo) {
            this.mContactId = contactId;
            this.mInfo = fInfo;
        }

        @Override
        public void onClick(View v) {
            CompoundButton b = (CompoundButton) v;
            // onClick runs after the checkbox has toggled, so isChecked is the new state. With 254
            // friends already selected, checking another shows a toast and unchecks it again;
            // unchecking is never blocked.
            if (MyFriendsListAdapter.this.mSelectedFriendsInfoList.size() >= MAX_SELECTED_NUMBER && b.isChecked()) {
                Toast.makeText(MyFriendsListAdapter.this.mContext, R.string.add_friend_max, Toast.LENGTH_LONG).show();
                b.setChecked(false);
                return;
            }
            MyFriendsListAdapter.this.onSelectChanged(this.mContactId, this.mInfo, b.isChecked());
        }
    }
}

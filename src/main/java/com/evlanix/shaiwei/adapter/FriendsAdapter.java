/*
 * Drives an expandable, pinyin-sectioned friends list built from GlobalDataManager's friends, with
 * two extra rows on top: an add-friend header and a pending-requests panel. init counts cates per
 * user id and reads the pending requests, and parseFriendsInfo wraps each friend. Both run again,
 * in that order, after a network refresh or a processed request. When grouping finishes,
 * onGroupDataLoaded puts two empty placeholder groups at the front so getGroupView can draw the
 * extra rows by position. bindView then fills each friend row using the counts from init.
 */
package com.evlanix.shaiwei.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlanix.android.gui.Utility;
import com.evlanix.android.gui.listview.RefreshableExpandListView;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.http.models.HttpResult;
import com.evlanix.model.grouplist.PinyinGroupFactory;
import com.evlanix.model.grouplist.TextGroupModel;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.gui.page.InviteFriendsPage;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.FriendService;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.model.GetFriendsResult;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.view.FriendRequestView;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends PinyinListSectionViewAdapter<FriendsInfo> {
    /**
     * Pending requests as last read by init; the request row is shown only when this is non-null
     * and non-empty.
     */
    ArrayList<String> mFriendRequests;
    InviteFriendsPage.OnInvitedFriendListener mOnInvitedFriendListener;
    /**
     * Maps a user id to how many cates in the global cate list carry that id; bindView looks each
     * friend up here by getID.
     */
    SparseIntArray mFriendIdToCateCount = new SparseIntArray();

    public FriendsAdapter(Context context, List<FriendsInfo> data) {
        super(context, data);
        // Fills the cate counts and request list that bindView and getGroupView read.
        init();
    }

    public FriendsAdapter(Context context) {
        this(context, parseFriendsInfo());
    }

    /**
     * One FriendsInfo per friend, in GlobalDataManager's order, in a new list on each call.
     */
    public static List<FriendsInfo> parseFriendsInfo() {
        List<FriendsInfo> ret = new ArrayList<>();
        for (Friend friend : GlobalDataManager.getFriends()) {
            ret.add(new FriendsInfo(friend));
        }
        return ret;
    }

    public void init() {
        // Cleared first because init runs again after refreshes. Without this, a user owning 2
        // cates would read 4 after a second run.
        this.mFriendIdToCateCount.clear();
        List<Cate> cateList = GlobalDataManager.getCateList();
        int cateCount = Util.getCollectSize(cateList);
        for (int i = 0; i < cateCount; i++) {
            Cate cateInfo = cateList.get(i);
            int userId = cateInfo.getUser_id();
            int cateCounter = this.mFriendIdToCateCount.get(userId, 0);
            this.mFriendIdToCateCount.put(userId, cateCounter + 1);
        }
        this.mFriendRequests = GlobalDataManager.getFriendRequests();
    }

    public void updateFriends() {
        // Asynchronous; nothing in the adapter changes until onSuccess runs.
        FriendService.getFriends().subscribe(new CommonHttpObserver<CommonHttpResult<GetFriendsResult>>() {
            @Override
            protected void onSuccess(HttpResult<CommonHttpResult<GetFriendsResult>> httpResult) {
                super.onSuccess(httpResult);
                GlobalDataManager.setFriends(httpResult.response.getResult().getFriends());
                GlobalDataManager.setFriendRequests(httpResult.response.getResult().getRequests());
                // init runs before setLists so counts and requests are current when rows are bound
                // again.
                FriendsAdapter.this.init();
                FriendsAdapter.this.setLists(FriendsAdapter.parseFriendsInfo());
            }
        });
    }

    @Override
    protected void onGroupDataLoaded(List<TextGroupModel> groups) {
        this.mGroupList = groups;
        rebuildData();
        // Both placeholders go in after rebuildData and before notifyDataChanged, so one update
        // shows them. Each insert goes to index 0, so the request placeholder ends up as group 0
        // and the invite placeholder as group 1; getGroupView picks rows by position only.
        addInviteFriendView();
        addRequestView();
        notifyDataChanged();
    }

    // Empty placeholder group; its row is drawn by getGroupView.
    private void addInviteFriendView() {
        // An empty friend list leaves the group with no children, so only its group row shows.
        PinyinGroupFactory.PinyinGroupModel textGroupModel = new PinyinGroupFactory().new PinyinGroupModel(" ", 0);
        List<FriendsInfo> emptyFriendsInfos = new ArrayList<>();
        this.mGroupWithDataMap.put(textGroupModel, emptyFriendsInfos);
        this.mGroupList.add(0, textGroupModel);
    }

    // Empty placeholder group; its row is drawn by getGroupView.
    private void addRequestView() {
        PinyinGroupFactory.PinyinGroupModel textGroupModel = new PinyinGroupFactory().new PinyinGroupModel("  ", 0);
        List<FriendsInfo> emptyFriendsInfos = new ArrayList<>();
        this.mGroupWithDataMap.put(textGroupModel, emptyFriendsInfos);
        this.mGroupList.add(0, textGroupModel);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        // Positions 0 and 1 are the placeholder groups; convertView is ignored for them and a new
        // view is built each time.
        if (groupPosition == 0) {
            view = LayoutInflater.from(this.mContext).inflate(R.layout.view_friend_list_view_header, null);
            ImageButton addFriendButton = (ImageButton) view.findViewById(R.id.add_friend_button);
            // Opening the invite page requires mContext to be a PageActivity; the page reports
            // invitations back through notifyInvitedFriend.
            addFriendButton.setOnClickListener(v -> {
                InviteFriendsPage page = new InviteFriendsPage();
                page.setOnInvitedFriendsListener(this::notifyInvitedFriend);
                ((PageActivity) this.mContext).setPage(page, true);
            });
        } else if (groupPosition == 1) {
            if (this.mFriendRequests != null && this.mFriendRequests.size() > 0) {
                // 15dp of horizontal padding, converted to pixels for this device.
                int padding = Utility.dip2Px(15, this.mContext);
                FriendRequestView requestView = FriendRequestView.create(this.mContext);
                requestView.setBackgroundResource(R.drawable.white_round_rect_10_radius);
                requestView.setPadding(padding, 0, padding, 0);
                requestView.setFriendRequests(this.mFriendRequests);
                // Once the view reports a processed request, the whole list is rebuilt from global
                // data.
                requestView.init(this::onFriendRequestProcessed);
                view = requestView;
            } else {
                // No pending requests: collapse the row to zero height.
                view = new View(this.mContext);
                // The height of 0 keeps the row invisible.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
        } else {
            // Every later position is a real pinyin section drawn by the superclass.
            view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        }
        return view;
    }

    private void notifyInvitedFriend() {
        // The listener is optional; with none set, the event is dropped.
        if (this.mOnInvitedFriendListener != null) {
            this.mOnInvitedFriendListener.onInvitedFriend();
        }
    }

    /**
     * Both arguments are ignored; counts, requests and friends are all read again from
     * GlobalDataManager.
     */
    private void onFriendRequestProcessed(boolean ignored, String phone) {
        init();
        setLists(parseFriendsInfo());
    }

    @Override
    public void bindView(View view, FriendsInfo friendsInfo) {
        TextView name = (TextView) view.findViewById(R.id.name_text_view);
        TextView phone = (TextView) view.findViewById(R.id.phone_text_view);
        TextView cateCount = (TextView) view.findViewById(R.id.cate_count_text_view);
        String nameText = friendsInfo.getText();
        // Names longer than 7 characters are cut to 7 plus "...", e.g. a 10-character name shows
        // its first 7 then "...".
        if (nameText.length() > 7) {
            nameText = nameText.substring(0, 7) + "...";
        }
        name.setText(nameText);
        String phoneText = friendsInfo.getPhoneNumber();
        // Phone numbers longer than 15 characters are cut the same way.
        if (phoneText.length() > 15) {
            phoneText = phoneText.substring(0, 15) + "...";
        }
        phone.setText(phoneText);
        int friendId = friendsInfo.getID();
        // Id 0 gets a fixed zero without a map lookup.
        if (friendId == 0) {
            cateCount.setText("0  ");
        } else {
            int count = this.mFriendIdToCateCount.get(friendId, 0);
            // Counts above 99 show as "99+", and shorter values are padded with trailing spaces to
            // 3 characters, e.g. 5 becomes "5  " and 42 becomes "42 ", so the text keeps one
            // width.
            StringBuffer countStr = new StringBuffer(count > 99 ? "99+" : String.valueOf(count));
            while (countStr.length() < 3) {
                countStr.append(' ');
            }
            cateCount.setText(countStr);
        }
        // Keeps the bound FriendsInfo on the row view for later lookup.
        view.setTag(friendsInfo);
    }

    @Override
    public boolean onRefreshOrMore(RefreshableExpandListView listView, boolean isRefresh) {
        boolean result;
        // A pull-to-refresh with no request in flight starts updateFriends and returns false;
        // load-more, or a refresh while busy, returns true without fetching.
        if (isRefresh && !this.mIsProcessing) {
            updateFriends();
            result = false;
        } else {
            result = true;
        }
        return result;
    }
}

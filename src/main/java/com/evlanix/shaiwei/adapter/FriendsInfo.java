/*
 * Wraps a Friend so it can be sorted into pinyin groups. The comment name is the text to group by,
 * and the concerned id serves as the friend's id. The group given through setGroup is returned by
 * both group getters.
 */
package com.evlanix.shaiwei.adapter;

import com.evlanix.model.grouplist.GroupModel;
import com.evlanix.model.grouplist.PinyinGroupFactory;
import com.evlanix.model.grouplist.TextGroupModel;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.model.Friend;

import java.util.ArrayList;
import java.util.List;

public class FriendsInfo implements PinyinGroupFactory.PinyinGroupItemModel {
    TextGroupModel mGroup = null;
    Friend mDataObject;

    /**
     * Returns null when GlobalDataManager has no friend list; otherwise returns one wrapper per
     * friend, in the same order.
     */
    static List<FriendsInfo> getFriendsInfoList() {
        List<Friend> friends = GlobalDataManager.getFriends();
        List<FriendsInfo> friendInfos;
        if (friends == null) {
            friendInfos = null;
        } else {
            friendInfos = new ArrayList<>();
            for (int i = 0; i < friends.size(); i++) {
                friendInfos.add(new FriendsInfo(friends.get(i)));
            }
        }
        return friendInfos;
    }

    public FriendsInfo(Friend dataObject) {
        this.mDataObject = dataObject;
    }

    public int getID() {
        return this.mDataObject.getConcerned_id();
    }

    public String getPhoneNumber() {
        return this.mDataObject.getPhone_number();
    }

    @Override
    public String getText() {
        return this.mDataObject.getComment_name();
    }

    @Override
    public TextGroupModel getTextGroup() {
        return this.mGroup;
    }

    @Override
    public GroupModel getGroup() {
        return this.mGroup;
    }

    @Override
    public void setGroup(GroupModel group) {
        // Only TextGroupModel instances are accepted; any other GroupModel makes this cast throw
        // ClassCastException.
        this.mGroup = (TextGroupModel) group;
    }
}

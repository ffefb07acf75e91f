/*
 * Hosts the friend picker with a confirm button that only returns to the previous page. The chosen
 * friends are not kept on this page. Both accessors go through the adapter that
 * MyFriendsListView.getMyFriendsListAdapter returns for a context, so reading and preloading both
 * act on that adapter's selection.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.FriendsInfo;
import com.evlanix.shaiwei.view.MyFriendsListView;

import java.util.ArrayList;
import java.util.List;

public class MyFriendListPage extends ActionBarPage{
    
    List<FriendsInfo> mSelectedFriendsInfos = new ArrayList<FriendsInfo>();
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
            Bundle b) {
        View view = inflater.inflate(R.layout.fragment_friend_list_page, null);
        Button btn = (Button)view.findViewById(R.id.confirmButton);
        btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PageActivity.goPreviousPage();
            }
        });
        return view;
    }
    
    @Override
    public void onSetupActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.add_date_member);
        super.onSetupActionBar(actionBar);
    }
    
    public List<FriendsInfo> getSelectedFriendsLists(){
        return MyFriendsListView.getMyFriendsListAdapter(MyFriendListPage.this.getActivity())
                .getSelectedFriendInfos();
    }
    
    /**
     * The context is passed in rather than taken from getActivity, so a caller can preload the
     * selection using its own context.
     */
    public void setSelectedFriendsLists(Context context, List<FriendsInfo> selectedFriendsInfoList){
        MyFriendsListView.getMyFriendsListAdapter(context).setSelectedFriendsInfoList(selectedFriendsInfoList);
    }
    
    
}

/*
 * Shows one party, found by mDateID, and lets the current user answer it. onCreatePageView wires
 * the buttons and hides them until data arrives. Each onResumePage mounts a new comments fragment
 * and calls loadDetail, whose result goes to showDetail; showDetail rebuilds the members, cate
 * rows and time rows and picks the buttons. mDetail is the shared state: it is null until the
 * first load and then drives isSponsor and isAnswering. Join and refuse reload through
 * ReloadObserver, withdraw deletes the party and leaves the page, and comment appends the new
 * comment to the fragment.
 */
package com.evlanix.shaiwei.gui.page;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.http.models.HttpResult;
import com.evlanix.net.Utility;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.FriendsInfo;
import com.evlanix.shaiwei.gui.dialog.DateCommentDialog;
import com.evlanix.shaiwei.gui.dialog.MessageDialog;
import com.evlanix.shaiwei.gui.fragment.DateCommentsFragment;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.PartyService;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.model.PartyConstant;
import com.evlanix.shaiwei.model.PartyDetail;
import com.evlanix.shaiwei.model.comment.CommentItem;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.view.DateDetailAttanderItemView;
import com.evlanix.shaiwei.view.DateDetailNomalItemView;
import com.evlanix.shaiwei.view.DateDetailNomalItemView.DateDetailItemInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 局的详细: the invited friends with their answers, the candidate cates and times with how many
 * joined on each, and the comments. An invitee who has not answered joins with one cate and one
 * time or refuses; the sponsor modifies the party (AddDatePage in edit mode) or withdraws it.
 */
public class DateDetailsPage extends ActionBarPage {
    /**
     * Id of the party shown; set it before the page opens, since every request sends it.
     */
    int mDateID;
    /**
     * The last loaded detail; while it is null, isSponsor and isAnswering are false and no action
     * button shows.
     */
    PartyDetail mDetail;
    View mRootView;
    LinearLayout mMemberList;
    LinearLayout mCateList;
    LinearLayout mTimeList;
    Button mJoinButton;
    Button mEditButton;
    Button mFinishButton;
    DateCommentsFragment mCommentsFragment;
    /**
     * Rows in the order of getOpt_cates; join maps the checked index back to a cate through that
     * row's id.
     */
    List<DateDetailNomalItemView> mCateRows = new ArrayList<>();
    /**
     * Rows in the order of getOpt_times; the checked index is itself what join sends as the time.
     */
    List<DateDetailNomalItemView> mTimeRows = new ArrayList<>();

    public void setDateID(int partyId) {
        mDateID = partyId;
    }

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_date_detail_page, container, false);
        mMemberList = (LinearLayout) mRootView.findViewById(R.id.dateMemberGridView);
        mCateList = (LinearLayout) mRootView.findViewById(R.id.cateListView);
        mTimeList = (LinearLayout) mRootView.findViewById(R.id.dateListView);
        mJoinButton = (Button) mRootView.findViewById(R.id.view_join);
        mEditButton = (Button) mRootView.findViewById(R.id.view_edit);
        mFinishButton = (Button) mRootView.findViewById(R.id.view_finish);
        mJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify();
            }
        });
        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button withdraws for the sponsor and refuses for an invitee;
                // showActions sets its text to match.
                if (isSponsor()) {
                    withdraw();
                } else {
                    refuse();
                }
            }
        });
        mRootView.findViewById(R.id.view_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment();
            }
        });
        // A new view starts with no detail, so showActions hides join, edit and finish until
        // showDetail has the server's answer.
        mDetail = null;
        showActions();
        return mRootView;
    }

    @Override
    public void onSetupActionBar(ActionBar actionBar) {
        // The title is empty until the detail loads; showDetail sets the title text again at that
        // point.
        getActivity().setTitle(getSponsorName());
        super.onSetupActionBar(actionBar);
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        // A fresh fragment on every resume replaces the one under the same tag, so the comment
        // list starts over alongside the reloaded detail.
        mCommentsFragment = DateCommentsFragment.newInstance(mDateID);
        getFragmentManager().beginTransaction()
                .replace(R.id.view_comments_container, mCommentsFragment, DateCommentsFragment.TAG).commit();
        loadDetail();
    }

    private boolean isSponsor() {
        return mDetail != null && GlobalDataManager.isMe(mDetail.getSponsor_id());
    }

    /**
     * "我", the friend's name or the stranger's default name, as in the party list.
     */
    private String getSponsorName() {
        if (mDetail == null) {
            // With no detail yet, the name is empty rather than the stranger's name.
            return "";
        } else if (isSponsor()) {
            return "我";
        }
        Friend friend = GlobalDataManager.getFriendByID(mDetail.getSponsor_id());
        // A sponsor who is not among the friends shows the stranger string.
        return friend != null ? friend.getComment_name() : getString(R.string.date_list_item_unknow_sumbitter);
    }

    private void loadDetail() {
        // onCompleted closes the window whether the load worked or not.
        ProgressWindowHelper.showProgressWindow(false);
        PartyService.getPartyDetail(mDateID).subscribe(new CommonHttpObserver<CommonHttpResult<PartyDetail>>() {
            @Override
            protected void onSuccess(HttpResult<CommonHttpResult<PartyDetail>> result) {
                super.onSuccess(result);
                // A reply without a result leaves the page as it was.
                if (result.response.getResult() != null && mRootView != null) {
                    showDetail(result.response.getResult());
                }
            }

            @Override
            public void onCompleted(boolean success) {
                super.onCompleted(success);
                ProgressWindowHelper.hideProgressWindow();
            }
        });
    }

    private void showDetail(PartyDetail detail) {
        // Set first, because the title and showActions below read it through isSponsor and
        // isAnswering.
        mDetail = detail;
        if (getTitleTextView() != null) {
            getTitleTextView().setText(getSponsorName());
        }
        List<PartyDetail.PartyAttender> attenders = detail.getAttenders();
        // Each list is cleared before it is filled, so a reload after join or refuse does not
        // duplicate rows.
        mMemberList.removeAllViews();
        for (int i = 0; i < Util.getCollectSize(attenders); i++) {
            DateDetailAttanderItemView view = DateDetailAttanderItemView.createView(getActivity());
            view.setData(attenders.get(i));
            mMemberList.addView(view);
        }

        // only an invitee who has not answered chooses; the counts are of those who joined
        boolean choosing = isAnswering();
        List<Cate> cates = detail.getOpt_cates();
        mCateRows.clear();
        mCateList.removeAllViews();
        for (int i = 0; i < Util.getCollectSize(cates); i++) {
            final Cate cate = cates.get(i);
            // The cate id becomes the row's id, which join reads back.
            DateDetailNomalItemView row = addRow(mCateList, mCateRows, cate.getName(), cate.getId(), choosing);
            for (int j = 0; j < Util.getCollectSize(attenders); j++) {
                // Counts only attenders who joined and prefer this cate: if three have joined and
                // two prefer cate 7, the row for 7 shows 2.
                if (attenders.get(j).getStatus() == PartyConstant.DATE_JOINED
                        && attenders.get(j).getPrefer_cate() == cate.getId()) {
                    row.getData().countUP();
                }
            }
            // The count is read only after every attender has been tallied.
            row.setCount(row.getData().getSelectedCount());
            row.setRightArrowVisible(true);
            // The arrow opens CateDetailPage for this row's cate, captured as final.
            row.setRightIndicatorOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CateDetailPage page = new CateDetailPage();
                    page.setCateID(cate.getId());
                    PageActivity.setPage(page, true);
                }
            });
        }

        List<String> times = detail.getOpt_times();
        mTimeRows.clear();
        mTimeList.removeAllViews();
        for (int i = 0; i < Util.getCollectSize(times); i++) {
            // Times arrive as server-format text; text that does not parse throws out of
            // showDetail.
            Calendar time = Utility.parseTimeFromServerFormat(times.get(i));
            String caption = Utility.getMonthDateString(time) + " " + Utility.getHourMinuteString(time);
            // A time has no id of its own, so its index i is used; that index is compared with
            // getPrefer_time_index and is what join sends.
            DateDetailNomalItemView row = addRow(mTimeList, mTimeRows, caption, i, choosing);
            for (int j = 0; j < Util.getCollectSize(attenders); j++) {
                if (attenders.get(j).getStatus() == PartyConstant.DATE_JOINED
                        && attenders.get(j).getPrefer_time_index() == i) {
                    row.getData().countUP();
                }
            }
            row.setCount(row.getData().getSelectedCount());
            // Times have no detail page, so their rows hide the arrow.
            row.setRightArrowVisible(false);
        }
        // The buttons are chosen only now, when mDetail holds the new status.
        showActions();
    }

    /**
     * A row whose check box, when shown, unchecks the other rows of its list.
     */
    private DateDetailNomalItemView addRow(LinearLayout list, final List<DateDetailNomalItemView> rows,
            String caption, int id, boolean checkable) {
        DateDetailNomalItemView row = DateDetailNomalItemView.createView(getActivity());
        // Each row gets its own new data object, so counts from an earlier load stay with the
        // discarded rows.
        row.setData(new DateDetailItemInfo<Object>(null, caption, id));
        // Check boxes show only while the user is still choosing, since showDetail passes the
        // result of isAnswering.
        row.setCheckBoxVisible(checkable);
        row.setOnCheckChangedListener(new DateDetailNomalItemView.OnDateDetailItemCheckChangedListener() {
            @Override
            public void OnCheckChanged(DateDetailNomalItemView cview, boolean val) {
                cview.getData().setSelected(val);
                // Checking a row unchecks every other row in the same list, so at most one cate
                // and one time stay checked.
                if (val) {
                    for (DateDetailNomalItemView other : rows) {
                        if (other != cview && other.isChecked()) {
                            other.setChecked(false);
                        }
                    }
                }
            }
        });
        // Rows are added in display order, so an index in rows is the position in the source list.
        rows.add(row);
        list.addView(row);
        return row;
    }

    /**
     * The sponsor modifies or withdraws; an invitee who has not answered joins or refuses.
     */
    private void showActions() {
        boolean sponsor = isSponsor();
        boolean answering = isAnswering();
        // The sponsor sees edit and withdraw; an invitee who has not answered sees join and
        // refuse; anyone else, or anyone before the detail loads, sees none of the three.
        mJoinButton.setVisibility(answering ? View.VISIBLE : View.GONE);
        mEditButton.setVisibility(sponsor ? View.VISIBLE : View.GONE);
        mFinishButton.setVisibility(sponsor || answering ? View.VISIBLE : View.GONE);
        mFinishButton.setText(sponsor ? R.string.date_detail_withdraw : R.string.date_detail_reject);
    }

    /** an invitee who has not answered yet */
    private boolean isAnswering() {
        // The sponsor is never answering, whatever the status says.
        return mDetail != null && !isSponsor() && mDetail.getStatus() == PartyConstant.DATE_WAIT;
    }

    /**
     * Index of the first checked row, or -1 when no row is checked.
     */
    private static int getChecked(List<DateDetailNomalItemView> rows) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Joins with the checked cate and time; where none is checked the first one counts.
     */
    private void join() {
        // A result of -1 marks a list the user left untouched.
        int cate = getChecked(mCateRows);
        int time = getChecked(mTimeRows);
        // The toast only warns; the join still goes ahead with the defaults below.
        if (cate < 0 || time < 0) {
            T.showShort(R.string.date_detail_default_selection);
        }
        // Math.max turns -1 into 0, so with nothing checked the id of the first cate row is sent.
        int cateID = mCateRows.get(Math.max(cate, 0)).getData().getId();
        ProgressWindowHelper.showProgressWindow(false);
        // The time is sent as its index, again 0 when nothing is checked.
        PartyService.joinParty(mDateID, cateID, Math.max(time, 0)).subscribe(new ReloadObserver());
    }

    private void refuse() {
        ProgressWindowHelper.showProgressWindow(false);
        PartyService.refuseParty(mDateID).subscribe(new ReloadObserver());
    }

    /**
     * Reloads the detail once the server took the answer; the reload closes the progress window.
     */
    class ReloadObserver extends CommonHttpObserver<CommonHttpResult> {
        @Override
        protected void onSuccess(HttpResult<CommonHttpResult> result) {
            super.onSuccess(result);
            // loadDetail opens its own progress window and closes it when it finishes.
            loadDetail();
        }

        @Override
        public void onCompleted(boolean success) {
            super.onCompleted(success);
            // Only a failure closes the window here; on success the reload takes it over.
            if (!success) {
                ProgressWindowHelper.hideProgressWindow();
            }
        }
    }

    private void withdraw() {
        MessageDialog dlg = new MessageDialog(getActivity(), R.string.date_detail_withdraw_title,
                R.string.date_detail_withdraw_delete, 0, R.string.date_detail_withdraw_cancel);
        // doModal returns the pressed button; anything other than the positive one cancels before
        // any request is made.
        if (dlg.doModal() != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        ProgressWindowHelper.showProgressWindow(false);
        PartyService.deleteParty(mDateID).subscribe(new CommonHttpObserver<CommonHttpResult>() {
            @Override
            protected void onSuccess(HttpResult<CommonHttpResult> result) {
                super.onSuccess(result);
                T.showShort(R.string.my_date_delete_success);
                // The party is gone, so the page leaves instead of reloading.
                PageActivity.goPreviousPage();
            }

            @Override
            public void onCompleted(boolean success) {
                super.onCompleted(success);
                ProgressWindowHelper.hideProgressWindow();
            }
        });
    }

    /**
     * Opens AddDatePage in edit mode on this party's cates, times and invited friends.
     */
    private void modify() {
        // This is reached only through the edit button, which shows only for the sponsor, so
        // mDetail is already set.
        List<Calendar> calendars = new ArrayList<>();
        for (int i = 0; i < Util.getCollectSize(mDetail.getOpt_times()); i++) {
            calendars.add(Utility.parseTimeFromServerFormat(mDetail.getOpt_times().get(i)));
        }
        List<FriendsInfo> friends = new ArrayList<>();
        for (int i = 0; i < Util.getCollectSize(mDetail.getAttenders()); i++) {
            Friend friend = GlobalDataManager.getFriendByID(mDetail.getAttenders().get(i).getUser_id());
            // Attenders who are not friends are left out of the invite list.
            if (friend != null) {
                friends.add(new FriendsInfo(friend));
            }
        }
        AddDatePage page = new AddDatePage();
        page.setPartyID(mDateID);
        // A copy, so edits in AddDatePage leave the list in mDetail alone; a detail with no cates
        // gives an empty list.
        page.setCateList(mDetail.getOpt_cates() == null ? new ArrayList<Cate>() : new ArrayList<>(mDetail.getOpt_cates()));
        page.setCalendars(calendars);
        page.setFriendsInfos(friends);
        PageActivity.setPage(page, true);
    }

    private void comment() {
        DateCommentDialog dlg = new DateCommentDialog(getActivity());
        // Cancelling the dialog sends nothing.
        if (dlg.doModal() != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        ProgressWindowHelper.showProgressWindow(false);
        PartyService.comment(mDateID, dlg.getComment()).subscribe(new CommonHttpObserver<CommonHttpResult<CommentItem>>() {
            @Override
            protected void onSuccess(HttpResult<CommonHttpResult<CommentItem>> result) {
                super.onSuccess(result);
                // The new comment is added to the list in place, without reloading it.
                if (mCommentsFragment != null) {
                    mCommentsFragment.addComment(result.response.getResult());
                }
            }

            @Override
            public void onCompleted(boolean success) {
                super.onCompleted(success);
                // Closes the window on success and on failure alike.
                ProgressWindowHelper.hideProgressWindow();
            }
        });
    }
}

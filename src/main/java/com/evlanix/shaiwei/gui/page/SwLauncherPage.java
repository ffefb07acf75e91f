/*
 * Runs the launcher screen's startup sequence as a chain of HTTP requests, each started from the
 * success callback of the one before. The chain goes from a version check, to the signed-in user's
 * own info, to the friend list, and ends on the main page, the login page, an update download or
 * an app exit. Every request's subscription is added to one list that onStart recreates and onStop
 * unsubscribes. Leaving the page cancels whichever step is in flight, and returning to it restarts
 * the chain from the version check.
 */
package com.evlanix.shaiwei.gui.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockMessageDialog;
import com.evlanix.android.gui.page.LauncherPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.UpdateVersionTask;
import com.evlanix.android.push.Utils;
import com.evlanix.android.utils.AppUtil;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.district.CityPinyinGroupFactory;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.MainActivity;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.ShaiweiApplication;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.evlanix.shaiwei.http.services.AccountService;
import com.evlanix.shaiwei.http.services.CheckUpdateService;
import com.evlanix.shaiwei.http.services.FriendService;
import com.evlanix.shaiwei.model.CheckUpdateResult;
import com.evlanix.shaiwei.model.GetFriendsResult;
import com.evlanix.shaiwei.model.UserInfo;

import rx.internal.util.SubscriptionList;

public class SwLauncherPage extends LauncherPage {

    /**
     * Null until the first onStart, then replaced on each start, so it tracks only the current
     * run's requests.
     */
    private SubscriptionList subscriptionList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_launcher, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called for its side effect before the network chain starts; the returned items are not
        // used here.
        CityPinyinGroupFactory.instance().getCityItems();
        startLaunch();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (subscriptionList != null) {
            subscriptionList.unsubscribe();
        }
    }

    private void startLaunch() {
        // A new list on every start, because the previous run's list was unsubscribed in onStop.
        subscriptionList = new SubscriptionList();
        checkUpdate();
    }

    private void checkUpdate() {
        subscriptionList.add(CheckUpdateService
                .checkUpdate()
                .subscribe(new CheckUpdateObserver()));

    }

    private void getUserInfo() {
        subscriptionList.add(
                AccountService.getSelfInfo().subscribe(new GetSelfInfoObserver()));
    }

    private void getFriends() {
        subscriptionList.add(
                FriendService.getFriends().subscribe(new GetFriendsObserver()));
    }


    /**
     * Last step of the chain: stores friends and pending requests globally, switches to the main
     * page, then passes the current activity's intent to the push handler so any data that came
     * with the launch is processed once the main page is set.
     */
    class GetFriendsObserver extends CommonHttpObserver<CommonHttpResult<GetFriendsResult>> {

        @Override
        protected void onSuccess(HttpResult<CommonHttpResult<GetFriendsResult>> httpResult) {
            super.onSuccess(httpResult);
            GlobalDataManager.setFriends(httpResult.response.getResult().getFriends());
            GlobalDataManager.setFriendRequests(httpResult.response.getResult().getRequests());

            PageActivity.setPage(new MainPage(), false);
            Activity currentActivity = Application.getCurrentActivity();
            if (currentActivity.getIntent() != null) {
                MainActivity.retrievePushedData(currentActivity.getIntent(), currentActivity);
            }
        }
    }

    class GetSelfInfoObserver extends CommonHttpObserver<CommonHttpResult<UserInfo>> {

        @Override
        protected void onSuccess(HttpResult<CommonHttpResult<UserInfo>> httpResult) {
            super.onSuccess(httpResult);

            // An id above zero is taken as a signed-in user; zero or a negative id opens the login
            // page instead, and neither push nor the friend request is started.
            if (httpResult.response.getResult().getId() > 0) {
                GlobalDataManager.setUserInfo(httpResult.response.getResult());
                Utils.startPush(getActivity(), true);
                getFriends();
            } else {
                PageActivity.setPage(new LoginPage(), false);
            }
        }
    }


    class CheckUpdateObserver extends CommonHttpObserver<CommonHttpResult<CheckUpdateResult>> {

        /**
         * Set in onSuccess before any dialog is shown, and read again in doOnCancel to choose
         * between exiting and continuing.
         */
        private boolean forceUpdate;

        @Override
        protected void onSuccess(HttpResult<CommonHttpResult<CheckUpdateResult>> httpResult) {
            super.onSuccess(httpResult);
            int versionCode = AppUtil.getVersionCode(ShaiweiApplication.instance());
            // Example: with installed version 5, a required version of 6 forces the update;
            // required 4 and latest 7 offers an optional one; latest 5 or lower goes straight on
            // to the user info request.
            forceUpdate = versionCode < httpResult.response.getResult().getRequired_version();
            if (forceUpdate) {
                showUpdateDialog(R.string.version_too_old);
            } else if (versionCode < httpResult.response.getResult().getLatest_version()) {
                showUpdateDialog(R.string.version_need_upgrade);
            } else {
                getUserInfo();
            }
        }


        private void showUpdateDialog(@StringRes int tipID) {
            // doModal returns only when the user answers, so the next step is chosen after the
            // dialog closes.
            BlockMessageDialog dlg = new BlockMessageDialog(null, tipID, false);
            // -1 means the user confirmed the update
            if (dlg.doModal() == -1) {
                doOnUpdate();
            } else {
                doOnCancel();
            }
        }

        private void doOnUpdate() {
            // Blocks the calling thread until the update task has been created on the UI thread;
            // the launch chain is not continued from here.
            ThreadUtility.runOnUiThreadBlocked(() -> new UpdateVersionTask(null, UrlGenerator.getUpdateUrl(), true));

        }

        private void doOnCancel() {
            // Declining a forced update ends the app; declining an optional one resumes the chain
            // as if no update were available.
            if (forceUpdate) {
                Application.exitForcely();
            } else {
                getUserInfo();
            }
        }
    }
}

/*
 * Wraps the friend requests, passing each URL from UrlGenerator to HttpHelper.getAsync and
 * returning the Observable. Calls with a payload pass a Typer token for the parameterized type.
 * deleteFriend and ignoreFriendRequest pass the class literal CommonHttpResult.class instead,
 * which carries no type argument, so their replies have no typed payload.
 */
package com.evlanix.shaiwei.http.services;

import com.evlanix.http.HttpHelper;
import com.evlanix.http.Typer;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.model.GetFriendsResult;

import java.util.List;
import java.util.Map;

import rx.Observable;

public class FriendService {
    public static Observable<HttpResult<CommonHttpResult<GetFriendsResult>>> getFriends() {
        return HttpHelper.getAsync(UrlGenerator.getFriends(), new Typer<CommonHttpResult<GetFriendsResult>>() {
        }.type);
    }


    public static Observable<HttpResult<CommonHttpResult>> deleteFriend(String friendPhone) {
        return HttpHelper.getAsync(UrlGenerator.deleteFriend(friendPhone), CommonHttpResult.class);
    }

    /**
     * Takes the requester's phone plus nameToMe, and returns a list of Friend rather than a bare
     * status.
     */
    public static Observable<HttpResult<CommonHttpResult<List<Friend>>>> agreeFriendRequest(String phoneFrom, String nameToMe) {
        return HttpHelper.getAsync(UrlGenerator.agreeFriendRequest(phoneFrom, nameToMe), new Typer<CommonHttpResult<List<Friend>>>() {
        }.type);
    }



    public static Observable<HttpResult<CommonHttpResult>> ignoreFriendRequest(String phoneFrom) {
        return HttpHelper.getAsync(UrlGenerator.ignoreFriendRequest(phoneFrom), CommonHttpResult.class);
    }

    /**
     * The whole map goes to UrlGenerator.concernFriends in one request; that method decides how
     * its keys and values are laid out in the URL.
     */
    public static Observable<HttpResult<CommonHttpResult<List<Friend>>>> concernFriends(Map<String,String> phoneNumMap) {
        return HttpHelper.getAsync(UrlGenerator.concernFriends(phoneNumMap), new Typer<CommonHttpResult<List<Friend>>>() {
        }.type);
    }
}

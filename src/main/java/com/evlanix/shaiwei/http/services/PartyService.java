/*
 * Wraps the party requests: listing, detail, comments, editing, deleting, and joining or refusing.
 * Each method builds its URL with UrlGenerator and passes it with a type token to
 * HttpHelper.getAsync, returning the Observable. Status-only calls use raw CommonHttpResult, while
 * the others name their payload type. The comment methods mirror those in CateService and share
 * CommentsResult, CommentItem and SubCommentItem. Nothing is stored between calls.
 */
package com.evlanix.shaiwei.http.services;

import com.evlanix.http.HttpHelper;
import com.evlanix.http.Typer;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.evlanix.shaiwei.model.Party;
import com.evlanix.shaiwei.model.PartyDetail;
import com.evlanix.shaiwei.model.comment.CommentItem;
import com.evlanix.shaiwei.model.comment.CommentsResult;
import com.evlanix.shaiwei.model.comment.SubCommentItem;

import java.util.List;

import rx.Observable;

public class PartyService {

    /**
     * Paging is by offset and count, both handed to the generator as given. No bounds are checked
     * in this method, so a negative or zero count passes through unchanged.
     */
    public static Observable<HttpResult<CommonHttpResult<List<Party>>>> getPartyList(int offset, int count) {
        return HttpHelper.getAsync(UrlGenerator.getPartyList(offset, count), new Typer<CommonHttpResult<List<Party>>>() {
        }.type);
    }

    public static Observable<HttpResult<CommonHttpResult<PartyDetail>>> getPartyDetail(int partyID) {
        return HttpHelper.getAsync(UrlGenerator.getPartyDetail(partyID), new Typer<CommonHttpResult<PartyDetail>>() {
        }.type);
    }

    public static Observable<HttpResult<CommonHttpResult<CommentsResult>>> getPartyRemarks(int partyID) {
        return HttpHelper.getAsync(UrlGenerator.getPartyRemarks(partyID), new Typer<CommonHttpResult<CommentsResult>>() {
        }.type);
    }

    /**
     * Unlike CateService.comment, there is no rating, and the arguments keep their order.
     */
    public static Observable<HttpResult<CommonHttpResult<CommentItem>>> comment(int partyID, String comment) {
        return HttpHelper.getAsync(UrlGenerator.getCommentParty(partyID, comment), new Typer<CommonHttpResult<CommentItem>>() {
        }.type);
    }



    public static Observable<HttpResult<CommonHttpResult>> deleteComment(int commentID, boolean isSubComment) {

        // As in CateService, the flag chooses between deletePartySubComment and deletePartyComment
        // for the same ID. Passing true with a top-level comment ID targets the sub-comment
        // endpoint instead.
        return HttpHelper.getAsync(isSubComment ? UrlGenerator.deletePartySubComment(commentID) : UrlGenerator.deletePartyComment(commentID), new Typer<CommonHttpResult>() {
        }.type);

    }


    public static Observable<HttpResult<CommonHttpResult<SubCommentItem>>> replyComment(int commentID, int toUserID, String comment) {

        return HttpHelper.getAsync(UrlGenerator.replyPartyComment(commentID, toUserID, comment), new Typer<CommonHttpResult<SubCommentItem>>() {
        }.type);

    }

    /**
     * The three lists go to the generator as given; this method neither checks their sizes against
     * each other nor copies them.
     */
    public static Observable<HttpResult<CommonHttpResult>> updatePartyInfo(int partyID, List<Integer> cateIDList, List<Integer> attenderList, List<String> attendDateList ) {
        return HttpHelper.getAsync(UrlGenerator.updatePartyInfo(partyID, cateIDList, attenderList, attendDateList), new Typer<CommonHttpResult>() {
        }.type);
    }


    public static Observable<HttpResult<CommonHttpResult>> deleteParty(int partyID ) {
        return HttpHelper.getAsync(UrlGenerator.deleteParty(partyID), new Typer<CommonHttpResult>() {
        }.type);
    }

    /**
     * preferCateID and preferTimeIndex are passed through unchanged after partyID, and the index
     * is not range-checked here.
     */
    public static Observable<HttpResult<CommonHttpResult>> joinParty(int partyID, int preferCateID, int preferTimeIndex) {
        return HttpHelper.getAsync(UrlGenerator.joinParty(partyID,preferCateID,preferTimeIndex), new Typer<CommonHttpResult>() {
        }.type);
    }

    public static Observable<HttpResult<CommonHttpResult>> refuseParty(int partyID) {
        return HttpHelper.getAsync(UrlGenerator.refuseParty(partyID), new Typer<CommonHttpResult>() {
        }.type);
    }
}

/*
 * Groups the requests about cates and their photos, videos, collectors and comments. Every method
 * takes one path: UrlGenerator builds the URL from the arguments, and HttpHelper.getAsync receives
 * it with a type token for the expected CommonHttpResult payload, returning an Observable of
 * HttpResult. Calls that only report status use raw CommonHttpResult. Calls that return data name
 * their payload, such as a Cate, a list or a CommentsResult. The class is stateless, so each call
 * stands alone.
 */
package com.evlanix.shaiwei.http.services;

import com.evlanix.http.HttpHelper;
import com.evlanix.http.Typer;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.CateMedia;
import com.evlanix.shaiwei.model.CateVideo;
import com.evlanix.shaiwei.model.Collector;
import com.evlanix.shaiwei.model.comment.CommentItem;
import com.evlanix.shaiwei.model.comment.CommentsResult;
import com.evlanix.shaiwei.model.comment.SubCommentItem;

import java.util.List;

import rx.Observable;

public class CateService {

    /**
     * The anonymous Typer subclass keeps the element type in List<Cate> available at runtime,
     * which CommonHttpResult.class alone would lose to erasure.
     */
    public static Observable<HttpResult<CommonHttpResult<List<Cate>>>> getCateList() {
        return HttpHelper.getAsync(UrlGenerator.getCateList(), new Typer<CommonHttpResult<List<Cate>>>() {
        }.type);
    }

    public static Observable<HttpResult<CommonHttpResult<Cate>>> getCateDetailByID(int cateID) {
        return HttpHelper.getAsync(UrlGenerator.getCateDetailByID(cateID), new Typer<CommonHttpResult<Cate>>() {
        }.type);
    }

    /**
     * The reply is typed as a Cate, the same payload type as getCateDetailByID.
     */
    public static Observable<HttpResult<CommonHttpResult<Cate>>> collectCate(int cateID) {
        return HttpHelper.getAsync(UrlGenerator.collectCate(cateID), new Typer<CommonHttpResult<Cate>>() {
        }.type);
    }

    public static Observable<HttpResult<CommonHttpResult>> deleteCate(int cateID) {
        return HttpHelper.getAsync(UrlGenerator.deleteCate(cateID), new Typer<CommonHttpResult>() {
        }.type);
    }

    /**
     * All eight arguments are passed through unchanged and in declaration order, and the reply is
     * typed as a Cate.
     */
    public static Observable<HttpResult<CommonHttpResult<Cate>>> updateCate(int cateID, String cateName, int cityID, int cateKind, String intro, String address, double lat, double lng) {
        return HttpHelper.getAsync(UrlGenerator.updateCate(cateID, cateName, cityID, cateKind, intro, address, lat, lng), new Typer<CommonHttpResult<Cate>>() {
        }.type);
    }

    /**
     * Needs both IDs, the owning cateID first and the photoID second, matching the order of
     * UrlGenerator.deleteCatePhoto.
     */
    public static Observable<HttpResult<CommonHttpResult>> deleteCatePhoto(int cateID, int photoID) {
        return HttpHelper.getAsync(UrlGenerator.deleteCatePhoto(cateID, photoID), new Typer<CommonHttpResult>() {
        }.type);
    }

    public static Observable<HttpResult<CommonHttpResult>> deleteCateVideo(int cateID, int videoID) {
        return HttpHelper.getAsync(UrlGenerator.deleteCateVideo(cateID, videoID), new Typer<CommonHttpResult>() {
        }.type);
    }

    public static Observable<HttpResult<CommonHttpResult<List<Collector>>>> getCateCollectors(int cateID) {
        return HttpHelper.getAsync(UrlGenerator.getCateCollectors(cateID), new Typer<CommonHttpResult<List<Collector>>>() {
        }.type);
    }


    /**
     * Photos come back as CateMedia elements, while getCateVideos below uses CateVideo, so the two
     * lists are read with different element types.
     */
    public static Observable<HttpResult<CommonHttpResult<List<CateMedia>>>> getCatePhotos(int cateID) {
        return HttpHelper.getAsync(UrlGenerator.getCatePhotos(cateID), new Typer<CommonHttpResult<List<CateMedia>>>() {
        }.type);
    }


    public static Observable<HttpResult<CommonHttpResult<List<CateVideo>>>> getCateVideos(int cateID) {
        return HttpHelper.getAsync(UrlGenerator.getCateVideos(cateID), new Typer<CommonHttpResult<List<CateVideo>>>() {
        }.type);
    }

    /**
     * Returns a CommentsResult, the same type PartyService.getPartyRemarks uses, so cate and party
     * remarks have one shape.
     */
    public static Observable<HttpResult<CommonHttpResult<CommentsResult>>> getCateRemarks(int cateID) {
        return HttpHelper.getAsync(UrlGenerator.getCateRemarks(cateID), new Typer<CommonHttpResult<CommentsResult>>() {
        }.type);
    }


    /**
     * The generator takes the text before the rating, so the arguments are reordered here:
     * comment(5, 4, "good") calls getCommentCate(5, "good", 4).
     */
    public static Observable<HttpResult<CommonHttpResult<CommentItem>>> comment(int cateID, int rate, String comment) {
        return HttpHelper.getAsync(UrlGenerator.getCommentCate(cateID, comment, rate), new Typer<CommonHttpResult<CommentItem>>() {
        }.type);
    }


    public static Observable<HttpResult<CommonHttpResult>> deleteComment(int commentID, boolean isSubComment) {

        // The flag picks the endpoint. deleteComment(12, true) builds deleteCateSubComment(12),
        // while deleteComment(12, false) builds deleteCateComment(12). The same commentID is sent
        // either way, so the caller must pass the flag that matches the kind of ID it holds.
        return HttpHelper.getAsync(isSubComment ? UrlGenerator.deleteCateSubComment(commentID) : UrlGenerator.deleteCateComment(commentID), new Typer<CommonHttpResult>() {
        }.type);

    }


    /**
     * A reply is addressed by the parent commentID plus the toUserID being answered, and it comes
     * back as a SubCommentItem rather than a CommentItem.
     */
    public static Observable<HttpResult<CommonHttpResult<SubCommentItem>>> replyComment(int commentID, int toUserID, String comment) {

        return HttpHelper.getAsync(UrlGenerator.replyCateComment(commentID, toUserID, comment), new Typer<CommonHttpResult<SubCommentItem>>() {
        }.type);

    }

}

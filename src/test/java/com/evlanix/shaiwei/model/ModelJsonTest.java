/*
 * Parses server JSON through JsonUtil into the app's models and checks what they derive from it.
 * That covers media URLs from UrlGenerator, equality of cates by id, and comments whose child
 * lists start empty. Generic lists are parsed with a TypeReference so that the element type
 * survives erasure.
 */
package com.evlanix.shaiwei.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.TypeReference;
import com.evlanix.http.utils.JsonUtil;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.evlanix.shaiwei.model.comment.CommentsResult;
import com.evlanix.shaiwei.model.comment.SubCommentItem;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** the models parsed from the JSON the server sends, as the app parses it */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    @Test
    public void mediaGiveTheUrlsTheServerServesThemAt() {
        List<CateMedia> photos = JsonUtil.fromString("[{\"id\":3,\"photo_id\":3,\"cate_id\":1}]",
                new TypeReference<List<CateMedia>>() {}.getType());
        List<CateVideo> videos = JsonUtil.fromString(
                "[{\"id\":7,\"video_id\":7,\"cate_id\":1,\"length\":12,\"thumb_id\":7}]",
                new TypeReference<List<CateVideo>>() {}.getType());

        // The photo with id 3 maps to UrlGenerator's URL for photo 3, and the video with id 7 maps
        // to its URL for video 7.
        assertEquals(UrlGenerator.getPhotoUrl(3), photos.get(0).toUri().toString());
        CateVideo video = videos.get(0);
        assertEquals(UrlGenerator.getVideoUrl(7), video.toUri().toString());
        assertEquals(12, video.getLength());
    }

    @Test
    public void twoCatesWithTheSameIdAreOneInAHashSet() {
        Cate a = JsonUtil.fromString("{\"id\":3,\"name\":\"a\"}", Cate.class);
        Cate b = JsonUtil.fromString("{\"id\":3,\"name\":\"b\"}", Cate.class);
        // Two cates with id 3 but different names count as equal, so the name takes no part in
        // equality or hashing.
        assertTrue(new HashSet<>(List.of(a)).contains(b));
    }

    @Test
    public void commentsComeWithEmptyChildrenTheClientFills() {
        // The JSON holds one remark with id 4 and one sub remark whose parent_remark_id is 4.
        CommentsResult result = JsonUtil.fromString("{\"remarks\":[{\"id\":4,\"user_id\":2,\"remark\":\"好吃\","
                + "\"rate\":1,\"rec_time\":\"2024-05-01 12:00:00\"}],\"sub_remarks\":[{\"id\":5,\"user_id\":3,"
                + "\"remark\":\"是\",\"parent_remark_id\":4,\"replied_user_id\":2}]}", CommentsResult.class);

        assertEquals("好吃", result.getRemarks().get(0).getRemark());
        assertEquals(2, result.getRemarks().get(0).getUser_id());
        assertTrue(result.getRemarks().get(0).getChildren().isEmpty());
        SubCommentItem reply = result.getSub_remarks().get(0);
        assertEquals(4, reply.getParent_remark_id());
        // Parsing does not link the reply to its parent, and both children lists come back empty.
        assertTrue(reply.getChildren().isEmpty());
    }
}

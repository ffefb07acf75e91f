/*
 * Checks how a CommentItemView shows a reply. The signed-in user (id 1) and a friend (id 2) are
 * set in GlobalDataManager. A sub-comment by user 2 answering user 1 must then show the friend's
 * comment_name as its author, and "@" plus the app's string me as the user it answers.
 */
package com.evlanix.shaiwei.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.model.UserInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentItemViewTest {

    @Test
    public void aReplyShowsItsAuthorAndTheUserItAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfo me = new UserInfo();
        me.setId(1);
        GlobalDataManager.setUserInfo(me);
        Friend wang = new Friend();
        wang.setConcerned_id(2);
        wang.setComment_name("老王");
        GlobalDataManager.setFriends(List.of(wang));
        CommentItemView comment = (CommentItemView) LayoutInflater.from(app).inflate(R.layout.cate_comment_item, null);
        comment.setCommentInfo(new JSONObject("{\"id\":4}"));

        comment.setSubComments(new JSONArray("[{\"id\":5,\"parent_remark_id\":4,\"user_id\":2,\"replied_user_id\":1,"
                + "\"remark\":\"是\"}]"), null);

        // The replies are expected as children of sub_comments_list, so child 0 is the view of the
        // only reply.
        View reply = ((ViewGroup) comment.findViewById(R.id.sub_comments_list)).getChildAt(0);
        // Author user_id 2 matches the friend's concerned_id, so the friend's comment_name is
        // shown; replied_user_id 1 is the current user, so the word for me is shown instead of a
        // name.
        assertEquals("老王", ((TextView) reply.findViewById(R.id.comment_author_text_view)).getText().toString());
        assertEquals("@" + app.getString(R.string.me),
                ((TextView) reply.findViewById(R.id.replied_user_text_view)).getText().toString());
    }
}

/*
 * Part of the stand-in of the app's HTTP backend (see StandinServer): the remarks and replies
 * (sub-remarks) on cates or on parties, kept in memory.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

class StandinRemarks {

	static class Remark {
		int id;
		int ownerId;
		int userId;
		String text;
		int rate;
		String time;
		/** the root remark of a reply, 0 for a root */
		int parentId;
		int repliedUserId;
	}

	/** "cate_id" or "party_id" */
	private final String ownerKey;
	private final boolean rated;
	private final StandinServer server;
	private final Map<Integer, Remark> remarks = new LinkedHashMap<>();
	private final Map<Integer, Remark> replies = new LinkedHashMap<>();
	private int nextId = 1;

	StandinRemarks(StandinServer server, String ownerKey, boolean rated) {
		this.server = server;
		this.ownerKey = ownerKey;
		this.rated = rated;
	}

	/** the remark, reply and deletion paths; ownerCheck fails unless the user may see the owner */
	void routes(String listPath, String addPath, String replyPath, String deletePath, String deleteReplyPath,
			String replyIdParam, BiConsumer<Integer, StandinServer.User> ownerCheck) {
		server.route(listPath, c -> {
			StandinServer.User me = c.user();
			int ownerId = c.num(ownerKey);
			ownerCheck.accept(ownerId, me);
			return list(ownerId);
		});
		server.route(addPath, c -> {
			StandinServer.User me = c.user();
			int ownerId = c.num(ownerKey);
			ownerCheck.accept(ownerId, me);
			return add(ownerId, me.id, c.str("desc", ""), rated ? c.num("rate", 0) : 0);
		});
		server.route(replyPath, c -> {
			StandinServer.User me = c.user();
			Remark parent = find(remarks, c.num("parent_remark_id"));
			ownerCheck.accept(parent.ownerId, me);
			return reply(parent, me.id, c.num("replied_user_id", 0), c.str("desc", ""));
		});
		server.route(deletePath, c -> {
			delete(c.num("remark_id"), c.user().id);
			return new JSONObject();
		});
		server.route(deleteReplyPath, c -> {
			deleteReply(c.num(replyIdParam), c.user().id);
			return new JSONObject();
		});
	}

	private JSONObject add(int ownerId, int userId, String text, int rate) {
		Remark remark = remark(ownerId, userId, text);
		remark.rate = rate;
		remarks.put(remark.id, remark);
		return json(remark);
	}

	private JSONObject reply(Remark parent, int userId, int repliedUserId, String text) {
		Remark reply = remark(parent.ownerId, userId, text);
		reply.parentId = parent.id;
		reply.repliedUserId = repliedUserId;
		replies.put(reply.id, reply);
		return json(reply);
	}

	/** a root remark goes with its replies */
	private void delete(int remarkId, int userId) {
		mine(find(remarks, remarkId), userId);
		remarks.remove(remarkId);
		replies.values().removeIf(reply -> reply.parentId == remarkId);
	}

	private void deleteReply(int replyId, int userId) {
		mine(find(replies, replyId), userId);
		replies.remove(replyId);
	}

	void deleteOwner(int ownerId) {
		remarks.values().removeIf(remark -> remark.ownerId == ownerId);
		replies.values().removeIf(reply -> reply.ownerId == ownerId);
	}

	int sumRate(int ownerId) {
		int sum = 0;
		for (Remark remark : remarks.values()) {
			if (remark.ownerId == ownerId) {
				sum += remark.rate;
			}
		}
		return sum;
	}

	/** CommentsResult: {"remarks": [...], "sub_remarks": [...]}, oldest first */
	private JSONObject list(int ownerId) {
		JSONArray roots = new JSONArray();
		for (Remark remark : remarks.values()) {
			if (remark.ownerId == ownerId) {
				roots.add(json(remark));
			}
		}
		JSONArray subs = new JSONArray();
		for (Remark reply : replies.values()) {
			if (reply.ownerId == ownerId) {
				subs.add(json(reply));
			}
		}
		JSONObject result = new JSONObject(true);
		result.put("remarks", roots);
		result.put("sub_remarks", subs);
		return result;
	}

	private Remark remark(int ownerId, int userId, String text) {
		Remark remark = new Remark();
		remark.id = nextId++;
		remark.ownerId = ownerId;
		remark.userId = userId;
		remark.text = text;
		remark.time = server.now();
		return remark;
	}

	private static Remark find(Map<Integer, Remark> in, int id) {
		Remark remark = in.get(id);
		if (remark == null) {
			throw new StandinServer.Fail(StandinServer.NOT_EXISTED, "no such remark");
		}
		return remark;
	}

	private static void mine(Remark remark, int userId) {
		if (remark.userId != userId) {
			throw new StandinServer.Fail(StandinServer.FAILED, "only the author may delete a remark");
		}
	}

	private JSONObject json(Remark remark) {
		JSONObject json = new JSONObject(true);
		json.put("id", remark.id);
		json.put(ownerKey, remark.ownerId);
		json.put("user_id", remark.userId);
		json.put("remark", remark.text);
		if (rated && remark.parentId == 0) {
			json.put("rate", remark.rate);
		}
		json.put("rec_time", remark.time);
		if (remark.parentId != 0) {
			json.put("parent_remark_id", remark.parentId);
			json.put("replied_user_id", remark.repliedUserId);
		}
		return json;
	}
}

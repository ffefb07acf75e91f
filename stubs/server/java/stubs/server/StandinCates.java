/*
 * Part of the stand-in of the app's HTTP backend (see StandinServer): cates, their collectors,
 * photos and videos (kept as bytes and served back) and their remarks, in memory.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.StandinServer.Bytes;
import stubs.server.StandinServer.Call;
import stubs.server.StandinServer.Fail;
import stubs.server.StandinServer.User;

class StandinCates {

	static class Cate {
		int id;
		String name;
		String address;
		String remark;
		int cityId;
		int category;
		double latitude;
		double longitude;
		int finderId;
		String recTime;
		/** collector id to collect time, in the order collected; the finder collects first */
		Map<Integer, String> collects = new LinkedHashMap<>();
		List<Media> photos = new ArrayList<>();
		List<Media> videos = new ArrayList<>();
	}

	static class Media {
		int id;
		int cateId;
		byte[] data;
		byte[] thumb;
		int length;
	}

	private final StandinServer server;
	final Map<Integer, Cate> cates = new LinkedHashMap<>();
	private final Map<Integer, Media> photos = new LinkedHashMap<>();
	private final Map<Integer, Media> videos = new LinkedHashMap<>();
	private final StandinRemarks remarks;
	private int nextCate = 1;
	private int nextPhoto = 1;
	private int nextVideo = 1;

	StandinCates(StandinServer server) {
		this.server = server;
		remarks = new StandinRemarks(server, "cate_id", true);
	}

	Cate cate(int id) {
		Cate cate = cates.get(id);
		if (cate == null) {
			throw new Fail(StandinServer.CATE_NOT_FOUND, "no such cate");
		}
		return cate;
	}

	/**
	 * Whom the viewer sees the cate through, as {user_id, favorite_userid}: a friend who collected
	 * it, else the viewer, else a friend's friend who collected it (user_id is then that friend).
	 * Null when it reaches the viewer none of these ways.
	 */
	private int[] through(Cate cate, User me, boolean friendsToo) {
		Set<Integer> friends = server.friendIds(me);
		if (friendsToo) {
			for (int id : cate.collects.keySet()) {
				if (friends.contains(id)) {
					return new int[] {id, id};
				}
			}
		}
		if (cate.collects.containsKey(me.id)) {
			return new int[] {me.id, me.id};
		}
		if (friendsToo) {
			for (int id : cate.collects.keySet()) {
				for (int friend : friends) {
					if (server.friendIds(server.users.get(friend)).contains(id)) {
						return new int[] {friend, id};
					}
				}
			}
		}
		return null;
	}

	/** Cate as the viewer sees it */
	JSONObject json(Cate cate, User me) {
		int[] through = through(cate, me, true);
		if (through == null) {
			through = new int[] {cate.finderId, cate.finderId};
		}
		String first = cate.collects.isEmpty() ? cate.recTime : cate.collects.values().iterator().next();
		String mine = cate.collects.get(me.id);
		JSONObject json = new JSONObject(true);
		json.put("id", cate.id);
		json.put("name", cate.name);
		json.put("address", cate.address);
		json.put("city_id", cate.cityId);
		json.put("category", cate.category);
		json.put("remark", cate.remark);
		json.put("latitude", cate.latitude);
		json.put("longitude", cate.longitude);
		json.put("finder_id", cate.finderId);
		json.put("rec_time", cate.recTime);
		json.put("ref_count", cate.collects.size());
		json.put("sum_rate", remarks.sumRate(cate.id));
		json.put("user_id", through[0]);
		json.put("favorite_userid", through[1]);
		json.put("favorited", mine != null ? 1 : 0);
		json.put("collect_time", cate.collects.getOrDefault(through[1], first));
		json.put("my_collect_time", mine != null ? mine : first);
		json.put("min_collect_time", first);
		json.put("photo_id", cate.photos.isEmpty() ? 0 : cate.photos.get(0).id);
		json.put("video_id", cate.videos.isEmpty() ? 0 : cate.videos.get(0).id);
		json.put("thumb_id", cate.videos.isEmpty() ? 0 : cate.videos.get(0).id);
		return json;
	}

	private JSONObject photoJson(Media photo) {
		JSONObject json = new JSONObject(true);
		json.put("id", photo.id);
		json.put("photo_id", photo.id);
		json.put("cate_id", photo.cateId);
		return json;
	}

	private JSONObject videoJson(Media video) {
		JSONObject json = new JSONObject(true);
		json.put("id", video.id);
		json.put("video_id", video.id);
		json.put("cate_id", video.cateId);
		json.put("length", video.length);
		json.put("thumb_id", video.id);
		return json;
	}

	private static void fill(Cate cate, Call c) {
		cate.name = c.str("name");
		cate.address = c.str("address", "");
		cate.cityId = c.num("city_id", 0);
		cate.category = c.num("category", 1);
		cate.remark = c.str("remark", "");
		cate.latitude = c.real("latitude");
		cate.longitude = c.real("longitude");
	}

	private static Cate mine(Cate cate, User me) {
		if (cate.finderId != me.id) {
			throw new Fail(StandinServer.FAILED, "only the finder may change a cate");
		}
		return cate;
	}

	/** the uploaded bytes of prefix_data, base64 (with line breaks) when prefix_base64_encode is 1 */
	private static byte[] upload(Call c, String prefix) {
		String text = c.str(prefix + "_data");
		byte[] data;
		try {
			data = "1".equals(c.str(prefix + "_base64_encode", "0"))
					? Base64.getMimeDecoder().decode(text) : text.getBytes(StandardCharsets.ISO_8859_1);
		} catch (IllegalArgumentException e) {
			throw new Fail(StandinServer.FAILED, "bad " + prefix + "_data");
		}
		if (data.length == 0) {
			throw new Fail(StandinServer.FAILED, "empty " + prefix + "_data");
		}
		return data;
	}

	private JSONArray media(Call c, boolean videos) {
		c.user();
		Cate cate = cate(c.num("cate_id"));
		JSONArray result = new JSONArray();
		for (Media media : videos ? cate.videos : cate.photos) {
			result.add(videos ? videoJson(media) : photoJson(media));
		}
		return result;
	}

	void routes() {
		server.route("cate/browser/search", c -> {
			User me = c.user();
			boolean friendsToo = c.num("incr_friend", 0) > 0;
			// each cate found, with the time of the collect that brings it to me
			Map<Cate, String> found = new LinkedHashMap<>();
			for (Cate cate : cates.values()) {
				int[] through = through(cate, me, friendsToo);
				if (through != null) {
					found.put(cate, cate.collects.get(through[1]));
				}
			}
			// the latest collect that brings it to me first
			List<Cate> sorted = new ArrayList<>(found.keySet());
			sorted.sort((a, b) -> {
				String ta = found.get(a);
				String tb = found.get(b);
				return ta.equals(tb) ? b.id - a.id : tb.compareTo(ta);
			});
			JSONArray result = new JSONArray();
			for (Cate cate : sorted) {
				result.add(json(cate, me));
			}
			return result;
		});
		server.route("cate/browser/get_cate_by_id", c -> json(cate(c.num("cate_id")), c.user()));
		server.route("cate/editor/add", c -> {
			User me = c.user();
			Cate cate = new Cate();
			fill(cate, c);
			cate.id = nextCate++;
			cate.finderId = me.id;
			cate.recTime = server.now();
			cate.collects.put(me.id, cate.recTime);
			cates.put(cate.id, cate);
			return json(cate, me);
		});
		server.route("cate/editor/update", c -> {
			User me = c.user();
			Cate cate = mine(cate(c.num("cate_id")), me);
			fill(cate, c);
			return json(cate, me);
		});
		server.route("cate/editor/addfavorite", c -> {
			User me = c.user();
			Cate cate = cate(c.num("cate_id"));
			if (!cate.collects.containsKey(me.id)) {
				cate.collects.put(me.id, server.now());
			}
			return json(cate, me);
		});
		server.route("cate/editor/delcate", c -> {
			// the finder deletes the cate for everyone; anyone else drops it from their collection
			User me = c.user();
			Cate cate = cate(c.num("cate_id"));
			boolean finder = cate.finderId == me.id;
			if (server.parties.cateInParty(cate.id, finder ? 0 : me.id)) {
				throw new Fail(StandinServer.IN_PARTY, "the cate is a choice of a party");
			}
			if (finder) {
				cates.remove(cate.id);
				photos.values().removeIf(photo -> photo.cateId == cate.id);
				videos.values().removeIf(video -> video.cateId == cate.id);
				remarks.deleteOwner(cate.id);
			} else {
				cate.collects.remove(me.id);
			}
			return new JSONObject();
		});
		server.route("cate/browser/get_collectors_by_cate_id", c -> {
			User me = c.user();
			JSONArray result = new JSONArray();
			for (Map.Entry<Integer, String> collect : cate(c.num("cate_id")).collects.entrySet()) {
				User collector = server.users.get(collect.getKey());
				JSONObject json = new JSONObject(true);
				json.put("concerned_id", collector.id);
				json.put("phone_number", collector.phone);
				json.put("comment_name", server.nameFor(me, collector));
				json.put("collect_time", collect.getValue());
				result.add(json);
			}
			return result;
		});
		server.route("cate/browser/get_photos_by_cate_id", c -> media(c, false));
		server.route("cate/browser/get_videos_by_cate_id", c -> media(c, true));
		// uploads come through the legacy client, whose cookies may not be the app's: the cate
		// id is what they go by
		server.route("cate/editor/add_photo", c -> {
			Cate cate = cate(c.num("cate_id"));
			Media photo = new Media();
			photo.data = upload(c, "photo");
			photo.id = nextPhoto++;
			photo.cateId = cate.id;
			photos.put(photo.id, photo);
			cate.photos.add(photo);
			return photoJson(photo);
		});
		server.route("cate/editor/add_video", c -> {
			Cate cate = cate(c.num("cate_id"));
			Media video = new Media();
			video.data = upload(c, "video");
			video.thumb = upload(c, "thumb");
			video.length = c.num("length", 0);
			video.id = nextVideo++;
			video.cateId = cate.id;
			videos.put(video.id, video);
			cate.videos.add(video);
			return videoJson(video);
		});
		server.route("cate/editor/del_photo", c -> {
			Cate cate = mine(cate(c.num("cate_id")), c.user());
			int id = c.num("photo_id");
			if (cate.photos.removeIf(photo -> photo.id == id)) {
				photos.remove(id);
			}
			return new JSONObject();
		});
		server.route("cate/editor/del_video", c -> {
			Cate cate = mine(cate(c.num("cate_id")), c.user());
			int id = c.num("video_id");
			if (cate.videos.removeIf(video -> video.id == id)) {
				videos.remove(id);
			}
			return new JSONObject();
		});
		server.route("cate/browser/get_photo", c -> {
			Media photo = photos.get(c.num("photo_id"));
			return photo == null ? null : new Bytes("image/jpeg", photo.data);
		});
		server.route("cate/browser/get_thumb", c -> {
			Media video = videos.get(c.num("video_id"));
			return video == null ? null : new Bytes("image/jpeg", video.thumb);
		});
		server.route("cate/browser/get_video", c -> {
			Media video = videos.get(c.num("video_id"));
			return video == null ? null : new Bytes("video/mp4", video.data);
		});
		remarks.routes("cate/browser/get_remarks_by_cate_id", "cate/editor/remark",
				"cate/editor/sub_remark", "cate/editor/del_remark", "cate/editor/del_sub_remark",
				"sub_remark_id", (cateId, me) -> cate(cateId));
	}
}

/*
 * Part of the stand-in of the app's HTTP backend (see StandinServer): parties ("dates") with
 * their candidate cates and times, their attenders' answers and their remarks, in memory.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.StandinServer.Call;
import stubs.server.StandinServer.Fail;
import stubs.server.StandinServer.User;

class StandinParties {

	static final int WAIT = 0;
	static final int REFUSED = 1;
	static final int JOINED = 2;

	static class Attender {
		int userId;
		int status = WAIT;
		/** a cate id of the party, 0 until the attender joins */
		int preferCate;
		/** an index into the party's times, -1 until the attender joins */
		int preferTimeIndex = -1;
	}

	static class Party {
		int id;
		int sponsorId;
		String recTime;
		List<Integer> cateIds = new ArrayList<>();
		List<String> times = new ArrayList<>();
		/** by user id; the sponsor is the first and has joined */
		Map<Integer, Attender> attenders = new LinkedHashMap<>();
	}

	private final StandinServer server;
	private final Map<Integer, Party> parties = new LinkedHashMap<>();
	private final StandinRemarks remarks;
	private int nextParty = 1;

	StandinParties(StandinServer server) {
		this.server = server;
		remarks = new StandinRemarks(server, "party_id", false);
	}

	boolean shareParty(int userId, int otherId) {
		for (Party party : parties.values()) {
			if (party.attenders.containsKey(userId) && party.attenders.containsKey(otherId)) {
				return true;
			}
		}
		return false;
	}

	/** whether the cate is a choice of a party, of one the user takes part in unless userId is 0 */
	boolean cateInParty(int cateId, int userId) {
		for (Party party : parties.values()) {
			if (party.cateIds.contains(cateId) && (userId == 0 || party.attenders.containsKey(userId))) {
				return true;
			}
		}
		return false;
	}

	private Party party(int id, User me) {
		Party party = parties.get(id);
		if (party == null) {
			throw new Fail(StandinServer.NOT_EXISTED, "no such party");
		}
		if (!party.attenders.containsKey(me.id)) {
			throw new Fail(StandinServer.FAILED, "not invited to this party");
		}
		return party;
	}

	private static Party sponsored(Party party, User me) {
		if (party.sponsorId != me.id) {
			throw new Fail(StandinServer.FAILED, "only the sponsor may change a party");
		}
		return party;
	}

	/** Party as the viewer sees it */
	private JSONObject json(Party party, User me) {
		Attender mine = party.attenders.get(me.id);
		int joined = 0;
		for (Attender attender : party.attenders.values()) {
			if (attender.status == JOINED) {
				joined++;
			}
		}
		JSONObject json = new JSONObject(true);
		json.put("party_id", party.id);
		json.put("sponsor_id", party.sponsorId);
		json.put("status", mine.status);
		json.put("prefer_cate", mine.preferCate);
		json.put("prefer_time_index", mine.preferTimeIndex);
		json.put("joined_count", joined);
		json.put("inviting_count", party.attenders.size() - 1);
		json.put("rec_time", party.recTime);
		return json;
	}

	/** PartyDetail: the Party fields plus the choices and every attender's answer */
	private JSONObject detail(Party party, User me) {
		JSONObject json = json(party, me);
		JSONArray cates = new JSONArray();
		for (int cateId : party.cateIds) {
			StandinCates.Cate cate = server.cates.cates.get(cateId);
			if (cate != null) {
				cates.add(server.cates.json(cate, me));
			}
		}
		JSONArray attenders = new JSONArray();
		for (Attender attender : party.attenders.values()) {
			JSONObject a = new JSONObject(true);
			a.put("user_id", attender.userId);
			a.put("status", attender.status);
			a.put("prefer_cate", attender.preferCate);
			a.put("prefer_time_index", attender.preferTimeIndex);
			attenders.add(a);
		}
		json.put("opt_cate_ids", new JSONArray(new ArrayList<>(party.cateIds)));
		json.put("opt_cates", cates);
		json.put("opt_times", new JSONArray(new ArrayList<>(party.times)));
		json.put("attenders", attenders);
		return json;
	}

	private static int id(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new Fail(StandinServer.FAILED, "bad id " + text);
		}
	}

	private static Attender attender(int userId, int status) {
		Attender attender = new Attender();
		attender.userId = userId;
		attender.status = status;
		return attender;
	}

	/** party/editor/update: creates a party, or with id sets a party's choices and attenders anew */
	private Object update(Call c) {
		User me = c.user();
		List<Integer> cateIds = new ArrayList<>();
		for (String id : c.array("opt_cate_ids")) {
			cateIds.add(server.cates.cate(id(id)).id);
		}
		List<String> times = c.array("opt_times");
		SimpleDateFormat format = new SimpleDateFormat(StandinServer.TIME_FORMAT, Locale.US);
		format.setLenient(false);
		for (String time : times) {
			try {
				format.parse(time);
			} catch (ParseException e) {
				throw new Fail(StandinServer.FAILED, "bad time " + time);
			}
		}
		List<Integer> invited = new ArrayList<>();
		for (String id : c.array("attender_ids")) {
			User user = server.users.get(id(id));
			if (user == null) {
				throw new Fail(StandinServer.FAILED, "no such user " + id);
			}
			if (user.id != me.id && !invited.contains(user.id)) {
				invited.add(user.id);
			}
		}
		if (cateIds.isEmpty() || times.isEmpty() || invited.isEmpty()) {
			throw new Fail(StandinServer.FAILED, "a party needs cates, times and attenders");
		}
		Party party;
		if (c.num("id", 0) > 0) {
			party = sponsored(party(c.num("id"), me), me);
		} else {
			party = new Party();
			party.id = nextParty++;
			party.sponsorId = me.id;
			party.recTime = server.now();
			parties.put(party.id, party);
		}
		// changed choices: everyone answers again
		party.cateIds = cateIds;
		party.times = times;
		party.attenders.clear();
		party.attenders.put(me.id, attender(me.id, JOINED));
		for (int id : invited) {
			party.attenders.put(id, attender(id, WAIT));
		}
		return detail(party, me);
	}

	void routes() {
		server.route("party/editor/update", this::update);
		server.route("party/browser/get_parties", c -> {
			User me = c.user();
			List<Party> mine = new ArrayList<>();
			for (Party party : parties.values()) {
				if (party.attenders.containsKey(me.id)) {
					mine.add(0, party);
				}
			}
			int offset = Math.max(0, c.num("offset", 0));
			int end = Math.min(mine.size(), offset + Math.max(0, c.num("count", 20)));
			JSONArray result = new JSONArray();
			for (int i = offset; i < end; i++) {
				result.add(json(mine.get(i), me));
			}
			return result;
		});
		server.route("party/browser/get_party_detail", c -> {
			User me = c.user();
			return detail(party(c.num("party_id"), me), me);
		});
		server.route("party/editor/join", c -> {
			User me = c.user();
			Party party = party(c.num("party_id"), me);
			int cateId = c.num("prefer_cate_id");
			int timeIndex = c.num("prefer_time_index");
			if (!party.cateIds.contains(cateId) || timeIndex < 0 || timeIndex >= party.times.size()) {
				throw new Fail(StandinServer.FAILED, "not a choice of this party");
			}
			Attender attender = party.attenders.get(me.id);
			attender.status = JOINED;
			attender.preferCate = cateId;
			attender.preferTimeIndex = timeIndex;
			return new JSONObject();
		});
		server.route("party/editor/deny", c -> {
			User me = c.user();
			Attender attender = party(c.num("party_id"), me).attenders.get(me.id);
			attender.status = REFUSED;
			attender.preferCate = 0;
			attender.preferTimeIndex = -1;
			return new JSONObject();
		});
		server.route("party/editor/del", c -> {
			User me = c.user();
			Party party = sponsored(party(c.num("party_id"), me), me);
			parties.remove(party.id);
			remarks.deleteOwner(party.id);
			return new JSONObject();
		});
		remarks.routes("party/browser/getremarksbypartyid", "party/editor/remark",
				"party/editor/subremark", "party/editor/delremark", "party/editor/delsubremark",
				"remark_id", (partyId, me) -> party(partyId, me));
	}
}

/*
 * Stand-in for the clinic's backend server, which can't be had: the /mtp/*.htm endpoints the app calls,
 * each answered from the store (ClinicBackend.db) and the request, in the envelope
 * {resultCode, resultMsg, token, data}: 1000 success, 1001 refusal, 1002 no known U2_TOKEN.
 */
package clinicbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

final class Api {
	static final Set<String> NEEDS_USER = new HashSet<>(Arrays.asList("modifyMySetting", "myAppointmentList",
			"getAppointmentDetail", "myAppointmentDetail", "submitRemark", "commentQuestionReply", "addTipReply",
			"addQuestion", "myQuestionList", "getMyConcernsDoctorList",
			"getMessageList", "queryNewMessageList", "payRequest", "chat/querySessionWithNewMessage",
			"chat/myNewMessage", "chat/myMessage", "chat/send"));
	static final Random RANDOM = new Random();

	private Api() {
	}

	/** Answers one call (name = the path between /mtp/ and .htm), or null for an unknown one. */
	static JsonObject call(String name, ClinicBackend.Req r) {
		String uid = r.token == null ? null : ClinicBackend.tokens.get(r.token);
		long now = System.currentTimeMillis();
		switch (name) {
			case "loginUser": {
				JsonObject u = byMobile(r.get("userName"));
				if (u == null) return fail("该手机号未注册");
				if (!s(u, "password").equals(r.get("password"))) return fail("密码错误");
				String token = UUID.randomUUID().toString().replace("-", "");
				ClinicBackend.tokens.put(token, s(u, "userId"));
				JsonObject out = envelope("1000", "登录成功", userOut(u));
				out.addProperty("token", token);
				return out;
			}
			case "getValidateCode": {
				String mobile = r.get("mobile");
				if (!mobile.matches("1\\d{10}")) return fail("请输入正确的手机号码");
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				ClinicBackend.codes.put(mobile, code);
				System.out.println("[backend] validate code for " + mobile + ": " + code);
				return envelope("1000", "验证码已发送", null);
			}
			case "registerUser":
			case "resetPassword": {
				String mobile = r.get("mobile");
				JsonObject u = byMobile(mobile);
				if (!mobile.matches("1\\d{10}")) return fail("请输入正确的手机号码");
				if (u != null && name.equals("registerUser")) return fail("该手机号已注册");
				if (u == null && name.equals("resetPassword")) return fail("该手机号未注册");
				if (!r.get("validateCode").equals(ClinicBackend.codes.get(mobile))) return fail("验证码错误");
				if (r.get("password").isEmpty()) return fail("密码不能为空");
				if (u == null) {
					u = obj("userId", nextId("users"), "loginName", mobile, "mobile", mobile, "nickName",
							"用户" + mobile.substring(7), "userType", 1, "gmtCreateTime", now, "concerns", new JsonArray());
					u.add("name", u.get("nickName")); // the app shows name as the nickname
					col("users").add(u);
				}
				u.addProperty("password", r.get("password"));
				return ok(userOut(u));
			}
			case "queryAdList":
				return ok(list("ads", o -> r.get("type").isEmpty() || r.get("type").equals(s(o, "categoryId")), r, true, null));
			case "queryDiseasesList":
				return ok(list("categories", o -> !r.get("isDisplay").equals("1") || i(o, "isDisplay") == 1, r, true,
						Api::withIcon));
			case "queryDiseases": {
				JsonObject c = find("categories", "id", r.get("id"));
				return c == null ? fail("疾病不存在") : ok(withIcon(c));
			}
			case "queryDoctorList": {
				String disease = r.get("diseasesId");
				return ok(list("users", o -> i(o, "userType") == 2
						&& (disease.isEmpty() || disease.equals("0") || has(o.getAsJsonArray("diseases"), disease))
						&& (!r.get("isRecommend").equals("1") || i(o, "isRecommend") == 1), r, false, Api::doctorOut));
			}
			case "searchDoctor":
				return ok(list("users", o -> i(o, "userType") == 2 && s(o, "name").contains(r.get("name")), r, false,
						Api::doctorOut));
			case "queryDoctorDetail": {
				JsonObject d = find("users", "userId", r.get("userId"));
				if (d == null || i(d, "userType") != 2) return fail("医生不存在");
				JsonObject out = doctorOut(d);
				out.add("remarkList", list("remarks", o -> s(o, "doctorId").equals(s(d, "userId")), r, false, Api::remarkOut));
				return ok(out);
			}
			case "getRemarkList":
			case "queryTipsReplyList": {
				String key = r.p.containsKey("apptId") ? "apptId" : r.p.containsKey("tipId") ? "tipId" : "doctorId";
				return ok(list("remarks", o -> s(o, key).equals(r.get(key)), r, false, Api::remarkOut));
			}
			case "queryArticleList": {
				String disease = r.get("diseaseId"), category = r.get("categoryId");
				return ok(list("articles", o -> (disease.isEmpty() || disease.equals(s(o, "diseaseId")))
						&& (category.isEmpty() || category.equals("0") || category.equals(s(o, "categoryId"))), r, false, a -> {
							JsonObject o = a.deepCopy();
							o.addProperty("url", ClinicBackend.BASE + "/files/article" + s(a, "id") + ".html");
							return o;
						}));
			}
			case "queryMedicineList":
				return ok(list("medicines", o -> true, r, false, null));
			case "queryClientTipList":
				return ok(list("tips", o -> true, r, false, Api::tipOut));
			case "queryTip": {
				JsonObject t = find("tips", "id", r.get("tipId"));
				return t == null ? fail("建议不存在") : ok(tipOut(t));
			}
			case "queryQuestionList": {
				String user = r.get("userId");
				return ok(list("questions", o -> user.isEmpty() || user.equals("0") || user.equals(s(o, "userId")), r, false,
						Api::questionOut));
			}
			case "queryQuestionReplyList":
				return ok(list("replies", o -> s(o, "questionId").equals(r.get("id")), r, false, Api::replyOut));
			case "queryQuestionReplyRemarkList": {
				// the app passes the question's id as replyId: a remark on any reply of that question matches too
				String id = r.get("replyId");
				return ok(list("remarks", o -> o.has("replyId") && (s(o, "replyId").equals(id)
						|| id.equals(s(find("replies", "id", s(o, "replyId")), "questionId"))), r, false, Api::remarkOut));
			}
			default:
				break;
		}
		if (!NEEDS_USER.contains(name)) return null;
		if (uid == null) return envelope("1002", "登录已失效，请重新登录", null);
		JsonObject me = find("users", "userId", uid);
		switch (name) {
			case "modifyMySetting": {
				for (String k : new String[] {"nickName", "city", "gender", "birthday"}) {
					String v = r.get(k);
					if (r.p.containsKey(k)) me.add(k, k.equals("gender") || k.equals("birthday") ? new JsonPrimitive(num(v)) : new JsonPrimitive(v));
				}
				if (!r.get("nickName").isEmpty()) me.addProperty("name", r.get("nickName")); // the app shows name as the nickname
				if (r.files.containsKey("images")) me.addProperty("avatar", r.files.get("images").get(0));
				return ok(userOut(me));
			}
			case "myAppointmentList": {
				List<String> statuses = Arrays.asList(r.get("status").split(","));
				String type = r.get("serviceType");
				return ok(list("appointments", o -> (s(o, "userId").equals(uid) || s(o, "doctorId").equals(uid))
						&& (type.isEmpty() || type.equals("0") || type.equals(s(o, "serviceType")))
						&& (r.get("status").isEmpty() || statuses.contains(s(o, "status"))), r, false, a -> apptOut(a, uid)));
			}
			case "getAppointmentDetail":
			case "myAppointmentDetail": {
				JsonObject a = myAppt(r.p.containsKey("apptId") ? r.get("apptId") : r.get("appointmentId"), uid);
				return a == null ? fail("预约不存在") : ok(apptOut(a, uid));
			}
			case "submitRemark": {
				JsonObject a = myAppt(r.get("apptId"), uid);
				if (r.get("content").isEmpty()) return fail("内容不能为空");
				if (a == null) return fail("预约不存在");
				JsonObject m = newRemark(r, uid, "apptId", s(a, "id"), s(a, "doctorId"));
				m.addProperty("serviceType", i(a, "serviceType"));
				return ok(remarkOut(m));
			}
			case "commentQuestionReply": {
				if (r.get("content").isEmpty()) return fail("内容不能为空");
				// the app passes the question's id here: then its latest reply is the one remarked on
				String id = r.get("id");
				JsonObject reply = find("replies", "id", id);
				if (reply == null && find("questions", "id", id) == null) return fail("问答不存在");
				List<JsonObject> replies = select("replies", o -> s(o, "questionId").equals(id));
				reply = reply != null || replies.isEmpty() ? reply : replies.get(0);
				if (reply != null) {
					for (String k : new String[] {"score", "isStatisfied", "isHelpful"}) reply.addProperty(k, r.get(k));
				}
				return ok(remarkOut(newRemark(r, uid, "replyId", reply == null ? id : s(reply, "id"), s(reply, "userId"))));
			}
			case "addTipReply": {
				JsonObject t = find("tips", "id", r.get("tipId"));
				if (r.get("content").isEmpty()) return fail("内容不能为空");
				if (t == null) return fail("建议不存在");
				return ok(remarkOut(newRemark(r, uid, "tipId", s(t, "id"), s(t, "userId"))));
			}
			case "addQuestion": {
				if (r.get("content").isEmpty()) return fail("内容不能为空");
				JsonArray images = new JsonArray();
				r.files.getOrDefault("images", new ArrayList<>()).forEach(images::add);
				JsonObject q = obj("id", nextId("questions"), "userId", uid, "content", r.get("content"), "gmtCreateTime", now,
						"images", images);
				col("questions").add(q);
				return ok(questionOut(q));
			}
			case "myQuestionList":
				return ok(list("questions", o -> s(o, "userId").equals(uid), r, false, Api::questionOut));
			case "getMyConcernsDoctorList":
				return ok(list("users", o -> has(me.getAsJsonArray("concerns"), s(o, "userId")), r, false, Api::doctorOut));
			case "getMessageList":
				return ok(list("messages", o -> s(o, "userId").equals(uid), r, false, null));
			case "queryNewMessageList": {
				long begin = num(r.get("beginTime"));
				JsonArray messages = new JsonArray();
				select("messages", o -> s(o, "userId").equals(uid) && num(s(o, "gmtCreateTime")) > begin)
						.forEach(m -> messages.add(m.deepCopy()));
				return ok(obj("begin", now, "message", messages));
			}
			case "payRequest": {
				JsonObject a = myAppt(r.get("serviceId"), uid);
				if (a == null) return fail("预约不存在");
				String price = s(apptOut(a, uid), "servicePrice");
				JsonObject pay = obj("id", nextId("pays"), "payId", "PAY" + now, "userId", uid, "userName", s(me, "name"),
						"serviceId", s(a, "id"), "payAmount", r.get("payAmount").isEmpty() ? price : r.get("payAmount"),
						"servicePrice", price, "payStatus", 0, "payType", num(r.get("payType")),
						"payChannel", num(r.get("payChannel")), "serviceNumber", 1, "descrition", "预约费用", "gmtCreateTime", now);
				col("pays").add(pay);
				return ok(pay.deepCopy());
			}
			case "chat/querySessionWithNewMessage": {
				JsonArray out = new JsonArray();
				Set<String> seen = new HashSet<>();
				for (JsonElement e : col("appointments")) {
					String sid = s(e.getAsJsonObject(), "sessionId");
					List<JsonObject> unread = select("chats", o -> unread(o, sid, uid));
					if (members(sid).contains(uid) && seen.add(sid) && !unread.isEmpty()) {
						JsonObject last = unread.get(0), from = find("users", "userId", s(last, "userId"));
						out.add(obj("sessionId", sid, "userId", s(last, "userId"), "nickName", nick(from), "name", nick(from),
								"avatar", url(s(from, "avatar")), "gmtCreateTime", num(s(last, "gmtCreateTime")),
								"msgCount", unread.size(), "msg", s(last, "msg")));
					}
				}
				return ok(out);
			}
			case "chat/myNewMessage":
			case "chat/myMessage": {
				// both mark what they answer as read by the asker
				String sid = r.get("sessionId");
				if (!members(sid).contains(uid)) return fail("会话不存在");
				boolean onlyNew = name.equals("chat/myNewMessage");
				JsonArray out = list("chats", o -> s(o, "sessionId").equals(sid) && (!onlyNew || unread(o, sid, uid)), r, false,
						m -> msgOut(m, uid));
				for (JsonElement e : out) {
					JsonObject m = find("chats", "msgId", s(e.getAsJsonObject(), "msgId"));
					if (!s(m, "userId").equals(uid)) m.addProperty("readFlag", 1);
				}
				return ok(out);
			}
			case "chat/send": {
				String sid = r.get("sessionId");
				if (r.get("msg").isEmpty()) return fail("内容不能为空");
				Set<String> members = members(sid);
				if (!members.contains(uid)) return fail("会话不存在");
				JsonObject m = obj("msgId", nextId("chats"), "sessionId", sid, "userId", uid, "msgType",
						r.get("msgType").isEmpty() ? 1 : num(r.get("msgType")), "msg", r.get("msg"), "readFlag", 0, "gmtCreateTime", now);
				col("chats").add(m);
				ClinicBackend.push(msgOut(m, null), members, uid);
				return ok(msgOut(m, uid));
			}
			default:
				return null;
		}
	}

	/** The article page under /files/article<id>.html, or null. */
	static String articlePage(String id) {
		JsonObject a = find("articles", "id", id);
		return a == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + s(a, "title") + "</title></head><body><h2>"
				+ s(a, "title") + "</h2><p>" + s(a, "summary") + "</p><p>本文由医生审核，仅供参考，具体治疗请遵医嘱。</p></body></html>";
	}

	static JsonObject envelope(String code, String msg, JsonElement data) {
		JsonObject o = obj("resultCode", code, "resultMsg", msg, "token", "");
		o.add("data", data);
		return o;
	}

	static JsonObject ok(JsonElement data) {
		return envelope("1000", "成功", data);
	}

	static JsonObject fail(String msg) {
		return envelope("1001", msg, null);
	}

	// ---- store

	static JsonArray col(String name) {
		return ClinicBackend.db.getAsJsonArray(name);
	}

	static long id(JsonObject o) {
		return num(s(o, o.has("id") ? "id" : o.has("msgId") ? "msgId" : "userId"));
	}

	static String nextId(String name) {
		long max = 0;
		for (JsonElement e : col(name)) max = Math.max(max, id(e.getAsJsonObject()));
		return String.valueOf(max + 1);
	}

	static JsonObject find(String name, String key, String value) {
		for (JsonElement e : col(name)) {
			if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
		}
		return null;
	}

	/** The matching records of a collection (the stored objects), highest id first. */
	static List<JsonObject> select(String name, Predicate<JsonObject> filter) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : col(name)) {
			if (filter.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
		}
		l.sort(Comparator.comparingLong(Api::id).reversed());
		return l;
	}

	/**
	 * A page of matching records, highest id first (asc: lowest first), from fromId on (0, or an id above
	 * all, means from the top; else only ids below it), at most size (0 = all), each through out (null = a copy).
	 */
	static JsonArray list(String name, Predicate<JsonObject> filter, ClinicBackend.Req r, boolean asc,
			Function<JsonObject, JsonElement> out) {
		long from = num(r.get("fromId")), size = num(r.get("size"));
		List<JsonObject> l = select(name, o -> filter.test(o) && (from <= 0 || (asc ? id(o) > from : id(o) < from)));
		if (asc) Collections.reverse(l);
		JsonArray a = new JsonArray();
		for (JsonObject o : l.subList(0, size > 0 ? (int) Math.min(size, l.size()) : l.size())) {
			a.add(out == null ? o.deepCopy() : out.apply(o));
		}
		return a;
	}

	static JsonObject byMobile(String mobile) {
		return mobile.isEmpty() ? null : find("users", "mobile", mobile);
	}

	static JsonObject myAppt(String id, String uid) {
		JsonObject a = find("appointments", "id", id);
		return a != null && (s(a, "userId").equals(uid) || s(a, "doctorId").equals(uid)) ? a : null;
	}

	/** Who belongs to a chat session: the patient and the doctor of the appointments that name it. */
	static Set<String> members(String sessionId) {
		Set<String> m = new HashSet<>();
		for (JsonObject a : select("appointments", o -> !sessionId.isEmpty() && s(o, "sessionId").equals(sessionId))) {
			m.add(s(a, "userId"));
			m.add(s(a, "doctorId"));
		}
		return m;
	}

	static boolean unread(JsonObject m, String sessionId, String uid) {
		return s(m, "sessionId").equals(sessionId) && !s(m, "userId").equals(uid) && m.has("readFlag") && i(m, "readFlag") == 0;
	}

	static JsonObject newRemark(ClinicBackend.Req r, String uid, String key, String value, String doctorId) {
		JsonObject m = obj("id", nextId("remarks"), key, value, "doctorId", doctorId, "userId", uid, "content", r.get("content"),
				"score", num(r.get("score")), "isStatisfied", num(r.get("isStatisfied")), "isHelpful", num(r.get("isHelpful")),
				"gmtCreateTime", System.currentTimeMillis());
		col("remarks").add(m);
		return m;
	}

	// ---- answers: records joined with what the beans show

	static JsonObject userOut(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("password");
		o.remove("concerns");
		o.addProperty("avatar", url(s(u, "avatar")));
		return o;
	}

	static JsonObject doctorOut(JsonObject d) {
		JsonObject o = userOut(d);
		o.remove("mobile");
		o.remove("loginName");
		JsonArray diseases = new JsonArray();
		for (JsonElement e : d.getAsJsonArray("diseases")) {
			JsonObject c = find("categories", "id", e.getAsString());
			if (c != null) diseases.add(obj("id", s(c, "id"), "name", s(c, "name"), "plateName", s(c, "plateName")));
		}
		o.add("diseases", diseases);
		o.addProperty("remarkCount", select("remarks", m -> s(m, "doctorId").equals(s(d, "userId"))).size());
		return o;
	}

	static JsonObject apptOut(JsonObject a, String uid) {
		JsonObject o = a.deepCopy();
		JsonObject d = find("users", "userId", s(a, "doctorId")), u = find("users", "userId", s(a, "userId"));
		JsonObject joined = obj("doctorName", s(d, "name"), "doctorAvatar", url(s(d, "avatar")), "hospName", s(d, "hospital"),
				"branchName", s(d, "branch"), "userName", s(u, "name"), "acceptorId", s(u, "userId"), "acceptorName", s(u, "name"),
				"phone", s(u, "mobile"), "avatar", url(s(u, "avatar")),
				"servicePrice", s(d, i(a, "serviceType") == 2 ? "consultPrice" : "servicePrice"),
				"visitAddress", s(d, "hospital") + " " + s(d, "branch") + "（" + s(d, "address") + "）",
				"images", new JsonArray(), "thumbs", new JsonArray(),
				"newMessageCount", select("chats", m -> unread(m, s(a, "sessionId"), uid)).size());
		joined.entrySet().forEach(e -> {
			if (!a.has(e.getKey())) o.add(e.getKey(), e.getValue());
		});
		return o;
	}

	/** Adds the author's name (as key) and avatar, and for a doctor the title, branch and hospital. */
	static JsonObject withAuthor(JsonObject record, String key) {
		JsonObject o = record.deepCopy(), u = find("users", "userId", s(record, "userId"));
		o.addProperty(key, key.equals("userName") ? s(u, "name") : nick(u));
		o.addProperty("avatar", url(s(u, "avatar")));
		if (i(u, "userType") == 2) {
			for (String k : new String[] {"professional", "branch", "hospital"}) o.addProperty(k, s(u, k));
		}
		if (!o.has("images")) o.add("images", new JsonArray());
		return o;
	}

	static JsonObject questionOut(JsonObject q) {
		JsonObject o = withAuthor(q, "nickName");
		o.addProperty("replyCount", select("replies", r -> s(r, "questionId").equals(s(q, "id"))).size());
		o.add("thumbs", o.get("images").deepCopy());
		o.addProperty("imageIsVisible", 1);
		return o;
	}

	static JsonObject replyOut(JsonObject r) {
		return withAuthor(r, "nickName");
	}

	static JsonObject remarkOut(JsonObject m) {
		JsonObject o = withAuthor(m, "nickName");
		o.remove("images");
		return o;
	}

	static JsonObject tipOut(JsonObject t) {
		JsonObject o = withAuthor(t, "userName");
		JsonArray images = new JsonArray();
		o.getAsJsonArray("images").forEach(e -> images.add(url(e.getAsString())));
		o.add("images", images);
		o.addProperty("replyCount", select("remarks", m -> s(m, "tipId").equals(s(t, "id"))).size());
		return o;
	}

	static JsonObject withIcon(JsonObject c) {
		JsonObject o = c.deepCopy();
		o.addProperty("icon", url(s(c, "icon")));
		return o;
	}

	/** A chat message as NewMessageBean; direction 2 = sent by the asker, 1 = received. */
	static JsonObject msgOut(JsonObject m, String uid) {
		JsonObject o = withAuthor(m, "nickName");
		o.remove("readFlag");
		o.remove("images");
		for (String k : new String[] {"professional", "branch", "hospital"}) o.remove(k);
		o.addProperty("msgType", i(m, "msgType") == 0 ? 1 : i(m, "msgType"));
		o.addProperty("msg", url(s(m, "msg")));
		o.addProperty("direction", s(m, "userId").equals(uid) ? 2 : 1);
		o.addProperty("disSended", 1);
		return o;
	}

	// ---- values

	/** A JsonObject from key, value pairs (JsonElement, Number or anything as a string). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			o.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int i(JsonObject o, String key) {
		return (int) num(s(o, key));
	}

	static long num(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean has(JsonArray a, String value) {
		return a != null && a.contains(new JsonPrimitive(value));
	}

	static String nick(JsonObject u) {
		return s(u, "nickName").isEmpty() ? s(u, "name") : s(u, "nickName");
	}

	/** Seeded files are stored as /files/<name>; answers carry the full URL. */
	static String url(String path) {
		return path.startsWith("/files/") ? ClinicBackend.BASE + path : path;
	}
}

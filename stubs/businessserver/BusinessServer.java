/*
 * Stand-in for the business server that the app talks to (not the real server): a small JDK HttpServer that answers
 * the app's /app/ endpoints from data.json beside this file (users, work periods, bid projects, pending approvals and
 * join applies) and keeps the sign and field-visit records in memory. The web pages that the app opens in
 * WebViewActivity (/mobile/...) are the real server's own UI and are not rebuilt here.
 * Start it from the project root: mvn -q compile exec:java -Dexec.mainClass=businessserver.BusinessServer
 */
package businessserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BusinessServer {
	/** The port that the app's R.string.service_address points at */
	public static final int PORT = 18090;
	private static final String DIR = "stubs/businessserver";
	private static final String[] VISIT_FIELDS = {"attachMentstr", "personId", "customerName", "visitExplain",
			"latitude", "longitude", "address"};
	private static final Gson gson = new Gson();

	private final Clock clock;
	private final JsonObject data;
	/** keyCode issued at login -> personId */
	private final Map<String, String> keyCodes = new ConcurrentHashMap<String, String>();
	/** "personId/date/timeId" -> signInTime and signOutTime */
	private final Map<String, JsonObject> signs = new ConcurrentHashMap<String, JsonObject>();
	/** Field visits: the posted fields, and the decoded pictures (byte[]) under "pictures" */
	public final List<Map<String, Object>> visits = new CopyOnWriteArrayList<Map<String, Object>>();
	private HttpServer server;

	public BusinessServer(Clock clock) throws IOException {
		this.clock = clock;
		data = JsonParser.parseString(read("data.json")).getAsJsonObject();
	}

	public static void main(String[] args) throws IOException {
		new BusinessServer(Clock.systemDefaultZone()).start(PORT);
		System.out.println("business server stand-in on http://127.0.0.1:" + PORT);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					respond(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(DIR, file)), StandardCharsets.UTF_8);
	}

	private void respond(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		byte[] body;
		String type = "application/json;charset=UTF-8";
		if (find("users", "photo_path", path) != null) {
			body = Files.readAllBytes(Paths.get(DIR, "photo.png"));
			type = "image/png";
		} else {
			JsonObject answer = answer(path, params);
			body = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] keyValue = pair.split("=", 2);
				params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private JsonObject answer(String path, Map<String, String> params) {
		String personId = params.containsKey("person_id") ? params.get("person_id") : params.get("personId");
		JsonObject person = find("users", "personId", personId);
		LocalDateTime now = LocalDateTime.now(clock);
		JsonObject period = find("workPeriods", "timeId", params.get("timeId"));
		switch (path) {
		case "/app/login.htm": {
			JsonObject user = find("users", "account", params.get("account"));
			if (user == null || !user.get("password").getAsString().equals(params.get("password"))) {
				return result("0", "账号或密码错误");
			}
			String keyCode = UUID.randomUUID().toString();
			keyCodes.put(keyCode, user.get("personId").getAsString());
			JsonObject answer = result("1", null);
			answer.addProperty("keyCode", keyCode);
			JsonObject info = user.deepCopy();
			info.remove("password");
			answer.add("data", info);
			return answer;
		}
		case "/app/getBidProjects.htm": {
			JsonArray list = new JsonArray();
			for (JsonElement element : data.getAsJsonArray("bidProjects")) {
				JsonObject project = element.getAsJsonObject();
				if (person != null && project.get("company").equals(person.get("company"))) {
					JsonObject news = new JsonObject();
					news.add("name", project.get("name"));
					news.add("bidCost", project.get("bidCost"));
					list.add(news);
				}
			}
			JsonObject answer = result(1, null);
			answer.add("data", list);
			return answer;
		}
		case "/app/getIndexCount.htm": {
			if (person == null || !personId.equals(keyCodes.get(params.get("keyCode")))) {
				return result(0, "登录已失效,请重新登录");
			}
			JsonObject counts = new JsonObject();
			counts.addProperty("noApprovalCount", find("approvals", "personId", personId, new JsonArray()).size());
			counts.addProperty("noDealJoinApplyCount", find("joinApplies", "personId", personId, new JsonArray()).size());
			JsonObject answer = result(1, null);
			answer.add("data", counts);
			return answer;
		}
		case "/app/sign/preSign.htm": {
			if (person == null) {
				return result("0", "用户不存在");
			}
			JsonArray signInfoList = new JsonArray();
			for (JsonElement element : data.getAsJsonArray("workPeriods")) {
				JsonObject item = element.getAsJsonObject().deepCopy();
				JsonObject record = signs.get(signKey(personId, now, item.get("timeId").getAsString()));
				if (record != null) {
					for (Map.Entry<String, JsonElement> time : record.entrySet()) {
						item.add(time.getKey(), time.getValue());
					}
				}
				signInfoList.add(item);
			}
			JsonObject signResult = new JsonObject();
			signResult.addProperty("timeLabel", now.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日 EEEE", Locale.CHINA)));
			signResult.add("signInfoList", signInfoList);
			JsonObject answer = result("1", null);
			answer.add("data", signResult);
			return answer;
		}
		case "/app/sign/isLate.htm": {
			JsonObject answer = new JsonObject();
			answer.addProperty("isLate", period != null && now.toLocalTime().isAfter(time(period, "startTime")));
			return answer;
		}
		case "/app/sign/isEarly.htm": {
			JsonObject answer = new JsonObject();
			answer.addProperty("isEarly", period != null && now.toLocalTime().isBefore(time(period, "endTime")));
			return answer;
		}
		case "/app/sign/sign.htm": {
			if (person == null || period == null) {
				return result("0", "考勤时段不存在");
			}
			JsonObject record = signs.computeIfAbsent(signKey(personId, now, params.get("timeId")), key -> new JsonObject());
			record.addProperty("1".equals(params.get("sign_type")) ? "signInTime" : "signOutTime",
					now.format(DateTimeFormatter.ofPattern("HH:mm")));
			return result("1", null);
		}
		case "/app/outsign/sign.htm": {
			for (String field : VISIT_FIELDS) {
				if (params.get(field) == null || params.get(field).isEmpty()) {
					return result("-2", null);
				}
			}
			if (person == null) {
				return result("0", "用户不存在");
			}
			List<byte[]> pictures = new ArrayList<byte[]>();
			for (JsonElement attachMent : JsonParser.parseString(params.get("attachMentstr")).getAsJsonArray()) {
				pictures.add(Base64.getMimeDecoder().decode(attachMent.getAsJsonObject().get("data").getAsString()));
			}
			Map<String, Object> visit = new HashMap<String, Object>(params);
			visit.put("pictures", pictures);
			visits.add(visit);
			return result("1", null);
		}
		default:
			return null;
		}
	}

	private static String signKey(String personId, LocalDateTime now, String timeId) {
		return personId + "/" + now.toLocalDate() + "/" + timeId;
	}

	private static LocalTime time(JsonObject period, String key) {
		return LocalTime.parse(period.get(key).getAsString());
	}

	private static JsonObject result(Object status, String msg) {
		JsonObject result = new JsonObject();
		result.add("status", gson.toJsonTree(status));
		if (msg != null) {
			result.addProperty("msg", msg);
		}
		return result;
	}

	/** The first item of the data's list whose key has the value, or null */
	private JsonObject find(String list, String key, String value) {
		JsonArray found = find(list, key, value, new JsonArray());
		return found.isEmpty() ? null : found.get(0).getAsJsonObject();
	}

	/** Adds each item of the data's list whose key has the value to found */
	private JsonArray find(String list, String key, String value, JsonArray found) {
		for (JsonElement element : data.getAsJsonArray(list)) {
			if (value != null && value.equals(element.getAsJsonObject().get(key).getAsString())) {
				found.add(element);
			}
		}
		return found;
	}
}

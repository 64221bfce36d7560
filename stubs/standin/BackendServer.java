// Stand-in for the app's backend: a small HTTP server on this machine answering the calls of services.Services.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend the app talks to (POST /&lt;call&gt; with a form, answered with {result, response: {flag, data}}),
 * plus GET /media/&lt;name&gt; for saved files and GET /pages/&lt;name&gt; for the data file's pages. State is seeded
 * from a JSON data file (stubs/data/backend.json) and kept in memory.
 */
public class BackendServer {

	private final HttpServer server;
	private final Path mediaDir;
	private final String baseUrl;
	private final JsonObject settings;
	private final JsonObject provinces;
	private final JsonArray winners;
	private final JsonArray notifications;
	private final JsonObject pages;
	/**
	 * Users, medias and push ids live only in memory and are lost when the server stops, unlike a
	 * persistent backend.
	 */
	private final Map<String, JsonObject> users = new HashMap<>();
	private final Map<String, JsonArray> medias = new HashMap<>();
	private final Map<String, List<String>> pushIds = new HashMap<>();
	private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
	private int lastUserId;
	private int lastMediaId;

	private BackendServer(int port, File dataFile) throws IOException {
		JsonObject data;
		try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		settings = data.getAsJsonObject("settings");
		provinces = data.getAsJsonObject("provinces");
		winners = data.getAsJsonArray("winners");
		pages = data.getAsJsonObject("pages");
		notifications = data.getAsJsonArray("notifications");
		for (JsonElement notification : notifications) {
			JsonObject object = notification.getAsJsonObject();
			JsonElement notificationSettings = object.get("notification_settings");
			if (notificationSettings.isJsonObject()) {
				object.addProperty("notification_settings", notificationSettings.toString());
			}
		}
		for (JsonElement winner : winners) {
			JsonObject object = winner.getAsJsonObject();
			String userId = object.get("userId").getAsString();
			if (!users.containsKey(userId)) {
				JsonObject user = new JsonObject();
				user.addProperty("user_id", userId);
				user.addProperty("name", object.get("userName").getAsString());
				user.addProperty("photo", object.get("photo").getAsString());
				users.put(userId, user);
			}
			lastUserId = Math.max(lastUserId, Integer.parseInt(userId));
		}
		for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("shared_medias").entrySet()) {
			medias.put(entry.getKey(), entry.getValue().getAsJsonArray());
			lastUserId = Math.max(lastUserId, Integer.parseInt(entry.getKey()));
			for (JsonElement media : entry.getValue().getAsJsonArray()) {
				lastMediaId = Math.max(lastMediaId, media.getAsJsonObject().get("z_mediaid_pk").getAsInt());
			}
		}
		mediaDir = Files.createTempDirectory("backend-media");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts serving on localhost:port (0 picks a free port), state seeded from dataFile.
	 */
	public static BackendServer start(int port, File dataFile) throws IOException {
		return new BackendServer(port, dataFile);
	}

	/**
	 * Stops serving and deletes the saved media.
	 */
	public void stop() {
		server.stop(0);
		for (File file : mediaDir.toFile().listFiles()) {
			file.delete();
		}
		mediaDir.toFile().delete();
	}

	/**
	 * args: [port] [dataFile], defaults 8089 and stubs/data/backend.json. Runs until killed.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/data/backend.json");
		BackendServer backend = start(port, dataFile);
		Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
		System.out.println("Backend stand-in on " + backend.baseUrl + " with " + dataFile);
	}

	/**
	 * Form fields of the last request to call, null if none.
	 */
	public synchronized Map<String, String> lastRequest(String call) {
		List<Map<String, String>> list = requests(call);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public synchronized List<Map<String, String>> requests(String call) {
		return new ArrayList<>(requests.getOrDefault(call, new ArrayList<>()));
	}

	/**
	 * The user's fields (user_id, name, photo and, when registered, province_id, access_code, device_id).
	 */
	public synchronized JsonObject user(String userId) {
		JsonObject user = users.get(userId);
		return user == null ? null : user.deepCopy();
	}

	public synchronized List<String> pushIds(String userId) {
		return new ArrayList<>(pushIds.getOrDefault(userId, new ArrayList<>()));
	}

	public synchronized JsonArray sharedMedias(String userId) {
		return medias.getOrDefault(userId, new JsonArray()).deepCopy();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (path.startsWith("/media/")) {
			Path file = mediaDir.resolve(path.substring(7)).normalize();
			if (file.startsWith(mediaDir) && Files.isRegularFile(file)) {
				send(exchange, 200, contentType(file.toString()), Files.readAllBytes(file));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		if (path.startsWith("/pages/") && pages.has(path.substring(7))) {
			send(exchange, 200, "text/html; charset=utf-8",
					pages.get(path.substring(7)).getAsString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		String call = path.substring(1);
		Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
		JsonObject response = answer(call, form);
		if (response == null) {
			send(exchange, 404, "text/plain", ("no call " + call).getBytes(StandardCharsets.UTF_8));
			return;
		}
		requests.computeIfAbsent(call, k -> new ArrayList<>()).add(form);
		JsonObject result = new JsonObject();
		result.addProperty("result", "success");
		result.add("response", response);
		send(exchange, 200, "application/json; charset=utf-8",
				result.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The response object {flag, data} of call, null for an unknown call.
	 */
	private JsonObject answer(String call, Map<String, String> form) throws IOException {
		String userId = form.getOrDefault("user_id", "");
		JsonObject province = provinces.getAsJsonObject(form.getOrDefault("province_id", ""));
		switch (call) {
		case "default_settings":
			return response(true, settings);
		case "validate_access_code":
			return response(province != null && province.getAsJsonArray("access_codes")
					.contains(new JsonPrimitive(form.getOrDefault("access_code", ""))), null);
		case "event_details":
			JsonElement event = province == null ? null : province.get("event");
			return response(event != null, event);
		case "past_winners":
			return response(winners.size() > 0, winners);
		case "shared_medias":
			// A user with no medias: flag "true" without a DATA list.
			JsonArray list = medias.getOrDefault(userId, new JsonArray());
			return response(true, list.size() > 0 ? list : null);
		case "manual_notifications":
			return response(notifications.size() > 0, notifications);
		case "register_user":
			JsonObject user = new JsonObject();
			user.addProperty("user_id", String.valueOf(++lastUserId));
			for (String key : new String[] { "name", "province_id", "access_code", "device_id" }) {
				user.addProperty(key, form.getOrDefault(key, ""));
			}
			user.addProperty("photo", photo(form.getOrDefault("photo", ""), ""));
			users.put(user.get("user_id").getAsString(), user);
			JsonObject registered = new JsonObject();
			registered.add("user_id", user.get("user_id"));
			registered.add("prize_details", settings.get("prize_details"));
			registered.add("photo", user.get("photo"));
			return response(true, registered);
		case "update_user":
			JsonObject known = users.get(userId);
			if (known != null) {
				if (!form.getOrDefault("name", "").isEmpty()) {
					known.addProperty("name", form.get("name"));
				}
				known.addProperty("photo", photo(form.getOrDefault("photo", ""), known.get("photo").getAsString()));
			}
			return response(known != null, known);
		case "upload_media":
			if (form.getOrDefault("media", "").isEmpty()) {
				return response(false, null);
			}
			String id = String.valueOf(++lastMediaId);
			String fileName = form.getOrDefault("file_name", "");
			int dot = fileName.lastIndexOf('.');
			String url = save(mediaDir.resolve(id + (dot < 0 ? "" : fileName.substring(dot))),
					form.getOrDefault("media", ""));
			String mediaType = form.getOrDefault("media_type", "");
			JsonObject media = new JsonObject();
			media.addProperty("z_mediaid_pk", id);
			media.addProperty("media_type", mediaType);
			media.addProperty("url", url);
			// No thumbnails are made: a video's thumb is the video itself.
			media.addProperty("thumb", url);
			medias.computeIfAbsent(userId, k -> new JsonArray()).add(media);
			return response(true, media);
		case "register_push":
			List<String> ids = pushIds.computeIfAbsent(userId, k -> new ArrayList<>());
			if (!ids.contains(form.get("registration_id"))) {
				ids.add(form.get("registration_id"));
			}
			return response(true, null);
		case "unregister_push":
			// Removed whoever holds it.
			boolean removed = false;
			for (List<String> held : pushIds.values()) {
				removed |= held.remove(form.get("registration_id"));
			}
			return response(removed, null);
		default:
			return null;
		}
	}

	private static JsonObject response(boolean flag, JsonElement data) {
		JsonObject response = new JsonObject();
		response.addProperty("flag", String.valueOf(flag));
		if (data != null) {
			response.add("data", data);
		}
		return response;
	}

	/**
	 * A photo field is a URL (kept), Base64 file content (saved, its URL returned) or empty (current kept).
	 */
	private String photo(String value, String current) throws IOException {
		if (value.isEmpty()) {
			return current;
		}
		return value.contains("://") ? value : save(Files.createTempFile(mediaDir, "photo", ".jpg"), value);
	}

	private String save(Path file, String base64) throws IOException {
		Files.write(file, Base64.getMimeDecoder().decode(base64));
		return baseUrl + "media/" + file.getFileName();
	}

	private static String contentType(String name) {
		String type = URLConnection.guessContentTypeFromName(name);
		return type == null ? "application/octet-stream" : type;
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				int equals = pair.indexOf('=');
				String key = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

// Stand-in for the Carnival messaging service the SDK com.belmenia.sdk talks to: a small HTTP server on this machine.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The messaging service at the paths com.belmenia.sdk.Device builds (/v4/devices.json, /v4/devices/{id}.json and
 * /v4/devices/{id}/...). Every request needs the header "Authorization: Token APPKEY" (else 401). Devices, their
 * sessions, locations and read messages are kept in memory; the messages, the same for every device, come from a
 * JSON data file {"messages":[{id, title, text, image_url, type ("text_message" or "fake_call_message"), read}]},
 * where read is the message's state for a new device.
 */
public class MessagingServer {

	private static final Pattern DEVICE = Pattern.compile("/v4/devices/([^/.]+)(?:\\.json|/(.+))");
	private static final Pattern MESSAGE = Pattern.compile("messages/([^/.]+)(\\.json|/mark_as_read\\.json)?");

	private final HttpServer server;
	private final Map<String, JsonObject> messages = new LinkedHashMap<>();
	private final Map<String, JsonObject> devices = new HashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, JsonObject> locations = new HashMap<>();
	private final Map<String, Set<String>> readMessages = new HashMap<>();

	private MessagingServer(int port, File dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
			for (JsonElement message : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("messages")) {
				messages.put(message.getAsJsonObject().get("id").getAsString(), message.getAsJsonObject());
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts serving on localhost:port, messages from dataFile.
	 */
	public static MessagingServer start(int port, File dataFile) throws IOException {
		return new MessagingServer(port, dataFile);
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * args: [port] [dataFile], defaults 8090 and stubs/data/messaging.json. Runs until killed.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/data/messaging.json");
		MessagingServer service = start(port, dataFile);
		Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
		System.out.println("Messaging service stand-in on http://localhost:" + port + " with " + dataFile);
	}

	/**
	 * The device's fields as last sent (token, locale, tags, advertiser_id, ...) plus its id; null if unknown.
	 */
	public synchronized JsonObject device(String id) {
		JsonObject device = devices.get(id);
		return device == null ? null : device.deepCopy();
	}

	/**
	 * How many sessions the device posted.
	 */
	public synchronized int sessions(String id) {
		return sessions.getOrDefault(id, 0);
	}

	/**
	 * The last {latitude, longitude} the device posted, null if none.
	 */
	public synchronized JsonObject lastLocation(String id) {
		JsonObject location = locations.get(id);
		return location == null ? null : location.deepCopy();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		// Any non-empty token is accepted here; the key is never checked against a registered app,
		// unlike the real service.
		if (authorization == null || !authorization.startsWith("Token ") || authorization.length() == 6) {
			send(exchange, 401, "text/plain", "missing Authorization: Token APPKEY");
			return;
		}
		try {
			if (method.equals("POST") && path.equals("/v4/devices.json")) {
				String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
				sendJson(exchange, 201, "device", update(id, body));
				return;
			}
			Matcher device = DEVICE.matcher(path);
			if (device.matches()) {
				String id = device.group(1);
				String rest = device.group(2);
				if (rest == null && method.equals("PUT")) {
					// An unknown id is taken as given, so devices registered before a restart keep working.
					sendJson(exchange, 200, "device", update(id, body));
					return;
				}
				if (devices.containsKey(id) && answer(exchange, method, id, rest, body)) {
					return;
				}
			}
			send(exchange, 404, "text/plain", "no " + method + " " + path);
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", "bad request: " + e);
		}
	}

	/**
	 * Answers a request about a known device; rest is the path after /v4/devices/{id}/ (null for the device itself).
	 */
	private boolean answer(HttpExchange exchange, String method, String id, String rest, String body)
			throws IOException {
		if (rest == null) {
			if (!method.equals("GET")) {
				return false;
			}
			sendJson(exchange, 200, "device", devices.get(id));
		} else if (method.equals("POST") && rest.equals("sessions.json")) {
			sessions.merge(id, 1, Integer::sum);
			JsonObject session = new JsonObject();
			session.addProperty("device_id", id);
			session.addProperty("count", sessions.get(id));
			sendJson(exchange, 201, "session", session);
		} else if (method.equals("POST") && rest.equals("locations.json")) {
			JsonObject location = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("location");
			locations.put(id, location);
			sendJson(exchange, 201, "location", location);
		} else if (method.equals("GET") && rest.equals("messages.html")) {
			send(exchange, 200, "text/html; charset=utf-8", streamPage(id));
		} else if (method.equals("GET") && rest.equals("messages/unread_count.json")) {
			int unread = 0;
			for (String messageId : messages.keySet()) {
				unread += read(id).contains(messageId) ? 0 : 1;
			}
			JsonObject count = new JsonObject();
			count.addProperty("unread_count", unread);
			send(exchange, 200, "application/json; charset=utf-8", count.toString());
		} else {
			Matcher match = MESSAGE.matcher(rest);
			if (!match.matches() || !messages.containsKey(match.group(1))) {
				return false;
			}
			String messageId = match.group(1);
			String kind = match.group(2) == null ? "" : match.group(2);
			if (method.equals("GET") && kind.isEmpty()) {
				send(exchange, 200, "text/html; charset=utf-8", messagePage(messageId));
			} else if (method.equals("GET") && kind.equals(".json")) {
				sendJson(exchange, 200, "message", message(id, messageId));
			} else if (method.equals("POST") && kind.equals("/mark_as_read.json")) {
				read(id).add(messageId);
				sendJson(exchange, 200, "message", message(id, messageId));
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stores the fields of {"device":{...}} (only those sent; tags are replaced when sent) under id.
	 */
	private JsonObject update(String id, String body) {
		Set<Map.Entry<String, JsonElement>> fields = JsonParser.parseString(body).getAsJsonObject()
				.getAsJsonObject("device").entrySet();
		JsonObject device = devices.computeIfAbsent(id, k -> {
			JsonObject created = new JsonObject();
			created.add("tags", new JsonArray());
			return created;
		});
		for (Map.Entry<String, JsonElement> field : fields) {
			device.add(field.getKey(), field.getValue());
		}
		device.addProperty("id", id);
		return device;
	}

	private Set<String> read(String deviceId) {
		return readMessages.computeIfAbsent(deviceId, k -> {
			Set<String> read = new HashSet<>();
			for (JsonObject message : messages.values()) {
				if (message.has("read") && message.get("read").getAsBoolean()) {
					read.add(message.get("id").getAsString());
				}
			}
			return read;
		});
	}

	/**
	 * The message with the device's read state.
	 */
	private JsonObject message(String deviceId, String messageId) {
		JsonObject message = messages.get(messageId).deepCopy();
		message.addProperty("read", read(deviceId).contains(messageId));
		return message;
	}

	/**
	 * The device's messages as links to their pages; fake-call messages get ?type=fake_call_message.
	 */
	private String streamPage(String deviceId) {
		StringBuilder html = new StringBuilder(
				"<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
						+ "<title>Messages</title><style>body{font-family:sans-serif;margin:0}a{display:block;padding:12px;"
						+ "border-bottom:1px solid #ddd;color:#222;text-decoration:none}.unread b{color:#00529b}"
						+ "</style></head><body>");
		for (JsonObject message : messages.values()) {
			String messageId = message.get("id").getAsString();
			String type = message.get("type").getAsString();
			html.append("<a class=\"").append(read(deviceId).contains(messageId) ? "read" : "unread")
					.append("\" href=\"/v4/devices/").append(deviceId).append("/messages/").append(messageId)
					.append(type.equals("fake_call_message") ? "?type=fake_call_message" : "").append("\"><b>")
					.append(escape(message.get("title").getAsString())).append("</b><br>")
					.append(escape(message.get("text").getAsString())).append("</a>");
		}
		return html.append("</body></html>").toString();
	}

	private String messagePage(String messageId) {
		JsonObject message = messages.get(messageId);
		String image = message.has("image_url") ? message.get("image_url").getAsString() : "";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + escape(message.get("title").getAsString()) + "</title></head><body style=\"font-family:sans-serif\">"
				+ "<h2>" + escape(message.get("title").getAsString()) + "</h2>"
				+ (image.isEmpty() ? "" : "<img style=\"max-width:100%\" src=\"" + escape(image) + "\">")
				+ "<p>" + escape(message.get("text").getAsString()) + "</p></body></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void sendJson(HttpExchange exchange, int status, String name, JsonObject value) throws IOException {
		JsonObject answer = new JsonObject();
		answer.add(name, value);
		send(exchange, status, "application/json; charset=utf-8", answer.toString());
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

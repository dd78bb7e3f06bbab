// Stand-in for the radio app's content server (its back end), which can't be had here: it serves the
// app's content from a data folder and keeps what the app posts. Its API is in the class comment below.
package ro.bravatra.radio.stubs.content;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The content stand-in: serves the app's content from a data folder (the sample one is
 * stubs/content-data/) and keeps what the app posts in memory, for as long as it runs; nothing is
 * written back to the folder.
 *
 * <p>API (JSON by Gson, {@code application/json; charset=utf-8}; in every served JSON string the
 * token {@code {server}} becomes the base URL without its final slash):
 * <ul>
 * <li>GET /config, GET /stations: config.json, stations.json.</li>
 * <li>GET /list/&lt;name&gt;?page=P&amp;size=N[&amp;q=TEXT][&amp;Field=value...]: the items of
 * lists/&lt;name&gt;.json (an array of objects with an "ID"), those posted at run time first, newest
 * first. Each query parameter other than page, size, q and DeviceID keeps the items whose field
 * equals the value as a string (or, for an array field, contains it); q keeps the items with a
 * string field that contains TEXT, case-insensitive. Page from 1, size 20 by default. Answer
 * {"Items":[..],"Page":P,"LastPage":bool,"Total":n}. GET /list/messages with a DeviceID adds
 * "BanStatus":{"Banned":bool,"Reason":".."}: banned when banned_devices.json (an array of
 * {"DeviceID":..,"Reason":..}) lists that device.</li>
 * <li>GET /item/&lt;name&gt;/&lt;id&gt;: that item, with details/&lt;name&gt;/&lt;id&gt;.json (when
 * there is one) merged over it.</li>
 * <li>POST /post/&lt;name&gt; (a JSON object): put at the front of list &lt;name&gt;, with an "ID"
 * (largest numeric ID + 1) and a "Date" (yyyy-MM-dd HH:mm:ss) when missing; answers
 * {"Result":true,"ID":id}.</li>
 * <li>POST /favorites/&lt;name&gt;/add and /remove, body {"DeviceID":..,"ID":..}: {"Result":true};
 * GET /favorites/&lt;name&gt;?DeviceID=X[&amp;page=P&amp;size=N]: the items that device added, in
 * the order added, paged as above (a track is added by its TrackID).</li>
 * <li>GET /files/&lt;path&gt;: the bytes of files/&lt;path&gt;, typed by extension.</li>
 * </ul>
 * An unknown path, list or id answers 404 {"Error":".."}; a bad JSON body 400.
 */
public class ContentServer {

    private static final int PAGE_SIZE = 20;
    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "mp3", "audio/mpeg", "wav", "audio/wav", "json", JSON,
            "txt", "text/plain; charset=utf-8");

    private final File dataDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Object lock = new Object();
    /** What was posted, by list name, newest first. */
    private final Map<String, List<JsonObject>> posts = new HashMap<>();
    /** The favourite IDs, by list name and device, in the order added. */
    private final Map<String, Map<String, Set<String>>> favorites = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    public ContentServer(File dataDir) {
        this.dataDir = dataDir.getAbsoluteFile();
    }

    /** Starts on 127.0.0.1 at the given port (0: any free one) and returns the port. */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Arguments: the data folder and, optionally, the port (8080 by default). Runs until killed. */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: ContentServer <data folder> [port]");
            System.exit(2);
        }
        ContentServer content = new ContentServer(new File(args[0]));
        content.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("content server on " + content.getBaseUrl() + " serving " + content.dataDir);
    }

    private void handle(HttpExchange exchange) {
        try {
            String method = exchange.getRequestMethod();
            boolean get = "GET".equals(method);
            boolean post = "POST".equals(method);
            String path = exchange.getRequestURI().getPath();
            List<String> parts = List.of(path.replaceAll("^/+", "").split("/+"));
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            int count = parts.size();
            String first = parts.get(0);
            JsonElement answer;
            if (get && count >= 2 && first.equals("files")) {
                sendFile(exchange, String.join("/", parts.subList(1, count)));
                return;
            } else if (get && count == 1 && (first.equals("config") || first.equals("stations"))) {
                answer = read(new File(dataDir, first + ".json"));
            } else if (get && count == 2 && first.equals("list")) {
                JsonObject list = page(select(items(parts.get(1), true), query), query);
                if (parts.get(1).equals("messages") && query.containsKey("DeviceID")) {
                    list.add("BanStatus", banStatus(query.get("DeviceID")));
                }
                answer = list;
            } else if (get && count == 3 && first.equals("item")) {
                answer = item(parts.get(1), parts.get(2));
            } else if (post && count == 2 && first.equals("post")) {
                answer = post(parts.get(1), body(exchange));
            } else if (post && count == 3 && first.equals("favorites")
                    && (parts.get(2).equals("add") || parts.get(2).equals("remove"))) {
                answer = favorite(parts.get(1), parts.get(2).equals("add"), body(exchange));
            } else if (get && count == 2 && first.equals("favorites")) {
                answer = page(favorites(parts.get(1), query.get("DeviceID")), query);
            } else {
                throw new Failure(404, "unknown path: " + method + " " + path);
            }
            String text = gson.toJson(answer).replace("{server}", getBaseUrl().substring(0, getBaseUrl().length() - 1));
            send(exchange, 200, JSON, text.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            JsonObject error = new JsonObject();
            error.addProperty("Error", e instanceof Failure ? e.getMessage() : String.valueOf(e));
            try {
                send(exchange, e instanceof Failure ? ((Failure) e).status : 500, JSON,
                        gson.toJson(error).getBytes(StandardCharsets.UTF_8));
            } catch (IOException gone) {
                // the client is gone
            }
        } finally {
            exchange.close();
        }
    }

    /** The list's items: those posted (newest first), then the file's; a missing list is empty or a 404. */
    private List<JsonObject> items(String name, boolean required) {
        File file = under("lists", name + ".json");
        List<JsonObject> items = new ArrayList<>();
        synchronized (lock) {
            List<JsonObject> posted = posts.get(name);
            if (required && posted == null && (file == null || !file.isFile())) {
                throw new Failure(404, "unknown list: " + name);
            }
            if (posted != null) {
                items.addAll(posted);
            }
        }
        if (file != null && file.isFile()) {
            for (JsonElement element : read(file).getAsJsonArray()) {
                if (element.isJsonObject()) {
                    items.add(element.getAsJsonObject());
                }
            }
        }
        return items;
    }

    /** Keeps the items that match q and each field filter of the query. */
    private static List<JsonObject> select(List<JsonObject> items, Map<String, String> query) {
        String text = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject item : items) {
            boolean keep = text.isEmpty() || containsText(item, text);
            for (Map.Entry<String, String> filter : query.entrySet()) {
                String key = filter.getKey();
                if (keep && !key.equals("page") && !key.equals("size") && !key.equals("q") && !key.equals("DeviceID")) {
                    keep = matches(item.get(key), filter.getValue());
                }
            }
            if (keep) {
                kept.add(item);
            }
        }
        return kept;
    }

    private static boolean containsText(JsonObject item, String text) {
        for (Map.Entry<String, JsonElement> field : item.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                    && value.getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonElement field, String value) {
        if (field != null && field.isJsonArray()) {
            for (JsonElement element : field.getAsJsonArray()) {
                if (value.equals(asString(element))) {
                    return true;
                }
            }
            return false;
        }
        return value.equals(asString(field));
    }

    private static JsonObject page(List<JsonObject> items, Map<String, String> query) {
        int page = Math.max(1, number(query.get("page"), 1));
        int size = number(query.get("size"), PAGE_SIZE);
        if (size < 1) {
            size = PAGE_SIZE;
        }
        JsonArray array = new JsonArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < Math.min(items.size(), from + size); i++) {
            array.add(items.get((int) i));
        }
        JsonObject answer = new JsonObject();
        answer.add("Items", array);
        answer.addProperty("Page", page);
        answer.addProperty("LastPage", from + size >= items.size());
        answer.addProperty("Total", items.size());
        return answer;
    }

    /** The device's ban status: banned with the reason when banned_devices.json lists its DeviceID. */
    private JsonObject banStatus(String device) {
        JsonObject status = new JsonObject();
        status.addProperty("Banned", false);
        status.addProperty("Reason", "");
        File file = new File(dataDir, "banned_devices.json");
        if (file.isFile()) {
            for (JsonElement entry : read(file).getAsJsonArray()) {
                if (entry.isJsonObject() && device.equals(asString(entry.getAsJsonObject().get("DeviceID")))) {
                    status.addProperty("Banned", true);
                    status.add("Reason", entry.getAsJsonObject().get("Reason"));
                }
            }
        }
        return status;
    }

    private JsonObject item(String name, String id) {
        for (JsonObject item : items(name, true)) {
            if (id.equals(asString(item.get("ID")))) {
                JsonObject merged = item.deepCopy();
                File details = under("details", name + "/" + id + ".json");
                if (details != null && details.isFile()) {
                    JsonElement extra = read(details);
                    if (extra.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> field : extra.getAsJsonObject().entrySet()) {
                            merged.add(field.getKey(), field.getValue());
                        }
                    }
                }
                return merged;
            }
        }
        throw new Failure(404, "unknown id: " + name + "/" + id);
    }

    private JsonObject post(String name, JsonObject body) {
        JsonElement id;
        synchronized (lock) {
            if (!body.has("ID") || body.get("ID").isJsonNull()) {
                long largest = 0;
                for (JsonObject item : items(name, false)) {
                    try {
                        largest = Math.max(largest, Long.parseLong(asString(item.get("ID"))));
                    } catch (NumberFormatException e) {
                        // not a numeric ID
                    }
                }
                body.addProperty("ID", largest + 1);
            }
            if (!body.has("Date") || body.get("Date").isJsonNull()) {
                body.addProperty("Date", LocalDateTime.now().format(DATE));
            }
            posts.computeIfAbsent(name, key -> new ArrayList<>()).add(0, body);
            id = body.get("ID");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", true);
        answer.add("ID", id);
        return answer;
    }

    private JsonObject favorite(String name, boolean add, JsonObject body) {
        String device = asString(body.get("DeviceID"));
        String id = asString(body.get("ID"));
        if (device == null || id == null) {
            throw new Failure(400, "DeviceID and ID are needed");
        }
        synchronized (lock) {
            Set<String> ids = favorites.computeIfAbsent(name, key -> new HashMap<>())
                    .computeIfAbsent(device, key -> new LinkedHashSet<>());
            if (add) {
                ids.add(id);
            } else {
                ids.remove(id);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", true);
        return answer;
    }

    /** The items of the list that the device added, in the order added. */
    private List<JsonObject> favorites(String name, String device) {
        List<JsonObject> items = items(name, true);
        List<String> ids;
        synchronized (lock) {
            ids = new ArrayList<>(favorites.getOrDefault(name, Map.of()).getOrDefault(device, Set.of()));
        }
        List<JsonObject> kept = new ArrayList<>();
        for (String id : ids) {
            for (JsonObject item : items) {
                // A track is kept by its TrackID (the same song played at several hours).
                if (id.equals(asString(item.get(item.has("TrackID") ? "TrackID" : "ID")))) {
                    kept.add(item);
                    break;
                }
            }
        }
        return kept;
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        File file = under("files", path);
        if (file == null || !file.isFile()) {
            throw new Failure(404, "unknown file: " + path);
        }
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        send(exchange, 200, TYPES.getOrDefault(extension, "application/octet-stream"), Files.readAllBytes(file.toPath()));
    }

    /** The file at the path under the data folder's given folder, or null when the path leaves it. */
    private File under(String folder, String path) {
        Path root = new File(dataDir, folder).toPath().normalize();
        Path file = root.resolve(path).normalize();
        return file.startsWith(root) && !file.equals(root) ? file.toFile() : null;
    }

    private JsonElement read(File file) {
        if (!file.isFile()) {
            throw new Failure(404, "not in the data folder: " + file.getName());
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement body = JsonParser.parseString(text);
            if (body.isJsonObject()) {
                return body.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        throw new Failure(400, "the body is not a JSON object");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int equals = pair.indexOf('=');
                    String key = equals < 0 ? pair : pair.substring(0, equals);
                    String value = equals < 0 ? "" : pair.substring(equals + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A primitive's text, or null for a missing, null or structured value. */
    private static String asString(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An answer other than 200, with its status. */
    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}

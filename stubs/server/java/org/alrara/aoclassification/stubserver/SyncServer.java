/*
 * Stand-in for the app's sync server (the backend at R.string.serverAdress, which no registry serves):
 * answers the six "sync/.../diff?since=" endpoints of sync/SyncInterface and the media files under
 * /files/, all behind the basic authentication the app sends, from JSON files read on every request.
 *
 * Run (from the project root): java -cp <gson jar> stubs/server/java/org/alrara/aoclassification/stubserver/SyncServer.java [port [dataDir]]
 * port: default 8089 (the port of R.string.serverAdress), 0 picks a free one; dataDir: default
 * stubs/server/data relative to the working directory.
 *
 * Every record carries "changed" (ISO-8601 UTC). A diff answers the records changed at or after "since"
 * and puts the server time (UTC, whole seconds, the form of the app's default since) in X-ServerTime,
 * so a record changed in the second of a sync comes again in the next one rather than never.
 * The bookkeeping keys "changed" and "qualificationIds" are not sent: a classification gets the listed
 * records of qualifications.json as "qualifications", and each of its media gets "filePath"
 * (http://<host the client called>/files/<filename>) and "checksum" (MD5 hex of files/<filename>).
 * An edit reaches the app in the next sync once its record's "changed" is set to the time of the edit.
 */
package org.alrara.aoclassification.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class SyncServer {

    static final String USER = "apiuser";
    static final String PASSWORD = "SYNC_PASSWORD_PLACEHOLDER";

    private static final Map<String, String> DIFFS = Map.of(
            "/sync/classification/diff", "classifications.json",
            "/sync/qualification/diff", "qualifications.json",
            "/sync/unimodifier/diff", "unimodifiers.json",
            "/sync/imprint/diff", "imprint.json",
            "/sync/infoblock/diff", "infoblocks.json",
            "/sync/infoblock/entry/diff", "infoentries.json");
    private static final String[] MEDIA_KEYS = {"illustration", "xRayImage", "modelDocu"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final File dataDir;
    private final String auth = "Basic " + Base64.getEncoder()
            .encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.ISO_8859_1));

    private SyncServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        SyncServer syncServer = start(port, dataDir);
        System.out.println("Sync server on http://localhost:" + syncServer.port() + "/ with data " + dataDir.getAbsolutePath());
    }

    public static SyncServer start(int port, File dataDir) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(port), 0);
        SyncServer syncServer = new SyncServer(httpServer, dataDir);
        httpServer.createContext("/", syncServer::handle);
        httpServer.start();
        return syncServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        try {
            if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"sync\"");
                text(exchange, 401, "Unauthorized");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File file = new File(dataDir, "files/" + path.substring(7));
                if (path.indexOf('/', 7) >= 0 || !file.isFile()) {
                    text(exchange, 404, "Not found");
                } else {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                }
                return;
            }
            String fileName = DIFFS.get(path);
            if (fileName == null) {
                text(exchange, 404, "Not found");
                return;
            }
            Instant since;
            try {
                since = since(exchange.getRequestURI().getRawQuery());
            } catch (DateTimeParseException e) {
                text(exchange, 400, "Bad since: " + e.getParsedString());
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String filesUrl = "http://" + (host == null ? "localhost:" + port() : host) + "/files/";
            Map<String, JsonObject> qualifications = new HashMap<>();
            if (fileName.equals("classifications.json")) {
                for (JsonElement q : read("qualifications.json").getAsJsonArray()) {
                    qualifications.put(q.getAsJsonObject().get("id").getAsString(), strip(q.getAsJsonObject()));
                }
            }
            JsonElement data = read(fileName);
            JsonElement body;
            if (data.isJsonArray()) {
                JsonArray changed = new JsonArray();
                for (JsonElement record : data.getAsJsonArray()) {
                    if (changedSince(record.getAsJsonObject(), since)) {
                        changed.add(prepare(record.getAsJsonObject(), qualifications, filesUrl));
                    }
                }
                body = changed;
            } else {
                body = changedSince(data.getAsJsonObject(), since) ? prepare(data.getAsJsonObject(), qualifications, filesUrl) : JsonNull.INSTANCE;
            }
            exchange.getResponseHeaders().set("X-ServerTime", TIME.format(now));
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // Mostly a slip in an edited data file: say so instead of dropping the connection.
            text(exchange, 500, e.toString());
        }
    }

    private static Instant since(String query) {
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("since=")) {
                    return Instant.parse(URLDecoder.decode(parameter.substring(6), StandardCharsets.UTF_8));
                }
            }
        }
        return Instant.EPOCH;
    }

    private static boolean changedSince(JsonObject record, Instant since) {
        return !Instant.parse(record.get("changed").getAsString()).isBefore(since);
    }

    private static JsonObject strip(JsonObject record) {
        JsonObject copy = record.deepCopy();
        copy.remove("changed");
        return copy;
    }

    private JsonObject prepare(JsonObject record, Map<String, JsonObject> qualifications, String filesUrl) {
        JsonObject out = strip(record);
        JsonElement ids = out.remove("qualificationIds");
        if (ids != null) {
            JsonArray linked = new JsonArray();
            for (JsonElement id : ids.getAsJsonArray()) {
                linked.add(qualifications.get(id.getAsString()));
            }
            out.add("qualifications", linked);
        }
        for (String key : MEDIA_KEYS) {
            if (out.has(key) && out.get(key).isJsonObject()) {
                JsonObject media = out.getAsJsonObject(key);
                String name = media.get("filename").getAsString();
                media.addProperty("filePath", filesUrl + name);
                File file = new File(dataDir, "files/" + name);
                if (file.isFile()) {
                    media.addProperty("checksum", md5(file));
                }
            }
        }
        return out;
    }

    private JsonElement read(String fileName) {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, fileName).toPath(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, JsonElement.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + fileName, e);
        }
    }

    private static String md5(File file) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static void text(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

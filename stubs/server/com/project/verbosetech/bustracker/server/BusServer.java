// Stand-in for the app's own server (not to be had here): answers each BusService call on
// 127.0.0.1 from a JSON data file, loaded at start and then kept in memory.
// Run alone: java ... BusServer [port, default 8080] [data file, default stubs/data.json]
package com.project.verbosetech.bustracker.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BusServer {
    static final int PAGE_SIZE = 10;
    public final JsonObject data;
    /** Issued keys and the guardian each signed in. */
    private final Map<String, JsonObject> keys = new HashMap<>();
    public final JsonArray supportMessages = new JsonArray();
    private final HttpServer httpServer;

    public BusServer(JsonObject data, int port) throws IOException {
        this.data = data;
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/api/", exchange -> handle(exchange));
        httpServer.start();
    }

    public static JsonObject load(String file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new BusServer(load(args.length > 1 ? args[1] : "stubs/data.json"), port);
        System.out.println("BusServer on http://127.0.0.1:" + port + "/");
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(5).split("/"),
                    query(exchange.getRequestURI().getRawQuery()), body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(),
                    exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (HttpError e) {
            status = e.status;
            answer = new JsonObject();
            answer.getAsJsonObject().addProperty("message", e.getMessage());
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String method, String[] path, Map<String, String> query, JsonObject body, String key) throws HttpError {
        String call = method + " " + path[0] + (path.length > 2 ? "/" + path[2] : "");
        switch (call) {
            case "POST login":
                for (JsonElement guardian : data.getAsJsonArray("guardians")) {
                    if (guardian.getAsJsonObject().get("mobile_number").getAsString().equals(string(body, "mobile_number"))) {
                        String token = UUID.randomUUID().toString();
                        keys.put(token, guardian.getAsJsonObject());
                        JsonObject answer = new JsonObject();
                        answer.addProperty("token", token);
                        answer.add("guardian", guardian);
                        return answer;
                    }
                }
                throw new HttpError(404, "unknown mobile number");
            case "GET settings":
                return data.get("settings");
            case "POST support":
                supportMessages.add(body);
                return new JsonObject();
        }
        JsonObject guardian = keys.get(key);
        if (guardian == null) {
            throw new HttpError(401, "unknown key");
        }
        int mainId = mainGuardianId(guardian);
        switch (call) {
            case "GET students":
                JsonArray students = new JsonArray();
                for (JsonElement student : data.getAsJsonArray("students")) {
                    if (student.getAsJsonObject().get("guardian_id").getAsInt() == mainId) {
                        students.add(student);
                    }
                }
                return students;
            case "PUT students":
                JsonObject student = studentOf(mainId, path[1]);
                for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                    student.add(field.getKey(), field.getValue());
                }
                return student;
            case "GET students/logs":
                JsonArray logs = new JsonArray();
                int studentId = studentOf(mainId, path[1]).get("id").getAsInt();
                for (JsonObject log : logsOf(mainId)) {
                    if (log.get("student_id").getAsInt() == studentId
                            && log.get("created_at").getAsString().startsWith(String.valueOf(query.get("date")))) {
                        logs.add(log);
                    }
                }
                return list(logs);
            case "GET notifications":
                List<JsonObject> all = logsOf(mainId);
                all.sort((a, b) -> b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString()));
                JsonArray page = new JsonArray();
                int first = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * PAGE_SIZE;
                for (int i = Math.max(first, 0); i < Math.min(first + PAGE_SIZE, all.size()); i++) {
                    page.add(all.get(i));
                }
                return list(page);
            case "GET guardians":
                // the signed-in guardian, with the guardians whose parent it is
                JsonObject self = guardian.deepCopy();
                JsonArray subGuardians = new JsonArray();
                for (JsonElement sub : data.getAsJsonArray("guardians")) {
                    if (isParentOf(guardian, sub.getAsJsonObject())) {
                        subGuardians.add(sub);
                    }
                }
                self.add("sub_guardians", subGuardians);
                return self;
            case "DELETE guardians":
                JsonObject sub = guardian(Integer.parseInt(path[1]));
                if (!isParentOf(guardian, sub)) {
                    throw new HttpError(403, "not a sub guardian of yours");
                }
                data.getAsJsonArray("guardians").remove(sub);
                return sub;
            case "PUT guardians":
                for (String field : new String[]{"fcm_registration_id", "pickup_reminder", "drop_reminder", "notification_pickup",
                        "notification_drop", "notification_reached_school", "notification_left_school"}) {
                    if (body.has(field)) {
                        guardian.add(field, body.get(field));
                    }
                }
                return guardian;
        }
        throw new HttpError(404, "no such call: " + call);
    }

    private static String string(JsonObject object, String field) {
        return object.has(field) ? object.get(field).getAsString() : null;
    }

    private static boolean isParentOf(JsonObject guardian, JsonObject sub) {
        return !sub.get("parent_guardian_id").isJsonNull() && sub.get("parent_guardian_id").getAsInt() == guardian.get("id").getAsInt();
    }

    private static int mainGuardianId(JsonObject guardian) {
        return guardian.get("parent_guardian_id").isJsonNull() ? guardian.get("id").getAsInt() : guardian.get("parent_guardian_id").getAsInt();
    }

    private JsonObject guardian(int id) throws HttpError {
        for (JsonElement guardian : data.getAsJsonArray("guardians")) {
            if (guardian.getAsJsonObject().get("id").getAsInt() == id) {
                return guardian.getAsJsonObject();
            }
        }
        throw new HttpError(404, "no such guardian");
    }

    private JsonObject studentOf(int mainId, String id) throws HttpError {
        for (JsonElement student : data.getAsJsonArray("students")) {
            JsonObject object = student.getAsJsonObject();
            if (object.get("id").getAsString().equals(id) && object.get("guardian_id").getAsInt() == mainId) {
                return object;
            }
        }
        throw new HttpError(404, "no such student of yours");
    }

    private List<JsonObject> logsOf(int mainId) throws HttpError {
        List<JsonObject> logs = new ArrayList<>();
        for (JsonElement log : data.getAsJsonArray("logs")) {
            for (JsonElement student : data.getAsJsonArray("students")) {
                if (student.getAsJsonObject().get("guardian_id").getAsInt() == mainId
                        && student.getAsJsonObject().get("id").getAsInt() == log.getAsJsonObject().get("student_id").getAsInt()) {
                    logs.add(log.getAsJsonObject());
                }
            }
        }
        return logs;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject answer = new JsonObject();
        answer.add("data", items);
        return answer;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}

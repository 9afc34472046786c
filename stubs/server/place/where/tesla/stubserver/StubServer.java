/*
 * Stand-in for the backend server and for S3 (GUIDE §2 and §4); it replaces the real backend API
 * and the S3 bucket the app uploads media to. A small HTTP server on 127.0.0.1: its data comes from
 * stubs/server/seed.json, it keeps what the app posts in memory and computes its answers from that
 * store. Path-style S3 PUT/GET of /{bucket}/{key} and the placeholder picture are served too.
 */
package place.where.tesla.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.time.Instant;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static StubServer instance;

    private final HttpServer server;
    private final String base;
    private final Path dir;
    private final JsonObject seed;
    private final Map<Long, JsonObject> builds = new LinkedHashMap<>();
    private final Map<Long, JsonObject> qcPoints = new HashMap<>();
    private final Map<Long, JsonObject> checkItems = new HashMap<>();
    private final Map<Long, JsonObject> machines = new HashMap<>();

    // The store: everything posted, in arrival order. Each record carries "user", "time" and "seq".
    private final List<JsonObject> sessions = new ArrayList<>();
    private final List<JsonObject> sessionLogs = new ArrayList<>();
    private final List<JsonObject> checklistDefects = new ArrayList<>();
    private final List<JsonObject> notes = new ArrayList<>();
    private final List<JsonObject> media = new ArrayList<>();
    private final List<JsonObject> worklistActions = new ArrayList<>();
    private final List<JsonObject> savedForms = new ArrayList<>();
    private final Map<Long, JsonObject> machineValues = new HashMap<>();
    private final Map<String, byte[]> s3 = new HashMap<>();
    private final Map<String, String> s3Types = new HashMap<>();
    // Tests: API paths whose next call gets {status, body} in place of the API's answer.
    private final Map<String, Map.Entry<Integer, String>> faults = new HashMap<>();
    private int seq;

    private StubServer(int port) throws IOException {
        dir = findDir();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8);
        seed = JsonParser.parseString(text.replace("${base}", base)).getAsJsonObject();
        long created = seed.get("created_at").getAsLong();
        for (JsonElement e : seed.getAsJsonArray("builds")) {
            JsonObject b = e.getAsJsonObject();
            builds.put(b.get("id").getAsLong(), b);
            if (b.has("sync_days_ago")) {
                b.addProperty("sync_at", String.valueOf(now() - b.get("sync_days_ago").getAsLong() * DAY));
            }
            expandSteps(b, created);
        }
        for (JsonElement line : seed.getAsJsonArray("assembly_lines")) {
            for (JsonElement m : line.getAsJsonObject().getAsJsonArray("machines")) {
                machines.put(m.getAsJsonObject().get("id").getAsLong(), m.getAsJsonObject());
            }
        }
        reset();
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per JVM (class loader) on a free port and returns it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer(Integer.getInteger("stub.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /**
     * Starts the server if needed, points the app at it (system properties base.url and
     * s3.endpoint) and returns its base URL, "http://127.0.0.1:PORT/".
     */
    public static String ensureStarted() {
        String url = start().base;
        System.setProperty("base.url", url);
        System.setProperty("s3.endpoint", url.substring(0, url.length() - 1));
        return url;
    }

    public static StubServer get() {
        return start();
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("stub.port", args[0]);
        }
        System.out.println(start().base);
    }

    public String baseUrl() {
        return base;
    }

    /** Forgets everything posted and puts the machine values back to the seed. */
    public synchronized void reset() {
        for (List<JsonObject> l : List.of(sessions, sessionLogs, checklistDefects, notes, media, worklistActions, savedForms)) {
            l.clear();
        }
        s3.clear();
        s3Types.clear();
        faults.clear();
        machineValues.clear();
        for (Map.Entry<Long, JsonObject> m : machines.entrySet()) {
            machineValues.put(m.getKey(), m.getValue().getAsJsonObject("data").deepCopy());
        }
    }

    /** Tests: the next call of this API path (after "api/") is answered as a failing gateway would. */
    public synchronized void failNext(String apiPath, int code, String htmlBody) {
        faults.put("/api/" + apiPath, Map.entry(code, htmlBody));
    }

    // Read accessors for tests: copies of the store.
    public synchronized List<JsonObject> sessions() {
        return copy(sessions);
    }

    public synchronized List<JsonObject> sessionLogs() {
        return copy(sessionLogs);
    }

    public synchronized List<JsonObject> checklistDefects() {
        return copy(checklistDefects);
    }

    public synchronized List<JsonObject> notes() {
        return copy(notes);
    }

    /** Photo, video and audio links; each record's "kind" is "photo", "video" or "audio". */
    public synchronized List<JsonObject> media() {
        return copy(media);
    }

    public synchronized List<JsonObject> worklistActions() {
        return copy(worklistActions);
    }

    public synchronized List<JsonObject> savedForms() {
        return copy(savedForms);
    }

    /** {group: [{value, timestamp, user}]} as now held for the machine. */
    public synchronized JsonObject machineValues(long machineId) {
        return machineValues.get(machineId).deepCopy();
    }

    public synchronized byte[] s3Object(String bucket, String key) {
        return s3.get(bucket + "/" + key);
    }

    private static List<JsonObject> copy(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return out;
    }

    /** The seed and the picture live in stubs/server; the project root is the usual working directory. */
    private static Path findDir() {
        return Paths.get(System.getProperty("stub.server.dir", "stubs/server"));
    }

    /** Wall-clock time; java.time is never redirected to a test's fake clock. */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    /** Fills the fields of steps, QC points and check items that the seed leaves to defaults. */
    private void expandSteps(JsonObject b, long created) {
        long buildId = b.get("id").getAsLong();
        int qcCount = 0;
        JsonArray steps = b.getAsJsonArray("step");
        for (int i = 0; i < steps.size(); i++) {
            JsonObject s = steps.get(i).getAsJsonObject();
            long stepId = s.get("id").getAsLong();
            def(s, "build", buildId);
            def(s, "picture", base + "media/placeholder.png");
            def(s, "picture_bad", base + "media/placeholder.png");
            def(s, "thumbnail", base + "media/placeholder.png");
            def(s, "user_create", 1);
            def(s, "user_update", 1);
            def(s, "order", i + 1);
            def(s, "created_at", created);
            def(s, "updated_at", created);
            JsonArray points = s.getAsJsonArray("qcpoint");
            qcCount += points.size();
            for (int j = 0; j < points.size(); j++) {
                JsonObject q = points.get(j).getAsJsonObject();
                def(q, "step", stepId);
                def(q, "user", 1);
                def(q, "units", "");
                def(q, "subtitle", "");
                def(q, "description", "");
                def(q, "pass_min_range", 0);
                def(q, "pass_max_range", 0);
                def(q, "order", j + 1);
                def(q, "created_at", created);
                def(q, "updated_at", created);
                q.add("checkitem", q.has("checkitem") ? q.get("checkitem") : new JsonArray());
                qcPoints.put(q.get("id").getAsLong(), q);
                for (JsonElement c : q.getAsJsonArray("checkitem")) {
                    JsonObject ci = c.getAsJsonObject();
                    def(ci, "qc_point", q.get("id").getAsLong());
                    def(ci, "user", 1);
                    def(ci, "description", "");
                    def(ci, "state", 0);
                    def(ci, "created_at", created);
                    def(ci, "updated_at", created);
                    checkItems.put(ci.get("id").getAsLong(), ci);
                }
            }
        }
        b.addProperty("NumberOfStep", steps.size());
        b.addProperty("numberOfQcpoint", qcCount);
    }

    private static void def(JsonObject o, String key, Object value) {
        if (!o.has(key)) {
            if (value instanceof Number) {
                o.addProperty(key, (Number) value);
            } else {
                o.addProperty(key, (String) value);
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map.Entry<Integer, String> fault;
            synchronized (this) {
                fault = faults.remove(path);
            }
            if (fault != null) {
                send(ex, fault.getKey(), "text/html", fault.getValue().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                Map<String, String> query = form(ex.getRequestURI().getRawQuery());
                JsonElement answer;
                int code = 200;
                try {
                    answer = api(ex.getRequestMethod(), path.substring(5), query, body);
                } catch (Reply r) {
                    code = r.code;
                    answer = message(r.getMessage());
                }
                send(ex, code, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                Path file = dir.resolve(Paths.get(path).getFileName().toString());
                if (Files.isRegularFile(file)) {
                    send(ex, 200, "image/png", Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                s3(ex, ex.getRequestURI().getPath().substring(1), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", message(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }

    /** An error answer: the status code and {"message": ...}. */
    private static final class Reply extends RuntimeException {
        final int code;

        Reply(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A JSON body as is; a form body as an object of strings. */
    private static JsonElement parseBody(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            return JsonParser.parseString(text);
        }
        JsonObject o = new JsonObject();
        form(text).forEach(o::addProperty);
        return o;
    }

    private synchronized JsonElement api(String method, String path, Map<String, String> q, byte[] raw) {
        String[] seg = path.split("/");
        String name = seg[0];
        long id = seg.length > 1 && !seg[1].isEmpty() ? parseId(seg[1]) : -1;
        JsonElement body = parseBody(raw);
        if (name.equals("login") && method.equals("POST")) {
            return login(body.getAsJsonObject());
        }
        JsonObject user = null;
        for (JsonElement u : seed.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("auth_token").getAsString().equals(q.get("auth_token"))) {
                user = u.getAsJsonObject();
            }
        }
        if (user == null) {
            throw new Reply(401, "Unauthenticated: your session has expired, please log in again.");
        }
        switch (method + " " + name) {
            case "GET build":
                return id < 0 ? buildList(userParam(q, "userid"), false) : buildDetail(id, q.get("transactionid"));
            case "GET machineBuildList":
                return buildList(userParam(q, "userid"), true);
            case "POST start-session":
                return startSession(body.getAsJsonObject(), user);
            case "POST session-log":
                return record(sessionLogs, body.getAsJsonObject(), user, "QC point state saved");
            case "POST send-checklist-defects":
                return record(checklistDefects, body.getAsJsonObject(), user, "Checklist saved");
            case "POST note":
                return record(notes, body.getAsJsonObject(), user, "Note saved");
            case "POST photo":
            case "POST video":
            case "POST audio":
                body.getAsJsonObject().addProperty("kind", name);
                return record(media, body.getAsJsonObject(), user, "Media saved");
            case "POST worklist_action":
                return record(worklistActions, body.getAsJsonObject(), user, "Worklist action saved");
            case "GET getAssemblyLines":
                return assemblyLines(id);
            case "GET getAssemblyMachines":
                return assemblyMachines(id);
            case "GET getMachineSettings":
                return machineSettings(id, user);
            case "POST saveMachineSettings":
                return saveMachineSettings(id, body.getAsJsonObject(), user);
            case "GET inspectionData":
                return inspectionData(userParam(q, "userid"), "1".equals(q.get("inspection_flag")));
            case "GET defectsLog":
                return defectsLog(userParam(q, "userid"), q.get("from_date"), q.get("to_date"), "1".equals(q.get("inspection_flag")));
            case "GET form_builder":
                return formFields(id, q.containsKey("form_type") ? (int) parseId(q.get("form_type")) : 0);
            case "POST save-form":
                return saveForm(id, body.getAsJsonArray(), user);
            default:
                throw new Reply(404, "No such route: " + method + " api/" + path);
        }
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new Reply(422, "Not a number: " + s);
        }
    }

    private static long userParam(Map<String, String> q, String key) {
        if (!q.containsKey(key)) {
            throw new Reply(422, "The " + key + " field is required.");
        }
        return parseId(q.get(key));
    }

    private JsonObject login(JsonObject body) {
        String email = body.has("email") ? body.get("email").getAsString() : "";
        String password = body.has("password") ? body.get("password").getAsString() : "";
        if (email.isEmpty() || password.isEmpty()) {
            throw new Reply(422, "The email and password fields are required.");
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("email").getAsString().equalsIgnoreCase(email) && u.get("password").getAsString().equals(password)) {
                JsonObject out = u.deepCopy();
                out.remove("password");
                return out;
            }
        }
        JsonObject out = new JsonObject();
        out.add("meta", message("These credentials do not match our records."));
        return out;
    }

    private boolean visibleTo(JsonObject build, long userId) {
        for (JsonElement u : build.getAsJsonArray("users")) {
            if (u.getAsLong() == userId) {
                return true;
            }
        }
        return false;
    }

    private JsonArray buildList(long userId, boolean machineMode) {
        JsonArray out = new JsonArray();
        for (JsonObject b : builds.values()) {
            if (visibleTo(b, userId) && (!machineMode || areaCount(b.get("id").getAsLong()) > 0)) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "title", "subtitle", "description", "url", "thumbnail", "NumberOfStep",
                        "numberOfQcpoint", "sap_module_flag", "sap_trans_id", "sync_at"}) {
                    if (b.has(k)) {
                        o.add(k, b.get(k));
                    }
                }
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject build(long id) {
        JsonObject b = builds.get(id);
        if (b == null) {
            throw new Reply(404, "Build " + id + " not found.");
        }
        return b;
    }

    private JsonObject buildDetail(long id, String transactionId) {
        JsonObject out = build(id).deepCopy();
        for (String k : new String[]{"users", "sync_days_ago"}) {
            out.remove(k);
        }
        if (!out.has("is_acceptance_worklist")) {
            out.addProperty("is_acceptance_worklist", 0);
        }
        if (transactionId != null) {
            out.addProperty("transactionid", transactionId);
        }
        return out;
    }

    private JsonObject startSession(JsonObject body, JsonObject user) {
        long buildId = body.has("build") ? body.get("build").getAsLong() : -1;
        JsonObject b = build(buildId);
        if (!body.has("app_session")) {
            throw new Reply(422, "The app_session field is required.");
        }
        if (body.has("barcode_number")) {
            body.addProperty("barcode_number", URLDecoder.decode(body.get("barcode_number").getAsString(), StandardCharsets.UTF_8));
        }
        record(sessions, body, user, "Session started");
        JsonObject out = message("Session started");
        out.add("app_session", body.get("app_session"));
        out.addProperty("build", buildId);
        out.addProperty("isFormAvailable", !forms(buildId, -1).isEmpty());
        JsonObject s3conf = seed.getAsJsonObject("s3");
        for (String k : new String[]{"bucket", "access", "secret"}) {
            out.add(k, s3conf.get(k));
        }
        return out;
    }

    private JsonObject record(List<JsonObject> list, JsonObject body, JsonObject user, String text) {
        body.addProperty("user", user.get("id").getAsLong());
        body.addProperty("time", now());
        body.addProperty("seq", ++seq);
        list.add(body);
        JsonObject out = message(text);
        out.addProperty("id", seq);
        return out;
    }

    private int areaCount(long buildId) {
        return assemblyLines(buildId).getAsJsonArray("result").size();
    }

    private JsonObject assemblyLines(long buildId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("assembly_lines")) {
            JsonObject line = e.getAsJsonObject();
            if (line.getAsJsonArray("builds").contains(new com.google.gson.JsonPrimitive(buildId))) {
                JsonObject o = new JsonObject();
                o.add("id", line.get("id"));
                o.add("assembly_name", line.get("assembly_name"));
                result.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        return out;
    }

    private JsonObject assemblyMachines(long lineId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("assembly_lines")) {
            if (e.getAsJsonObject().get("id").getAsLong() == lineId) {
                for (JsonElement m : e.getAsJsonObject().getAsJsonArray("machines")) {
                    JsonObject o = new JsonObject();
                    o.add("id", m.getAsJsonObject().get("id"));
                    o.add("machine_name", m.getAsJsonObject().get("machine_name"));
                    result.add(o);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        return out;
    }

    private JsonObject machine(long id) {
        JsonObject m = machines.get(id);
        if (m == null) {
            throw new Reply(404, "Machine " + id + " not found.");
        }
        return m;
    }

    private JsonObject machineSettings(long machineId, JsonObject user) {
        JsonObject result = new JsonObject();
        result.add("machine_params", machine(machineId).get("machine_params"));
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> group : machineValues.get(machineId).entrySet()) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : group.getValue().getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("self", row.remove("user").getAsLong() == user.get("id").getAsLong() ? 1 : 0);
                rows.add(row);
            }
            data.add(group.getKey(), rows);
        }
        result.add("data", data);
        JsonObject out = new JsonObject();
        out.add("result", result);
        return out;
    }

    /** The app sends every row it holds, so the post replaces the machine's values. */
    private JsonObject saveMachineSettings(long machineId, JsonObject body, JsonObject user) {
        JsonObject params = machine(machineId).getAsJsonObject("machine_params");
        if (!body.has("data") || !body.get("data").isJsonObject()) {
            throw new Reply(422, "The data field is required.");
        }
        JsonObject old = machineValues.get(machineId);
        JsonObject now = new JsonObject();
        for (Map.Entry<String, JsonElement> group : body.getAsJsonObject("data").entrySet()) {
            if (!params.has(group.getKey())) {
                throw new Reply(422, "Unknown parameter: " + group.getKey());
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : group.getValue().getAsJsonArray()) {
                JsonObject row = new JsonObject();
                row.add("value", e.getAsJsonObject().get("value"));
                row.addProperty("timestamp", e.getAsJsonObject().get("timestamp").getAsLong());
                row.add("user", user.get("id"));
                // A row already held keeps the user who entered it.
                if (old.has(group.getKey())) {
                    for (JsonElement o : old.getAsJsonArray(group.getKey())) {
                        JsonObject held = o.getAsJsonObject();
                        if (held.get("value").equals(row.get("value")) && held.get("timestamp").equals(row.get("timestamp"))) {
                            row.add("user", held.get("user"));
                        }
                    }
                }
                rows.add(row);
            }
            now.add(group.getKey(), rows);
        }
        machineValues.put(machineId, now);
        return message("Machine settings saved successfully.");
    }

    /** Sessions of the user; worklist mode takes the SAP (transaction) sessions, otherwise the rest. */
    private List<JsonObject> sessionsOf(long userId, boolean worklist) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : sessions) {
            if (s.get("user").getAsLong() == userId && s.has("transactionid") == worklist) {
                out.add(s);
            }
        }
        return out;
    }

    private JsonObject inspectionData(long userId, boolean worklist) {
        List<JsonObject> mine = sessionsOf(userId, worklist);
        JsonArray perBuild = new JsonArray();
        for (JsonObject b : builds.values()) {
            if (visibleTo(b, userId)) {
                int count = 0;
                for (JsonObject s : mine) {
                    count += s.get("build").getAsLong() == b.get("id").getAsLong() ? 1 : 0;
                }
                JsonObject o = new JsonObject();
                o.add("name", b.get("title"));
                o.addProperty("count", count);
                perBuild.add(o);
            }
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        String[] names = {"Today", "Last 7 days", "Last 30 days", "All time"};
        long[] since = {start, start - 6 * DAY, start - 29 * DAY, Long.MIN_VALUE};
        JsonArray total = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            int count = 0;
            for (JsonObject s : mine) {
                count += s.get("time").getAsLong() >= since[i] ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", names[i]);
            o.addProperty("value", count);
            total.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("builds", perBuild);
        out.add("total", total);
        return out;
    }

    /** What was recorded against one QC point in one session. */
    private static final class Defect {
        JsonObject session;
        long qcPoint;
        long time;
        int number;
        int pointState;
        final Map<Long, Integer> checks = new LinkedHashMap<>();
        int rodState;
        String rodValue;
        final JsonArray notes = new JsonArray();
        final Map<String, String> media = new HashMap<>();
        final Set<String> failedChecks = new LinkedHashSet<>();
        boolean failed;
    }

    /** Every session/QC point pair with a fail, a note or media, numbered in the order recorded. */
    private List<Defect> defects() {
        Map<String, JsonObject> sessionById = new HashMap<>();
        for (JsonObject s : sessions) {
            sessionById.put(s.get("app_session").getAsString(), s);
        }
        List<JsonObject> all = new ArrayList<>();
        for (List<JsonObject> l : List.of(sessionLogs, checklistDefects, notes, media)) {
            all.addAll(l);
        }
        all.sort((a, b) -> Integer.compare(a.get("seq").getAsInt(), b.get("seq").getAsInt()));
        Map<String, Defect> found = new LinkedHashMap<>();
        for (JsonObject r : all) {
            JsonObject session = r.has("app_session") ? sessionById.get(r.get("app_session").getAsString()) : null;
            Long checkId = r.has("id") && !r.has("url") && !r.has("note") ? r.get("id").getAsLong() : null;
            JsonObject check = checkId == null ? null : checkItems.get(checkId);
            long point = check != null ? check.get("qc_point").getAsLong()
                    : r.has("qc_point") ? r.get("qc_point").getAsLong()
                    : r.has("qcPointId") ? r.get("qcPointId").getAsLong() : -1;
            if (session == null || !qcPoints.containsKey(point)) {
                continue;
            }
            Defect d = found.computeIfAbsent(session.get("app_session").getAsString() + "/" + point, k -> new Defect());
            if (d.session == null) {
                d.session = session;
                d.qcPoint = point;
                d.time = r.get("time").getAsLong();
            }
            if (r.has("kind")) {
                d.media.put(r.get("kind").getAsString(), r.get("url").getAsString());
            } else if (r.has("note")) {
                d.notes.add(r.get("note").getAsString());
            } else if (r.has("state")) {
                int state = r.get("state").getAsInt();
                if (check != null) {
                    d.checks.put(checkId, state);
                } else {
                    d.rodState = state;
                    d.rodValue = r.has("qc_value") ? r.get("qc_value").getAsString() : "";
                }
            } else if (r.has("status")) {
                d.pointState = r.get("status").getAsInt();
            }
        }
        List<Defect> out = new ArrayList<>();
        for (Defect d : found.values()) {
            d.checks.forEach((id, state) -> {
                if (state == 2) {
                    d.failedChecks.add(checkItems.get(id).get("title").getAsString());
                }
            });
            d.failed = d.pointState == 2 || d.rodState == 2 || !d.failedChecks.isEmpty();
            if (d.failed || !d.notes.isEmpty() || !d.media.isEmpty()) {
                d.number = out.size() + 1;
                out.add(d);
            }
        }
        return out;
    }

    private static long day(String date, long otherwise) {
        if (date == null || date.isEmpty()) {
            return otherwise;
        }
        try {
            return new SimpleDateFormat("dd-MM-yyyy").parse(date).getTime();
        } catch (ParseException e) {
            throw new Reply(422, "Dates are dd-MM-yyyy: " + date);
        }
    }

    private JsonObject defectsLog(long userId, String from, String to, boolean worklist) {
        long fromTime = day(from, Long.MIN_VALUE);
        long toTime = to == null || to.isEmpty() ? Long.MAX_VALUE : day(to, 0) + DAY;
        List<JsonObject> mine = sessionsOf(userId, worklist);
        JsonArray logs = new JsonArray();
        for (Defect d : defects()) {
            if (!mine.contains(d.session) || d.time < fromTime || d.time >= toTime) {
                continue;
            }
            JsonObject s = d.session;
            long buildId = s.get("build").getAsLong();
            JsonObject point = qcPoints.get(d.qcPoint);
            String type = !d.failedChecks.isEmpty() ? "Checklist: " + String.join(", ", d.failedChecks)
                    : d.rodState == 2 ? "Out of range: " + d.rodValue + " (" + range(point) + ")"
                    : d.failed ? "QC point failed" : "Notes and media";
            JsonObject o = new JsonObject();
            o.addProperty("build_id", buildId);
            if (s.has("transactionid")) {
                o.add("transactionid", s.get("transactionid"));
                JsonObject decision = null;
                for (JsonObject w : worklistActions) {
                    if (w.has("app_session") && w.get("app_session").equals(s.get("app_session"))) {
                        decision = w;
                    }
                }
                o.addProperty("inspection_decision", decision == null ? "Pending" : decision.get("status").getAsString());
            }
            o.add("title", build(buildId).get("title"));
            o.addProperty("barcode", s.has("barcode_number") ? s.get("barcode_number").getAsString() : "");
            o.addProperty("defect_id", d.number);
            o.add("defect_item", point.get("title"));
            o.addProperty("defect_type", type);
            o.addProperty("status", d.failed ? "Fail" : "Pass");
            o.add("reported_by", userName(s.get("user").getAsLong()));
            o.addProperty("reported_on", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(d.time)));
            o.addProperty("build_area", areaCount(buildId));
            o.addProperty("note", d.notes.toString());
            for (String[] kind : new String[][]{{"video", "video"}, {"audio", "audio"}, {"image", "photo"}}) {
                String url = d.media.get(kind[1]);
                o.add(kind[0], url == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(url));
            }
            logs.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("logs", logs);
        return out;
    }

    private static String range(JsonObject point) {
        return point.get("pass_min_range").getAsString() + " - " + point.get("pass_max_range").getAsString()
                + " " + point.get("units").getAsString();
    }

    private JsonElement userName(long id) {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsLong() == id) {
                return u.getAsJsonObject().get("username");
            }
        }
        return new com.google.gson.JsonPrimitive("User " + id);
    }

    /** Forms of the build for the form type; -1 takes any type. */
    private List<JsonObject> forms(long buildId, int formType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("forms")) {
            JsonObject f = e.getAsJsonObject();
            boolean type = formType < 0 || f.getAsJsonArray("form_types").contains(new com.google.gson.JsonPrimitive(formType));
            if (type && f.getAsJsonArray("builds").contains(new com.google.gson.JsonPrimitive(buildId))) {
                out.add(f);
            }
        }
        return out;
    }

    private JsonArray formFields(long buildId, int formType) {
        build(buildId);
        List<JsonObject> found = forms(buildId, formType);
        return found.isEmpty() ? new JsonArray() : found.get(0).getAsJsonArray("fields").deepCopy();
    }

    private JsonObject saveForm(long buildId, JsonArray groups, JsonObject user) {
        build(buildId);
        if (groups.isEmpty()) {
            throw new Reply(422, "The form is empty.");
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("build", buildId);
        saved.add("groups", groups);
        return record(savedForms, saved, user, "Form submitted successfully.");
    }

    // ---- S3, path style ----

    private void s3(HttpExchange ex, String key, byte[] body) throws Exception {
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
            if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
                body = awsChunked(body);
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                md5.append(String.format("%02x", b));
            }
            synchronized (this) {
                s3.put(key, body);
                s3Types.put(key, ex.getRequestHeaders().getFirst("Content-Type"));
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            send(ex, 200, "application/xml", new byte[0]);
            return;
        }
        byte[] held;
        String type;
        synchronized (this) {
            held = s3.get(key);
            type = s3Types.get(key);
        }
        // Any method other than PUT, GET or HEAD, DELETE included, gets NoSuchKey here and leaves
        // a held object in place. S3 instead deletes the object and answers 204 No Content, even
        // for a key that does not exist.
        if (held == null || !(method.equals("GET") || method.equals("HEAD"))) {
            send(ex, 404, "application/xml", ("<Error><Code>NoSuchKey</Code><Key>" + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type == null ? "application/octet-stream" : type, held);
        }
    }

    /** Decodes "hex-size;chunk-signature=...\r\n data \r\n" chunks up to the empty one. */
    private static byte[] awsChunked(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < in.length) {
            int eol = pos;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) {
                eol++;
            }
            String header = new String(in, pos, eol - pos, StandardCharsets.US_ASCII);
            // The chunk-signature after the semicolon is dropped unchecked. S3 checks each chunk's
            // signature against the one before it and fails the upload on a mismatch.
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(in, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }
}

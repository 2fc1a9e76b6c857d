/*
 * Stand-in for the app's web service: a small HTTP server on this machine (the JDK's own) that
 * answers every function the app calls. A call is a POST of a JSON body (keys A, B, C...) to
 * /<function>; the reply is JSON with err_flag and disp_msg. Each reply is computed from the
 * request and from the data file (schools, parents, students, trips, buses), which is read anew
 * at every call, so an edited bus position shows on the next poll. Dates are today's, counted
 * back by the data's days_ago. Pictures under /img/ are not served (the app shows placeholders).
 * Run: mvn -q compile exec:java [-Dexec.args="PORT DATA_FILE"]
 */
package busservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusService {
    public static final int DEFAULT_PORT = 8642;
    private static final DateTimeFormatter ASKED = DateTimeFormatter.ofPattern("y-M-d");

    private final HttpServer server;
    private final File data;
    /** Per phone number: the device details and push token that pcheck and plogin sent. */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** Every feedback received, as sent. */
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();

    public BusService(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File file = new File(args.length > 1 ? args[1] : "stubs/busservice/data.json");
        new BusService(port, file);
        System.out.println("Bus service stand-in on http://localhost:" + port + "/ with " + file);
    }

    private void handle(HttpExchange ex) throws IOException {
        String fx = ex.getRequestURI().getPath().substring(1);
        int status = 200;
        String reply;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                status = 404;
                reply = "not found";
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject req = new JSONObject(body.isEmpty() ? "{}" : body);
                String root = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                reply = answer(fx, req, new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)), root).toString();
            }
        } catch (JSONException e) {
            reply = "{\"err_flag\":\"99\",\"disp_msg\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    JSONObject answer(String fx, JSONObject req, JSONObject db, String root) throws JSONException {
        String a = req.optString("A");
        switch (fx) {
            case "slist": {
                JSONArray schools = new JSONArray();
                for (JSONObject s : list(db, "schools")) {
                    schools.put(new JSONObject().put("school_id", s.getString("school_id"))
                            .put("school_name", s.getString("school_name")).put("droot", root + "img/"));
                }
                return flag("27", "").put("data", schools);
            }
            case "pcheck": {
                if (find(db, "parents", "phone", a) == null) {
                    return flag("09", "This phone number is not registered with the school.");
                }
                device(a).put("manufacturer", req.optString("B")).put("model", req.optString("C")).put("device", req.optString("D"));
                return flag("27", "Enter your PIN");
            }
            case "plogin": {
                JSONObject parent = find(db, "parents", "phone", a);
                if (parent == null || !parent.getString("pin").equals(req.optString("B"))) {
                    return flag("11", "The phone number or PIN is wrong.");
                }
                device(a).put("token", req.optString("C")).put("device", req.optString("D"));
                JSONArray kids = new JSONArray();
                JSONArray ids = parent.getJSONArray("children");
                for (int i = 0; i < ids.length(); i++) {
                    kids.put(student(db, find(db, "students", "studentid", ids.getString(i))));
                }
                return flag("27", "Welcome").put("data", kids).put("alert", banner(db, root))
                        .put("ver", new JSONObject().put("oasis", db.getString("latest_version")));
            }
            case "plost": {
                JSONObject parent = find(db, "parents", "phone", a);
                if (parent == null) {
                    return flag("09", "This phone number is not registered with the school.");
                }
                return flag("28", "Your PIN has been sent by SMS to " + a + ".");
            }
            case "upd": {
                JSONObject st = find(db, "students", "studentid", a);
                if (st == null) {
                    return flag("09", "No such student.");
                }
                return flag("27", "").put("alert", banner(db, root)).put("data", new JSONArray().put(student(db, st)));
            }
            case "getr": {
                JSONObject bus = db.getJSONObject("buses").optJSONObject(a);
                if (bus == null) {
                    return flag("09", "No position for this bus.");
                }
                return flag("03", "").put("hist", bus.getJSONArray("hist")).put("data", new JSONObject()
                        .put("latitude", bus.getDouble("latitude")).put("longitude", bus.getDouble("longitude"))
                        .put("rotation", bus.getDouble("rotation")));
            }
            case "ahist": {
                JSONObject st = find(db, "students", "studentid", a);
                if (st == null) {
                    return flag("09", "No such student.");
                }
                LocalDate from, to;
                try {
                    from = LocalDate.parse(req.getString("B"), ASKED);
                    to = LocalDate.parse(req.getString("C"), ASKED);
                } catch (RuntimeException e) {
                    return flag("99", "Bad dates.");
                }
                JSONArray days = new JSONArray();
                List<JSONObject> hist = list(st, "history");
                for (int i = hist.size() - 1; i >= 0; i--) {
                    LocalDate day = LocalDate.now().minusDays(hist.get(i).getInt("days_ago"));
                    if (!day.isBefore(from) && !day.isAfter(to)) {
                        days.put(new JSONObject().put("ndate", day.toString()).put("adata", hist.get(i).getString("adata")));
                    }
                }
                return flag("27", "").put("data", days);
            }
            case "notilist": {
                JSONObject st = find(db, "students", "studentid", a);
                if (st == null) {
                    return flag("09", "No such student.");
                }
                JSONArray notes = new JSONArray();
                JSONArray texts = st.getJSONArray("notifications");
                for (int i = 0; i < texts.length(); i++) {
                    notes.put(new JSONObject().put("content", texts.getString(i)));
                }
                return flag("27", "").put("data", notes);
            }
            case "fb":
                feedback.add(req);
                return flag("27", "Thank you");
            default:
                return flag("99", "Unknown function " + fx);
        }
    }

    private JSONObject device(String phone) {
        return devices.computeIfAbsent(phone, p -> new JSONObject());
    }

    /** A student as the app reads it: school, today's attendance (atdata) and trips (act). */
    private JSONObject student(JSONObject db, JSONObject st) throws JSONException {
        JSONObject school = find(db, "schools", "school_id", st.getString("schoolid"));
        JSONObject out = new JSONObject();
        for (String k : new String[]{"studentid", "studentname", "admission_no", "schoolid", "grade", "division"}) {
            out.put(k, st.getString(k));
        }
        out.put("name", school.getString("school_name")).put("latitude", school.getDouble("latitude"))
                .put("longitude", school.getDouble("longitude"));
        String today = LocalDate.now().toString();
        JSONArray atdata = new JSONArray();
        for (JSONObject t : list(st, "today")) {
            atdata.put(new JSONObject().put("routetype", t.getString("routetype"))
                    .put("isboarded", t.getString("isboarded")).put("isdropped", t.getString("isdropped"))
                    .put("b_timestamp", t.optString("b_time").isEmpty() ? "" : today + " " + t.getString("b_time"))
                    .put("d_timestamp", t.optString("d_time").isEmpty() ? "" : today + " " + t.getString("d_time"))
                    .put("attender_id", t.getString("attender_id")));
        }
        JSONArray act = new JSONArray();
        for (JSONObject trip : list(db, "trips")) {
            JSONArray riders = trip.getJSONArray("students");
            for (int i = 0; i < riders.length(); i++) {
                if (riders.getString(i).equals(st.getString("studentid"))) {
                    JSONObject a = new JSONObject();
                    for (String k : new String[]{"attender_name", "driver_name", "phone_number", "routename", "tripname", "time_in", "attender_id"}) {
                        a.put(k, trip.getString(k));
                    }
                    act.put(a.put("dummy", trip.optInt("dummy", 0)));
                }
            }
        }
        return out.put("atdata", atdata).put("act", act);
    }

    /** The banner, as the JSON text the app parses: its picture's address and its link. */
    private static String banner(JSONObject db, String root) throws JSONException {
        JSONObject b = db.getJSONObject("banner");
        return new JSONObject().put("text", root + b.getString("image")).put("link", root + b.getString("link")).toString();
    }

    private static JSONObject flag(String flag, String msg) throws JSONException {
        return new JSONObject().put("err_flag", flag).put("disp_msg", msg);
    }

    private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray arr = o.getJSONArray(key);
        for (int i = 0; i < arr.length(); i++) {
            out.add(arr.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject find(JSONObject db, String key, String field, String value) throws JSONException {
        for (JSONObject o : list(db, key)) {
            if (o.getString(field).equals(value)) {
                return o;
            }
        }
        return null;
    }
}

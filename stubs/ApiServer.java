/*
 * Stand-in for the app's backend, which cannot be had here: a small working server on the JDK's
 * own HTTP server. It answers only the calls the app makes (the form field "submit" names the
 * call), from the seed data in stubs/seed.tsv, and keeps each user's read cases and videos and
 * the feedback it receives in memory.
 *
 * Start it:   java stubs/ApiServer.java 8080
 * Point the app at it with the system property mycity.api=http://127.0.0.1:8080
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {

    /** service_type codes of the HomeDetail counts, as Home_fragment stores them. */
    private static final String[][] HOME_COUNTS = {
            {"welcome", "8"}, {"community", "1"}, {"area_stats", "2"}, {"school", "3"},
            {"personal_intrest", "4"}, {"family_support", "5"}, {"housing", "6"}, {"moregetinfo", "7"}};

    private final List<String[]> users = new ArrayList<>();
    private final List<String[]> cases = new ArrayList<>();
    private final List<String[]> videos = new ArrayList<>();
    private final Map<String, Set<String>> readCases = new HashMap<>();
    private final Map<String, Set<String>> readVideos = new HashMap<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    private HttpServer server;

    public ApiServer(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            for (int i = 0; i < f.length; i++) if (f[i].equals("-")) f[i] = "";
            switch (f[0]) {
                case "user": users.add(f); break;
                case "case": cases.add(f); break;
                case "video": videos.add(f); break;
                default: throw new IOException("unknown record: " + f[0]);
            }
        }
    }

    /** Starts serving on the port (0 for a free one) on the loopback address; returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer api = new ApiServer(Paths.get(args.length > 1 ? args[1] : "stubs/seed.tsv"));
        System.out.println("stand-in backend on http://127.0.0.1:" + api.start(port));
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String form : new String[]{query == null ? "" : query, body}) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        Object answer = answer(p.getOrDefault("submit", ""), p, base);
        byte[] out = (answer == null ? "{\"response code\":\"0\",\"message\":\"Unknown call\"}" : json(answer))
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Object answer(String call, Map<String, String> p, String base) {
        String user = p.getOrDefault("user_id", "");
        switch (call) {
            case "UserLogin": {
                String email = p.getOrDefault("email", ""), password = p.getOrDefault("password", "");
                if (email.isEmpty() || password.isEmpty())
                    return map("response code", "0", "message", "Please enter your email and password");
                for (String[] u : users)
                    if (u[2].equalsIgnoreCase(email) && u[3].equals(password))
                        return map("response code", "1", "message", "Login successful",
                                "Result", map("unique_id", u[1], "email", u[2]));
                return map("response code", "0", "message", "Invalid email or password");
            }
            case "HomeDetail": {
                Map<String, Object> result = new LinkedHashMap<>();
                for (String[] count : HOME_COUNTS) result.put(count[0], String.valueOf(unreadCases(user, count[1])));
                result.put("diduknow", String.valueOf(unreadVideos(user)));
                result.put("total", total(user));
                return map("Result", result);
            }
            case "CaseList": {
                List<Object> list = new ArrayList<>();
                for (String[] c : cases)
                    if (c[3].equals(p.get("service_type")))
                        list.add(map("id", c[1], "case_id", c[2], "name", c[4], "image", media(base, c[5]),
                                "add_date", c[6], "read", read(readCases, user, c[1])));
                return map("Result", list, "notification", map("total", total(user)));
            }
            case "CaseDetails": {
                Map<String, Object> result = new LinkedHashMap<>();
                for (String[] c : cases) {
                    if (!c[1].equals(p.get("id"))) continue;
                    readCases.computeIfAbsent(user, k -> new HashSet<>()).add(c[1]);
                    List<Object> images = new ArrayList<>();
                    for (String image : c[11].split(" ")) if (!image.isEmpty()) images.add(map("image", media(base, image)));
                    result.put("details", map("description", c[7].replace("src=\"/", "src=\"" + base + "/"),
                            "pdf", media(base, c[8]), "document", media(base, c[9]), "video", media(base, c[10]),
                            "images", images));
                }
                result.put("notification", map("total", total(user)));
                return map("Result", result);
            }
            case "DidYouKnow":
            case "MoreGreatInfo": {
                String kind = call.equals("DidYouKnow") ? "did-you-know" : "more-great-info";
                List<Object> list = new ArrayList<>();
                for (String[] v : videos)
                    if (v[2].equals(kind))
                        list.add(map("video_id", v[1], "name", v[3], "read", read(readVideos, user, v[1]),
                                "source", media(base, v[5]), "video", media(base, v[6]), "image", media(base, v[7]),
                                "add_date", v[4]));
                return map("VideoList", list, "notification", map("total", total(user)));
            }
            case "viewVideo": {
                Map<String, Object> result = new LinkedHashMap<>();
                for (String[] v : videos) {
                    if (!v[1].equals(p.get("id"))) continue;
                    readVideos.computeIfAbsent(user, k -> new HashSet<>()).add(v[1]);
                    result.put("view_video", map("id", v[1], "name", v[3], "desc", v[8],
                            "video_url", media(base, v[9]), "status", "1"));
                }
                result.put("notification", map("total", total(user)));
                return map("Result", result);
            }
            case "feedback": {
                Map<String, String> sent = new LinkedHashMap<>();
                for (String field : new String[]{"email", "subject", "message"}) {
                    String value = p.getOrDefault(field, "").trim();
                    if (value.isEmpty()) return map("response code", "0", "message", "Please fill in the " + field);
                    sent.put(field, value);
                }
                feedback.add(sent);
                return map("response code", "1", "message", "Thank you, your feedback has been sent");
            }
            default:
                return null;
        }
    }

    private int unreadCases(String user, String serviceType) {
        int n = 0;
        for (String[] c : cases)
            if (c[3].equals(serviceType) && read(readCases, user, c[1]).equals("0")) n++;
        return n;
    }

    private int unreadVideos(String user) {
        int n = 0;
        for (String[] v : videos) if (read(readVideos, user, v[1]).equals("0")) n++;
        return n;
    }

    private String total(String user) {
        int n = unreadVideos(user);
        for (String[] count : HOME_COUNTS) n += unreadCases(user, count[1]);
        return String.valueOf(n);
    }

    private static String read(Map<String, Set<String>> state, String user, String id) {
        return state.getOrDefault(user, Set.of()).contains(id) ? "1" : "0";
    }

    private static String media(String base, String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(item));
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : String.valueOf(o).toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}

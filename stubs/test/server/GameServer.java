/*
 * Stand-in for the game's own servers (named in README.md): settings and news, banner images, the
 * catalog with its discounts, the time, and the account server with profiles, scores and
 * leaderboards, tracking and payments. One small program on the JDK's HTTP server, bound to
 * loopback on a free port; the system property lrm.server points the game at it. It keeps what it
 * is sent in memory and answers from that and from the data files beside it. It knows no bonus
 * code: only a test's own call to registerCode makes one valid.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {

    public static final String PROPERTY = "lrm.server";
    private static final Path DATA = Paths.get("stubs", "test", "server", "data");
    private static final Gson GSON = new Gson();

    private static HttpServer server;

    static class Profile {
        int id;
        String accountname;
        String registrationKey = UUID.randomUUID().toString();
        String avatar;
        String account;
    }

    static final List<Profile> profiles = new CopyOnWriteArrayList<>();
    /** leaderboard → nickname → best score */
    static final Map<String, Map<String, Long>> scores = new ConcurrentHashMap<>();
    static final List<Map<String, String>> tracking = new CopyOnWriteArrayList<>();
    static final List<Map<String, String>> notifications = new CopyOnWriteArrayList<>();
    /** code → {diamonds, articleCode} */
    static final Map<String, Object[]> codes = new ConcurrentHashMap<>();

    /** Starts the server once and points the game at it; gives its base URL. */
    public static synchronized String start() throws IOException {
        if (System.getProperty(PROPERTY) != null) return System.getProperty(PROPERTY);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, base);
        return base;
    }

    /** For tests only: makes a bonus code valid, worth diamonds or the pack articleCode. */
    public static void registerCode(String code, int diamonds, String articleCode) {
        codes.put(code, new Object[]{diamonds, articleCode});
    }

    /** For tests only: another account holds a company name. */
    public static void createProfile(String name, String account) {
        Map<String, String> p = new HashMap<>();
        p.put("username", name);
        p.put("activationKey", account);
        create(p);
    }

    /** The logo of a company's profile, or null without one. */
    public static String profileLogo(String name) {
        Profile profile = byName(name);
        return profile == null ? null : profile.avatar;
    }

    /** What the account server was told of payments (/ws/notify). */
    public static List<Map<String, String>> notifications() {
        return notifications;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
            p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            switch (path) {
                case "/lrm4-settings": file(exchange, "settings.properties"); return;
                case "/ws/news": file(exchange, "news.json"); return;
                case "/catalog4.xml": file(exchange, "catalog.xml"); return;
                case "/timestamp.php": reply(exchange, 200, Long.toString(System.currentTimeMillis() / 1000)); return;
                case "/ws/create": reply(exchange, 200, create(p)); return;
                case "/ws/update": reply(exchange, 200, update(p)); return;
                case "/ws/user": reply(exchange, 200, user(p)); return;
                case "/ws/score": reply(exchange, 200, score(p)); return;
                case "/ws/myandtop": reply(exchange, 200, GSON.toJson(myAndTop(p.get("user"), p.get("leaderboard")))); return;
                case "/ws/myscores": reply(exchange, 200, GSON.toJson(myScores(p.get("user")))); return;
                case "/ws/leaderboard": reply(exchange, 200, GSON.toJson(top(p.get("leaderboard"), intOf(p.get("max"), 10)))); return;
                case "/ws/leaders": reply(exchange, 200, GSON.toJson(leaders())); return;
                case "/ws/track": tracking.add(stamped(p)); reply(exchange, 200, "{\"result\":\"ok\"}"); return;
                case "/ws/notify": notifications.add(stamped(p)); reply(exchange, 200, "{\"result\":\"ok\"}"); return;
                case "/ws/tracked": reply(exchange, 200, GSON.toJson(tracked(p))); return;
                case "/ws/payment": reply(exchange, 200, payment(p)); return;
                default:
                    Path image = DATA.resolve(path.substring(1) + ".png");
                    if (path.lastIndexOf('/') == 0 && Files.isRegularFile(image)) {
                        reply(exchange, 200, Files.readAllBytes(image));
                    } else {
                        reply(exchange, 404, "not found");
                    }
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, e.toString());
        }
    }

    private static String create(Map<String, String> p) {
        String name = p.get("username");
        String account = p.get("activationKey");
        if (name == null || name.isEmpty()) return error("name missing");
        Profile taken = byName(name);
        if (taken != null && !taken.account.equals(account)) return error("name taken");
        Profile profile = new Profile();
        profile.id = profiles.size() + 1;
        profile.accountname = name;
        profile.avatar = p.getOrDefault("avatarImage", "0");
        profile.account = account;
        if (taken != null) profiles.remove(taken);
        profiles.add(profile);
        return json(profile);
    }

    private static String update(Map<String, String> p) {
        Profile profile = null;
        for (Profile candidate : profiles) if (candidate.registrationKey.equals(p.get("key"))) profile = candidate;
        if (profile == null) return error("unknown key");
        String name = p.get("accountName");
        Profile taken = byName(name);
        if (taken != null && taken != profile) return error("name taken");
        renameScores(profile.accountname, name);
        profile.accountname = name;
        profile.avatar = p.getOrDefault("avatarImage", profile.avatar);
        return json(profile);
    }

    private static String user(Map<String, String> p) {
        Profile profile = byName(p.get("user"));
        return profile == null ? error("unknown user") : json(profile);
    }

    private static String score(Map<String, String> p) {
        String nickname = p.get("nickname");
        String leaderboard = p.get("leaderboard");
        if (nickname == null || leaderboard == null) return error("missing nickname or leaderboard");
        long score = Long.parseLong(p.getOrDefault("score", "0"));
        scores.computeIfAbsent(leaderboard, k -> new ConcurrentHashMap<>()).merge(nickname, score, Math::max);
        return "{\"result\":\"ok\"}";
    }

    private static String payment(Map<String, String> p) {
        Object[] code = codes.get(p.getOrDefault("paykey", ""));
        if (code == null) return error("invalid code");
        return "{\"result\":" + code[0] + ",\"articleCode\":\"" + code[1] + "\"}";
    }

    private static List<Map<String, Object>> ranked(String leaderboard) {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(scores.getOrDefault(leaderboard, new HashMap<>()).entrySet());
        entries.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map.Entry<String, Long> e : entries) {
            Map<String, Object> row = new LinkedHashMap<>();
            Profile profile = byName(e.getKey());
            row.put("pos", result.size() + 1);
            row.put("nickname", e.getKey());
            row.put("score", e.getValue());
            row.put("avatar", profile != null ? profile.avatar : "0");
            row.put("leaderboard", leaderboard);
            result.add(row);
        }
        return result;
    }

    private static List<Map<String, Object>> top(String leaderboard, int max) {
        List<Map<String, Object>> ranked = ranked(leaderboard);
        return new ArrayList<>(ranked.subList(0, Math.min(max, ranked.size())));
    }

    private static List<Map<String, Object>> myAndTop(String user, String leaderboard) {
        List<Map<String, Object>> result = top(leaderboard, 3);
        for (Map<String, Object> row : ranked(leaderboard)) {
            if (row.get("nickname").equals(user) && !result.contains(row)) result.add(row);
        }
        return result;
    }

    private static List<Map<String, Object>> myScores(String user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String leaderboard : scores.keySet()) {
            for (Map<String, Object> row : ranked(leaderboard)) if (row.get("nickname").equals(user)) result.add(row);
        }
        return result;
    }

    private static List<Map<String, Object>> leaders() {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String leaderboard : scores.keySet()) result.addAll(top(leaderboard, 1));
        return result;
    }

    /** The won games of a mission on a landscape in a time span, best first: userId and value. */
    private static List<Map<String, Object>> tracked(Map<String, String> p) {
        String event = "won game " + p.get("mission") + " in " + p.get("landscape");
        String from = p.getOrDefault("from", ""), to = p.getOrDefault("to", "~");
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, String> t : tracking) {
            if (event.equals(t.get("event")) && t.get("time").compareTo(from) >= 0 && t.get("time").compareTo(to) <= 0) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", t.get("user"));
                row.put("value", intOf(t.get("value"), 0));
                result.add(row);
            }
        }
        result.sort(Comparator.comparing((Map<String, Object> r) -> (Integer) r.get("value")).reversed());
        return result;
    }

    private static Map<String, String> stamped(Map<String, String> p) {
        p.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        return p;
    }

    private static void renameScores(String from, String to) {
        for (Map<String, Long> board : scores.values()) {
            Long score = board.remove(from);
            if (score != null) board.merge(to, score, Math::max);
        }
    }

    private static Profile byName(String name) {
        for (Profile profile : profiles) if (profile.accountname.equals(name)) return profile;
        return null;
    }

    private static String json(Profile profile) {
        return "{\"id\":" + profile.id + ",\"registrationKey\":\"" + profile.registrationKey + "\",\"accountname\":"
                + GSON.toJson(profile.accountname) + "}";
    }

    private static String error(String message) {
        return "{\"error\":" + GSON.toJson(message) + "}";
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> result = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return result;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    private static void file(HttpExchange exchange, String name) throws IOException {
        reply(exchange, 200, Files.readAllBytes(DATA.resolve(name)));
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

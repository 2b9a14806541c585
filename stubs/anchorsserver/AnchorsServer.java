// Stands in for the anchors server (http://api.example/API.php), which cannot be had: a small
// working replacement written from AnchorsProvider's requests and parsing. It answers
// API.php?t=register|login|anchors|anchorAdd|anchorVote|markFavorite on 127.0.0.1 and keeps in
// memory what it is told (users, anchors, votes, favourites). Run: see README, "Anchors server".
package anchorsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnchorsServer {

    /** Anchors in one page of t=anchors, as AnchorsActivity shows "show more" from 25 on. */
    static final int PAGE_SIZE = 25;

    static class Anchor {
        int id, wordID, lang, votes, voteSum;
        String value, user;
        long added;

        double average() {
            return votes == 0 ? 0 : (double) voteSum / votes;
        }
    }

    private final Map<String, String[]> users = new HashMap<>(); // login -> {email, md5 password}
    private final List<Anchor> anchors = new ArrayList<>();
    private final Set<String> votes = new HashSet<>(); // login + " " + anchor id
    private final Map<String, Set<Integer>> favourites = new HashMap<>();
    private HttpServer server;

    /** Listens on 127.0.0.1 at the given port (0: a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/API.php", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new AnchorsServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Anchors server on http://127.0.0.1:" + port + "/API.php");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), in);
        try (InputStream body = exchange.getRequestBody()) {
            // the form as AnchorsProvider encodes it, in UTF-8
            parse(new String(body.readAllBytes(), StandardCharsets.UTF_8), in);
        }
        String answer;
        synchronized (this) {
            answer = answer(in);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    String answer(Map<String, String> in) {
        String t = String.valueOf(in.get("t"));
        String login = in.get("login");
        switch (t) {
        case "register":
            if (login == null || login.isEmpty() || in.get("password") == null) {
                return error("data");
            }
            if (users.containsKey(login)) {
                return error("exists");
            }
            users.put(login, new String[] { in.get("email"), in.get("password") });
            return success("registered");
        case "login":
            return loggedIn(in) ? success("logged") : error("login");
        case "anchors":
            return list(in);
        case "anchorAdd":
            if (!loggedIn(in)) {
                return error("login");
            }
            Anchor a = new Anchor();
            a.id = anchors.size() + 1;
            a.wordID = number(in.get("wordID"));
            a.lang = number(in.get("lang"));
            // AnchorsProvider URL-encodes the text before the form encodes it again
            a.value = URLDecoder.decode(String.valueOf(in.get("anchor_value")), StandardCharsets.UTF_8);
            a.user = login;
            a.added = System.currentTimeMillis() / 1000L;
            anchors.add(a);
            return "{\"Success\":\"added\",\"anchorID\":" + a.id + "}";
        case "anchorVote":
            Anchor voted = find(in.get("anchorID"));
            int vote = number(in.get("vote"));
            if (!loggedIn(in) || voted == null || vote < 1 || vote > 5) {
                return error(voted == null ? "anchor" : "vote");
            }
            if (!votes.add(login + " " + voted.id)) {
                return error("voted");
            }
            voted.votes++;
            voted.voteSum += vote;
            return "{\"Success\":\"voted\",\"votes\":" + voted.votes + ",\"vote\":" + voted.average() + "}";
        case "markFavorite":
            Anchor favourite = find(in.get("anchorID"));
            if (login == null || !users.containsKey(login) || favourite == null) {
                return error("favorite");
            }
            favourites.computeIfAbsent(login, k -> new HashSet<>()).add(favourite.id);
            return success("marked");
        default:
            return error("method");
        }
    }

    private String list(Map<String, String> in) {
        List<Anchor> found = new ArrayList<>();
        int lang = number(in.get("lang"));
        String word = in.get("wordID");
        for (Anchor a : anchors) {
            if (a.lang == lang && (word == null || a.wordID == number(word))) {
                found.add(a);
            }
        }
        Comparator<Anchor> newest = Comparator.comparingLong((Anchor a) -> a.added).thenComparingInt(a -> a.id).reversed();
        found.sort("newest".equals(in.get("type")) ? newest
                : Comparator.comparingDouble(Anchor::average).thenComparingInt(a -> a.votes).reversed().thenComparing(newest));
        StringBuilder out = new StringBuilder("[");
        int from = Math.max(0, number(in.get("page"))) * PAGE_SIZE;
        for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) {
            Anchor a = found.get(i);
            out.append(i > from ? "," : "").append("{\"wordID\":").append(a.wordID).append(",\"anchorID\":").append(a.id)
                    .append(",\"value\":").append(quote(a.value)).append(",\"user\":").append(quote(a.user))
                    .append(",\"vote\":").append(a.average()).append(",\"votes\":").append(a.votes)
                    .append(",\"added\":").append(a.added).append('}');
        }
        return out.append(']').toString();
    }

    private boolean loggedIn(Map<String, String> in) {
        String[] user = users.get(in.get("login"));
        return user != null && user[1].equals(in.get("password"));
    }

    private Anchor find(String id) {
        for (Anchor a : anchors) {
            if (a.id == number(id)) {
                return a;
            }
        }
        return null;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String success(String what) {
        return "{\"Success\":\"" + what + "\"}";
    }

    private static String error(String what) {
        return "{\"Error\":\"" + what + "\"}";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(text).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}

/*
 * Stand-in for the puzzle content server of the crossword app: a small HTTP server on this
 * machine's loopback (127.0.0.1), JDK only, that computes its answers from the data files in
 * stubs/content and the request. The app finds it through AppPreferences.getServerUrl().
 *
 * Data files: <dataDir>/<language>.json (en.json, es.json): the sections "daily", "daily_reward"
 * (each {id, name, grids}), "daily_archive" ({id, name}; it takes the daily grids) and "packs"
 * ([{id, type: pack|themed, name, date, grids}]); a grid is {name, columns, lines, rows, words}.
 * <dataDir>/crosspromo.json: {"apps": [{title, packageName}, ...]}.
 *
 * Endpoints (GET, JSON in UTF-8):
 *   /packs?languages=en,es&days=7
 *     the pack units offered, [{type, packId, packName, language, date: yyyy-MM-dd, gridCount,
 *     unlocked}, ...]; per language: daily, one unit a day from today back to days-1 days ago;
 *     daily_reward, the same days plus tomorrow, unlocked when dated today or earlier;
 *     daily_archive, one unit a day for the days older ones; each pack and themed pack.
 *   /grids?language=en&packId=1&date=2024-05-01
 *     the grids of one pack unit, [{name, grid: {columns, lines, rows, words}}, ...]; a dated
 *     unit has one grid, taken from its section's grids in turn by date; 404 for an unknown pack.
 *   /crosspromo
 *     {"apps": [...], "appOfTheDay": "<packageName, chosen from the current date>"}
 *
 * Run: java stubs/java/contentserver/ContentServer.java [port [dataDir]] (8765, stubs/content).
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {

    private static final String[] DATED_TYPES = {"daily", "daily_reward", "daily_archive"};

    private final HttpServer server;
    private final File dataDir;

    private ContentServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static ContentServer start(int port, File dataDir) throws IOException {
        ContentServer contentServer = new ContentServer(port, dataDir);
        contentServer.server.start();
        return contentServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/content");
        ContentServer contentServer = start(port, dataDir);
        System.out.println("Content server on http://127.0.0.1:" + contentServer.getPort() + " serving " + dataDir);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            Map<String, String> query = new LinkedHashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
            String path = exchange.getRequestURI().getPath();
            Object answer = null;
            if (path.equals("/packs")) {
                answer = packs(query.get("languages").split(","), Integer.parseInt(query.getOrDefault("days", "7")));
            } else if (path.equals("/grids")) {
                answer = grids(query.get("language"), Long.parseLong(query.get("packId")), LocalDate.parse(query.get("date")));
            } else if (path.equals("/crosspromo")) {
                answer = crossPromo();
            }
            if (answer == null) {
                code = 404;
                body = "{\"error\":\"not found\"}";
            } else {
                body = toJson(answer);
            }
        } catch (Exception e) {
            code = 400;
            body = "{\"error\":" + toJson(String.valueOf(e)) + "}";
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private List<Object> packs(String[] languages, int days) throws IOException {
        List<Object> result = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (String language : languages) {
            Map<String, Object> data = readLanguage(language);
            if (data == null) continue;
            for (int i = 0; i < days; i++) {
                result.add(status(map(data.get("daily")), "daily", language, today.minusDays(i), 1, today));
            }
            for (int i = -1; i < days; i++) {
                result.add(status(map(data.get("daily_reward")), "daily_reward", language, today.minusDays(i), 1, today));
            }
            for (int i = days; i < 2 * days; i++) {
                result.add(status(map(data.get("daily_archive")), "daily_archive", language, today.minusDays(i), 1, today));
            }
            for (Object item : list(data.get("packs"))) {
                Map<String, Object> pack = map(item);
                result.add(status(pack, (String) pack.get("type"), language, LocalDate.parse((String) pack.get("date")),
                        list(pack.get("grids")).size(), today));
            }
        }
        return result;
    }

    private static Map<String, Object> status(Map<String, Object> pack, String type, String language, LocalDate date, int gridCount, LocalDate today) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("type", type);
        status.put("packId", pack.get("id"));
        status.put("packName", pack.get("name"));
        status.put("language", language);
        status.put("date", date.toString());
        status.put("gridCount", gridCount);
        status.put("unlocked", !date.isAfter(today));
        return status;
    }

    private List<Object> grids(String language, long packId, LocalDate date) throws IOException {
        Map<String, Object> data = readLanguage(language);
        if (data == null) return null;
        List<Object> result = new ArrayList<>();
        for (String type : DATED_TYPES) {
            if (((Number) map(data.get(type)).get("id")).longValue() == packId) {
                List<Object> grids = list(map(data.get(type.equals("daily_archive") ? "daily" : type)).get("grids"));
                Map<String, Object> grid = map(grids.get((int) Math.floorMod(date.toEpochDay(), (long) grids.size())));
                result.add(entry(grid, grid.get("name") + " " + date));
                return result;
            }
        }
        for (Object item : list(data.get("packs"))) {
            Map<String, Object> pack = map(item);
            if (((Number) pack.get("id")).longValue() == packId) {
                for (Object grid : list(pack.get("grids"))) {
                    result.add(entry(map(grid), (String) map(grid).get("name")));
                }
                return result;
            }
        }
        return null;
    }

    private static Map<String, Object> entry(Map<String, Object> grid, String name) {
        Map<String, Object> content = new LinkedHashMap<>(grid);
        content.remove("name");
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("name", name);
        entry.put("grid", content);
        return entry;
    }

    private Map<String, Object> crossPromo() throws IOException {
        Map<String, Object> data = map(parse(read(new File(dataDir, "crosspromo.json"))));
        List<Object> apps = list(data.get("apps"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("apps", apps);
        result.put("appOfTheDay", map(apps.get((int) Math.floorMod(LocalDate.now().toEpochDay(), (long) apps.size()))).get("packageName"));
        return result;
    }

    private Map<String, Object> readLanguage(String language) throws IOException {
        File file = new File(dataDir, language + ".json");
        return file.isFile() ? map(parse(read(file))) : null;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return (List<Object>) value;
    }

    // A small JSON reader and writer: objects become maps, arrays lists, numbers longs or doubles.

    private static Object parse(String text) {
        int[] pos = {0};
        return parseValue(text, pos);
    }

    private static Object parseValue(String s, int[] pos) {
        skipSpace(s, pos);
        char c = s.charAt(pos[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            pos[0]++;
            skipSpace(s, pos);
            if (s.charAt(pos[0]) == '}') {
                pos[0]++;
                return map;
            }
            do {
                skipSpace(s, pos);
                String key = parseString(s, pos);
                skipSpace(s, pos);
                pos[0]++; // ':'
                map.put(key, parseValue(s, pos));
                skipSpace(s, pos);
            } while (s.charAt(pos[0]++) == ',');
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos[0]++;
            skipSpace(s, pos);
            if (s.charAt(pos[0]) == ']') {
                pos[0]++;
                return list;
            }
            do {
                list.add(parseValue(s, pos));
                skipSpace(s, pos);
            } while (s.charAt(pos[0]++) == ',');
            return list;
        }
        if (c == '"') return parseString(s, pos);
        int start = pos[0];
        while (pos[0] < s.length() && ",]} \t\r\n".indexOf(s.charAt(pos[0])) < 0) pos[0]++;
        String token = s.substring(start, pos[0]);
        if (token.equals("true") || token.equals("false")) return Boolean.valueOf(token);
        if (token.equals("null")) return null;
        return token.matches("-?\\d+") ? (Object) Long.valueOf(token) : (Object) Double.valueOf(token);
    }

    private static String parseString(String s, int[] pos) {
        StringBuilder sb = new StringBuilder();
        pos[0]++; // opening quote
        for (char c = s.charAt(pos[0]++); c != '"'; c = s.charAt(pos[0]++)) {
            if (c == '\\') {
                char e = s.charAt(pos[0]++);
                if (e == 'u') {
                    c = (char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16);
                    pos[0] += 4;
                } else {
                    c = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static void skipSpace(String s, int[] pos) {
        while (Character.isWhitespace(s.charAt(pos[0]))) pos[0]++;
    }

    private static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                if (sb.length() > 1) sb.append(',');
                sb.append(toJson(item));
            }
            return sb.append(']').toString();
        }
        if (value instanceof String) {
            StringBuilder sb = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            return sb.append('"').toString();
        }
        return String.valueOf(value);
    }
}

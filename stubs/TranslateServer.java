// Stand-in for the translation web service that translation.Translator calls, which can't be reached here.
// It answers GET ?sl=FROM&tl=TO&q=TEXT (sl is en or yo) as the real service does, [[[translation, text]], dictionary, sl],
// from the English-Yoruba word list words.tsv (English word, part of speech, Yoruba word a line).
// Run from the project's root: java stubs/TranslateServer.java [port]; port 0 picks a free one. It prints its port first.
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Serves each GET on the loopback address from a word list read at start, writing the JSON reply
 * by hand. answer keeps the rows whose sl-side column equals the trimmed query, ignoring case, and
 * quote escapes only backslashes and double quotes.
 */
public class TranslateServer {
    static final List<String[]> WORDS = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of("stubs", "words.tsv"))) WORDS.add(line.split("\t"));
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : (query == null ? "" : query).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            byte[] body = answer(params.getOrDefault("sl", "en"), params.getOrDefault("q", "")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    /** One dictionary section a part of speech: [pos, [terms], [[term, [words of sl that give term]], …]]. */
    static String answer(String sl, String text) {
        // tl is never read, and the target is always the other column. The real service translates
        // into the language tl names.
        int from = sl.equals("yo") ? 2 : 0, to = 2 - from;
        Map<String, List<String>> terms = new LinkedHashMap<>();
        for (String[] w : WORDS)
            if (w[from].equalsIgnoreCase(text.trim())) terms.computeIfAbsent(w[1], pos -> new ArrayList<>()).add(w[to]);
        List<String> sections = new ArrayList<>();
        terms.forEach((pos, list) -> sections.add("[" + quote(pos) + "," + array(list) + ","
                + list.stream().map(term -> "[" + quote(term) + "," + array(WORDS.stream()
                        .filter(w -> w[1].equals(pos) && w[to].equals(term)).map(w -> w[from]).collect(Collectors.toList())) + "]")
                .collect(Collectors.joining(",", "[", "]")) + "]"));
        String translation = terms.isEmpty() ? text : terms.values().iterator().next().get(0);
        return "[[[" + quote(translation) + "," + quote(text) + "]],"
                + (sections.isEmpty() ? "null" : "[" + String.join(",", sections) + "]") + "," + quote(sl) + "]";
    }

    static String array(List<String> items) {
        return items.stream().map(TranslateServer::quote).collect(Collectors.joining(",", "[", "]"));
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

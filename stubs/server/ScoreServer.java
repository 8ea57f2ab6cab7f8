/*
 * Stand-in for the game's score server, which can't be had: plain Java on the JDK's HTTP server.
 * It keeps in memory the scores sent to it and answers each game's board of the ten best.
 * Start it with: java stubs/server/ScoreServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
    static final int BOARD_SIZE = 10;

    //game -> scores sent, each {name, score}, best first
    private final Map<String, List<String[]>> boards = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    static HttpServer start(int port) throws IOException {
        ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/scoresubmission.asp", scores::submit);
        server.createContext("/backend/globalhighscore1.asp", scores::board);
        server.start();
        return server;
    }

    private synchronized void submit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        int score;
        try {
            score = Integer.parseInt(query.get("score"));
        } catch (NumberFormatException e) {
            answer(exchange, 400, "bad score");
            return;
        }
        List<String[]> board = boards.computeIfAbsent(query.get("game"), game -> new ArrayList<>());
        int place = 0;
        while (place < board.size() && Integer.parseInt(board.get(place)[1]) >= score) {
            place++;
        }
        board.add(place, new String[]{query.get("name"), String.valueOf(score)});
        answer(exchange, 200, "OK");
    }

    //entries each followed by "~~", then '{' and the number of entries
    private synchronized void board(HttpExchange exchange) throws IOException {
        List<String[]> board = boards.getOrDefault(query(exchange).get("game"), new ArrayList<>());
        StringBuilder text = new StringBuilder();
        for (int rank = 1; rank <= BOARD_SIZE; rank++) {
            text.append(rank).append(". ");
            text.append(rank <= board.size() ? board.get(rank - 1)[0] + " " + board.get(rank - 1)[1] : "-");
            text.append("~~");
        }
        answer(exchange, 200, text.append('{').append(BOARD_SIZE).toString());
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

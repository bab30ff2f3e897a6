// Stand-in for the game server: not the real server, only a plain local one that lets the app's own
// code run. Data comes from data/game.json; teams, answers, positions, messages and logs live in memory.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers GET /service?msg=&lt;json&gt; (and the POST form msg=&lt;json&gt; of TeamUpdate), serves the
 * placeholder images under /assets/&lt;name&gt; and uploaded team pictures under /team-assets/&lt;name&gt;.
 * Every reply is HTTP 200 with a JSON body {"status": "0" | error code, "response": {...}}.
 */
public class GameServer {
    // Quiz statuses, with the meanings of GameEngineHelper's constants.
    static final int PENDING_ALL = 0, PENDING_US = 1, RIGHT_OWNER = 2, RIGHT_NOT_OWNER = 3, WRONG = 4, RIGHT = 5;
    static final int TEAM_ACTIVE = 1, TEAM_COMPLETED = 2;

    private final HttpServer http;
    private final File dataDir;
    private final JSONObject company, event;
    private final Map<Integer, JSONObject> games = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> quizzes = new HashMap<>();
    private final Map<Integer, JSONObject> teams = new LinkedHashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final Map<String, byte[]> teamPictures = new HashMap<>();
    private int nextTeam = 1, nextGameTeamQuiz = 1, nextMessage = 1, nextPicture = 1;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        File dir = new File(args.length > 1 ? args[1] : "stubs/game-server/data");
        GameServer server = start(port, dir);
        System.out.println("Stand-in game server on http://localhost:" + server.port() + "/service (data " + dir + ")");
    }

    /** Starts a server on the port (0 picks a free one) with the data folder holding game.json and the images. */
    public static GameServer start(int port, File dataDir) throws IOException, JSONException {
        GameServer server = new GameServer(port, dataDir);
        server.http.start();
        return server;
    }

    private GameServer(int port, File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "game.json").toPath()), StandardCharsets.UTF_8));
        company = data.getJSONObject("company");
        event = data.getJSONObject("game_event");
        JSONArray gameList = data.getJSONArray("games"), codes = new JSONArray();
        for (int i = 0; i < gameList.length(); i++) {
            JSONObject game = gameList.getJSONObject(i);
            int code = game.getInt("code");
            codes.put(code);
            games.put(code, game);
            game.getJSONObject("goal").put("game_code", code);
            JSONArray qs = game.getJSONArray("quizzes");
            for (int j = 0; j < qs.length(); j++) {
                JSONObject quiz = qs.getJSONObject(j);
                quiz.put("game_code", code);
                JSONArray texts = quiz.getJSONArray("options"), options = new JSONArray();
                for (int k = 0; k < texts.length(); k++) {
                    options.put(new JSONObject().put("code", quiz.getInt("code") * 10 + k + 1)
                            .put("quiz_code", quiz.getInt("code")).put("description", texts.getString(k)));
                }
                quiz.put("options", options);
                quizzes.put(quiz.getInt("code"), quiz);
            }
        }
        event.put("game_codes", codes);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/service", this::service);
        http.createContext("/assets/", this::asset);
        http.createContext("/team-assets/", this::teamAsset);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- test-facing settings and readings ----

    /** Sets the event's start and end dates, in seconds (now before start answers 2000, after end 2002). */
    public synchronized void setEventDates(long startSeconds, long endSeconds) throws JSONException {
        event.put("start_date", startSeconds).put("end_date", endSeconds);
    }

    /** A disabled game (status 0) answers 556 to GameGet, GameJoin, GameUpdate, GameCompleted and MessageSend. */
    public synchronized void setGameEnabled(int gameCode, boolean enabled) throws JSONException {
        games.get(gameCode).put("status", enabled ? 1 : 0);
    }

    /** Removes a team, as the organiser may: its next calls answer 401. */
    public synchronized void removeTeam(int teamCode) {
        teams.remove(teamCode);
    }

    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    /** A copy of the team's state as the server keeps it (null when unknown). */
    public synchronized JSONObject team(int code) throws JSONException {
        JSONObject t = teams.get(code);
        return t == null ? null : new JSONObject(t.toString());
    }

    // ---- HTTP ----

    private void service(HttpExchange ex) throws IOException {
        String form = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) form = read(ex.getRequestBody());
        String msg = null;
        for (String pair : form == null ? new String[0] : form.split("&")) {
            if (pair.startsWith("msg=")) msg = URLDecoder.decode(pair.substring(4), "UTF-8");
        }
        String reply;
        try {
            reply = answer(new JSONObject(msg)).toString();
        } catch (Exception e) {
            reply = "{\"status\":\"1\",\"error_description\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void asset(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/assets/".length());
        File file = new File(dataDir, name);
        if (name.contains("/") || name.contains("..") || !name.endsWith(".png") || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
        }
    }

    private void teamAsset(HttpExchange ex) throws IOException {
        byte[] picture;
        synchronized (this) {
            picture = teamPictures.get(ex.getRequestURI().getPath().substring("/team-assets/".length()));
        }
        if (picture == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, picture[0] == (byte) 0x89 ? "image/png" : "image/jpeg", picture);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- services ----

    synchronized JSONObject answer(JSONObject req) throws JSONException {
        switch (req.getString("service")) {
            case "GameEventLogin": return login(req);
            case "TeamUpdate": return teamUpdate(req);
            case "GameGetAll": return gameGetAll(req);
            case "GameGet": return gameGet(req);
            case "GameJoin": return gameJoin(req);
            case "GameUpdate": return gameUpdate(req);
            case "GameCompleted": return gameCompleted(req);
            case "MessageSend": return messageSend(req);
            case "Logs": logs.add(req.optString("log")); return status("0");
            default: return status("404");
        }
    }

    private JSONObject login(JSONObject req) throws JSONException {
        if (!event.getString("coupon").equals(req.optString("coupon"))) return status("404");
        long now = now();
        String status = now < event.getLong("start_date") ? "2000" : now > event.getLong("end_date") ? "2002" : "0";
        JSONObject response = new JSONObject().put("game_event", eventJson()).put("company", company);
        JSONObject team = teamByDevice(req.optString("device_id"));
        if (team != null && team.has("game_code") && team.has("game_team_quizzes")) {
            response.put("team", team).put("game", games.get(team.getInt("game_code")));
        }
        return ok(response).put("status", status);
    }

    private JSONObject teamUpdate(JSONObject req) throws JSONException {
        if (!event.getString("coupon").equals(req.optString("coupon"))) return status("404");
        JSONObject sent = req.getJSONObject("team");
        JSONObject team = sent.has("code") ? teams.get(sent.getInt("code")) : teamByDevice(req.getString("device_id"));
        if (sent.has("code") && team == null) return status("401");
        if (team == null) {
            team = new JSONObject().put("code", nextTeam++).put("game_event_code", event.getInt("code"))
                    .put("name", "").put("status", TEAM_ACTIVE).put("score", 0);
            teams.put(team.getInt("code"), team);
        }
        team.put("device_id", req.getString("device_id"));
        for (String key : new String[] {"name", "email", "country_code", "hometown", "interests", "device_model", "device_os"}) {
            if (sent.has(key)) team.put(key, sent.get(key));
        }
        if (sent.has("picture")) {
            byte[] bytes = Base64.getMimeDecoder().decode(sent.getString("picture"));
            String name = "team_" + team.getInt("code") + "_" + nextPicture++ + (bytes.length > 0 && bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
            teamPictures.put(name, bytes);
            team.put("picture", name);
        }
        return ok(new JSONObject().put("team", team));
    }

    private JSONObject gameGetAll(JSONObject req) throws JSONException {
        if (!event.getString("coupon").equals(req.optString("coupon"))) return status("404");
        return ok(new JSONObject().put("games", new JSONArray(games.values())));
    }

    private JSONObject gameGet(JSONObject req) throws JSONException {
        if (!event.getString("coupon").equals(req.optString("coupon"))) return status("404");
        JSONObject game = games.get(req.getInt("code"));
        if (game == null) return status("404");
        if (game.getInt("status") == 0) return status("556");
        return ok(new JSONObject().put("game", game));
    }

    private JSONObject gameJoin(JSONObject req) throws JSONException {
        JSONObject game = games.get(req.getInt("game_code")), team = teams.get(req.getInt("team_code"));
        if (game == null) return status("404");
        if (game.getInt("status") == 0) return status("556");
        if (team == null) return status("401");
        if (!team.has("game_team_quizzes") || team.getInt("game_code") != game.getInt("code")) {
            JSONArray list = new JSONArray();
            JSONArray qs = game.getJSONArray("quizzes");
            for (int i = 0; i < qs.length(); i++) {
                JSONObject quiz = qs.getJSONObject(i);
                if (quiz.has("quiz_parent_code")) continue; // a challenge rides on its parent's entry
                list.put(new JSONObject().put("code", nextGameTeamQuiz++).put("game_code", game.getInt("code"))
                        .put("team_code", team.getInt("code")).put("quiz_code", quiz.getInt("code")).put("status", PENDING_ALL));
            }
            team.put("game_code", game.getInt("code")).put("game_team_quizzes", list).put("score", 0).put("status", TEAM_ACTIVE);
        }
        return ok(new JSONObject().put("team", team));
    }

    private JSONObject gameUpdate(JSONObject req) throws JSONException {
        JSONObject game = games.get(req.getInt("game_code")), team = teams.get(req.getInt("team_code"));
        if (game == null) return status("404");
        if (game.getInt("status") == 0) return status("556");
        if (team == null || !team.has("game_team_quizzes")) return status("401");
        if (req.has("latitude") && req.has("longitude")) {
            team.put("latitude", Math.round(req.getDouble("latitude"))).put("longitude", Math.round(req.getDouble("longitude")))
                    .put("last_location_update", now());
        }
        JSONObject response = new JSONObject();
        if (req.has("quiz_status")) {
            JSONObject sent = req.getJSONObject("quiz_status");
            JSONObject quiz = quizzes.get(sent.getInt("quiz_code"));
            if (quiz == null || quiz.getInt("game_code") != game.getInt("code")) return status("404");
            applyAnswer(team, quiz, sent.getInt("quiz_option_selected"), sent.optInt("answered_on_try", 1));
            response.put("quiz_status", sent);
        }
        JSONArray inGame = new JSONArray();
        for (JSONObject t : teams.values()) {
            if (t.optInt("game_code", -1) == game.getInt("code")) inGame.put(t);
        }
        JSONArray eventMessages = new JSONArray();
        for (JSONObject m : messages) {
            if (m.getInt("game_event_code") == event.getInt("code")) eventMessages.put(m);
        }
        return ok(response.put("game_event_code", event.getInt("code")).put("game_code", game.getInt("code"))
                .put("team_code", team.getInt("code")).put("game_team_quizzes", team.getJSONArray("game_team_quizzes"))
                .put("teams", inGame).put("messages", eventMessages).put("game_last_update_date", game.getLong("last_update_date")));
    }

    /**
     * A parent quiz still pending: right gives the score for its try and QUIZ_RIGHT_ANSWERED_OWNER
     * (the app's markers and counters show statuses 0-4 only), or QUIZ_PENDING_US when a challenge
     * (child) waits; wrong gives QUIZ_WRONG_ANSWERED. A challenge answered while its parent is
     * QUIZ_PENDING_US: right adds its score and the parent's ownership score and gives
     * QUIZ_RIGHT_ANSWERED_OWNER, wrong gives QUIZ_RIGHT_ANSWERED_NOT_OWNER.
     */
    private void applyAnswer(JSONObject team, JSONObject quiz, int option, int attempt) throws JSONException {
        boolean right = option == quiz.getInt("quiz_option_code");
        boolean challenge = quiz.has("quiz_parent_code");
        JSONObject parent = challenge ? quizzes.get(quiz.getInt("quiz_parent_code")) : quiz;
        JSONObject entry = null;
        JSONArray list = team.getJSONArray("game_team_quizzes");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("quiz_code") == parent.getInt("code")) entry = list.getJSONObject(i);
        }
        if (entry == null) return;
        int score = 0, status = entry.getInt("status");
        if (!challenge && status == PENDING_ALL) {
            status = !right ? WRONG : parent.has("quiz_child_code") ? PENDING_US : RIGHT_OWNER;
            if (right) score = scoreByTry(quiz, attempt);
            entry.put("quiz_option_selected", option).put("answered_on_try", attempt);
        } else if (challenge && status == PENDING_US) {
            status = right ? RIGHT_OWNER : RIGHT_NOT_OWNER;
            if (right) score = scoreByTry(quiz, attempt) + parent.getInt("ownership_score");
        }
        entry.put("status", status);
        team.put("score", team.getInt("score") + score);
    }

    private static int scoreByTry(JSONObject quiz, int attempt) throws JSONException {
        return quiz.getInt(attempt <= 1 ? "score" : attempt == 2 ? "score_second_try" : "score_third_try");
    }

    private JSONObject gameCompleted(JSONObject req) throws JSONException {
        JSONObject game = games.get(req.getInt("game_code")), team = teams.get(req.getInt("team_code"));
        if (game == null) return status("404");
        if (game.getInt("status") == 0) return status("556");
        if (team == null) return status("401");
        team.put("status", TEAM_COMPLETED).put("completed_date", now());
        return ok(new JSONObject().put("game_event_code", event.getInt("code")).put("game_code", game.getInt("code"))
                .put("team_code", team.getInt("code")));
    }

    private JSONObject messageSend(JSONObject req) throws JSONException {
        if (!event.getString("coupon").equals(req.optString("coupon"))) return status("404");
        JSONObject sent = req.getJSONObject("message");
        JSONObject game = games.get(sent.getInt("game_code")), from = teams.get(sent.getInt("from_code"));
        if (game == null) return status("404");
        if (game.getInt("status") == 0) return status("556");
        if (from == null) return status("401");
        JSONObject message = new JSONObject(sent.toString()).put("code", nextMessage++)
                .put("from", from.optString("name")).put("date", now())
                .put("team_code", sent.optInt("team_code", 0)); // 0: to all; MessagesService unboxes team_code
        if (from.has("picture")) message.put("picture", from.getString("picture"));
        messages.add(message);
        return status("0");
    }

    // ---- helpers ----

    private JSONObject eventJson() throws JSONException {
        return new JSONObject(event.toString()); // the coupon rides along; the app ignores it
    }

    private JSONObject teamByDevice(String deviceId) {
        for (JSONObject t : teams.values()) {
            if (t.optString("device_id").equals(deviceId)) return t;
        }
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static JSONObject ok(JSONObject response) throws JSONException {
        return status("0").put("response", response);
    }
}

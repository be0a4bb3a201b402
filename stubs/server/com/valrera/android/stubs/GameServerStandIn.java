// Stand-in for the game's server and its report tracker (not the real servers). It listens where
// ApiClient and ReportSender post (api.example:28095/overse/ and tracker.example:8082/mvt, which
// stubs/hosts points at this machine), checks each request's sign, and answers every path the SDK
// posts from the request and its own state: one user's balance, the levels, tasks and lucky draws
// already paid, and the withdraw tiers with what is left of them. The tracker's reports (the
// User-Agent line ReportSender sends) are kept in reports.
package com.valrera.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class GameServerStandIn {
    public static final String CODE_SIGN = "100001";
    public static final String CODE_NO_TIER = "100004";
    public static final String CODE_NOT_ENOUGH = "100006";
    public static final String CODE_HAS_DRAW = "100008";
    public static final String CODE_ALREADY_PAID = "100010";
    public static final String CODE_WAIT_WITHDRAW = "100025";

    private static HttpServer api;
    private static HttpServer tracker;

    /** The init config the server hands out; a test may change it before start-up fetches it. */
    public static JSONObject initConfig;
    /** Lucky draws the server pays per user before it answers with no data. */
    public static int luckyDrawLimit;
    /** Withdrawals a day; one more waits for review (100025). */
    public static int withdrawalsPerDay;
    /** A failing path answering DOWN gives no envelope, as a server that is down. */
    public static final String DOWN = "down";
    /** Paths that answer with this code instead of their work, for a test's error path. */
    public static final Map<String, String> failing = new TreeMap<>();

    public static final List<String> reports = new ArrayList<>();
    public static final List<String> requests = new ArrayList<>();

    private static long balance;
    private static final Set<Integer> gatesPaid = new HashSet<>();
    private static final Set<Integer> tasksPaid = new HashSet<>();
    private static final Set<Integer> redPackTypesPaid = new HashSet<>();
    private static boolean newerPaid;
    private static int luckyDraws;
    private static int withdrawalsToday;
    private static JSONArray tiers;

    /** Starts both servers once per class loader, with a fresh state. */
    public static synchronized void start() throws IOException {
        reset();
        if (api != null) {
            return;
        }
        api = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 28095), 0);
        api.createContext("/overse/", GameServerStandIn::handleApi);
        api.start();
        tracker = HttpServer.create(new InetSocketAddress(InetAddress.getByName("tracker.example"), 8082), 0);
        tracker.createContext("/mvt", exchange -> {
            synchronized (GameServerStandIn.class) {
                reports.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            }
            reply(exchange, "");
        });
        tracker.start();
    }

    public static synchronized void reset() {
        try {
            initConfig = new JSONObject()
                    .put("taiChiTop", new JSONArray("[0.05,0.1,0.2,0.5,1.0]"))
                    .put("combineRate", 3).put("optimizePop", false).put("fullVideoCount", 2)
                    .put("bidding", false).put("showToast", true).put("busiOpen", true)
                    .put("usToYnRate", 0.14)
                    .put("luckyDrawRules", new JSONArray("[{times:[1,3],startScore:20},{times:[4,-1],startScore:50}]"))
                    .put("forceCfgs", new JSONArray("[{times:[1,-1],rate:[3,5]}]"));
            tiers = new JSONArray()
                    .put(tier(1, 1, 1000, 1, 1, 0))
                    .put(tier(2, 0, 50000, 99, 0, 3))
                    .put(tier(3, 0, 100000, 99, 0, 7))
                    .put(tier(4, 0, 750000, 99, 0, 30));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        luckyDrawLimit = 10;
        withdrawalsPerDay = 1;
        failing.clear();
        reports.clear();
        requests.clear();
        balance = 0;
        gatesPaid.clear();
        tasksPaid.clear();
        redPackTypesPaid.clear();
        newerPaid = false;
        luckyDraws = 0;
        withdrawalsToday = 0;
    }

    public static synchronized long balance() {
        return balance;
    }

    private static JSONObject tier(int id, int type, long balance, int residue, int daysUp, int daysLogin)
            throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("balance", String.valueOf(balance))
                .put("residue", residue).put("daysUp", daysUp).put("daysLogin", daysLogin)
                .put("totalDdays", 1);
    }

    /** A level's red packet: smaller as levels go up, three times as much after a video. */
    static long levelAmount(int gate) {
        return Math.max(500, 5000 - 250L * (gate - 1));
    }

    private static void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/overse/".length());
        String body = read(exchange.getRequestBody());
        JSONObject answer;
        synchronized (GameServerStandIn.class) {
            requests.add(path + " " + body);
            if (DOWN.equals(failing.get(path))) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            try {
                JSONObject request = new JSONObject(body);
                String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
                if (!sign(request, timestamp).equals(exchange.getRequestHeaders().getFirst("sign"))) {
                    answer = error(CODE_SIGN, "sign error");
                } else if (failing.containsKey(path)) {
                    answer = error(failing.get(path), "failed on request");
                } else {
                    answer = answer(path, request);
                }
            } catch (Exception e) {
                answer = error("500", String.valueOf(e));
            }
        }
        reply(exchange, answer.toString());
    }

    private static JSONObject answer(String path, JSONObject request) throws Exception {
        switch (path) {
            case "osnr/config/init":
                return ok(initConfig);
            case "osnr/gt/rpV1": {
                long amount = levelAmount(request.getInt("gateNumber"));
                return ok(new JSONObject().put("amount", String.valueOf(amount))
                        .put("videoAmount", String.valueOf(amount * 3)));
            }
            case "xigua/redpack/info/show/v1": {
                long amount = 1000L * request.getInt("redPackType");
                return ok(new JSONObject().put("amount", String.valueOf(amount))
                        .put("videoAmount", String.valueOf(amount)));
            }
            case "osnr/gt/rdV1": {
                int gate = request.getInt("gateNumber");
                if (!gatesPaid.add(gate)) {
                    return error(CODE_ALREADY_PAID, "level already paid");
                }
                long amount = levelAmount(gate) * (request.getInt("rewardType") == 1 ? 3 : 1);
                return paid(amount);
            }
            case "osnr/task/draw":
                if (!tasksPaid.add(request.getInt("taskId"))) {
                    return error(CODE_ALREADY_PAID, "task already paid");
                }
                return paid(2000);
            case "xigua/redpack/info/draw":
                if (!redPackTypesPaid.add(request.getInt("redPackType"))) {
                    return error(CODE_ALREADY_PAID, "red pack already paid");
                }
                return paid(1000L * request.getInt("redPackType"));
            case "osnr/newer/draw":
                if (newerPaid) {
                    return error(CODE_ALREADY_PAID, "newcomer reward already paid");
                }
                newerPaid = true;
                return paid(5000);
            case "osnr/receive/v1": {
                if (luckyDraws >= luckyDrawLimit) {
                    return new JSONObject().put("code", 0).put("msg", "no draw left");
                }
                luckyDraws++;
                long value = 100L * request.getInt("rewardCount");
                balance += value;
                return ok(new JSONObject().put("rewardId", luckyDraws).put("rewardType", 1)
                        .put("rewardValue", String.valueOf(value)).put("balance", String.valueOf(balance)));
            }
            case "osnr/rewardExplain/v1":
                return ok(new JSONObject().put("withdrawConfigs", tiers).put("titleCountConfig", "50")
                        .put("dayCount", gatesPaid.size()).put("nextLevelTitleCount", 10 - gatesPaid.size() % 10));
            case "overs/withdraw":
                return withdraw(request.getInt("n"));
            default:
                return error("404", "no such path " + path);
        }
    }

    private static JSONObject withdraw(int id) throws Exception {
        JSONObject tier = null;
        for (int i = 0; i < tiers.length(); i++) {
            if (tiers.getJSONObject(i).getInt("id") == id) {
                tier = tiers.getJSONObject(i);
            }
        }
        if (tier == null) {
            return error(CODE_NO_TIER, "no such tier");
        }
        if (tier.getInt("residue") == 0) {
            return error(CODE_HAS_DRAW, "tier already withdrawn");
        }
        long need = Long.parseLong(tier.getString("balance"));
        if (balance < need) {
            return error(CODE_NOT_ENOUGH, "balance not enough");
        }
        if (withdrawalsToday >= withdrawalsPerDay) {
            return error(CODE_WAIT_WITHDRAW, "a withdrawal is waiting for review");
        }
        withdrawalsToday++;
        balance -= need;
        tier.put("residue", tier.getInt("residue") - 1);
        return new JSONObject().put("code", 0).put("msg", "Withdrawal of " + need + " submitted");
    }

    private static JSONObject paid(long amount) throws Exception {
        balance += amount;
        return ok(new JSONObject().put("amount", String.valueOf(amount)).put("balance", String.valueOf(balance))
                .put("level", 1 + gatesPaid.size() / 10).put("nextLevelTitleCount", 10 - gatesPaid.size() % 10));
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject error(String code, String msg) {
        try {
            return new JSONObject().put("code", Integer.parseInt(code)).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign ApiClient sends: MD5 hex of the sorted keys and values, timestamp included. */
    private static String sign(JSONObject request, String timestamp) throws Exception {
        Map<String, Object> sorted = new TreeMap<>();
        sorted.put("timestamp", Long.parseLong(timestamp));
        for (Iterator<String> it = request.keys(); it.hasNext(); ) {
            String key = it.next();
            sorted.put(key, request.get(key));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

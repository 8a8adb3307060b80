// Stub service: a small stand-in for the three web hosts the app names (service.example,
// d.lbs-api.example and www.vendor.example), which can't be had here. It answers from
// stub-data.txt and keeps notices, crash reports and orders in memory. Its pay server is a
// billing stand-in: it never reports an order as paid.
// Start: java stubs/StubService.java <port> stubs/stub-data.txt
// and point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;

public class StubService {
    static final Map<String, String> passwords = new HashMap<>();
    static final Map<String, String> links = new HashMap<>();
    static final Map<String, String> owners = new HashMap<>(); // cid -> user name
    static final Map<String, List<String>> rows = new HashMap<>(); // cid -> location rows
    static final Map<String, String[]> notices = new LinkedHashMap<>(); // id -> cid, msg, tag, added_on, updated_on
    static final List<Map<String, String>> crashReports = new ArrayList<>();
    static final Map<String, String> orders = new HashMap<>(); // order code -> user name
    static int nextId = 1;

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] f = line.split(" ", 3);
            if (f[0].equals("account")) {
                passwords.put(f[1], f[2].split(" ")[0]);
                if (f[2].contains(" ")) links.put(f[1], f[2].split(" ")[1]);
            } else if (f[0].equals("child")) {
                owners.put(f[2], f[1]);
            } else if (f[0].equals("row")) {
                rows.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f[2]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", StubService::handle);
        server.start();
        System.out.println("StubService listening on 127.0.0.1:" + args[0]);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        Map<String, String> p = params(uri.getRawQuery());
        p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String answer = answer(host + uri.getPath(), p);
        byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        if (query == null || query.isEmpty()) return p;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return p;
    }

    static boolean signedIn(String user, String password) {
        return user != null && passwords.containsKey(user) && passwords.get(user).equals(password);
    }

    // The signed-in user's own child
    static boolean owns(Map<String, String> p, String cid) {
        return signedIn(p.get("username"), p.get("password")) && p.get("username").equals(owners.get(cid));
    }

    static String answer(String url, Map<String, String> p) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        switch (url) {
            case "service.example/getlocal.php": {
                if (!owns(p, p.get("cid"))) return "err";
                List<String> r = rows.getOrDefault(p.get("cid"), new ArrayList<>());
                int n = Integer.parseInt(p.getOrDefault("n", "1000"));
                return "lbs" + String.join("\r\n", r.subList(Math.max(0, r.size() - n), r.size()));
            }
            case "service.example/AddNotification.php":
                if (!owns(p, p.get("cid")) || p.getOrDefault("msg", "").isEmpty()) return "0";
                notices.put(String.valueOf(nextId++), new String[]{p.get("cid"), p.get("msg").replaceAll("\\s", ""), "0", now, ""});
                return "1";
            case "service.example/getNotifyList.php": {
                if (!owns(p, p.get("cID"))) return "err";
                StringJoiner list = new StringJoiner("#n|", "lbs#|", "");
                for (Map.Entry<String, String[]> e : notices.entrySet()) {
                    String[] v = e.getValue();
                    if (v[0].equals(p.get("cID"))) list.add(e.getKey() + "#|" + v[1] + "#|" + v[2] + "#|" + v[3] + "#|" + v[4]);
                }
                return list.toString();
            }
            case "service.example/DeleteNotification.php": {
                String id = p.get("id");
                boolean deleted;
                if ("4".equals(p.get("type"))) {
                    deleted = owns(p, id) && notices.values().removeIf(v -> v[0].equals(id));
                } else {
                    deleted = notices.containsKey(id) && owns(p, notices.get(id)[0]) && notices.remove(id) != null;
                }
                return deleted ? "1" : "0";
            }
            case "d.lbs-api.example/errLog2.php": {
                crashReports.add(p);
                String log = new String(Base64.getMimeDecoder().decode(p.getOrDefault("log", "")), StandardCharsets.UTF_8);
                System.out.println("crash report " + p.get("md5") + " user=" + p.get("user") + " model=" + p.get("model")
                        + ": " + log.split("\n")[0]);
                return "1";
            }
            case "d.lbs-api.example/getClientDown.php":
                return links.getOrDefault(p.getOrDefault("u", ""), "");
            case "www.vendor.example/pay_wx/wx_newOrder.php": {
                if (!signedIn(p.get("u"), p.get("p"))) return "0#密码错误";
                String order = "BL" + System.currentTimeMillis() + orders.size();
                orders.put(order, p.get("u"));
                return "1#" + order + "#wx" + Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
            }
            case "www.vendor.example/pay_wx/wx_getPaystatus.php":
                if (p.get("u") != null && p.get("u").equals(orders.get(p.get("o")))) return "1#0#订单未支付";
                return "0#1#订单不存在";
            default:
                return null;
        }
    }
}

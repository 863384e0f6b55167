// Stand-in for the app's unavailable backend: a small HTTP server on 127.0.0.1.
//   POST /api            form fields (ch32 multipart), operation named by Nos, JSON replies
//   GET  /sms?phone=..   {"State":"1","Message":"<fresh 6-digit code>"}, also kept as the phone's last SMS (lastSms)
//   GET  /page/..        small HTML pages the WebViews show (retUrl of ch8, ch12, ch24, ch27, ch36)
//   GET  /img/..         one placeholder PNG for every catalogue and banner image
//   GET  /UpLoadFile/..  uploaded avatars, as uploaded
// The state lives in Store (see its header for the shipping rule and the welcome credit); every
// request holds the Store's lock.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Store store;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        store = new Store("http://127.0.0.1:" + server.getAddress().getPort());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend cannot listen on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The SMS outbox: the last code sent to the phone (what the phone would show), or null. */
    public String lastSms(String phone) {
        synchronized (store) {
            return store.lastSms(phone);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public static void main(String[] args) {
        System.out.println(start(Integer.getInteger("backend.port", 8080)).baseUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, p, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            synchronized (store) {
                store.ship();
                String page = path.startsWith("/page/") ? store.page(path.substring(6), p) : null;
                if (path.equals("/api")) {
                    send(exchange, 200, "application/json; charset=utf-8", dispatch(p, files).toJSONString().getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/sms")) {
                    send(exchange, 200, "application/json; charset=utf-8", store.sms(p).toJSONString().getBytes(StandardCharsets.UTF_8));
                } else if (page != null) {
                    send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/img/")) {
                    send(exchange, 200, "image/png", store.placeholder);
                } else if (path.startsWith("/UpLoadFile/") && store.upload(path.substring(1)) != null) {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", store.upload(path.substring(1)));
                } else {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject dispatch(Map<String, String> p, Map<String, byte[]> files) {
        String nos = p.get("Nos") == null ? "" : p.get("Nos");
        switch (nos) {
            case "ch": return store.ch(p);
            case "ch1": return store.ch1(p);
            case "ch2": return store.ch2(p);
            case "ch3": return store.ch3(p);
            case "ch4": return store.ch4(p);
            case "ch5": return store.ch5(p);
            case "ch7": return store.ch7(p);
            case "ch8": return store.ch8(p);
            case "ch12": return store.ch12(p);
            case "ch13": return store.ch13(p);
            case "ch14": return store.ch14(p);
            case "ch15": return store.ch15(p);
            case "ch16": return store.ch16(p);
            case "ch18": return store.ch18(p);
            case "ch19": return store.ch19(p);
            case "hzx19": return store.hzx19(p);
            case "ch20": return store.ch20(p);
            case "ch21": return store.ch21(p);
            case "ch22": return store.ch22(p);
            case "ch23": return store.ch23(p);
            case "ch24": return store.ch24(p);
            case "ch25": return store.ch25(p);
            case "ch26": return store.ch26(p);
            case "ch27": return store.ch27(p);
            case "ch28": return store.ch28(p);
            case "hzx29": return store.hzx29(p);
            case "ch32": return store.ch32(p, files);
            case "ch33": return store.ch33(p);
            case "ch34": return store.ch34(p);
            case "ch35": return store.ch35(p);
            case "ch36": return store.ch36(p);
            case "ch37": return store.ch37(p);
            case "ch38": return store.ch38(p);
            case "ch39": return store.ch39(p);
            case "ch40": return store.ch40(p);
            case "ch41": return store.ch41(p);
            case "ch42": return store.ch42(p);
            case "ch43": return store.ch43(p);
            case "ch44": return store.ch44(p);
            case "Zpp35": return store.zpp35(p);
            case "Zpp85": return store.zpp85(p);
            case "Zpp102": return store.zpp102(p);
            default: return Store.fail("未知的操作 " + nos);
        }
    }

    private static void parseForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text parts go into p; file parts put their bytes into files and their file name into p. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) {
                continue;
            }
            byte[] value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = FILENAME.matcher(part.substring(0, head));
            if (file.find()) {
                p.put(name.group(1), file.group(1));
                files.put(name.group(1), value);
            } else {
                p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

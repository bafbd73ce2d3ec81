/*
 * Stand-in for the translation service (a server the app reaches over HTTP): the general
 * translation API's request and reply on loopback, translating word by word through the zh/en
 * glossary.tsv beside this file.
 */
package translateserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A POST form with q, from, to, appid, salt and sign = MD5 hex of appid+q+salt+key. A sign
 * that does not match this server's key gets error_code 54001. Otherwise each line of q becomes
 * one trans_result entry {src, dst}: its words looked up in the glossary (Chinese text is cut into
 * the longest glossary words), unknown words passed unchanged.
 */
public class TranslateServer {
    public static final String PATH = "/api/trans/vip/translate";
    public static final String GLOSSARY = "stubs/translateserver/glossary.tsv";

    private final HttpServer server;
    private final String key;
    private final Map<String, String> zhToEn = new HashMap<>();
    private final Map<String, String> enToZh = new HashMap<>();
    private int longestZh = 1;

    /**
     * Listens on loopback at port (0: a free one); started by start().
     */
    public TranslateServer(int port, String key, Path glossary) throws IOException {
        this.key = key;
        for (String line : Files.readAllLines(glossary, StandardCharsets.UTF_8)) {
            String[] pair = line.split("\t");
            if (pair.length == 2) {
                zhToEn.put(pair[0], pair[1]);
                enToZh.put(pair[1].toLowerCase(), pair[0]);
                longestZh = Math.max(longestZh, pair[0].length());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply = answer(form(read(exchange.getRequestBody()))).toJSONString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private JSONObject answer(Map<String, String> params) {
        JSONObject reply = new JSONObject(true);
        String q = params.get("q");
        if (!md5(params.get("appid") + q + params.get("salt") + key).equals(params.get("sign"))) {
            reply.put("error_code", "54001");
            reply.put("error_msg", "Invalid Sign");
            return reply;
        }
        String to = params.get("to");
        reply.put("from", params.get("from"));
        reply.put("to", to);
        JSONArray results = new JSONArray();
        for (String line : q.split("\n")) {
            JSONObject result = new JSONObject(true);
            result.put("src", line);
            result.put("dst", translate(line, params.get("from")));
            results.add(result);
        }
        reply.put("trans_result", results);
        return reply;
    }

    /**
     * From Chinese: the text cut into the longest glossary words, each looked up, joined by spaces.
     * From English: its space-separated words, each looked up, joined without spaces.
     */
    private String translate(String text, String from) {
        List<String> words = new ArrayList<>();
        if ("zh".equals(from)) {
            for (int i = 0; i < text.length(); ) {
                int n = Math.min(longestZh, text.length() - i);
                while (n > 1 && !zhToEn.containsKey(text.substring(i, i + n))) {
                    n--;
                }
                String word = text.substring(i, i + n).trim();
                if (!word.isEmpty()) {
                    words.add(zhToEn.containsKey(word) ? zhToEn.get(word) : word);
                }
                i += n;
            }
            return String.join(" ", words);
        }
        for (String word : text.trim().split("\\s+")) {
            String found = enToZh.get(word.toLowerCase());
            words.add(found != null ? found : word);
        }
        return String.join("", words);
    }

    private static Map<String, String> form(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Arguments: port, key, and the glossary (default: the one beside this file).
     */
    public static void main(String[] args) throws IOException {
        TranslateServer server = new TranslateServer(Integer.parseInt(args[0]), args[1],
                Paths.get(args.length > 2 ? args[2] : GLOSSARY));
        server.start();
        System.out.println("translation service on http://127.0.0.1:" + server.getPort() + PATH);
    }
}

// Stand-in for the login-validate service on 127.0.0.1: checks the posted signature with its own appId and secret.
package com.xiaomi.gamecenter.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weltania.android.platform.SignatureUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LoginValidateServer {

    private final HttpServer server;

    public LoginValidateServer(String appId, String secret) throws IOException {
        // Listens on a free loopback port chosen at start-up, whereas the real validation service
        // sits at a fixed remote address. getUrl gives the port that was picked.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/loginvalidate", exchange -> answer(exchange, appId, secret));
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/loginvalidate";
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String appId, String secret) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String body;
        try {
            String data = String.format("appId=%s&session=%s&uid=%s", appId, form.get("session"), form.get("uid"));
            body = SignatureUtils.HmacSHA1Encrypt(data, secret).equals(form.get("signature"))
                    ? "{\"errcode\":200}" : "{\"errcode\":1525,\"errMsg\":\"signature error\"}";
        } catch (Exception e) {
            body = "{\"errcode\":500,\"errMsg\":\"server error\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

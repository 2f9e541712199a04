// Stand-in for WeChat's OAuth API: a loopback HTTP server that tests run and point
// IDDefine.WxApiUrl at. It knows one login: the code it is given, the access token it hands for
// that code, and the user's info (holding "openid") that the token reads.
package com.brivonex.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class WxOAuthServer {
    private final HttpServer server;

    public WxOAuthServer(String code, String accessToken, JSONObject userInfo) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sns/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            List<String> params = Arrays.asList(query == null ? new String[0] : query.split("&"));
            String body;
            try {
                String openid = "openid=" + userInfo.getString("openid");
                if (exchange.getRequestURI().getPath().equals("/sns/oauth2/access_token")
                        && params.contains("code=" + code) && params.contains("grant_type=authorization_code")) {
                    body = new JSONObject(userInfo, new String[] {"openid", "unionid"})
                            .put("access_token", accessToken).put("expires_in", 7200).toString();
                } else if (exchange.getRequestURI().getPath().equals("/sns/userinfo")
                        && params.contains("access_token=" + accessToken) && params.contains(openid)) {
                    body = userInfo.toString();
                } else {
                    body = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** The address to put in IDDefine.WxApiUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}

// Stand-in for TikTok's open API (token exchange, user info, revoke; a sign-in service not rebuilt): JDK HTTP server on 127.0.0.1:18081 = manifest meta-data tiktok_api_host.
package com.jalmevel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each authorization code is traded once for a token; the account is one per client key
 * (open_id "tt_" + md5(client_key)); a token reads the user until it is revoked.
 */
public final class TiktokOpenApi {
  public static final int PORT = 18081;
  private static HttpServer server;
  private static final Set<String> USED_CODES = ConcurrentHashMap.newKeySet();
  /** access token -> open id */
  public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

  public static synchronized void start() {
    if (server != null) return;
    try {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
    } catch (IOException e) {
      throw new IllegalStateException("port " + PORT, e);
    }
    server.createContext("/v2/", TiktokOpenApi::exchange);
    server.start();
  }

  private static void exchange(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    int status = 200;
    Object body;
    if (path.equals("/v2/oauth/token/")) {
      String code = f.getOrDefault("code", "");
      // Only checks that code_verifier is non-empty and ignores client_secret and redirect_uri,
      // unlike TikTok, which validates them; a refresh_token grant gets invalid_grant here, while
      // TikTok accepts it on this endpoint.
      if (!"authorization_code".equals(f.get("grant_type")) || code.isEmpty()
          || f.getOrDefault("code_verifier", "").isEmpty() || !USED_CODES.add(code)) {
        status = 400;
        body = Json.obj("error", "invalid_grant", "error_description", "Authorization code is invalid or expired.");
      } else {
        String openId = "tt_" + PlatformServer.md5(f.getOrDefault("client_key", "")).substring(0, 12);
        String token = "act." + PlatformServer.md5(code);
        // The token stays valid here until revoked, whatever expires_in reports.
        TOKENS.put(token, openId);
        body = Json.obj("open_id", openId, "scope", "user.info.basic", "access_token", token, "expires_in", 86400,
            "refresh_token", "rft." + PlatformServer.md5(token), "refresh_expires_in", 31536000, "token_type", "Bearer");
      }
    } else if (path.equals("/v2/user/info/")) {
      String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
      String openId = TOKENS.get(auth.startsWith("Bearer ") ? auth.substring(7) : "");
      if (openId == null) {
        status = 401;
        body = Json.obj("data", Json.obj(), "error", Json.obj("code", "access_token_invalid",
            "message", "The access token is invalid or not found in the request."));
      } else {
        body = Json.obj("data", Json.obj("user", Json.obj("open_id", openId, "display_name", "TikTok " + openId.substring(3, 9))),
            "error", Json.obj("code", "ok", "message", ""));
      }
    } else if (path.equals("/v2/oauth/revoke/")) {
      // Removes any matching token without checking client_key or client_secret, unlike TikTok.
      TOKENS.remove(f.getOrDefault("token", ""));
      body = Json.obj();
    } else {
      status = 404;
      body = Json.obj("error", "not_found");
    }
    byte[] out = Json.write(body).getBytes(StandardCharsets.UTF_8);
    System.err.println("[tiktok-open-api] " + ex.getRequestMethod() + " " + path + " -> " + status);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(status, out.length);
    try (OutputStream o = ex.getResponseBody()) {
      o.write(out);
    }
  }

  private static Map<String, String> form(String text) {
    Map<String, String> m = new LinkedHashMap<>();
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
          URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return m;
  }
}

// Stand-in for the game platform's server (a plain stand-in, not the real service): JDK-only HTTP server on 127.0.0.1 that decrypts the SDK's signed requests and answers from in-memory data.
package com.jalmevel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * ============================ HOW TO ADD ROUTES (every area) ============================
 * Run: PlatformServer.main (standalone, port 18080 = manifest meta-data agent_api_host
 *      http://127.0.0.1:18080; game id/key = agent_game_id/agent_game_key), or in tests
 *      PlatformServer.start() (idempotent; TestSupport.server() calls it) and PlatformServer.reset()
 *      to empty the in-memory store.
 * 1. Write stubs/server/java/com/jalmevel/stub/<Area>Routes.java, <Area> one of
 *    Core, Start, Baseui, Login, Handout, Exchange, Remit, Service (see AREAS). It is found by
 *    name when present; nothing else to register:
 *
 *      // Stand-in platform server: the login area's paths.
 *      public class LoginRoutes implements PlatformServer.Routes {
 *        public void register(Map<String, PlatformServer.Handler> t) {
 *          t.put("/kkland", c -> {
 *            PlatformServer.Account a = PlatformServer.ACCOUNTS.byUser(c.param("user"));
 *            if (a == null || !a.pass.equals(c.param("pass"))) return c.fail(PlatformServer.FAIL, "Wrong account or password");
 *            return c.ok(c.authUser(a, false));
 *          });
 *        }
 *      }
 *
 * 2. In a handler (c = PlatformServer.Call):
 *    c.param("name")   a decrypted request field ("" when absent): the caller params of doPost plus
 *                      the common ones (uid, token, device, idfa, rand, time, role fields ...)
 *    c.params          all of them (Map<String,String>); c.path; c.method; c.files (multipart parts)
 *    c.user()          the Account of the request's uid+token, or null
 *    c.login()         the same, or throws Failure(400 = TOKEN) -> the SDK logs the user out
 *    c.ok(data)        envelope {code:200, message:"success", extend:"", data}; data is a Map
 *                      (Json.obj("k", v, ...)), List, String, Number, Boolean or null
 *    c.fail(code, msg) envelope {code, message, extend:"", data:null}; FAIL (201) for a refused
 *                      request, TOKEN (400) only for a bad session; or `throw new Failure(code, msg)`
 *    c.authUser(a, isRegister)  the AuthUser JSON of a login/register reply (token encrypted for
 *                      this device as the SDK expects; the version last announced at /kkversion)
 *    c.baseUrl()       "http://127.0.0.1:<port>" for URLs the SDK will open/load
 *    Reply.html(text)  a plain page for GET routes
 * 3. Store: ACCOUNTS (create/byUser/byUid/byMobile; Account has uid,user,pass,nick,mobile,email,
 *    vip,yz,notice,token, third (type -> open id), unread (page id -> count), data (free map per
 *    area)); records("name") = a shared synchronized List<Map<String,Object>> per name.
 * Handlers run one at a time (one lock), so they need no synchronisation of their own.
 * ========================================================================================
 */
public final class PlatformServer {
  public static final int PORT = 18080;
  public static final String GAME_ID = "1001";
  public static final String GAME_KEY = "example-game-key-0123456789abcdef";
  public static final int OK = 200;
  public static final int FAIL = 201;
  public static final int TOKEN = 400;
  static final String[] AREAS = {"Core", "Start", "Baseui", "Login", "Handout", "Exchange", "Remit", "Service"};

  public interface Handler {
    Reply handle(Call c) throws Exception;
  }

  public interface Routes {
    void register(Map<String, Handler> table);
  }

  /** Thrown by a handler to answer with a failure envelope. */
  public static final class Failure extends RuntimeException {
    public final int code;

    public Failure(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  public static final class Reply {
    final int status;
    final String type;
    final byte[] body;

    public Reply(int status, String type, byte[] body) {
      this.status = status;
      this.type = type;
      this.body = body;
    }

    public static Reply json(Object value) {
      return new Reply(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String text) {
      return new Reply(200, "text/html; charset=utf-8",
          ("<html><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
  }

  public static final class Part {
    public final String name, filename, contentType;
    public final byte[] bytes;

    Part(String name, String filename, String contentType, byte[] bytes) {
      this.name = name;
      this.filename = filename;
      this.contentType = contentType;
      this.bytes = bytes;
    }
  }

  public static final class Account {
    public final String uid;
    public String user, pass, nick, mobile = "", email = "", notice = "", yztime = "";
    public int vip, yz;
    public String token;
    public final Map<String, String> third = new LinkedHashMap<>();
    public final Map<String, Integer> unread = new LinkedHashMap<>();
    public final Map<String, Object> data = new LinkedHashMap<>();

    Account(String uid) {
      this.uid = uid;
    }
  }

  public static final class Accounts {
    private final Map<String, Account> byUid = new ConcurrentHashMap<>();
    private int next = 10001;

    /** A new account with a fresh token; user may be a name, a mobile or a device id. */
    public synchronized Account create(String user, String pass) {
      Account a = new Account(String.valueOf(next++));
      a.user = user;
      a.pass = pass;
      a.nick = user;
      a.token = newToken();
      byUid.put(a.uid, a);
      return a;
    }

    public Account byUid(String uid) {
      return uid == null ? null : byUid.get(uid);
    }

    public Account byUser(String user) {
      for (Account a : byUid.values()) if (a.user != null && a.user.equals(user)) return a;
      return null;
    }

    public Account byMobile(String mobile) {
      for (Account a : byUid.values()) if (!a.mobile.isEmpty() && a.mobile.equals(mobile)) return a;
      return null;
    }

    public List<Account> all() {
      return new ArrayList<>(byUid.values());
    }

    public static String newToken() {
      return md5(java.util.UUID.randomUUID().toString());
    }

    void clear() {
      byUid.clear();
      next = 10001;
    }
  }

  public static final Accounts ACCOUNTS = new Accounts();
  private static final Map<String, List<Map<String, Object>>> RECORDS = new ConcurrentHashMap<>();

  public static List<Map<String, Object>> records(String name) {
    return RECORDS.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
  }

  /** One request as the SDK sent it, decrypted. */
  public static final class Call {
    public final String path, method;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final List<Part> files = new ArrayList<>();
    final Map<String, String> raw = new LinkedHashMap<>();

    Call(String path, String method) {
      this.path = path;
      this.method = method;
    }

    public String param(String name) {
      String v = params.get(name);
      return v == null ? "" : v;
    }

    public Account user() {
      Account a = ACCOUNTS.byUid(param("uid"));
      return a != null && !param("token").isEmpty() && param("token").equals(a.token) ? a : null;
    }

    public Account login() {
      Account a = user();
      if (a == null) throw new Failure(TOKEN, "Your session has expired, please sign in again");
      return a;
    }

    public Reply ok(Object data) {
      return Reply.json(Json.obj("code", OK, "message", "success", "extend", "", "data", data));
    }

    public Reply fail(int code, String message) {
      return Reply.json(Json.obj("code", code, "message", message, "extend", "", "data", null));
    }

    public String baseUrl() {
      return "http://127.0.0.1:" + port;
    }

    /** The AuthUser JSON the SDK stores; "token" is encrypted for this device (AuthUser.refreshToken). */
    public Map<String, Object> authUser(Account a, boolean isRegister) {
      String key = new StringBuilder(md5(GAME_ID + param("idfa"))).reverse().toString();
      String iv = new StringBuilder(md5(GAME_KEY)).reverse().substring(10, 26);
      List<Map<String, Object>> versions = records("version");
      Map<String, Object> v = versions.isEmpty() ? Json.obj("version", 0, "force", 0, "download", "", "edition", "")
          : versions.get(versions.size() - 1);
      return Json.obj("token", aes(true, a.token, key, iv), "uid", a.uid, "nick", a.nick, "notice", a.notice,
          "tips", isRegister ? "Welcome, " + a.nick : "Welcome back, " + a.nick, "vip", a.vip, "yz", a.yz,
          "yztime", a.yztime, "edition", v.get("edition"), "version", v.get("version"), "force", v.get("force"),
          "download", v.get("download"), "auth", 0, "openpay", 1,
          "info", Json.obj(), "isreg", isRegister ? 1 : 0);
    }
  }

  // ------------------------------------------------------------------ protocol

  public static String md5(String s) {
    try {
      byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
      StringBuilder b = new StringBuilder();
      for (byte x : d) b.append(String.format("%02x", x));
      return b.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** AES/CBC/PKCS5, Base64 text: the cipher of the request data ("d") and of the token. */
  public static String aes(boolean encrypt, String text, String key, String iv) {
    try {
      Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
      c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
          new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
          new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
      if (encrypt) return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
      return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new Failure(FAIL, "Bad request data");
    }
  }

  /** The sign rule: md5(Base64(values in key order)); even rand = ascending keys, odd = descending. */
  public static String sign(Map<String, String> fields) {
    int rand = Integer.parseInt(fields.getOrDefault("rand", "0"));
    TreeMap<String, String> m = new TreeMap<>(rand % 2 == 0 ? null : Collections.reverseOrder());
    m.putAll(fields);
    StringBuilder b = new StringBuilder();
    for (String v : m.values()) b.append(v);
    return md5(Base64.getEncoder().encodeToString(b.toString().getBytes(StandardCharsets.UTF_8)));
  }

  /** The tag (g, s or d) hidden in a field name: gameId + letters + index of the tag from the end. */
  static String tagOf(String name) {
    if (!name.startsWith(GAME_ID) || name.length() < GAME_ID.length() + 2) return null;
    String rest = name.substring(GAME_ID.length());
    char last = rest.charAt(rest.length() - 1);
    if (!Character.isDigit(last)) return null;
    String letters = rest.substring(0, rest.length() - 1);
    int pos = letters.length() - 1 - (last - '0');
    return pos < 0 ? null : String.valueOf(letters.charAt(pos));
  }

  /** Decrypts "d" and checks "g" and "s"; fills c.params. */
  static void decode(Call c) {
    String g = null, s = null, d = null;
    for (Map.Entry<String, String> e : c.raw.entrySet()) {
      String tag = tagOf(e.getKey());
      if ("g".equals(tag)) g = e.getValue();
      else if ("s".equals(tag)) s = e.getValue();
      else if ("d".equals(tag)) d = e.getValue();
    }
    if (g == null && s == null && d == null && c.method.equals("GET")) return;
    if (!GAME_ID.equals(g) || s == null || d == null) throw new Failure(FAIL, "Unknown game");
    Object json = Json.parse(aes(false, d, md5(GAME_KEY), md5(GAME_ID).substring(4, 20)));
    for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) c.params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
    Map<String, String> signed = new LinkedHashMap<>(c.params);
    signed.put("action", c.path);
    signed.put("key", GAME_KEY);
    signed.put("game", GAME_ID);
    if (!sign(signed).equals(s)) throw new Failure(FAIL, "Sign error");
  }

  // ------------------------------------------------------------------ HTTP

  private static HttpServer server;
  private static int port;
  private static final Map<String, Handler> TABLE = new ConcurrentHashMap<>();

  /** Starts the server on the manifest port once per JVM. */
  public static synchronized void start() {
    start(PORT);
  }

  public static synchronized void start(int onPort) {
    if (server != null) return;
    for (String area : AREAS) {
      try {
        ((Routes) Class.forName("com.jalmevel.stub." + area + "Routes").getDeclaredConstructor().newInstance()).register(TABLE);
      } catch (ClassNotFoundException absent) {
        // that area has no paths yet
      } catch (Exception e) {
        throw new IllegalStateException(area + "Routes", e);
      }
    }
    try {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", onPort), 0);
    } catch (IOException e) {
      throw new IllegalStateException("port " + onPort, e);
    }
    port = onPort;
    server.createContext("/", PlatformServer::exchange);
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "platform-server");
      t.setDaemon(true);
      return t;
    }));
    server.start();
  }

  /** Empties the in-memory store (accounts, records). */
  public static synchronized void reset() {
    ACCOUNTS.clear();
    RECORDS.clear();
  }

  private static void exchange(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Call c = new Call(path, ex.getRequestMethod());
    Reply reply;
    synchronized (PlatformServer.class) {
      try {
        readFields(ex, c);
        Handler h = TABLE.get(path);
        for (Map.Entry<String, Handler> e : TABLE.entrySet()) {
          if (h == null && e.getKey().endsWith("*") && path.startsWith(e.getKey().substring(0, e.getKey().length() - 1))) h = e.getValue();
        }
        if (h == null) {
          reply = new Reply(404, "text/plain", ("No route " + path).getBytes(StandardCharsets.UTF_8));
        } else {
          decode(c);
          reply = h.handle(c);
        }
      } catch (Failure f) {
        reply = c.fail(f.code, f.getMessage());
      } catch (Exception e) {
        e.printStackTrace();
        reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
      }
    }
    System.err.println("[platform-server] " + c.method + " " + path + " " + c.params + " -> " + reply.status + " "
        + (reply.type.startsWith("application/json") ? new String(reply.body, StandardCharsets.UTF_8) : reply.type));
    ex.getResponseHeaders().set("Content-Type", reply.type);
    ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(reply.body);
    }
  }

  /** Query string, url-encoded form fields, and multipart fields/files. */
  private static void readFields(HttpExchange ex, Call c) throws IOException {
    form(ex.getRequestURI().getRawQuery(), c.raw);
    byte[] body = readAll(ex.getRequestBody());
    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
    if (type.startsWith("multipart/form-data")) {
      byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
      int at = indexOf(body, boundary, 0);
      while (at >= 0) {
        int start = at + boundary.length + 2;
        int next = indexOf(body, boundary, start);
        if (next < 0) break;
        int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
        String name = headerParam(head, "name"), filename = headerParam(head, "filename");
        if (filename == null) {
          c.raw.put(name, new String(content, StandardCharsets.UTF_8));
        } else {
          String ct = "application/octet-stream";
          for (String line : head.split("\r\n")) if (line.toLowerCase().startsWith("content-type:")) ct = line.substring(13).trim();
          c.files.add(new Part(name, filename, ct, content));
        }
        at = next;
      }
    } else {
      form(new String(body, StandardCharsets.UTF_8), c.raw);
    }
  }

  private static String headerParam(String head, String key) {
    int i = head.indexOf(" " + key + "=\"");
    if (i < 0) i = head.indexOf(";" + key + "=\"");
    if (i < 0) return null;
    int from = i + key.length() + 3;
    return head.substring(from, head.indexOf('"', from));
  }

  private static void form(String text, Map<String, String> into) {
    if (text == null || text.isEmpty()) return;
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq <= 0) continue;
      into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
          URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
  }

  private static int indexOf(byte[] data, byte[] pattern, int from) {
    outer:
    for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
      return i;
    }
    return -1;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  public static void main(String[] args) throws InterruptedException {
    start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    System.err.println("[platform-server] listening on http://127.0.0.1:" + port);
    Thread.currentThread().join();
  }
}

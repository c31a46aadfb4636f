// Stand-in platform server: the service centre's paths (home rows, FAQ list/search/answer/rating, work orders and their chats).
package com.jalmevel.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServiceRoutes implements PlatformServer.Routes {
  /** The FAQ: question_id, title, description, answer (html). */
  static final String[][] FAQ = {
      {"1", "How do I reset my password?", "Password help", "<p>Open <b>Profile</b> &gt; <b>Password</b> and enter a new password twice.</p>"},
      {"2", "I paid but got no diamonds", "Payment help", "<p>Diamonds arrive within 5 minutes. If not, send a ticket with the order number.</p>"},
      {"3", "How do I bind my phone?", "Account help", "<p>Open <b>Profile</b> &gt; <b>Account binding</b> and enter the code sent to your phone.</p>"},
      {"4", "Where do I enter a gift code?", "Gift help", "<p>Open the <b>Gifts</b> tab, copy a code and enter it in the game.</p>"},
      {"5", "The game is slow", "Performance", "<p>Close other apps and lower the graphics quality in the game settings.</p>"},
      {"6", "How do I change my account name?", "Account help", "<p>Open <b>Profile</b> &gt; <b>Account</b>; a password must be set first.</p>"},
      {"7", "How do I contact support?", "Support", "<p>Send a ticket from <b>My questions</b>; an agent answers in the chat.</p>"},
      {"8", "Can I play on two phones?", "Account help", "<p>Yes: sign in with the same account on both.</p>"},
      {"9", "I lost my role", "Role help", "<p>Check the server you chose; roles belong to one server.</p>"},
      {"10", "How do I delete my account?", "Account help", "<p>Send a ticket asking to delete the account.</p>"},
      {"11", "Why was my message refused?", "Support", "<p>An ended ticket takes no messages until you resume it.</p>"},
      {"12", "What does VIP give?", "VIP", "<p>VIP levels give daily gifts and a faster support queue.</p>"}};
  static final int PAGE = 10;
  static final String AGENT = "Support";

  static String[] faq(String id) {
    for (String[] q : FAQ) if (q[0].equals(id)) return q;
    return null;
  }

  static String now() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
  }

  /** A work order of the account (records "serviceOrders"), or a refusal. */
  static Map<String, Object> order(PlatformServer.Call c, PlatformServer.Account a) {
    for (Map<String, Object> o : PlatformServer.records("serviceOrders")) {
      if (o.get("work_id").toString().equals(c.param("work_id")) && a.uid.equals(o.get("uid"))) return o;
    }
    throw new PlatformServer.Failure(PlatformServer.FAIL, "Ticket not found");
  }

  static Map<String, Object> info(Map<String, Object> o) {
    String status = (String) o.get("status");
    return Json.obj("work_id", o.get("work_id").toString(), "content", o.get("content"), "media", o.get("media"),
        "status", status, "loopTime", 1, "dateStr", o.get("dateStr"),
        "queueContent", "0".equals(status) ? "You are number " + waitingBefore(o) + " in the queue" : "");
  }

  static int waitingBefore(Map<String, Object> o) {
    int n = 1;
    for (Map<String, Object> x : PlatformServer.records("serviceOrders")) {
      if (x == o) break;
      if ("0".equals(x.get("status"))) n++;
    }
    return n;
  }

  static List<Map<String, Object>> chats(Object workId) {
    List<Map<String, Object>> ls = new ArrayList<>();
    for (Map<String, Object> m : PlatformServer.records("serviceChats")) if (workId.toString().equals(m.get("work_id"))) ls.add(m);
    return ls;
  }

  static Map<String, Object> message(Object workId, String userId, String type, String content) {
    List<Map<String, Object>> all = PlatformServer.records("serviceChats");
    Map<String, Object> m = Json.obj("chatId", String.valueOf(all.size() + 1), "work_id", workId.toString(), "userId", userId,
        "contenttype", type, "content", content, "video", "2".equals(type) ? content : "", "dateStr", now(),
        "serviceNick", userId.isEmpty() ? AGENT : "", "read", "0", "readContent", "");
    all.add(m);
    return m;
  }

  static Map<String, Object> card(Map<String, Object> m) {
    Map<String, Object> out = Json.obj();
    out.putAll(m);
    out.remove("work_id");
    return out;
  }

  /**
   * The support agent answers work order workId: the message (contenttype "0" text, "1" image, "2" video,
   * "3" a FAQ card whose content is the question id, "4" a sticker url) comes to the player by the next poll;
   * the order is then being handled and the player's earlier messages count as read.
   */
  public static void reply(String workId, String type, String content) {
    for (Map<String, Object> o : PlatformServer.records("serviceOrders")) {
      if (!o.get("work_id").toString().equals(workId)) continue;
      for (Map<String, Object> m : chats(workId)) {
        if (!((String) m.get("userId")).isEmpty()) {
          m.put("read", "1");
          m.put("readContent", "Read");
        }
      }
      Map<String, Object> m = message(workId, "", type, content);
      String[] q = "3".equals(type) ? faq(content) : null;
      if (q != null) {
        m.put("questionId", q[0]);
        m.put("title", q[1]);
        m.put("description", q[2]);
      }
      o.put("status", "1");
    }
  }

  @Override
  public void register(Map<String, PlatformServer.Handler> t) {
    PlatformServer.Handler home = c -> {
      PlatformServer.Account a = c.user();
      boolean news = false;
      if (a != null) for (Map<String, Object> o : PlatformServer.records("serviceOrders")) {
        if (a.uid.equals(o.get("uid")) && "1".equals(o.get("status"))) news = true;
      }
      List<Object> rows = new ArrayList<>();
      if (a != null) rows.add(Json.obj("id", "1", "name", "My questions", "description", "Your tickets and chats",
          "images", c.baseUrl() + "/kkstatic/service1.png", "message", news ? "new" : ""));
      rows.add(Json.obj("id", "2", "name", "FAQ", "description", "Answers to common questions", "images", c.baseUrl() + "/kkstatic/service2.png", "message", ""));
      rows.add(Json.obj("id", "3", "name", "LINE", "description", "@jalmevel-support", "images", c.baseUrl() + "/kkstatic/service3.png", "message", ""));
      rows.add(Json.obj("id", "4", "name", "Email", "description", "support@jalmevel.example", "images", c.baseUrl() + "/kkstatic/service4.png", "message", ""));
      rows.add(Json.obj("id", "5", "name", "WeChat", "description", "jalmevel_support", "images", c.baseUrl() + "/kkstatic/service5.png", "message", ""));
      return c.ok(Json.obj("list", rows, "banner", List.of(
          Json.obj("id", "1", "type", "webview", "url", c.baseUrl() + "/kkservicenews.html", "images", c.baseUrl() + "/kkstatic/servicebanner.png"))));
    };
    t.put("/kkservingMainList", c -> {
      c.login();
      return home.handle(c);
    });
    t.put("/serviceMainListNew", home);
    t.put("/kkservicenews.html", c -> PlatformServer.Reply.html("<h3>Support</h3><p>Agents answer tickets every day from 8:00 to 22:00.</p>"));
    t.put("/kkservingQuList", c -> {
      int page = Math.max(1, c.param("page").matches("\\d+") ? Integer.parseInt(c.param("page")) : 1);
      List<Object> ls = new ArrayList<>();
      for (int i = (page - 1) * PAGE; i < Math.min(FAQ.length, page * PAGE); i++) {
        ls.add(Json.obj("question_id", FAQ[i][0], "title", FAQ[i][1], "description", FAQ[i][2]));
      }
      return c.ok(Json.obj("list", ls));
    });
    t.put("/kkservingQuSearch", c -> {
      String k = c.param("keyword").trim().toLowerCase(Locale.ROOT);
      List<Object> ls = new ArrayList<>();
      for (String[] q : FAQ) {
        if (!k.isEmpty() && (q[1].toLowerCase(Locale.ROOT).contains(k) || q[2].toLowerCase(Locale.ROOT).contains(k))) {
          ls.add(Json.obj("question_id", q[0], "title", q[1]));
        }
      }
      return c.ok(ls);
    });
    t.put("/kkservingQuInfo", c -> {
      String[] q = faq(c.param("question_id"));
      if (q == null) return c.fail(PlatformServer.FAIL, "Question not found");
      PlatformServer.Account a = c.user();
      Object types = a == null ? "" : a.data.getOrDefault("faqRating" + q[0], "");
      return c.ok(Json.obj("info", Json.obj("title", q[1], "content", q[3], "types", types)));
    });
    t.put("/kkservingQuInfoOperate", c -> {
      PlatformServer.Account a = c.login();
      String[] q = faq(c.param("question_id"));
      if (q == null) return c.fail(PlatformServer.FAIL, "Question not found");
      String types = c.param("types");
      if (!"1".equals(types) && !"2".equals(types)) return c.fail(PlatformServer.FAIL, "Unknown rating");
      if (a.data.containsKey("faqRating" + q[0])) return c.fail(PlatformServer.FAIL, "You have already rated this answer");
      a.data.put("faqRating" + q[0], types);
      return c.ok(null);
    });
    t.put("/kkservingWorkOrAdd", c -> {
      PlatformServer.Account a = c.login();
      if (c.param("content").trim().isEmpty()) return c.fail(PlatformServer.FAIL, "Please describe your problem");
      List<Map<String, Object>> orders = PlatformServer.records("serviceOrders");
      int id = orders.size() + 1;
      orders.add(Json.obj("work_id", id, "uid", a.uid, "content", c.param("content").trim(), "media", c.param("media"),
          "status", "0", "dateStr", now()));
      return c.ok(Json.obj("info", Json.obj("work_id", id)));
    });
    t.put("/kkservingWoOrList", c -> {
      PlatformServer.Account a = c.login();
      int page = Math.max(1, c.param("page").matches("\\d+") ? Integer.parseInt(c.param("page")) : 1);
      List<Object> mine = new ArrayList<>();
      for (Map<String, Object> o : PlatformServer.records("serviceOrders")) if (a.uid.equals(o.get("uid"))) mine.add(0, info(o));
      return c.ok(Json.obj("list", mine.subList(Math.min(mine.size(), (page - 1) * PAGE), Math.min(mine.size(), page * PAGE))));
    });
    t.put("/kkservingWoOrChInfo", c -> c.ok(Json.obj("info", info(order(c, c.login())))));
    t.put("/kkservingWoOrChListPre", c -> {
      Map<String, Object> o = order(c, c.login());
      long before = c.param("chat_id").matches("\\d+") ? Long.parseLong(c.param("chat_id")) : Long.MAX_VALUE;
      List<Object> ls = new ArrayList<>();
      for (Map<String, Object> m : chats(o.get("work_id"))) if (Long.parseLong((String) m.get("chatId")) < before) ls.add(card(m));
      return c.ok(Json.obj("list", ls.subList(Math.max(0, ls.size() - 20), ls.size())));
    });
    t.put("/kkservingWoOrChListNext", c -> {
      Map<String, Object> o = order(c, c.login());
      long after = c.param("chat_id").matches("\\d+") ? Long.parseLong(c.param("chat_id")) : 0;
      List<String> unread = List.of(c.param("noreadList").split(",\\s*"));
      List<Object> ls = new ArrayList<>();
      Map<String, Object> read = Json.obj();
      for (Map<String, Object> m : chats(o.get("work_id"))) {
        if (Long.parseLong((String) m.get("chatId")) > after) ls.add(card(m));
        if (unread.contains(m.get("chatId")) && "1".equals(m.get("read"))) read.put((String) m.get("chatId"), m.get("readContent"));
      }
      return c.ok(Json.obj("list", ls, "readList", read, "dataTime", 0, "info", info(o)));
    });
    t.put("/kkservingWoOrChAdd", c -> {
      PlatformServer.Account a = c.login();
      Map<String, Object> o = order(c, a);
      if ("2".equals(o.get("status"))) return c.fail(PlatformServer.FAIL, "This ticket has ended; resume it to write again");
      String type = c.param("contenttype");
      if (!type.matches("[012]") || c.param("content").trim().isEmpty()) return c.fail(PlatformServer.FAIL, "Nothing to send");
      return c.ok(Json.obj("list", List.of(card(message(o.get("work_id"), a.uid, type, c.param("content").trim())))));
    });
    t.put("/kkservingWoOrChState", c -> {
      Map<String, Object> o = order(c, c.login());
      String state = c.param("state");
      if ("2".equals(state)) o.put("status", "2");
      else if ("1".equals(state)) o.put("status", "0");
      else return c.fail(PlatformServer.FAIL, "Unknown state");
      return c.ok(null);
    });
    // The support agent's side: GET /kkservingAgentReply?work_id=..&contenttype=..&content=.. answers a ticket.
    t.put("/kkservingAgentReply", c -> {
      String type = c.raw.getOrDefault("contenttype", "0");
      reply(c.raw.getOrDefault("work_id", ""), type, c.raw.getOrDefault("content", ""));
      return PlatformServer.Reply.html("<p>Sent.</p>");
    });
  }
}

// Stand-in platform server: the remit (pay) area's paths: pay channels, orders made by /pay, their pay pages and the order query. No payment service is behind it: every order stays unpaid.
package com.jalmevel.stub;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class RemitRoutes implements PlatformServer.Routes {

  /** The orders /pay (and the custom conversion page) created; "status" is "unpaid" until paid. */
  public static List<Map<String, Object>> orders() {
    return PlatformServer.records("orders");
  }

  static Map<String, Object> order(String order) {
    synchronized (orders()) {
      for (Map<String, Object> o : orders()) if (o.get("order").equals(order)) return o;
    }
    return null;
  }

  private static Map<String, Object> newOrder(String uid, String order, String payId, String money, String payType, String currency) {
    Map<String, Object> o = order(order);
    if (o == null) {
      o = Json.obj("order", order, "uid", uid, "payId", payId, "money", money, "payType", payType,
          "currency", currency, "status", "unpaid");
      orders().add(o);
    }
    return o;
  }

  private static String enc(Object v) {
    return URLEncoder.encode(String.valueOf(v), StandardCharsets.UTF_8);
  }

  private static String escape(Object v) {
    return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** The page of one order; its link goes to the game recharge callback page with the order's status. */
  private static PlatformServer.Reply payPage(PlatformServer.Call c, Map<String, Object> o) {
    String back = c.baseUrl() + "/callback/gopay/type/orders.html?order=" + enc(o.get("order")) + "&status=" + enc(o.get("status"));
    return PlatformServer.Reply.html("<h3>Order " + escape(o.get("order")) + "</h3><p>" + escape(o.get("money")) + " "
        + escape(o.get("currency")) + " (" + escape(o.get("payType")) + "): " + escape(o.get("status"))
        + ". No payment service runs on this machine.</p><p><a id=\"back\" href=\"" + escape(back) + "\">Back to the game</a></p>");
  }

  @Override
  public void register(Map<String, PlatformServer.Handler> t) {
    t.put("/kkpaylists", c -> {
      c.login();
      if (!(c.param("money").matches("\\d+(\\.\\d+)?"))) return c.fail(PlatformServer.FAIL, "Wrong amount");
      return c.ok(Json.obj("list", List.of(
          Json.obj("payImg", "gopay", "payName", "Card (web page)", "payTypeName", "webpay"),
          Json.obj("payImg", c.baseUrl() + "/kkstatic/alipay.png", "payName", "Alipay", "payTypeName", "alipay"),
          Json.obj("payImg", c.baseUrl() + "/kkstatic/wechat.png", "payName", "WeChat", "payTypeName", "wxmini"),
          Json.obj("payImg", c.baseUrl() + "/kkstatic/browser.png", "payName", "Browser", "payTypeName", "browser"))));
    });
    t.put("/pay", c -> {
      PlatformServer.Account a = c.login();
      for (String f : new String[]{"order", "payId", "money", "payType"}) {
        if (c.param(f).isEmpty()) return c.fail(PlatformServer.FAIL, "Missing " + f);
      }
      Map<String, Object> o = newOrder(a.uid, c.param("order"), c.param("payId"), c.param("money"), c.param("payType"), c.param("currencyUnit"));
      String page = c.baseUrl() + "/kkpaypage?order=" + enc(o.get("order"));
      switch (c.param("payType")) {
        case "webpay":
          return c.ok(Json.obj("mode", "webview", "url", page, "referer", c.baseUrl()));
        case "browser":
          return c.ok(Json.obj("mode", "browser", "url", page, "referer", ""));
        case "alipay":
          return c.ok(Json.obj("mode", "alipay", "orderInfo", "out_trade_no=" + enc(o.get("order")) + "&total_amount=" + enc(o.get("money"))));
        case "wxmini":
          return c.ok(Json.obj("mode", "miniprogram", "appId", "wx00000000example", "userName", "gh_000000example",
              "path", "pages/pay/index?order=" + enc(o.get("order")), "miniprogramType", 0));
        default:
          return c.fail(PlatformServer.FAIL, "Unknown pay type " + c.param("payType"));
      }
    });
    t.put("/pay/order", c -> {
      PlatformServer.Account a = c.login();
      Map<String, Object> o = order(c.param("order"));
      if (o == null || !a.uid.equals(o.get("uid"))) return c.fail(PlatformServer.FAIL, "No such order");
      return c.ok(Json.obj("order", o.get("order"), "status", o.get("status")));
    });
    t.put("/kkpaypage", c -> {
      Map<String, Object> o = order(c.raw.getOrDefault("order", ""));
      return o == null ? PlatformServer.Reply.html("<p>No such order.</p>") : payPage(c, o);
    });
    // Custom pay: GET /conversion?/conversion.html?<order fields> (the first field name carries "/conversion.html?").
    t.put("/conversion", c -> {
      Map<String, String> f = new java.util.LinkedHashMap<>();
      for (Map.Entry<String, String> e : c.raw.entrySet()) f.put(e.getKey().replaceFirst("^/conversion\\.html\\?", ""), e.getValue());
      PlatformServer.Account a = PlatformServer.ACCOUNTS.byUid(f.get("uId"));
      if (a == null || !a.token.equals(f.get("token"))) return PlatformServer.Reply.html("<p>Your session has expired, please sign in again.</p>");
      if (f.getOrDefault("order", "").isEmpty()) return PlatformServer.Reply.html("<p>No order.</p>");
      return payPage(c, newOrder(a.uid, f.get("order"), f.get("payId"), f.get("money"), "custom", f.get("currencyUnit")));
    });
    t.put("/callback/gopay/type/orders.html", c -> PlatformServer.Reply.html("<p>Order " + escape(c.raw.get("order")) + ": "
        + escape(c.raw.get("status")) + "</p>"));
  }
}

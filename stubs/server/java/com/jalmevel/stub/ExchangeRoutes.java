// Stand-in platform server: the exchange area's paths (manual recharge with proof images, recharge records).
package com.jalmevel.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ExchangeRoutes implements PlatformServer.Routes {
  /** Account types: transfer_id, name, currency, units per USD. */
  static final String[][] TYPES = {{"1", "Bank transfer", "VND", "25000"}, {"2", "TrueMoney", "THB", "35"}};
  /** Money items: transfer_id, pay_id, name, money ("" = custom amount). */
  static final String[][] ITEMS = {
      {"1", "101", "60 gems", "20000"}, {"1", "102", "300 gems", "100000"}, {"1", "103", "980 gems", "300000"},
      {"1", "109", "Other amount", ""},
      {"2", "201", "60 gems", "30"}, {"2", "202", "300 gems", "150"}, {"2", "209", "Other amount", ""}};
  static final String[] STATUS = {"Waiting", "Passed", "Refused"};
  static final int PAGE_SIZE = 10;

  static String[] type(String id) {
    for (String[] t : TYPES) if (t[0].equals(id)) return t;
    return null;
  }

  static String[] item(String transferId, String payId) {
    for (String[] i : ITEMS) if (i[0].equals(transferId) && i[1].equals(payId)) return i;
    return null;
  }

  static double amount(String text) {
    try {
      return Double.parseDouble(text.trim());
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  public void register(Map<String, PlatformServer.Handler> t) {
    t.put("/kkpayMain", c -> {
      c.login();
      List<Object> types = new ArrayList<>();
      for (String[] type : TYPES) {
        List<Object> money = new ArrayList<>();
        for (String[] i : ITEMS) {
          if (i[0].equals(type[0])) money.add(Json.obj("pay_id", i[1], "name", i[2], "money", i[3], "isCus", i[3].isEmpty()));
        }
        types.add(Json.obj("transfer_id", type[0], "name", type[1], "currency", type[2], "moneyList", money));
      }
      return c.ok(Json.obj("info", Json.obj("payDescriptionTitle", "How to recharge",
          "payDescription", "Transfer the amount to the account shown by customer service, then upload the transfer receipt. The gems arrive once the order is checked.",
          "accountTypeListIndexOfSelected", 0, "accountTypeList", types)));
    });
    t.put("/kkpayRa", c -> {
      c.login();
      String[] type = null;
      for (String[] tp : TYPES) if (tp[2].equals(c.param("currency"))) type = tp;
      double money = amount(c.param("money"));
      if (type == null) return c.fail(PlatformServer.FAIL, "Unknown currency");
      if (money <= 0) return c.fail(PlatformServer.FAIL, "Please enter a valid amount");
      // The amount is divided by the type's units per USD: 70 THB over 35 gives "2.00".
      String usd = String.format(java.util.Locale.US, "%.2f", money / Double.parseDouble(type[3]));
      return c.ok(Json.obj("info", Json.obj("usdMoney", usd, "currencyUsd", "USD")));
    });
    t.put("/kkpayAddNew", c -> {
      PlatformServer.Account a = c.login();
      String[] type = type(c.param("transfer_id"));
      if (type == null) return c.fail(PlatformServer.FAIL, "Please choose an account type");
      if (c.param("pic").trim().isEmpty()) return c.fail(PlatformServer.FAIL, "Please upload the transfer receipt");
      if (c.param("pay_id").isEmpty()) return c.fail(PlatformServer.FAIL, "Please choose an amount");
      double total = 0;
      // pay_id holds comma-separated id:count pairs: "101:2,102" totals 20000*2+100000 = 140000. A
      // custom-amount item replaces the total with money and stops the loop.
      for (String pair : c.param("pay_id").split(",")) {
        String[] kv = pair.split(":");
        String[] item = item(type[0], kv[0].trim());
        if (item == null) return c.fail(PlatformServer.FAIL, "Unknown amount " + kv[0]);
        if (item[3].isEmpty()) {
          total = amount(c.param("money"));
          if (total <= 0) return c.fail(PlatformServer.FAIL, "Please enter a valid amount");
          break;
        }
        double count = kv.length > 1 ? amount(kv[1]) : 1;
        if (count <= 0 || count != Math.floor(count)) return c.fail(PlatformServer.FAIL, "Invalid quantity for " + item[2]);
        total += Double.parseDouble(item[3]) * count;
      }
      List<Map<String, Object>> orders = PlatformServer.records("exchangeOrders");
      String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
      // The number's tail is 1000 plus the count of stored orders of every player, so the first
      // order ends in 1000.
      orders.add(Json.obj("uid", a.uid, "order_sn", "CZ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + (1000 + orders.size()),
          "add_time", now, "transfer_name", type[1], "money", new java.math.BigDecimal(total).stripTrailingZeros().toPlainString() + " " + type[2],
          "status", 0, "status_name", STATUS[0], "pic", c.param("pic")));
      return c.ok(Json.obj());
    });
    t.put("/kktranPayList", c -> {
      PlatformServer.Account a = c.login();
      // while records("tranPayListDown") holds anything, the list is refused (a failed request)
      if (!PlatformServer.records("tranPayListDown").isEmpty()) return c.fail(PlatformServer.FAIL, "Service busy");
      int page = Math.max(1, (int) amount(c.param("page").isEmpty() ? "1" : c.param("page")));
      List<Map<String, Object>> mine = new ArrayList<>();
      // Inserting at index 0 puts the newest order first; page 2 covers items 10 to 19, and a page
      // past the end gives an empty list.
      for (Map<String, Object> o : PlatformServer.records("exchangeOrders")) if (a.uid.equals(o.get("uid"))) mine.add(0, o);
      List<Object> list = new ArrayList<>();
      for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
        Map<String, Object> o = mine.get(i);
        list.add(Json.obj("order_sn", o.get("order_sn"), "add_time", o.get("add_time"), "transfer_name", o.get("transfer_name"),
            "money", o.get("money"), "status", o.get("status"), "status_name", o.get("status_name")));
      }
      return c.ok(Json.obj("list", list, "submitName", "Apply for recharge"));
    });
  }
}

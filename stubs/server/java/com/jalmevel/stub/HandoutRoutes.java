// Stand-in platform server: the user centre's paths (gift codes, banner, profile, nickname, password, role info, account binding, system messages).
package com.jalmevel.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HandoutRoutes implements PlatformServer.Routes {
  /** The gift packages on offer: id, name, info, content, explain. */
  static final String[][] GIFTS = {
      {"1", "Newbie pack", "Gold x1000, potion x10", "Gold x1000, potion x10", "Enter the code in the game's gift code box."},
      {"2", "VIP pack", "Diamond x50", "Diamond x50", "Enter the code in the game's gift code box; one use per role."},
      {"3", "Weekly pack", "Stamina x5", "", "Enter the code in the game's gift code box before Sunday."}};

  static final Random RANDOM = new Random();

  static String[] gift(String id) {
    for (String[] g : GIFTS) if (g[0].equals(id)) return g;
    return null;
  }

  /** A system message for the account: records "handoutMessages". */
  static void message(PlatformServer.Account a, String title, String content) {
    PlatformServer.records("handoutMessages").add(Json.obj("uid", a.uid, "title", title, "content", content,
        "date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
  }

  static List<Map<String, Object>> messages(PlatformServer.Account a) {
    List<Map<String, Object>> ls = new ArrayList<>();
    for (Map<String, Object> m : PlatformServer.records("handoutMessages")) if (a.uid.equals(m.get("uid"))) ls.add(0, m);
    return ls;
  }

  static Map<String, Object> claim(PlatformServer.Account a, String giftId) {
    for (Map<String, Object> m : PlatformServer.records("handoutClaims")) {
      if (a.uid.equals(m.get("uid")) && giftId.equals(m.get("gift"))) return m;
    }
    return null;
  }

  static Object funRow(String id, String name, String type, String url, String description, String base) {
    return Json.obj("id", id, "name", name, "images", base + "/kkstatic/row" + id + ".png", "url", url,
        "type", type, "description", description);
  }

  @Override
  public void register(Map<String, PlatformServer.Handler> t) {
    t.put("/kkgiftcode", c -> {
      PlatformServer.Account a = c.login();
      List<Object> gifts = new ArrayList<>();
      for (String[] g : GIFTS) gifts.add(Json.obj("id", g[0], "name", g[1], "info", g[2]));
      return c.ok(Json.obj("gift", gifts, "user", Json.obj("yz", a.yz, "vip", a.vip)));
    });
    t.put("/kkgameBanner", c -> {
      c.login();
      return c.ok(Json.obj("list", List.of(
          Json.obj("id", "1", "type", "webview", "url", c.baseUrl() + "/kkgiftnews.html", "images", c.baseUrl() + "/kkstatic/banner.png"))));
    });
    t.put("/kkgiftnews.html", c -> PlatformServer.Reply.html("<h3>Gift codes</h3><p>Claim one code of each pack per account.</p>"));
    t.put("/kkpack", c -> {
      PlatformServer.Account a = c.login();
      String[] g = gift(c.param("id"));
      if (g == null) return c.fail(PlatformServer.FAIL, "No such gift pack");
      if (claim(a, g[0]) != null) return c.fail(PlatformServer.FAIL, "You have already claimed this gift pack");
      String code = PlatformServer.md5(a.uid + ":" + g[0] + ":" + RANDOM.nextLong()).substring(0, 12).toUpperCase();
      PlatformServer.records("handoutClaims").add(Json.obj("uid", a.uid, "gift", g[0], "code", code));
      return c.ok(Json.obj("content", g[3], "explain", g[4], "code", code));
    });
    t.put("/kkuserMainList", c -> {
      PlatformServer.Account a = c.login();
      String base = c.baseUrl();
      List<Object> rows = List.of(
          funRow("1", "Change nickname", "", "", "", base),
          funRow("2", a.pass == null || a.pass.isEmpty() ? "Set password" : "Change password", "", "", "", base),
          funRow("3", "Account binding", "", "", "", base),
          funRow("4", "My questions", "", "", "", base),
          funRow("5", "Clear cache", "", "", "", base),
          funRow("8", "Role info", "", "", "", base),
          funRow("9", "Terms of service", "webview", base + "/kkserving.html", "", base));
      Object money = a.data.getOrDefault("money", "0.00");
      return c.ok(Json.obj("list", rows, "userAvatarImages", base + "/kkstatic/avatar.png",
          "backgroundImages", base + "/kkstatic/background.png", "systemMessageImages", base + "/kkstatic/bell.png",
          "money", money, "currency", "VND", "nick", a.nick, "uid", a.uid, "messageNum", messages(a).size()));
    });
    t.put("/kksysMeList", c -> {
      PlatformServer.Account a = c.login();
      int page = Math.max(1, Integer.parseInt(c.param("page").isEmpty() ? "1" : c.param("page")));
      List<Map<String, Object>> all = messages(a);
      List<Object> list = new ArrayList<>();
      for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
        Map<String, Object> m = all.get(i);
        list.add(Json.obj("title", m.get("title"), "avatarImages", c.baseUrl() + "/kkstatic/bell.png",
            "date", m.get("date"), "content", m.get("content")));
      }
      return c.ok(Json.obj("list", list));
    });
    t.put("/kkgetma", c -> {
      c.login();
      String[][] fields = {{"Role", "role_info_rolename"}, {"Role ID", "role_info_gid"}, {"Level", "role_info_level"},
          {"Server", "role_info_server"}, {"Server ID", "role_info_server_id"}};
      List<Object> list = new ArrayList<>();
      for (String[] f : fields) {
        String v = c.param(f[1]);
        list.add(Json.obj("name", f[0], "copyName", "Copy", "mShowValue", "1", "valueTxt", v,
            "isCopy", f[1].endsWith("gid") || f[1].endsWith("server_id") ? "1" : "0"));
      }
      return c.ok(Json.obj("list", list, "content", "Give these values to customer service when you ask about this role."));
    });
    t.put("/kkeditPwdInfo", c -> {
      PlatformServer.Account a = c.login();
      return c.ok(Json.obj("info", Json.obj("nick", a.nick, "issetPwd", a.pass == null || a.pass.isEmpty() ? 0 : 1)));
    });
    t.put("/kkeditAcc", c -> {
      PlatformServer.Account a = c.login();
      String nick = c.param("nick").trim();
      if (a.pass == null || a.pass.isEmpty()) return c.fail(PlatformServer.FAIL, "Set a password first");
      if (!a.pass.equals(c.param("pwd"))) return c.fail(PlatformServer.FAIL, "Wrong password");
      if (nick.isEmpty()) return c.fail(PlatformServer.FAIL, "The nickname is empty");
      for (PlatformServer.Account o : PlatformServer.ACCOUNTS.all()) {
        if (o != a && nick.equals(o.nick)) return c.fail(PlatformServer.FAIL, "This nickname is taken");
      }
      a.nick = nick;
      message(a, "Nickname changed", "Your nickname is now " + nick + ".");
      return c.ok(null);
    });
    t.put("/kkeditPwd", c -> {
      PlatformServer.Account a = c.login();
      String pass = c.param("new_pass");
      boolean hasPass = a.pass != null && !a.pass.isEmpty();
      if (hasPass && !a.pass.equals(c.param("old_pass"))) return c.fail(PlatformServer.FAIL, "Wrong old password");
      if (pass.length() < 6) return c.fail(PlatformServer.FAIL, "The password needs at least 6 characters");
      if (!pass.equals(c.param("q_pass"))) return c.fail(PlatformServer.FAIL, "The two passwords differ");
      a.pass = pass;
      // the old session ends: the player signs in again with the new password
      a.token = PlatformServer.Accounts.newToken();
      message(a, hasPass ? "Password changed" : "Password set", "Sign in with your new password from now on.");
      return c.ok(null);
    });
    t.put("/kkaccountList", c -> {
      PlatformServer.Account a = c.login();
      String base = c.baseUrl();
      // isLogin "1": not bound yet, a tap binds (logIn picture); "0": bound, a tap unbinds (noLogin picture)
      String[][] rows = {{"1", "Facebook"}, {"2", "LINE"}, {"3", "Google"}, {"4", "Mobile"}, {"5", "Twitter"}};
      List<Object> list = new ArrayList<>();
      for (String[] r : rows) {
        boolean bound = r[0].equals("4") ? !a.mobile.isEmpty() : a.third.containsKey(r[1].toLowerCase());
        list.add(Json.obj("id", r[0], "name", r[1], "logIn", base + "/kkstatic/bind.png",
            "noLogin", base + "/kkstatic/bound.png", "isLogin", bound ? "0" : "1"));
      }
      return c.ok(Json.obj("list", list, "questionList", List.of(
          Json.obj("title", "Why bind an account?", "description", "A bound account can sign in on any device and is not lost with a guest login."),
          Json.obj("title", "Can I unbind?", "description", "Tap a bound row to unbind it."))));
    });
    t.put("/kkaccountThird", c -> {
      PlatformServer.Account a = c.login();
      String type = c.param("login_type"), openId = c.param("openid_login_type");
      if (type.isEmpty() || openId.isEmpty()) return c.fail(PlatformServer.FAIL, "Sign-in failed");
      if ("bind".equals(c.param("type"))) {
        for (PlatformServer.Account o : PlatformServer.ACCOUNTS.all()) {
          if (o != a && openId.equals(o.third.get(type))) return c.fail(PlatformServer.FAIL, "This account is bound to another player");
        }
        a.third.put(type, openId);
        message(a, "Account bound", "Your " + type + " account is now bound.");
      } else {
        if (a.third.remove(type) == null) return c.fail(PlatformServer.FAIL, "This account is not bound");
        message(a, "Account unbound", "Your " + type + " account is no longer bound.");
      }
      return c.ok(null);
    });
    // /kksendmobile is shared with login (type login/reset); this area answers type "bind"
    PlatformServer.Handler send = t.get("/kksendmobile");
    t.put("/kksendmobile", c -> {
      if (!"bind".equals(c.param("type"))) {
        return send != null ? send.handle(c) : c.fail(PlatformServer.FAIL, "Unknown request");
      }
      PlatformServer.Account a = c.login();
      String mobile = c.param("user");
      if (mobile.isEmpty()) return c.fail(PlatformServer.FAIL, "Enter a phone number");
      PlatformServer.Account o = PlatformServer.ACCOUNTS.byMobile(mobile);
      if (o != null && o != a) return c.fail(PlatformServer.FAIL, "This phone number is bound to another player");
      String code = String.format("%06d", RANDOM.nextInt(1000000));
      PlatformServer.records("bindSms").add(Json.obj("uid", a.uid, "mobile", mobile, "area", c.param("sms_area"), "code", code));
      return c.ok(Json.obj("time", 60, "type", "bind"));
    });
    t.put("/kkbinding", c -> {
      PlatformServer.Account a = c.login();
      String mobile = c.param("user");
      Map<String, Object> last = null;
      for (Map<String, Object> m : PlatformServer.records("bindSms")) {
        if (a.uid.equals(m.get("uid")) && mobile.equals(m.get("mobile"))) last = m;
      }
      if (last == null || !last.get("code").equals(c.param("code"))) return c.fail(PlatformServer.FAIL, "Wrong verification code");
      PlatformServer.records("bindSms").remove(last);
      a.mobile = mobile;
      message(a, "Phone bound", "Your phone " + mobile + " is now bound.");
      return c.ok(null);
    });
  }
}

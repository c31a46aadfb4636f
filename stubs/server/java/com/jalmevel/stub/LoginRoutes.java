// Stand-in platform server: the login area's paths (account, register, SMS, reset, guest, third-party, token re-login).
package com.jalmevel.stub;

import java.security.SecureRandom;
import java.util.Map;

/**
 * The SMS code a phone was "sent" is printed ("[login] SMS code ...") and answered by GET
 * /kksmscode?user=PHONE ({code}); it is used up by /kkphone or /kkrechange.
 */
public class LoginRoutes implements PlatformServer.Routes {
  private static final SecureRandom RANDOM = new SecureRandom();

  static PlatformServer.Account byPhone(String phone) {
    PlatformServer.Account a = PlatformServer.ACCOUNTS.byMobile(phone);
    return a != null ? a : PlatformServer.ACCOUNTS.byUser(phone);
  }

  /** phone -> the code last sent to it. */
  private static final Map<String, String> SMS = new java.util.concurrent.ConcurrentHashMap<>();

  /** Checks and uses up the code sent to phone; a wrong or absent code is refused. */
  private static void useCode(String phone, String code) {
    String sent = SMS.get(phone);
    if (code.isEmpty() || !code.equals(sent)) throw new PlatformServer.Failure(PlatformServer.FAIL, "Wrong verification code");
    SMS.remove(phone);
  }

  public void register(Map<String, PlatformServer.Handler> t) {
    TiktokOpenApi.start();
    t.put("/kkland", c -> {
      PlatformServer.Account a = PlatformServer.ACCOUNTS.byUser(c.param("user"));
      if (a == null) return c.fail(PlatformServer.FAIL, "Account does not exist");
      if (!a.pass.equals(c.param("pass"))) return c.fail(PlatformServer.FAIL, "Wrong password");
      return c.ok(c.authUser(a, false));
    });
    t.put("/kkenrolment", c -> {
      String user = c.param("user"), pass = c.param("pass");
      if (user.isEmpty() || pass.isEmpty()) return c.fail(PlatformServer.FAIL, "Account and password must not be empty");
      if (!pass.equals(c.param("verify"))) return c.fail(PlatformServer.FAIL, "The two passwords differ");
      if (PlatformServer.ACCOUNTS.byUser(user) != null) return c.fail(PlatformServer.FAIL, "The account name is taken");
      return c.ok(c.authUser(PlatformServer.ACCOUNTS.create(user, pass), true));
    });
    t.put("/kksendmobile", c -> {
      String phone = c.param("user"), type = c.param("type");
      if (phone.isEmpty()) return c.fail(PlatformServer.FAIL, "Please enter the phone number");
      if (type.equals("reset") && byPhone(phone) == null) return c.fail(PlatformServer.FAIL, "No account uses this phone number");
      String code = String.format("%06d", RANDOM.nextInt(1000000));
      SMS.put(phone, code);
      System.err.println("[login] SMS code " + code + " sent to " + c.param("sms_area") + " " + phone + " (" + type + ")");
      return c.ok(Json.obj("time", 60, "type", type));
    });
    t.put("/kksmscode", c -> c.ok(Json.obj("code", SMS.get(c.raw.getOrDefault("user", "")))));
    t.put("/kkphone", c -> {
      String phone = c.param("user");
      useCode(phone, c.param("code"));
      PlatformServer.Account a = byPhone(phone);
      boolean isNew = a == null;
      if (isNew) {
        a = PlatformServer.ACCOUNTS.create(phone, "");
        a.mobile = phone;
      }
      return c.ok(c.authUser(a, isNew));
    });
    t.put("/kkrechange", c -> {
      String phone = c.param("user");
      PlatformServer.Account a = byPhone(phone);
      if (a == null) return c.fail(PlatformServer.FAIL, "No account uses this phone number");
      useCode(phone, c.param("code"));
      if (c.param("pass").isEmpty()) return c.fail(PlatformServer.FAIL, "Password must not be empty");
      a.pass = c.param("pass");
      return c.ok("");
    });
    t.put("/kkvisitor", c -> {
      String device = c.param("device");
      for (PlatformServer.Account a : PlatformServer.ACCOUNTS.all()) {
        if (device.equals(a.data.get("guest_device"))) return c.ok(c.authUser(a, false));
      }
      PlatformServer.Account a = PlatformServer.ACCOUNTS.create("guest" + PlatformServer.md5(device).substring(0, 8), "");
      a.data.put("guest_device", device);
      return c.ok(c.authUser(a, true));
    });
    t.put("/kkthird", c -> {
      String type = c.param("login_type"), openId = c.param("openid_login_type");
      if (type.isEmpty() || openId.isEmpty()) return c.fail(PlatformServer.FAIL, "Sign-in failed");
      for (PlatformServer.Account a : PlatformServer.ACCOUNTS.all()) {
        if (openId.equals(a.third.get(type))) return c.ok(c.authUser(a, false));
      }
      PlatformServer.Account a = PlatformServer.ACCOUNTS.create(type + "_" + openId, "");
      if (!c.param("nickname").isEmpty()) a.nick = c.param("nickname");
      a.third.put(type, openId);
      return c.ok(c.authUser(a, true));
    });
    t.put("/kkidentifier", c -> c.ok(c.authUser(c.login(), false)));
  }
}

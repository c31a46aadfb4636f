// Stand-in platform server: the core paths (configuration, deploy config, session refresh, crash reports, red dots, uploads, legal pages).
package com.jalmevel.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers in the shared path table; an upload's id is its index in IMAGES, which
 * /kkimages/ looks up to serve the bytes back.
 */
public class CoreRoutes implements PlatformServer.Routes {
  /** Uploaded files by id, served back under /kkimages/. */
  static final List<PlatformServer.Part> IMAGES = new ArrayList<>();
  /** The /kkstatic/ pictures the routes name: width, height, colour. */
  static final Map<String, int[]> PICTURES = Map.of(
      "banner", new int[]{480, 60, 0x6A1B9A}, "servicebanner", new int[]{480, 60, 0x00838F},
      "background", new int[]{320, 180, 0x263238}, "sdk", new int[]{320, 180, 0x1565C0}, "logo", new int[]{64, 64, 0xE65100},
      "avatar", new int[]{64, 64, 0x90CAF9}, "bell", new int[]{64, 64, 0xFFD54F},
      "bind", new int[]{64, 64, 0x9E9E9E}, "bound", new int[]{64, 64, 0x43A047});

  @Override
  public void register(Map<String, PlatformServer.Handler> t) {
    t.put("/kkconfiguration", c -> c.ok(Json.obj(
        "email", List.of("support@example.com"), "line", List.of("@example-line"), "time", 30,
        "url", c.baseUrl(), "WeChat", List.of("example-wechat"),
        "protocol", "Please read and accept the user agreement and the privacy policy before you continue.",
        "fb_id", "", "fb_token", "", "line_id", "", "googleClientId", "", "fileSize", "10")));
    t.put("/adjustEvents", c -> {
      // one Adjust token for each event name the SDK sends (AnalyticsTag)
      List<Object> tokens = new ArrayList<>();
      for (String name : new String[]{"first_open", "purchase", "click_purchase_dialog", "sign_up", "create_game_role",
          "purchase_user", "userid", "login"}) tokens.add(Json.obj("name", name, "token", "tk" + Math.abs(name.hashCode() % 100000)));
      return c.ok(tokens);
    });
    t.put("/kkdeploy", c -> {
      List<Object> tabs = new ArrayList<>();
      for (int id : new int[]{1, 2, 3, 4}) tabs.add(Json.obj("id", id, "isOnHide", false));
      return c.ok(Json.obj("googlePayNews", 1,
          "gameBackground", c.baseUrl() + "/kkstatic/background.png", "sdkBackGround", c.baseUrl() + "/kkstatic/sdk.png",
          "pinlogo", c.baseUrl() + "/kkstatic/logo.png", "isTourist_2", true,
          "gamePackageDes", "New gift codes every week", "rolErrorContent", "Please enter the game and create a role first",
          "companyInformation", "Example Games Ltd.", "touristContent", "Guest data may be lost: bind an account to keep it",
          "buttonConfigLs", tabs));
    });
    t.put("/kkidentifier", c -> c.ok(c.authUser(c.login(), false)));
    // The operator's side: GET /kkversion?version=N&force=F&download=URL&edition=NAME announces a newer version
    // (F 1 forced, 0 optional); the login and /kkidentifier replies carry the latest one (c.authUser).
    t.put("/kkversion", c -> {
      PlatformServer.records("version").add(Json.obj("version", Integer.parseInt(c.raw.getOrDefault("version", "0")),
          "force", Integer.parseInt(c.raw.getOrDefault("force", "0")), "download", c.raw.getOrDefault("download", ""),
          "edition", c.raw.getOrDefault("edition", "")));
      return PlatformServer.Reply.html("<p>Announced.</p>");
    });
    t.put("/kkerrors", c -> {
      PlatformServer.records("errors").add(Json.obj("uid", c.param("uid"), "device", c.param("device"), "error", c.param("error")));
      return c.ok(null);
    });
    t.put("/kkmenuRe", c -> {
      PlatformServer.Account a = c.login();
      List<Object> list = new ArrayList<>();
      for (int id : new int[]{1, 2, 3, 4}) list.add(Json.obj("id", id, "num", a.unread.getOrDefault(String.valueOf(id), 0)));
      return c.ok(Json.obj("list", list));
    });
    t.put("/kkimagesUpload", c -> {
      if (c.files.isEmpty()) return c.fail(PlatformServer.FAIL, "No file received");
      List<String> urls = new ArrayList<>();
      for (PlatformServer.Part p : c.files) {
        IMAGES.add(p);
        // The id is the list index after adding, and the extension after the last dot is kept: a
        // third upload named a.b.png gets /kkimages/2.png.
        String name = p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.')) : "";
        urls.add(c.baseUrl() + "/kkimages/" + (IMAGES.size() - 1) + name);
      }
      return c.ok(urls);
    });
    t.put("/kkimages/*", c -> {
      // Everything from the first dot on is cut, so 2.png and 2.jpg both give id 2; a non-number
      // or an index past the list gives 404.
      String id = c.path.substring("/kkimages/".length()).replaceAll("\\..*", "");
      if (!id.matches("\\d+") || Integer.parseInt(id) >= IMAGES.size()) return new PlatformServer.Reply(404, "text/plain", new byte[0]);
      PlatformServer.Part p = IMAGES.get(Integer.parseInt(id));
      return new PlatformServer.Reply(200, p.contentType, p.bytes);
    });
    t.put("/kkstatic/*", c -> {
      // the picture's name decides its shape and colour: banners 8:1, backgrounds 16:9, icons square; one colour
      // per part and state (bind grey, bound green, avatar light on the header's dark background), others by name
      String name = c.path.substring(c.path.lastIndexOf('/') + 1).replaceAll("\\..*", "");
      // Names not in PICTURES get a 64-by-64 square whose hue comes from the name's hash, so one
      // name keeps one colour.
      int[] p = PICTURES.getOrDefault(name,
          new int[]{64, 64, java.awt.Color.HSBtoRGB(Math.floorMod(name.hashCode() * 28, 256) / 256f, 0.55f, 0.85f)});
      java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(p[0], p[1], java.awt.image.BufferedImage.TYPE_INT_RGB);
      for (int x = 0; x < p[0]; x++) for (int y = 0; y < p[1]; y++) img.setRGB(x, y, p[2]);
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      javax.imageio.ImageIO.write(img, "png", out);
      return new PlatformServer.Reply(200, "image/png", out.toByteArray());
    });
    t.put("/kkpolicy.html", c -> PlatformServer.Reply.html("<h3>Privacy policy</h3><p>Game " + c.raw.get("game") + " keeps your account data to run the game.</p>"));
    t.put("/kkserving.html", c -> PlatformServer.Reply.html("<h3>Terms of service</h3><p>Play fair and keep your password safe.</p>"));
    t.put("/kkregistration.html", c -> PlatformServer.Reply.html("<h3>Registration agreement</h3><p>One account per player.</p>"));
  }
}

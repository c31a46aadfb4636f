// Stand-in platform server: the start area's path (the role upload, /kkpart).
package com.jalmevel.stub;

import java.util.Map;

public class StartRoutes implements PlatformServer.Routes {
  public void register(Map<String, PlatformServer.Handler> t) {
    // Records the role the game reported; the role fields come with every request.
    t.put("/kkpart", c -> {
      PlatformServer.Account a = c.login();
      if (c.param("role_info_gid").isEmpty()) return c.fail(PlatformServer.FAIL, "No role");
      PlatformServer.records("roles").add(Json.obj("uid", a.uid, "gid", c.param("role_info_gid"),
          "rolename", c.param("role_info_rolename"), "level", c.param("role_info_level"),
          "server", c.param("role_info_server"), "server_id", c.param("role_info_server_id")));
      return c.ok(null);
    });
  }
}

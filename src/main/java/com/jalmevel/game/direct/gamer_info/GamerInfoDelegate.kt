/*
 * Keeps one shared record of the player's role (server, server id, level, name, gid) in a
 * string-keyed map; the setters overwrite one key each, and roleInfo() returns the whole map.
 */
package com.jalmevel.game.direct.gamer_info

import kotlin.jvm.JvmStatic

class GamerInfoDelegate private constructor() {
  /**
   * All five keys exist from the start with empty values, so readers of roleInfo() always find
   * every key.
   */
  private val mRoleInfo: MutableMap<String, Any> = mutableMapOf(
    "role_info_server" to "",
    "role_info_server_id" to "",
    "role_info_level" to "",
    "role_info_rolename" to "",
    "role_info_gid" to ""
  )

  fun onUpLoadRole(): RoleUpload {
    return RoleUpload()
  }

  fun restRoleInfo() {
    roleInfoGid("")
    roleInfoRoleName("")
    roleInfoLevel("")
    roleInfoServer("")
    roleInfoServerId("")
  }

  /**
   * Returns the live map itself, so later setter calls show through to anyone holding it.
   */
  fun roleInfo(): Map<String, Any> {
    return mRoleInfo
  }

  fun roleInfoGid(mGid: String) {
    mRoleInfo["role_info_gid"] = mGid
  }

  fun roleInfoLevel(mLevel: String) {
    mRoleInfo["role_info_level"] = mLevel
  }

  fun roleInfoRoleName(role_name: String) {
    mRoleInfo["role_info_rolename"] = role_name
  }

  fun roleInfoServer(server: String) {
    mRoleInfo["role_info_server"] = server
  }

  fun roleInfoServerId(roleInfoServerId: String) {
    mRoleInfo["role_info_server_id"] = roleInfoServerId
  }

  companion object {
    private var mInstance: GamerInfoDelegate? = null

    @JvmStatic
    fun getInstance(): GamerInfoDelegate {

      // The instance is created on the first call and reused after that, so every caller shares
      // one record.
      if (mInstance != null) {
        return mInstance!!
      }

      mInstance = GamerInfoDelegate()
      return mInstance!!
    }
  }
}

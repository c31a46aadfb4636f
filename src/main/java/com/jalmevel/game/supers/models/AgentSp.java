/*
 * Keeps the logged-in user and the list of saved accounts, stored as JSON strings in Store
 * profiles through GsonUtils. The current user is also held in memory by AgentLoginModelHolder.
 * isLoginOut fills that cache from storage when it is empty, which is how getToken and getUserid
 * recover a user after a restart. saveLogInUser updates the cache and storage together and merges
 * a non-null user into the account list. exitLogin passes null to clear both.
 */
package com.jalmevel.game.supers.models;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.jalmevel.game.supers.utils.Store;

import ikidou.reflect.TypeBuilder;

import java.util.ArrayList;
import java.util.List;

public class AgentSp {

  private static final String TAG = "ShipperSp";
  private static final String ACCOUNT = "account";
  private static final String UUID = "uuid";
  private static final String LOG_IN_USER = "AuthUser";
  public static final String USER_OUT_OF_TOKEN = "user_out_of_token";

  public static final int REQUEST_HTTP_RESULT_CODE_400 = 400;

  public static void exitLogin() {
    saveLogInUser(null);
  }

  public static List<AuthUser> getAccountList() {
    List<AuthUser> temp = new ArrayList<>();
    String appProfile = Store.getInstance().getCustomAppProfile(ACCOUNT);
    try {
      // TypeBuilder supplies the List<AuthUser> type, so Gson builds AuthUser elements rather than
      // generic maps. If the stored text is absent or fails to parse, an empty list is returned.
      List<AuthUser> accounts = GsonUtils.fromJson(appProfile, TypeBuilder
        .newInstance(List.class)
        .beginSubType(AuthUser.class)
        .endSubType()
        .build()
      );
      if(accounts != null) {
        temp.addAll(accounts);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return temp;
  }

  public static AuthUser getLogInUser() {
    return AgentLoginModelHolder.getInstance().getLogInUser();
  }

  public static String getToken() {
    // Called first so that a user saved before a restart is loaded into the cache before it is
    // read.
    if(isLoginOut()) {
      return "";
    }
    AuthUser logInUser = AgentLoginModelHolder.getInstance().getLogInUser();
    if(logInUser == null) {
      return "";
    }
    return logInUser.getToken();
  }

  public static String getUserid() {
    if(isLoginOut()) {
      return "";
    }
    AuthUser logInUser = AgentLoginModelHolder.getInstance().getLogInUser();
    if(logInUser == null) {
      return "";
    }
    return logInUser.getUserid();
  }

  public static String getUsername() {
    // Reads only the cache and never calls isLoginOut, so it returns "" until something else has
    // restored the user.
    AuthUser logInUser = AgentLoginModelHolder.getInstance().getLogInUser();
    if(logInUser == null) {
      return "";
    }
    return logInUser.getUser();
  }

  public static String getUuid() {
    return Store.getInstance().getCustomAppProfile(UUID);
  }

  public static boolean isLoginOut() {
    if(AgentLoginModelHolder.getInstance().getLogInUser() == null) {
      String logInProfile = Store.getInstance().getCustomAppProfile(LOG_IN_USER);
      try {
        // If parsing throws, the cache stays null and the method reports the user as logged out.
        AgentLoginModelHolder.getInstance().setLogInUser(GsonUtils.fromJson(logInProfile, AuthUser.class));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return AgentLoginModelHolder.getInstance().getLogInUser() == null;
  }

  public static void saveLogInUser(AuthUser authUser) {
    AgentLoginModelHolder.getInstance().setLogInUser(authUser);
    // Checks the cache rather than the argument, so passing null stores an empty string under
    // LOG_IN_USER.
    if(AgentLoginModelHolder.getInstance().getLogInUser() == null) {
      Store.getInstance().addCustomAppProfile(LOG_IN_USER, "");
    } else {
      if(authUser != null) {
        setAccount(authUser);
      }
      Store.getInstance().addCustomAppProfile(LOG_IN_USER, GsonUtils.toJson(authUser));
    }
  }

  private static void setAccount(AuthUser authUser) {
    if(authUser == null) {
      return;
    }
    List<AuthUser> list = new ArrayList<>(getAccountList());
    // Stamps the caller's own object, so the new time is also in the JSON written by
    // saveLogInUser.
    authUser.setLastLogInTime(System.currentTimeMillis());
    int index = -1;
    for (int i = 0; i < list.size(); i++) {
      // Entries match by their toString text. The first match is replaced in place, and a user
      // with no match is appended.
      if(list.get(i).toString().equals(authUser.toString())) {
        index = i;
        break;
      }
    }
    if(index >= 0) {
      list.set(index, authUser);
    } else {
      list.add(authUser);
    }
    Log.d(TAG, "setAccount: " + AuthUser.order(list));
    Store.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(list)));
  }

  public static void setAccounts(List<AuthUser> authUser) {
    // Replaces the whole stored list, with no merging or time stamping. A null argument makes the
    // ArrayList constructor throw.
    List<AuthUser> list = new ArrayList<>(authUser);
    Store.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(list)));
  }

  public static void setUuid(String uuid) {
    // A null uuid is ignored and the stored value is kept.
    if(uuid == null) {
      return;
    }
    Store.getInstance().addCustomAppProfile(UUID, uuid);
  }
}

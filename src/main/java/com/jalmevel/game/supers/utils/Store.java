package com.jalmevel.game.supers.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store (SharedPreferences); a missing key reads as "".
 */
public class Store {
  private static Store instance;
  private final SharedPreferences mPreferences;

  private Store(Context context) {
    mPreferences = context.getSharedPreferences("agent_store", Context.MODE_PRIVATE);
  }

  public static void init(Context context) {
    instance = new Store(context.getApplicationContext());
  }

  public static Store getInstance() {
    return instance;
  }

  public String getCustomAppProfile(String key) {
    return mPreferences.getString(key, "");
  }

  public void addCustomAppProfile(String key, String value) {
    mPreferences.edit().putString(key, value).apply();
  }
}

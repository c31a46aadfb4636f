package com.jalmevel.game.supers.utils;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.jalmevel.game.R;

/**
 * App and SDK facts: channel and LINE id from the manifest meta-data, versions.
 */
public class AppInfo {

  /** The store channel ("android", or "Google" for Play builds): meta-data agent_channel. */
  public static String gameChanel(Context context) {
    return meta("agent_channel");
  }

  /** The SDK build number, the one the update check compares with. */
  public static String gameVersion(Context context) {
    return context.getString(R.string.agent_july_sdk_update_num);
  }

  public static String getAppVersionName(Context context) {
    return AppUtils.getAppVersionName();
  }

  public static String lineAppId(Context context) {
    return meta("line_app_id");
  }

  /** A manifest meta-data value, "" when absent. */
  public static String meta(String key) {
    String value = MetaDataUtils.getMetaDataInApp(key);
    return value == null || "null".equals(value) ? "" : value;
  }
}

package com.jalmevel.game.supers.utils;

import android.content.Context;

import com.jalmevel.game.utils.KKUtil;

public class DeviceUtil {
  /** The SDK's stable device id. */
  public static String getUUID(Context context) {
    return KKUtil.getUUID(context);
  }
}

package com.jalmevel.game.utils;

import android.content.Context;

import com.jalmevel.game.supers.utils.AppInfo;

public class ChannelUtil {
  /** The install (inviter) channel sent as "inv": manifest meta-data agent_inviter, "" when unset. */
  public static String getChannel(Context context) {
    return AppInfo.meta("agent_inviter");
  }
}

package com.jalmevel.game.supers.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
  /** 32 lowercase hex characters of the MD5 of the UTF-8 text; null counts as "". */
  public static String toMd5(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5")
          .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
      StringBuilder builder = new StringBuilder();
      for (byte b : digest) {
        builder.append(String.format("%02x", b));
      }
      return builder.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}

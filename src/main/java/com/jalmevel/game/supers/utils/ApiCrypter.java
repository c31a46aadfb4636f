package com.jalmevel.game.supers.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's AES: AES/CBC/PKCS5Padding, key and IV as UTF-8 text, cipher text in Base64.
 */
public class ApiCrypter {

  public static String encrypt(String data, String key, String iv) throws Exception {
    byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }

  /** "" when data is empty or cannot be decrypted with this key. */
  public static String decrypt(String data, String key, String iv) {
    if (data == null || data.isEmpty()) {
      return "";
    }
    try {
      byte[] bytes = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.NO_WRAP));
      return new String(bytes, StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  private static Cipher cipher(int mode, String key, String iv) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
        new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
    return cipher;
  }
}

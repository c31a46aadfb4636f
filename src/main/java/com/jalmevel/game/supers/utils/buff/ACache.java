package com.jalmevel.game.supers.utils.buff;

import com.jalmevel.game.supers.utils.context.AppContext;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small disk cache of strings, one file per key under the app's cache directory.
 */
public class ACache {
  private static ACache instance;
  private final File mDir;

  private ACache(File dir) {
    mDir = dir;
    mDir.mkdirs();
  }

  public static synchronized ACache get() {
    if (instance == null) {
      instance = new ACache(new File(AppContext.getContext().getCacheDir(), "ABuff"));
    }
    return instance;
  }

  private File file(String key) {
    return new File(mDir, String.valueOf(key.hashCode()));
  }

  public void put(String key, String value) {
    try {
      Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /** null when nothing is stored under key. */
  public String getAsString(String key) {
    File file = file(key);
    if (!file.exists()) {
      return null;
    }
    try {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  public void clear() {
    File[] files = mDir.listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
  }

  public long cacheSize() {
    long size = 0;
    File[] files = mDir.listFiles();
    if (files != null) {
      for (File file : files) {
        size += file.length();
      }
    }
    return size;
  }
}

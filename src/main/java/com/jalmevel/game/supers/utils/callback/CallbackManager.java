package com.jalmevel.game.supers.utils.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Named one-argument callbacks, e.g. "BgView" (config arrived) and "GameApi" (game API loaded).
 */
public class CallbackManager {

  public interface Callback {
    void executeCallback(Object data);
  }

  private static final CallbackManager INSTANCE = new CallbackManager();
  private final Map<String, Callback> mCallbacks = new HashMap<>();

  public static CallbackManager getInstance() {
    return INSTANCE;
  }

  public void addCallback(String key, Callback callback) {
    mCallbacks.put(key, callback);
  }

  public void removeCallback(String key) {
    mCallbacks.remove(key);
  }

  public Callback getCallback(String key) {
    return mCallbacks.get(key);
  }
}

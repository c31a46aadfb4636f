package com.jalmevel.game.supers.utils.context;

import android.app.Application;

/**
 * Holds the game's Application for the SDK; AgentApp sets it before Agent.init runs.
 */
public class AppContext {
  public static Application context;

  public static Application getContext() {
    return context;
  }

  public static void setContext(Application application) {
    context = application;
  }
}

/*
 * Process-wide singleton, built lazily on the first getInstance call through its holder class. It
 * reports which channel the app was packaged for and holds an emulator flag.
 */
package com.jalmevel.game.utils;

import com.jalmevel.game.agent.Agent;
import com.jalmevel.game.supers.utils.AppInfo;

public class HttpImpl {
    public boolean isShowHintUserInfo = false;

    private final int isOnEmulator = -1;


    private HttpImpl() {
    }

    public static HttpImpl getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final HttpImpl INSTANCE = new HttpImpl();
    }

    /**
     * The match is case-sensitive, and calling equals on the literal makes a null channel give
     * false.
     */
    public boolean isAndroidChanel() {
        return "android".equals(AppInfo.gameChanel(Agent.getContext()));
    }

    public int isEmulator() {
        // Always returns -1, because the field is final and set only where it is declared.
        return isOnEmulator;
    }

    public boolean isGoogleChanel() {
        return "Google".equals(AppInfo.gameChanel(Agent.getContext()));
    }

}

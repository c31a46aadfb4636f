package com.jalmevel.game.direct.gamer_login;

/**
 * Implemented by the login screen: its panels read the login kind and share the agreement checkbox
 * state through it.
 */
public interface AuthEventProxy {
    boolean isAuthLogin();

    boolean userAgreed();

    void setUserAgreed(boolean userAgreed);
}

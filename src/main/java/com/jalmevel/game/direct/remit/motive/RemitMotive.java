/*
 * Payment outcome callback that also receives login events, ignoring login success by default.
 */
package com.jalmevel.game.direct.remit.motive;

import com.jalmevel.game.direct.gamer_login.motive.GamerLoginMotiveListener;

public interface RemitMotive extends GamerLoginMotiveListener {
    void success();
    void error();

    @Override
    default void onLoginSuccess(String userid) {

    }
}

package com.jalmevel.game.supers.utils;

/** Result of an image load started with netUrl. */
public interface ImgLoaderCallback {
    void onSuccess();

    void onError(Exception e);
}

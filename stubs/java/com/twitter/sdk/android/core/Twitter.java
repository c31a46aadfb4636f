// Stand-in for Twitter Kit (twitter-core, not served by the registry): a sign-in service not rebuilt, it signs in one account.
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    /** The consumer key set by initialize, "" before. */
    public static String consumerKey() {
        return config == null || config.authConfig == null ? "" : config.authConfig.consumerKey;
    }
}

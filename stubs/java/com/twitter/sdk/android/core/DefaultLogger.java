// Stand-in for Twitter Kit (twitter-core, not served by the registry): a sign-in service not rebuilt, it signs in one account.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}

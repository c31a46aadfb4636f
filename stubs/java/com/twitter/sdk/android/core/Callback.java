// Stand-in for Twitter Kit (twitter-core, not served by the registry): a sign-in service not rebuilt, it signs in one account.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}

// Stand-in for the LINE SDK (linesdk, not served by the registry): a sign-in service not rebuilt, it signs in one account.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClientBuilder {
    private final Context context;

    public LineApiClientBuilder(Context context, String channelId) {
        this.context = context.getApplicationContext();
    }

    public LineApiClient build() {
        return () -> LineLoginApi.session(context).edit().remove(LineLoginApi.KEY_USER_ID).apply();
    }
}

// Stand-in for Twitter Kit (twitter-core, not served by the registry): a sign-in service not rebuilt, it signs in one account.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The consent page: the player signs in at once as the one account of this app's consumer key. */
public class OAuthActivity extends Activity {
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_SCREEN_NAME = "screen_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("consumer_key");
        long userId = Math.abs((long) (key == null ? "" : key).hashCode()) + 1L;
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_SCREEN_NAME, "twitter_user_" + userId));
        finish();
    }
}

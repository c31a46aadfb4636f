// Stand-in for the LINE SDK (linesdk, not served by the registry): a sign-in service not rebuilt, it signs in one account.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The consent page: the player signs in at once as the one account of this channel. */
public class LineAuthenticationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channelId = getIntent().getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID);
        String userId = "U" + Integer.toHexString((channelId == null ? "" : channelId).hashCode());
        LineLoginApi.session(this).edit().putString(LineLoginApi.KEY_USER_ID, userId).apply();
        setResult(RESULT_OK, new Intent()
                .putExtra(LineLoginApi.KEY_USER_ID, userId)
                .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "LINE " + userId));
        finish();
    }
}

// Stand-in for the LINE SDK (linesdk, not served by the registry): a sign-in service not rebuilt, it signs in one account.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_DISPLAY_NAME = "display_name";
    /** The signed-in user id, kept in the session preferences until logout. */
    public static final String KEY_USER_ID = "user_id";

    /** The stand-in's session store. */
    public static SharedPreferences session(Context context) {
        return context.getSharedPreferences("linesdk_session", Context.MODE_PRIVATE);
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(context, LineAuthenticationActivity.class).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    /** An intent without an account (the page was left) is a cancel. */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        String userId = intent.getStringExtra(KEY_USER_ID);
        if (userId == null) return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(userId, intent.getStringExtra(EXTRA_DISPLAY_NAME)));
    }
}

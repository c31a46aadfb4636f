// Stand-in for Twitter Kit (twitter-core, not served by the registry): a sign-in service not rebuilt, it signs in one account.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> pending;

    /** Opens the consent page; its answer arrives through onActivityResult. */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        // Twitter Kit signs in through the Twitter app or a web page; this starts the stub consent
        // activity instead, which answers at once with no network call.
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class)
                .putExtra("consumer_key", Twitter.consumerKey()), REQUEST_CODE);
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) return;
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterSession session = new TwitterSession(data.getLongExtra(OAuthActivity.EXTRA_USER_ID, 0L),
                    data.getStringExtra(OAuthActivity.EXTRA_SCREEN_NAME));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}

// Stand-in for AndroidAutoSize (me.jessyan.autosize, not served by Maven Central): hooks around each adaptation.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Configuration;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);

    void onConfigurationChanged(Configuration newConfig);
}

// Stand-in for AndroidAutoSize (me.jessyan.autosize, not served by Maven Central): adapts screen density to the design size.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Sets each activity's density so that the design size in dp fills the screen side it is based
 * on: density = screen px / design dp (a 1080 px high screen with a 360 dp design gets density 3).
 */
public final class AutoSize {
    private static Application initApp;

    private AutoSize() {
    }

    public static void initCompatMultiProcess(Context context) {
        checkAndInit(context);
    }

    /** Starts adapting every activity created from now on. */
    public static synchronized void checkAndInit(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (initApp == app) return;
        initApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                // AndroidAutoSize adapts in onActivityCreated, but this stub adapts here and in
                // onActivityStarted. Android calls onActivityPreCreated only from API 29, so on
                // older devices the first adaptation comes at onActivityStarted, after onCreate
                // has run.
                adapt(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                adapt(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        app.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Only passes the change on. Unlike AndroidAutoSize, it does not reread the screen
                // size or font scale, so initDensity and initScaledDensity keep their values until
                // restart.
                onAdaptListener l = AutoSizeConfig.getInstance().getOnAdaptListener();
                if (l != null) l.onConfigurationChanged(newConfig);
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    private static void adapt(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        onAdaptListener l = config.getOnAdaptListener();
        if (l != null) l.onAdaptBefore(activity, activity);
        config.getAutoAdaptStrategy().applyAdapt(activity, activity);
        if (l != null) l.onAdaptAfter(activity, activity);
    }

    /** Adapts the activity (and the application) to sizeInDp on the width or the height. */
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (sizeInDp <= 0) return;
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        if (config.initDensity < 0) {
            config.initDensity = system.density;
            config.initScaledDensity = system.scaledDensity;
        }
        float screen = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        float density = screen / sizeInDp;
        float fontScale = config.isExcludeFontScale() ? 1f : config.initScaledDensity / config.initDensity;
        float scaledDensity = density * fontScale;
        if (!config.getUnitsManager().isSupportDP()) density = config.initDensity;
        if (!config.getUnitsManager().isSupportSP()) scaledDensity = config.initScaledDensity;
        apply(activity.getResources().getDisplayMetrics(), density, scaledDensity);
        apply(activity.getApplication().getResources().getDisplayMetrics(), density, scaledDensity);
    }

    private static void apply(DisplayMetrics dm, float density, float scaledDensity) {
        dm.density = density;
        dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        dm.scaledDensity = scaledDensity;
    }
}

// Stand-in for AndroidAutoSize (me.jessyan.autosize, not served by Maven Central): adapts each activity.
package me.jessyan.autosize;

import android.app.Activity;

import me.jessyan.autosize.internal.CustomAdapt;

/** Adapts to the activity's own CustomAdapt size, else to the configured design size. */
public class DefaultAutoAdaptStrategy implements AutoAdaptStrategy {
    @Override
    public void applyAdapt(Object target, Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (target instanceof CustomAdapt) {
            CustomAdapt custom = (CustomAdapt) target;
            boolean baseOnWidth = custom.isBaseOnWidth();
            float size = custom.getSizeInDp();
            if (size <= 0) size = baseOnWidth ? config.getDesignWidthInDp() : config.getDesignHeightInDp();
            AutoSize.autoConvertDensity(activity, size, baseOnWidth);
        } else {
            AutoSize.autoConvertDensity(activity,
                    config.isBaseOnWidth() ? config.getDesignWidthInDp() : config.getDesignHeightInDp(),
                    config.isBaseOnWidth());
        }
    }
}

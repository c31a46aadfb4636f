// Stand-in for AndroidAutoSize (me.jessyan.autosize, not served by Maven Central): an activity's own adaptation.
package me.jessyan.autosize.internal;

/** An activity implementing this is adapted to its own design size and side. */
public interface CustomAdapt {
    boolean isBaseOnWidth();

    /** Design size of the chosen side in dp; 0 or less: the configured design size. */
    float getSizeInDp();
}

// Stand-in for XPopup (com.lxj.xpopup, not served by Maven Central): the options set through XPopup.Builder.
package com.lxj.xpopup.core;

import android.graphics.Color;
import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * Options that BasePopupView reads when showing, on back, on outside taps and on dismiss.
 */
public class PopupInfo {
    public boolean hasShadowBg = true;
    public int shadowBgColor = Color.parseColor("#7F000000");
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    public boolean isDestroyOnDismiss = false;
    public boolean autoOpenSoftInput = false;
    public int maxWidth;
    public int maxHeight;
    public int popupWidth;
    public int popupHeight;
    public PopupPosition popupPosition;
    public PopupAnimation popupAnimation;
    public View atView;
    public XPopupCallback xPopupCallback;
}

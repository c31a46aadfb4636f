// Stand-in for XPopup (com.lxj.xpopup, not served by Maven Central): how a popup enters.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScrollAlphaFromTop
}

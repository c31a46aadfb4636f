// Stand-in for XPopup (com.lxj.xpopup, not served by Maven Central): where a popup sits.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left, Right, Top, Bottom
}

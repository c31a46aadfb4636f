// Stand-in for XPopup (com.lxj.xpopup, not served by Maven Central): confirm button of a confirm popup.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}

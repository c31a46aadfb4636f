/*
 * String keys and a result code used with the payment web view.
 */
package com.jalmevel.game.direct.remit.model;

public interface Constants {


    String PAY_WEB_VIEW_RESULT = "PayWebViewResult";

    String PAY_WEB_VIEW_BACK = "PAY_WEB_VIEW_BACK";

    int RESULT_CODE_5 = 0x37;
}

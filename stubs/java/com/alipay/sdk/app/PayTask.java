// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which no registry here serves; billing is not rebuilt: every order answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers as Alipay does for an order that was not paid (resultStatus 4000).
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "no Alipay service on this machine");
        return result;
    }
}

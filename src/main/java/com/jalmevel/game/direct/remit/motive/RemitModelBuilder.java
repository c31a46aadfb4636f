/*
 * Gathers payment order fields through chained setters and turns them into a PayingModel that
 * opens the transaction screen. startPaying is the single exit. It first sends a logged-out user
 * to login, then checks required fields with checkInfo, and only then passes a freshly built model
 * to TransactActivity. Ext, currency unit, user id and token take defaults read when the builder
 * is constructed, so later global changes are not picked up unless these setters are called.
 */
package com.jalmevel.game.direct.remit.motive;

import android.app.Activity;

import com.blankj.utilcode.util.LogUtils;
import com.jalmevel.game.R;
import com.jalmevel.game.agent.Agent;
import com.jalmevel.game.direct.remit.RemitHelper;
import com.jalmevel.game.direct.remit.TransactActivity;
import com.jalmevel.game.supers.models.AgentSp;
import com.jalmevel.game.supers.models.paying.PayingModel;
import com.jalmevel.game.supers.utils.ToastView;

public class RemitModelBuilder {
    private String mPayId = "";
    private String mOrder = "";
    private String mPayType = "";
    private String mMoney = "";
    private String mLevel = "";
    private String mRoleName = "";
    private String mRoleId = "";
    private String mServer = "";
    private String mInfo = "";
    private String mExt = RemitHelper.currency;
    private String mCurrencyUnit = RemitHelper.currencyUnit;
    private String mUId = AgentSp.getUserid();
    private String mToken = AgentSp.getToken();
    private boolean mOnlyQueryHistory = false;

    /**
     * Returns an empty string when the order is complete or only history is queried. Otherwise it
     * returns the message for the last empty field in check order, because each failing check
     * overwrites msg; for example, a missing PayId and Server yields the Server message. PayType,
     * ext, currency unit, user id and token are not checked.
     */
    private String checkInfo() {
        PayingModel bean = create();
        if (bean.isOnlyQueryHistory()) {
            return "";
        }
        String msg = "";
        if (bean.getPayId().isEmpty()) {
            msg = "what is the PayId";
        }
        if (bean.getOrder().isEmpty()) {
            msg = "what is the Order";
        }
        if (bean.getMoney().isEmpty()) {
            msg = "what is the Money";
        }
        if (bean.getLevel().isEmpty()) {
            msg = "what is the Level";
        }
        if (bean.getRoleName().isEmpty()) {
            msg = "what is the RoleName";
        }
        if (bean.getRoleId().isEmpty()) {
            msg = "what is the RoleId";
        }
        if (bean.getInfo().isEmpty()) {
            msg = "what is the Info";
        }
        if (bean.getServer().isEmpty()) {
            msg = "what is the Server";
        }
        LogUtils.d(msg);
        return msg;
    }

    private PayingModel create() {
        return new PayingModel(mPayId, mOrder, mPayType, mMoney,
                mLevel, mRoleName, mRoleId, mInfo, mExt, mServer,
                mUId, mToken, mOnlyQueryHistory, mCurrencyUnit);
    }

    public RemitModelBuilder currencyUnit(String mCurrencyUnit) {
        this.mCurrencyUnit = mCurrencyUnit;
        return this;
    }

    public RemitModelBuilder ext(String mExt) {
        this.mExt = mExt;
        return this;
    }

    public RemitModelBuilder info(String mInfo) {
        this.mInfo = mInfo;
        return this;
    }

    public RemitModelBuilder level(String mLevel) {
        this.mLevel = mLevel;
        return this;
    }

    public RemitModelBuilder money(String mMoney) {
        this.mMoney = mMoney;
        return this;
    }

    public RemitModelBuilder onlyQueryHistory(boolean mOnlyQueryHistory) {
        this.mOnlyQueryHistory = mOnlyQueryHistory;
        return this;
    }

    public RemitModelBuilder order(String mOrder) {
        this.mOrder = mOrder;
        return this;
    }

    public RemitModelBuilder payId(String mPayId) {
        this.mPayId = mPayId;
        return this;
    }

    public RemitModelBuilder payType(String mPayType) {
        this.mPayType = mPayType;
        return this;
    }

    public RemitModelBuilder roleId(String mRoleId) {
        this.mRoleId = mRoleId;
        return this;
    }

    public RemitModelBuilder roleName(String mRoleName) {
        this.mRoleName = mRoleName;
        return this;
    }

    public RemitModelBuilder server(String mServer) {
        this.mServer = mServer;
        return this;
    }

    /**
     * Returns an empty string both when login is started instead of paying and when the payment
     * screen opens, so only a non-empty result signals failed validation.
     */
    public String startPaying(Activity mActivity) {
        if (Agent.userEvent().isLogOut()) {
            Agent.userEvent().onLogin(mActivity, Agent.onPaying().getIPayListener());
            return "";
        }
        String checkmsg = checkInfo();
        if (!checkmsg.isEmpty()) {
            // The toast shows a generic localized hint, while the specific missing-field message
            // goes only to the log and the return value.
            ToastView.toastHint(mActivity, String.format(Agent.local(), Agent.getContext().getString(R.string.agent_the_oder_info_not_in_all)));
            return checkmsg;
        }
        // Builds a second model from the same fields; the one built inside checkInfo is discarded.
        TransactActivity.entry(mActivity, create());
        return "";
    }

    public RemitModelBuilder token(String mToken) {
        this.mToken = mToken;
        return this;
    }

    public RemitModelBuilder uId(String mUId) {
        this.mUId = mUId;
        return this;
    }

}

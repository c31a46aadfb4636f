/*
 * Holds string constants used as analytics event names, such as first open, purchase, purchase
 * dialog click, sign-up and role creation, plus user id and login tags.
 */
package com.jalmevel.game.extra.af_support;

public class AnalyticsTag {

    public static final String OPEN_FIRST = "first_open";
    public static final String RECHARGE = "purchase";

    public static final String CLICK_PAY_DIALOG = "click_purchase_dialog";

    public static final String GAME_SIGN_IN = "sign_up";
    public static final String CREATE_ROLE = "create_game_role";
    public static final String PURCHASE_USER = "purchase_user";

    public static final String USER_ID = "userid";
    public static final String IN_LOGIN = "login";
}

/*
 * Holds intent action strings used to signal logout, login, pushed messages, order refreshes and
 * search, so senders and receivers can match on identical values.
 */
package com.welmerex.lxy.elder.action;

public class ActionCode {

    public static final String INTENT_ACTION_LOGOUT = "com.welmerex_lxy_elder.intent.action.LOGOUT";

    public static final String INTENT_ACTION_LOGIN = "com.welmerex_lxy_elder.intent.action.LOGIN";

    public static final String INTENT_ACTION_PUSH_MSG= "com.welmerex__lxy_elder.intent.action.PUSH_MSG";

    public static final String INTENT_ORDER_REFRESH ="com.welmerex__lxy_elder.intent.order_refresh";

    public static final String ALL_SEARCH = "action.search";
}

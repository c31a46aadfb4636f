/*
 * Holds the server endpoint paths as string constants and builds three full agreement-page
 * addresses. Each helper wraps a path through AgentConfigurator and then appends the current game
 * id. A few paths skip the "/kk" prefix: the payment callbacks, the pay, conversion and evaluate
 * paths. Callers add those paths to a host themselves.
 */
package com.jalmevel.game.supers.agent_assiter;

/**
 * Endpoint paths relative to the host. Most start with "/kk", and urlWrapper in AgentConfigurator turns a
 * path into a full address.
 */
public class AgentApi {

    /**
     * Spelled out as a literal rather than built from suffix, so changing suffix leaves this path
     * as it is.
     */
    public static final String API_NEW = "/kknewsconfiguration";

    /**
     * Prepended to most paths below. Changing it moves every path built from it at once.
     */
    private static final String suffix = "/kk";

    /***********$ 接口 API $*********/

    /**
     *  游戏角色接口
     */
    public static final String ROLE = suffix + "part";

    /**
     * 注册
     */
    public static final String register = suffix + "enrolment";

    /**
     * 游戏充值回调
     */
    public static final String callback_v1 = "/callback/gopay/type/orders.html";

    /**
     * 游戏充值回调
     */
    public static final String callback_v2 = "/callbacks/gopay/type/orders.html";

    /**
     * 游戏充值回调
     */
    public static final String callback_new = "/callbacknew/gopay/type/orders.html";

    /**
     * 服务协议
     */
    public static final String SERVICE = suffix + "serving.html";

    /**
     * 用户协议
     */
    public static final String REGISTER_PROTOCOL = suffix + "registration.html";

    /**
     * 隐私政策
     */
    public static final String POLICY = suffix + "policy.html";

    /**
     * 游客登录
     */
    public static final String TOURIST = suffix + "visitor";

    /**
     * 充值金额限制
     */
    public static final String PAY_RATE = suffix + "payRa";

    /**
     * 登录
     */
    public static final String LOGIN = suffix + "land";

    /**
     * 第三方登录
     */
    public static final String LOGIN_THIRD = suffix + "third";


    /**
     * 修改密码
     */
    public static final String EDIT_PWD = suffix + "editPwd";


    /**
     * 修改用户信息
     */
    public static final String edit_Account = suffix + "editAcc";

    /**
     * 修改密码
     */
    public static final String EDIT_PWD_INFO = suffix + "editPwdInfo";

    /**
     * 配置信息
     */
    public static final String config = suffix + "deploy";

    /**
     * 支付
     */
    public static final String PAY_ORDER = "/pay/order";

    /**
     * 短信
     */
    public static final String SMS = suffix + "sendmobile";

    /**
     * 登录token
     */
    public static final String TOKEN = suffix + "identifier";

    /**
     * 登录token
     */
    public static final String AUTHORIZE = suffix + "authenticate";

    /**
     * 新闻，充值信息
     */
    public static final String API = suffix + "configuration";


    /**
     * 全局登录口
     */
    public static final String AUTH = suffix + "approve";

    /**
     * 游戏支付
     */
    public static final String PAYMENTS = suffix + "paylists";

    /**
     * 账号列表
     */
    public static final String ACCOUNT_LIST = suffix + "accountList";

    /**
     * 服务信息
     */
    public static final String SERVICE_LIST = suffix + "servingMainList";

    /**
     * 账号第三方列表
     */
    public static final String ACCOUNT_THIRD = suffix + "accountThird";

    /**
     * 游戏礼包
     */
    public static final String GIFT = suffix + "pack";

    /**
     * 账号充值
     */
    public static final String RESETS = suffix + "rechange";

    /**
     * 二级密码
     */
    public static final String ACCESS = suffix + "accept";

    /**
     * 充值
     */
    public static final String PAY_ADD = suffix + "payAddNew";

    /**
     * 手机号绑定与修改
     */
    public static final String MOBILE_BIND = suffix + "binding";

    /**
     * 手机号绑定
     */
    public static final String MOBILE = suffix + "phone";

    /**
     * Has the same value as MOBILE_BIND. Both resolve to "/kkbinding", so either name reaches the
     * same endpoint.
     */
    public static final String BIND = suffix + "binding";

    /**
     * 官网
     */
    public static final String WEBSITE = suffix + "netsite";

    /**
     * 卡
     */
    public static final String CARD = suffix + "identity";


    /**
     * Resolves to "/kkerrors".
     */
    public static final String error = suffix + "errors";

    public static final String GIFT_PACKAGE = suffix + "giftcode";

    public static final String kkgetma = suffix + "getma";


    /**
     * The page form of the conversion path. CONVERSION below is its query form.
     */
    public static final String CONVERSION_HTML = "/conversion.html";

    /**
     * Ends in "?", so a caller appends the query parameters directly, for example CONVERSION +
     * "a=1&b=2".
     */
    public static final String CONVERSION = "/conversion?";


    /**
     * The page form of the evaluate path. EVALUATE_INDEX is the same path without ".html".
     */
    public static final String EVALUATE_INDEX_HTML = "/evaluate/index.html";

    public static final String EVALUATE_INDEX = "/evaluate/index";

    /**
     * ******* 服务相关 ********
     */
    public static final String SERVICE_QUESTION_INFO = suffix + "servingQuInfo";//每个问题的解决方案

    /**
     * Has the same prefix as SERVICE_QUESTION_INFO above, with "Operate" added.
     */
    public static final String SERVICE_QUESTION_INFO_OPERATE = suffix + "servingQuInfoOperate";//用户是否点赞

    public static final String SERVICE_QUESTION_SEARCH = suffix + "servingQuSearch";//在线客服-问题查询

    public static final String SERVICE_WORK_ORDER_ADD = suffix + "servingWorkOrAdd";//用户反馈-提交工单

    public static final String SERVICE_WORK_ORDER_LIST = suffix + "servingWoOrList";//用户反馈——工单列表

    public static final String SERVICE_WORK_ORDER_CHAT_ADD = suffix + "servingWoOrChAdd";//用户反馈-添加工单内容

    public static final String SERVICE_WORK_ORDER_CHAT_INFO = suffix + "servingWoOrChInfo";//用户反馈——工单内容

    /**
     * Pairs with the next constant. The two differ only in the "Next" and "Pre" endings, one
     * paging forward and one backward through a work order's chat.
     */
    public static final String SERVICE_WORK_ORDER_CHAT_LIST = suffix + "servingWoOrChListNext";//用户反馈——下一页
    public static final String SERVICE_WORK_ORDER_CHAT_LIST_HISTORY = suffix + "servingWoOrChListPre";//用户反馈——历史时间

    /**
     * Resolves to "/kkservingWoOrChState".
     */
    public static final String SERVICE_WORK_ORDER_CHAT_STATE = suffix + "servingWoOrChState";//工单状态

    /**
     * Resolves to "/kkservingQuList".
     */
    public static final String QUESTION_LIST = suffix + "servingQuList";//在线客服-问题列表

    /**
     * 固定角标列表
     */
    public static final String MENU_READ = suffix + "menuRe";

    /**
     * 账号管理主页
     */
    public static final String USER_MAIN_CENTER = suffix + "userMainList";

    /**
     * 个人信息管理——  上传图片
     */
    public static final String IMAGES_UPLOAD = suffix + "imagesUpload";


    /**
     * 系统消息推送列表
     */
    public static final String SYSTEM_MESSAGE_LIST = suffix + "sysMeList";

    /**
     * 游戏中心主页面游戏
     */
    public static final String PACKAGE_GAME_BANNER = suffix + "gameBanner";

    /**
     * Resolves to "/kkpayMain".
     */
    public static final String PAY_MAIN = suffix + "payMain";

    /**
     * Has no "/kk" prefix. It is also the leading part of PAY_ORDER, which is "/pay/order".
     */
    public static final String PAYING_TO_ORDER = "/pay";

    /**
     * 支付记录查询列表
     */
    public static final String TRANSFER_PAY_LIST = suffix + "tranPayList";

    /**
     * 注销
     */
    public static final String USER_DELETE = suffix + "userDe";


    /**
     * 隐私政策
     */
    public static String policyUrl() {
        // The game id goes in as the first query parameter with no encoding, giving whatever
        // urlWrapper returns for "/kkpolicy.html" plus "?game=12" for a game id of 12. The wrapped
        // address is therefore expected to carry no query of its own.
        return AgentConfigurator.getInstance().urlWrapper(AgentApi.POLICY) + "?game=" + AgentConfigurator.getInstance().getGameId();
    }

    /**
     * 服务协议
     */
    public static String serviceUrl() {
        // Same form as policyUrl, built from SERVICE.
        return AgentConfigurator.getInstance().urlWrapper(AgentApi.SERVICE) + "?game=" + AgentConfigurator.getInstance().getGameId();
    }

    /**
     * 注册协议
     */
    public static String registerProtocol() {
        // Same form as policyUrl, built from REGISTER_PROTOCOL.
        return AgentConfigurator.getInstance().urlWrapper(AgentApi.REGISTER_PROTOCOL) + "?game=" + AgentConfigurator.getInstance().getGameId();
    }
}

/*
 * Shared constants: intent extra keys, app-type codes, broadcast action names built from one
 * prefix, and request codes for editing personal info. The receiver activities put the action
 * strings in their IntentFilters and compare them by equality in onFeedback, so senders and
 * receivers must use these same constants. Changing ACTION_PREFIX changes every action name at
 * once.
 */
package cn.obdara.ui;

import android.annotation.SuppressLint;

/**
 * 额外的配置<br>
 * 通过intent方式进行的数据传输，intent的key或者是activity的action，都定义在这里<br>
 * 尽量和具体的activity关系小一点
 */
@SuppressLint("UseSparseArrays")
public class ExtraConfig {

    /**
     * Same string value as BaseReceiverAction.KEY_ID.
     */
    public static final String KEY_CHANCE_RELEVANCY = "id";

    public static final String KEY_CHANCE_FROM = "from";

    /**
     * App-type codes 1 to 5 are distinct, so one int tells the kinds apart.
     */
    public static final int APP_RECRUIT = 1;
    public static final int APP_SUPPLY = 2;
    public static final int APP_DEMAND = 3;

    public static final int APP_ACTIVITY = 4;
    public static final int APP_POLICY = 5;

    /**
     * Each ACTION_ value is ACTION_PREFIX plus a suffix. All are compile-time constants, so they
     * can be used in switch labels and are inlined wherever used.
     */
    public static class BaseReceiverAction {

        public static final String ACTION_PREFIX = "startcity.action.";

        /** 广播，创建机构成功 */
        public static final String ACTION_CREATE_ORG_OK = ACTION_PREFIX + "create.org.ok";

        /** 广播，申请机构成功 */
        public static final String ACTION_APPLY_ORG_OK = ACTION_PREFIX + "apply.org.ok";

        /** 广播，选择地区成功 */
        public static final String ACTION_CHOOSE_AREA_OK = ACTION_PREFIX + "choose.area.ok";

        /** 广播，订阅一个服务 */
        public static final String ACTION_SUBSCRIBE_ONE_SERVING = ACTION_PREFIX + "subscribe.one.serving";

        /** 广播，取消订阅一个服务 */
        public static final String ACTION_UNSUBSCRIBE_ONE_SERVING = ACTION_PREFIX + "unsubscribe.one.serving";

        /** 广播，私信有变化 */
        public static final String ACTION_PLMESSAGE_HAS_CHANGED = ACTION_PREFIX + "plmessage.has.changed";

        /** 广播，申请加入小组 */
        public static final String ACTION_APPLY_GROUP = ACTION_PREFIX + "apply.group";

        /** 广播，退出加入小组 */
        public static final String ACTION_EXIT_GROUP = ACTION_PREFIX + "exit.group";

        /** 广播，注销 */
        public static final String ACTION_LOGOUT = ACTION_PREFIX + "logout";

        /** 广播，创建动态成功 */
        public static final String ACTION_CREATE_COMMON_WEIBO_OK = ACTION_PREFIX + "create.common.weibo.ok";

        /** 广播，创建小组动态成功 */
        public static final String ACTION_CREATE_GROUP_WEIBO_OK = ACTION_PREFIX + "create.group.weibo.ok";

        /** 广播，重置密码成功 */
        public static final String ACTION_RESET_PASSWORD_OK = ACTION_PREFIX + "reset.password.ok";

        /** 通知有新消息 */
        public static final String ACTION_NEW_MESSAGE_COUNT_CHANGED = ACTION_PREFIX + "new.message.count.changed";

        /** 登记机构成功 */
        public static final String ACTION_APPLY_ORG_WITHOUT_APPROVE_OK = ACTION_PREFIX + "apply.org.without.approve.ok";

        /** TOKEN过期了 */
        public static final String ACTION_TOKEN_EXCEPTION = ACTION_PREFIX + "token.exception";

        /** 当前用户修改 */
        public static final String ACTION_CURRENT_USER_MODIFIED = ACTION_PREFIX + "update_current_user";

        /** 通知版本升级 */
        public static final String ACTION_DETECT_VERSION = ACTION_PREFIX + "detect.version";

        /** 认证新浪微博成功 */
        public static final String ACTION_AUTH_SINA_OK = ACTION_PREFIX + "auth.sina.ok";

        /** 退出部分机构 */
        public static final String ACTION_EXIT_SOME_ORG = ACTION_PREFIX + "exit.some.org";

        /** 注册成功 */
        public static final String ACTION_REGISTER_OK = ACTION_PREFIX + "register.ok";

        // region 通用
        public static final String KEY_MODEL = "model";
        /**
         * The stored string itself is the key, so writers and readers of this extra must both use
         * the constant.
         */
        public static final String KEY_MODEL_COLLENCTION = "model_collenction";
        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";

        // endregion
    }

    /**
     * Codes 1001 to 1006 are distinct, so each edit can be told apart when its result comes back.
     */
    public static class MyInfoRequestCode {

        public static final int EDIT_EMAIL = 1001;
        public static final int EDIT_SIGNATURE = 1002;
        public static final int EDIT_BIRTHDAY = 1003;
        public static final int EDIT_LOCATION = 1004;
        public static final int EDIT_SEX = 1005;
        public static final int EDIT_NAME = 1006;
    }

}

/*
 * Adds to BaseAct a broadcast receiver that is registered in onCreate for a fixed list of action
 * strings from ExtraConfig.BaseReceiverAction and unregistered in onDestroy. Every matching
 * broadcast goes to onFeedback. Because registration lasts from create to destroy, the activity
 * reacts even while paused or behind others. The base onFeedback closes the screen on logout or
 * org creation, and subclasses that override it call super to keep that. Resume and pause are also
 * reported to MobclickAgent.
 */
package cn.obdara.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

/**
 * 基本mActivity，负责一些共通的操作
 */
public abstract class BaseReceiverAct extends BaseAct {

    /** 广播接收器 */
    protected BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here is balanced by the unregister in onDestroy.
        initReceiver();
    }

    private void initReceiver() {
        // The anonymous receiver holds a reference to this activity and forwards the whole intent
        // to the overridable onFeedback.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BaseReceiverAct.this.onFeedback(intent);
            }
        };
        // Only actions added here reach onFeedback, so a new broadcast needs a line here too. This
        // list differs from BaseReceiverFragmentAct: RESET_PASSWORD_OK, AUTH_SINA_OK and
        // REGISTER_OK appear only here, and DETECT_VERSION appears only there.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_CREATE_ORG_OK);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_APPLY_ORG_OK);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_CHOOSE_AREA_OK);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_SUBSCRIBE_ONE_SERVING);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_UNSUBSCRIBE_ONE_SERVING);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_PLMESSAGE_HAS_CHANGED);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_APPLY_GROUP);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_EXIT_GROUP);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_LOGOUT);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_OK);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_NEW_MESSAGE_COUNT_CHANGED);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_CREATE_GROUP_WEIBO_OK);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_RESET_PASSWORD_OK);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_APPLY_ORG_WITHOUT_APPROVE_OK);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_TOKEN_EXCEPTION);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_CURRENT_USER_MODIFIED);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_AUTH_SINA_OK);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_EXIT_SOME_ORG);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_REGISTER_OK);
        registerReceiver(receiver, filter);
    }

    /**
     * 处理接收器 <br>
     * 如果处理的是注销操作，需要调用super.onFeedback(intent)<br>
     * 如果处理的是创建机构操作，需要调用super.onFeedback(intent)
     */
    protected void onFeedback(Intent intent) {
        // Broadcasts arrive only through the filter, so the action is one of the registered
        // strings and compared by equality.
        String action = intent.getAction();

        // 注销的时候，需要结束界面
        if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_LOGOUT)) {
            finish();
        }
        // 创建机构的时候，需要结束界面
        else if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_CREATE_ORG_OK)) {
            // Unlike the fragment-activity base, creating an org also closes this screen.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the registration made in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

}

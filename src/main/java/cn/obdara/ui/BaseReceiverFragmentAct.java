/*
 * Gives BaseFragmentAct the same broadcast pattern as BaseReceiverAct: a receiver registered in
 * onCreate for ExtraConfig action strings, forwarding each broadcast to onFeedback, and
 * unregistered in onDestroy. Its base onFeedback closes the screen only on logout, so org creation
 * does not close it here. Analytics reporting comes from BaseFragmentAct.
 */
package cn.obdara.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BaseReceiverFragmentAct extends BaseFragmentAct {

    /** 广播接收器 */
    protected BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered once per create and released in onDestroy, so the activity hears broadcasts
        // for its whole life.
        initReceiver();
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BaseReceiverFragmentAct.this.onFeedback(intent);
            }
        };
        // Includes DETECT_VERSION, which BaseReceiverAct does not, and leaves out
        // RESET_PASSWORD_OK, AUTH_SINA_OK and REGISTER_OK; an action missing here never reaches
        // onFeedback.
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
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_DETECT_VERSION);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_TOKEN_EXCEPTION);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_OK);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_CREATE_GROUP_WEIBO_OK);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_NEW_MESSAGE_COUNT_CHANGED);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_APPLY_ORG_WITHOUT_APPROVE_OK);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_CURRENT_USER_MODIFIED);
        filter.addAction(ExtraConfig.BaseReceiverAction.ACTION_EXIT_SOME_ORG);
        registerReceiver(receiver, filter);

    }

    /**
     * 处理接收器 <br>
     * 如果处理的是注销操作，需要调用super.onFeedback(intent)
     */
    protected void onFeedback(Intent intent) {
        // Any action other than logout is left to subclass overrides.
        String action = intent.getAction();

        // 注销的时候，需要结束界面
        if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_LOGOUT)) {
            finish();
        }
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

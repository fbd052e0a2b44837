/*
 * Turns push-service broadcasts into one app notification and sends the device's push client ID to
 * the server. onReceive reads the integer "action" extra. For a pass-through message it parses the
 * JSON payload's "type" and "message", merges them into running per-type summaries held in static
 * fields through genNotificationContent, and posts the joined text with showNotification. For a
 * client ID it passes the ID to bindClientID. The static counts and texts outlive any one receiver
 * instance until reset() clears them; until then every new push adds to the earlier summaries.
 */
package cn.obdara.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.biz.UserBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.ui.MainAct;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推事件接收广播
 */
public class GexinPushReceiver extends BroadcastReceiver {
    /**
     * Passed to every notify call, so each new push replaces the previous notification instead of
     * adding another.
     */
    public static final int CYSQ_NOTIFICATION_ID = 8798392;
    NotificationManager notificationManager;
    /**
     * Cleared when binding starts and set to true only from the background task's success
     * callback.
     */
    protected boolean bindSuccess;
    /**
     * Number of pushes of this type since the last reset; static so it survives across receiver
     * instances.
     */
    private static int orgNum;
    private static int groupNum;
    private static int plNum;
    /**
     * Summary line for one type: the first message text plus ";", or, once a second message
     * arrives, the count followed by a resource string; null means no message of that type since
     * reset.
     */
    private static String orgContent;
    private static String groupContent;
    private static String plContent;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Taken here, not when the receiver is made: a host may make it before the App exists.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle bundle = intent.getExtras();
        // getInt yields 0 when "action" is missing, which lands in the default branch and does
        // nothing.
        switch (bundle.getInt("action")) {
            // 透传消息
            case 10001:

                // Notifies only when the main activity is not alive or another app's activity is
                // on top; while the user is in the app the message is just logged.
                boolean showFlag = (!MainAct.isAlive || isApplicationBroughtToBackground(context));
                if (showFlag) {
                    byte[] payload = bundle.getByteArray("payload");
                    if (payload != null) {
                        // Decoded with the platform default charset.
                        String payloadText = new String(payload);
                        try {
                            JSONObject jo = new JSONObject(payloadText);
                            // A missing "type" or "message" throws JSONException, which is logged
                            // below, and no notification is posted.
                            int type = jo.getInt("type");
                            String pushContent = jo.getString("message");
                            showNotification(genNotificationContent(type, pushContent));
                        } catch (JSONException e) {
                            App.Logger.e("消息推送_透传", "处理透传消息出错", e);
                        }
                    }
                } else {
                    App.Logger.e("消息推送_透传", "程序正在运行，不弹出通知");
                }
                break;
            // 获取到客户端ID
            case 10002:
                String cid = bundle.getString("clientid");
                App.Logger.e("消息推送_CID", cid);
                bindClientID(cid);
                break;
            default:
                break;
        }
    }

    /**
     * 判断当前程序是否已退到后台
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends the ID to the server on a background task through UserBiz.bindClientForPush;
     * bindSuccess is reset first and becomes true only in onExecuteSucceeded.
     */
    private void bindClientID(final String clientID) {
        bindSuccess = false;
        new BizDataAsyncTask<Boolean>() {

            @Override
            protected Boolean doExecute() throws ZYException, BizFailure {
                UserBiz.bindClientForPush(clientID);
                return true;
            }

            @Override
            protected void onExecuteSucceeded(Boolean result) {
                bindSuccess = true;
            }

        }.execute();

    }

    /**
     * Updates the summary for the given type, then joins every non-null summary in the fixed order
     * private message, org, group, separated by CRLF. Example: type 1 "A" gives "A;"; then type 3
     * "B" gives "B;\r\nA;"; a second type 1 makes the org line "2" plus the org string, giving
     * "B;\r\n2…".
     */
    private String genNotificationContent(int type, String pushContent) {
        String content = "";

        // A type other than 1, 2 or 3 changes no state, yet the existing summaries are still
        // returned, or "" if there are none.
        switch (type) {
            case 1:
                if (orgNum == 0) {
                    orgContent = pushContent + ";";
                    orgNum++;
                } else {
                    orgNum++;
                    orgContent = orgNum + App.getAppContext().getString(R.string.notification_info_org);
                }

                break;
            case 2:
                if (groupNum == 0) {
                    groupContent = pushContent + ";";
                    groupNum++;
                } else {
                    groupNum++;
                    groupContent = groupNum + App.getAppContext().getString(R.string.notification_info_group);
                }
                break;
            case 3:
                if (plNum == 0) {
                    plContent = pushContent + ";";
                    plNum++;
                } else {
                    plNum++;
                    plContent = plNum + App.getAppContext().getString(R.string.notification_info_plmsg);
                }
                break;
        }

        if (plContent != null) {
            content += plContent;
        }

        // CRLF goes before a summary only when an earlier one in the order exists, so the text
        // never starts with a line break.
        if (orgContent != null) {
            if (plContent == null) {
                content += orgContent;
            } else {
                content += "\r\n" + orgContent;
            }
        }

        if (groupContent != null) {
            if (plContent == null && orgContent == null) {
                content += groupContent;
            } else {
                content += "\r\n" + groupContent;
            }
        }

        return content;

    }

    /**
     * Auto-cancel removes the notification when tapped; the sound is a raw resource addressed by
     * an android.resource URI. Tapping opens MainAct with "show_msg_fragment" set to true.
     */
    @SuppressWarnings("deprecation")
    private void showNotification(String content) {
        Notification notification = new Notification(R.drawable.notification_icon, App.getAppContext().getString(
                R.string.app_name), System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.sound = Uri.parse("android.resource://" + App.getAppContext().getPackageName() + "/" + R.raw.notification_ring);

        CharSequence contentTitle = App.getAppContext().getString(R.string.app_name);
        Intent notificationIntent = new Intent(App.getAppContext(), MainAct.class);
        notificationIntent.putExtra("show_msg_fragment", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras on each post.
        PendingIntent contentItent = PendingIntent.getActivity(App.getAppContext(), 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(App.getAppContext(), contentTitle, content, contentItent);
        notificationManager.notify(CYSQ_NOTIFICATION_ID, notification);

    }

    /**
     * After this, the next push of each type starts over with its own message text, and types with
     * null text drop out of the joined summary.
     */
    public static void reset() {
        plNum = 0;
        orgNum = 0;
        groupNum = 0;

        plContent = null;
        orgContent = null;
        groupContent = null;
    }

}

/*
 * Pull-to-refresh list of notices built on BaseListView: a new-data refresh loads the notices from
 * WeiboBiz, while footer paging returns null. The footer is hidden once the adapter is attached
 * and again after every refresh. After a successful refresh, the common-group and follow counters
 * are updated and the count-changed action is broadcast, but only for REFRESH_NEW.
 */
package cn.obdara.ui.message;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import cn.obdara.biz.WeiboBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

/**
 * 通知列表的listview
 */
public class NotificationListView extends BaseListView {
    public NotificationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Hidden right after the adapter is attached, in line with doRefreshFooter, which loads
        // nothing.
        mFooterView.setVisibility(GONE);
    }

    @Override
    protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
        super.onRefreshSucceed(baseModels, operateType);
        // Only on REFRESH_NEW are the common group and follow counts updated and the
        // count-changed broadcast sent.
        if (operateType == REFRESH_NEW) {
            MainAct.getNewMessageCount().updateCommonGroupMsgCount();
            MainAct.getNewMessageCount().updateFollowMsgCount();
            activity.sendBroadcast(new Intent("startcity.action.new.message.count.changed"));
        }
    }

    @Override
    protected void onPostRefresh(int operateType) {
        super.onPostRefresh(operateType);
        // Hidden again after every refresh, so the footer stays out of view whatever the base
        // refresh did.
        mFooterView.setVisibility(GONE);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return WeiboBiz.retrieveNotices();
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Footer paging yields no items; the notice list comes only from doRefreshNew.
        return null;
    }
}

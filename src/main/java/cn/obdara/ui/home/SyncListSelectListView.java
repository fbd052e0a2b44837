/*
 * Loads the organizations offered as sync targets as a single list with no paging. Each refresh
 * fetches the organizations, puts a Sina Weibo pseudo-organization first, and optionally drops the
 * user's default organization. It then hands the list to the registered listener before returning
 * it. The footer is hidden after setup and after every refresh because there is no next page to
 * load.
 */
package cn.obdara.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Organization;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

/**
 * 微博同步到多个组织列表
 */
public class SyncListSelectListView extends BaseListView {
    //新浪微博的组织ID
    public static final int SINA_WEIBO_ORG_ID = -11;

    //是否要过滤当前组织
    private boolean needFilterCurOrg;

    private OnPostRefreshNewListener onPostRefreshNewListener;

    public SyncListSelectListView(Context context, AttributeSet attrs) {
        super(context,
                attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mFooterView.setVisibility(GONE);
    }

    @Override
    protected void onPostRefresh(int operateType) {
        super.onPostRefresh(operateType);
        mFooterView.setVisibility(GONE);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure,
            ZYException {
        // No paging: the footer never loads more rows.
        return null;
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure,
            ZYException {
        List<BaseModel> bms = OrganizationBiz.retrieveOrganizations();
        // SyncListAct.onFeedback relies on this entry sitting at index 0 to find the Sina row.
        bms.add(0,
                new Organization(SINA_WEIBO_ORG_ID,
                        R.drawable.icon_sina,
                        activity.getString(R.string.sina_weibo)));

        if (needFilterCurOrg) {
            // Removal goes through Organization.equals, using a probe that carries only the
            // default org id and an empty name.
            bms.remove(new Organization(App.getCurrentUser().getDefaultOrgId(),
                    ""));
        }

        // Called without a null check, so setOnPostRefreshNewListener must be called before any
        // refresh runs.
        onPostRefreshNewListener.onPostRefreshNew(bms);

        return bms;
    }

    public void setNeedFilterCurOrg(boolean needFilterCurOrg) {
        this.needFilterCurOrg = needFilterCurOrg;
    }

    public void setOnPostRefreshNewListener(OnPostRefreshNewListener onPostRefreshNewListener) {
        this.onPostRefreshNewListener = onPostRefreshNewListener;
    }

    public static interface OnPostRefreshNewListener {
        void onPostRefreshNew(List<BaseModel> dataList);
    }
}

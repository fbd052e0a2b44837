/*
 * Lets the user pick which organizations, plus a Sina Weibo entry, a post should be synced to, and
 * hands that choice back to the caller. The caller's earlier picks arrive in the "org_list" extra.
 * SyncListSelectListView loads the rows, and its refresh callback marks those picks as selected
 * again. Tapping a row toggles it in selectedOrgList. Choosing the Sina row without a valid token
 * starts authorization first, and onFeedback completes the pick when the success broadcast
 * arrives. The OK button returns selectedOrgList with CHOOSE_SYNC_LIST_OK, while back finishes
 * without a result.
 */
package cn.obdara.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.local.AppLocalCache;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Organization;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.auth.AuthUtil;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.java.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SyncListAct extends BaseReceiverAct implements View.OnClickListener {
    private SyncListSelectListView lvSyncSelect;
    private List<BaseModel> syncList;
    /**
     * Organizations currently chosen, shared by the refresh callback, the row click handler and
     * onFeedback, and returned as the activity result.
     */
    private ArrayList<Organization> selectedOrgList = new ArrayList<Organization>();
    private
    ZYAdapter adapter;

    //是否要过滤当前组织
    private boolean needFilterCurOrg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_list_act);
        // Only the presence of the extra matters; its value is never read.
        if (getIntent().hasExtra("need_filter_cur_org")) {
            needFilterCurOrg = true;
        }
        init();
    }

    private void init() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        lvSyncSelect = (SyncListSelectListView) findViewById(R.id.lv_sync_select);

        // Replaces the empty initial list with the caller's selection, so the caller is expected
        // to pass "org_list".
        selectedOrgList = getIntent().getParcelableArrayListExtra("org_list");

        syncList = new ArrayList<BaseModel>();
        adapter =
                new SyncListSelectAdapter(syncList, this);

        // Registered before setAdapter because the list view calls this listener without a null
        // check on each refresh. The selected flag lives on the freshly loaded objects, so each
        // load must derive it again from selectedOrgList. Matching goes through List.contains and
        // therefore Organization.equals.
        lvSyncSelect.setOnPostRefreshNewListener(new SyncListSelectListView.OnPostRefreshNewListener() {
            @Override
            public void onPostRefreshNew(List<BaseModel> dataList) {
                for (BaseModel baseModel : dataList) {
                    if (selectedOrgList.contains(baseModel)) {
                        ((Organization) baseModel).setSelected(true);
                    }
                }
            }
        });

        lvSyncSelect.setNeedFilterCurOrg(needFilterCurOrg);
        lvSyncSelect.setAdapter(adapter);
    }

    @Override
    protected void onFeedback(Intent intent) {
        // Completes a Sina selection that the row click handler deferred until authorization
        // succeeded.
        if (ExtraConfig.BaseReceiverAction.ACTION_AUTH_SINA_OK.equals(intent.getAction())) {
            // Index 0 is the Sina Weibo entry that doRefreshNew inserts at the front of every
            // load.
            Organization org = (Organization) syncList.get(0);
            org.setSelected(true);
            selectedOrgList.add(org);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back leaves without calling setResult, so no selection is returned.
                finishWithAnim(R.anim.none,
                        R.anim.top_to_bottom);
                break;
            case R.id.btn_ok:
                Intent data = new Intent();
                data.putParcelableArrayListExtra("org_list", selectedOrgList);
                setResult(AppConfig.ResultCode.CHOOSE_SYNC_LIST_OK,
                        data);
                finishWithAnim(R.anim.none,
                        R.anim.top_to_bottom);
                break;
            default:
                break;
        }
    }

    /**
     * Plays the same exit animation that the buttons pass explicitly.
     */
    @Override
    protected void finishWithAnim() {
        finish();
        overridePendingTransition(R.anim.none,
                R.anim.top_to_bottom);
    }

    private class SyncListSelectAdapter extends ZYAdapter {
        public SyncListSelectAdapter(List<BaseModel> baseModels,
                                     Context context) {
            super(baseModels,
                    context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.org_select_item,
                        null);
                vh = new ViewHolder();

                vh.ivLogo = (ImageView) convertView.findViewById(R.id.iv_org_logo);
                vh.ivMarkSelected = (ImageView) convertView.findViewById(R.id.iv_mark_selected);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_org_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so the logo, name, marker and click listener are all bound again
            // for the organization at this position.
            final Organization org = (Organization) baseModelList.get(position);

            // An organization with a logo URL loads it with a default placeholder. Otherwise the
            // local icon resource is used, as set for the Sina entry.
            if (!StringUtil.isEmpty(org.getLogUrl())) {
                ImageHolder.setAvatar(vh.ivLogo,
                        org.getLogUrl(),
                        R.drawable.default_org_logo);
            } else {
                vh.ivLogo.setImageResource(org.getIconID());
            }
            vh.tvName.setText(org.getShortName());

            if (org.isSelected()) {
                vh.ivMarkSelected.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the row
                // is selected.
                vh.ivMarkSelected.setVisibility(View.INVISIBLE);
            }

            // A new listener on each bind captures the current org, so a recycled row never
            // toggles the organization it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (org.isSelected()) {
                        selectedOrgList.remove(org);
                        org.setSelected(false);
                    } else {
                        // For the Sina row, a missing or expired token starts authorization and
                        // returns without selecting. onFeedback marks the row once the success
                        // broadcast arrives.
                        if (org.getId() == SyncListSelectListView.SINA_WEIBO_ORG_ID) {
                            if (AppLocalCache.getSinaToken() == null ||
                                    AppLocalCache.isSinaAuthExpired()) {
                                AuthUtil.authSina(SyncListAct.this);
                                return;
                            }
                        }
                        selectedOrgList.add(org);
                        org.setSelected(true);
                    }

                    // Redraws the rows so each marker reflects the new state.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        private class ViewHolder {
            ImageView ivLogo;
            ImageView ivMarkSelected;
            TextView tvName;
        }
    }
}

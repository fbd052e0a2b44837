/*
 * Loads the organization list for the selection screen in a single refresh with no paging. It can
 * drop the official organization and the current user's default organization. The owning screen
 * sets the two flags, and each refresh reads them.
 */
package cn.obdara.ui.find;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Organization;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

/**
 * 单位/学校列表页，用于分享等操作时选择对应的组织
 */
public class OrganizationSelectListView extends BaseListView {

	public OrganizationSelectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean filterCurrentOrg; // 是否移除当前用户的默认组织
	/**
	 * Defaults to true, so the official organization is hidden unless a caller turns this off.
	 */
	private boolean filterOfficialOrg = true;

	public boolean isFilterCurrentOrg() {
		return filterCurrentOrg;
	}

	public void setFilterCurrentOrg(boolean filterCurrentOrg) {
		this.filterCurrentOrg = filterCurrentOrg;
	}

	public boolean isFilterOfficialOrg() {
		return filterOfficialOrg;
	}

	public void setFilterOfficialOrg(boolean filterOfficialOrg) {
		this.filterOfficialOrg = filterOfficialOrg;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The footer is hidden here and again after every refresh, since doRefreshFooter returns
		// null and there is nothing further to load.
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	protected void onPostRefresh(int operateType) {
		super.onPostRefresh(operateType);
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		List<BaseModel> temp = OrganizationBiz.retrieveOrganizations();
		if (filterOfficialOrg) { // 除去官方组织
			// List.remove(Object) drops the first element equal to a probe built from the id, so
			// this depends on Organization's equality matching by id. If nothing matches, the list
			// is unchanged.
			temp.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));
		}
		if (filterCurrentOrg) { // 除去当前用户的默认组织
			temp.remove(new Organization(App.getCurrentUser().getDefaultOrgId(), ""));
		}
		return temp;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		return null;
	}
}

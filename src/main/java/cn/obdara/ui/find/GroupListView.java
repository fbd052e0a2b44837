/*
 * Supplies the paged group list for the current user: a fresh load asks GroupBiz for the first
 * page, and reaching the footer asks for the page after the last group already in listData.
 */
package cn.obdara.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.obdara.App;
import cn.obdara.biz.GroupBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Group;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

/**
 * Paged list of all groups (GroupAct). Pages continue from the id of the last loaded group.
 */
public class GroupListView extends BaseListView {

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// A cursor of 0 asks for the first page.
		return GroupBiz.retrieveGroups(App.getCurrentUser().getId(), true, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// listData must not be empty and must end with a Group; for example, a list ending at id
		// 57 sends 57 as the cursor.
		return GroupBiz.retrieveGroups(App.getCurrentUser().getId(), true,
				((Group) listData.get(listData.size() - 1)).getId());
	}
}

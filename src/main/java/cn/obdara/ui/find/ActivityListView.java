/*
 * Fills the activity list from SquareBiz and pages it by id. A refresh asks with 0, and loading
 * the footer asks with the id of the last row already shown, so each new page follows the rows in
 * listData.
 */
package cn.obdara.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.obdara.biz.SquareBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Activity;
import cn.obdara.model.BaseModel;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

/**
 * Activities of every organisation, newest first, paged by the last activity's id.
 */
public class ActivityListView extends BaseListView {

	public ActivityListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return SquareBiz.retrieveActivities(0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Relies on listData holding at least one row, and on its last row being an Activity,
		// since that row's id is the paging cursor.
		return SquareBiz.retrieveActivities(((Activity) listData.get(listData.size() - 1)).getId());
	}
}

/*
 * Feeds the policy list: a fresh load asks SquareBiz with a cursor of 0, and the footer asks again
 * with the id of the last policy shown.
 */
package cn.obdara.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.obdara.biz.SquareBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Policy;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

/**
 * Policies of every organisation, newest first, paged by the last policy's id.
 */
public class PolicyListView extends BaseListView {

	public PolicyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return SquareBiz.retrievePolicies(0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// listData must not be empty and must end with a Policy; for example, a list ending at id
		// 120 sends 120.
		return SquareBiz.retrievePolicies(((Policy) listData.get(listData.size() - 1)).getId());
	}
}

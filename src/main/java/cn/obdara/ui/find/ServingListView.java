/*
 * Loads servings for the current user in pages of PAGE_COUNT through ServingBiz, with the
 * isGetAllServing flag passed on to choose the mode. The first page starts from cursor 0. Each
 * later page starts from the last loaded item: its id when the flag is true, its relId when false.
 */
package cn.obdara.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.obdara.App;
import cn.obdara.biz.ServingBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Serving;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

public class ServingListView extends BaseListView {

	private boolean isGetAllServing = true;

	/**
	 * Field initializers run after the super constructor, so activity must already be set by
	 * BaseListView's constructor at this point.
	 */
	private int userId = ((App) activity.getApplication()).getAppSession().getCurrentUser().getId();

	public ServingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return ServingBiz.retrieveServings(userId,isGetAllServing, 0, PAGE_COUNT);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		return this.isGetAllServing ? ServingBiz.retrieveServings(userId,isGetAllServing,((Serving) listData.get(listData.size() - 1)).getId(), PAGE_COUNT) : ServingBiz.retrieveServings(userId,isGetAllServing,((Serving) listData.get(listData.size() - 1)).getRelId(), PAGE_COUNT);
	}
	
	/**
	 * The flag is read only on the next load, so set it before refreshing.
	 */
	public void setGetAllServing(boolean isGetAll){
		this.isGetAllServing = isGetAll;
	}
	
}

/*
 * A BaseListView whose two load hooks both fetch records through SupplyDemandBiz with the view's
 * current category and type. A refresh asks with 0, and a footer load asks with the id of the last
 * record already in listData.
 */
package cn.obdara.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.obdara.biz.SupplyDemandBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.SupplyDemand;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

/**
 * Supplies or demands of every organisation, newest first, paged by the last one's id. The type
 * must be set before the first load; the category starts as DEFAULT (all).
 */
public class SupplyDemandListView extends BaseListView {

	/**
	 * Stays null until setType is called; both loads pass it on as it stands.
	 */
	private SupplyDemand.SupplyDemandType type;
	private SupplyDemand.SupplyDemandCategory category = SupplyDemand.SupplyDemandCategory.DEFAULT;

	public SupplyDemandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return SupplyDemandBiz.retrieveSupplyDemands(category, type, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Needs listData to hold at least one SupplyDemand row; the last row's id marks where the
		// next page starts.
		return SupplyDemandBiz.retrieveSupplyDemands(category, type,
				((SupplyDemand) listData.get(listData.size() - 1)).getId());
	}

	public void setType(SupplyDemand.SupplyDemandType type) {
		this.type = type;
	}

	/**
	 * Takes effect on the next load; rows already shown stay until the list is refreshed.
	 */
	public void setCategory(SupplyDemand.SupplyDemandCategory category) {
		this.category = category;
	}
}

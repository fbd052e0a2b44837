/*
 * Feed list that fetches weibos from WeiboBiz. Refreshing from the top loads the newest entries
 * and rewrites the local cache; loading at the footer pages older entries after the last one
 * shown. A top refresh also recounts weibos and broadcasts the count change.
 */
package cn.obdara.ui.home;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import cn.obdara.R;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Weibo;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

public class HomeListView extends BaseListView {

	public HomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// 1: the list was refreshed from the top
		if (operateType == REFRESH_NEW) {
			WeiboSqlHelper.getInstance(activity).updateWeiboCache(baseModels);
			MainAct.getNewMessageCount().updateWeiboCount();
			activity.sendBroadcast(new Intent(ExtraConfig.BaseReceiverAction.ACTION_NEW_MESSAGE_COUNT_CHANGED));
			
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveWeibos();
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The last loaded entry's weiboId is the paging cursor, so listData must be non-empty and
		// end with a Weibo.
		return WeiboBiz.retrieveWeibos(((Weibo) listData.get(listData.size() - 1)).getWeiboId());
	}

}

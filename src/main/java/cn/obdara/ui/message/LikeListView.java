/*
 * BaseListView calls doRefreshNew for the first page, doRefreshFooter for each further page and
 * onRefreshSucceed after each load. This subclass supplies the two WeiboBiz calls and marks likes
 * read after a full refresh.
 */
package cn.obdara.ui.message;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import cn.obdara.R;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Weibo;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

/**
 * Pages through the user's weibo that others liked.
 */
public class LikeListView extends BaseListView {

	public LikeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A transparent divider drawable, so rows show no line between them.
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		if (operateType == REFRESH_NEW) {
			// Only a full refresh marks the likes read and broadcasts the change.
			MainAct.getNewMessageCount().updateLikeCount();
			activity.sendBroadcast(new Intent("startcity.action.new.message.count.changed"));
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// 0 is passed as the cursor for the first page.
		return WeiboBiz.retrieveLikedWeibos(0);
	}

	/**
	 * Needs at least one loaded item, because it reads the last element of listData, and that
	 * element must be a Weibo.
	 */
	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The last loaded weibo's id is the paging cursor.
		return WeiboBiz.retrieveLikedWeibos(((Weibo) listData.get(listData.size() - 1)).getWeiboId());
	}
}

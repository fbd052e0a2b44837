/*
 * Lists comments on the user's weibos, fetched through WeiboBiz. A fresh load requests with 0, and
 * a footer load continues from the commentId of the last item shown. After a fresh load, it
 * updates the weibo-comment count in MainAct's new-message counter and then sends the
 * count-changed broadcast.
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
import cn.obdara.model.MyWeiboComment;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

public class WeiboCommentListView extends BaseListView {

	public WeiboCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModelList,
			int operateType) {
		super.onRefreshSucceed(baseModelList, operateType);

		// 刷新最新数据后更新新消息计数并通知
		if (operateType == REFRESH_NEW) {
			MainAct.getNewMessageCount().updateWeiboCommentCount();

			Intent i = new Intent();
			i.setAction("startcity.action.new.message.count.changed");
			activity.sendBroadcast(i);
		}
	}

	
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveMyWeiboComments(0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Reads the last item, so listData must be non-empty when a footer load runs.
		return WeiboBiz.retrieveMyWeiboComments(((MyWeiboComment) listData
				.get(listData.size() - 1)).getComment().getCommentId());
	}
	
}

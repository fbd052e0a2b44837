/*
 * Lists comments left on the user's app items, loading pages through
 * WeiboBiz.retrieveMyAppComments. A fresh load passes 0, and loading more passes the id of the
 * last comment shown. After a successful fresh load, it updates the app-comment count in MainAct's
 * new-message tracker and sends a broadcast announcing that the count changed.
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
import cn.obdara.model.MyAppComment;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

public class AppCommentListView extends BaseListView {

	public AppCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// Only a fresh load updates the count; loading older pages leaves it unchanged.
		if (operateType == REFRESH_NEW) {
			MainAct.getNewMessageCount().updateAppCommentCount();
			Intent i = new Intent();
			i.setAction("startcity.action.new.message.count.changed");
			activity.sendBroadcast(i);
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveMyAppComments(0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The last item is used as the cursor, so items must be MyAppComment instances, and an
		// empty listData would throw on get(-1).
		return WeiboBiz.retrieveMyAppComments(((MyAppComment) listData.get(listData.size() - 1)).getAppComment().getId());
	}
}

/*
 * Lists one user's posts. A fresh load asks WeiboBiz for all of that user's posts, and loading
 * more at the footer passes the id of the last loaded post so the next page starts from there.
 */
package cn.obdara.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.obdara.R;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Weibo;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

public class UserWeiboListView extends BaseListView {

	private int uid;

	public UserWeiboListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDivider(context.getResources().getDrawable(
				R.drawable.transparent_image));
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveWeibosOfUser(uid);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Needs listData to be non-empty with a Weibo as its last element, because the cursor is
		// read from get(size - 1).
		return WeiboBiz.retrieveWeibosOfUser(uid, ((Weibo) listData.get(listData.size() - 1)).getWeiboId());
	}

	/**
	 * Call this before any refresh runs; until then uid keeps its default of 0.
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}

}

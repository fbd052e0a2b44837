/*
 * Loads a group's weibos page by page through GroupBiz. A fresh load passes 0 as the second
 * argument, and a footer load passes the weibo id of the last loaded item. setGroup must be called
 * before either load runs, because both read the group id.
 */
package cn.obdara.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.obdara.R;
import cn.obdara.biz.GroupBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Group;
import cn.obdara.model.Weibo;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

public class GroupMsgListView extends BaseListView {
	
	private Group group;

	public GroupMsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // A transparent drawable is used as the divider, so no line shows between rows.
        this.setDivider(getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return GroupBiz.retrieveGroupWeibos(group.getId(), 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Casts the last loaded item to Weibo, so listData must be non-empty and hold Weibo items.
		return GroupBiz.retrieveGroupWeibos(group.getId(), ((Weibo) listData.get(listData.size() - 1))
                .getWeiboId());
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

}

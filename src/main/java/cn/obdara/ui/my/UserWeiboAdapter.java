/*
 * Reuses the home feed adapter for one user's posts and changes only the text of each item's
 * second line.
 */
package cn.obdara.ui.my;

import android.content.Context;

import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Weibo;
import cn.obdara.ui.fragment.BaseFragment;
import cn.obdara.ui.home.HomeAdapter;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.List;

/**
 * 重写方法genSecondLineTextViewContent：第二行显示发布时间与来源组织
 * 
 */
public class UserWeiboAdapter extends HomeAdapter {

	public UserWeiboAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	public UserWeiboAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	protected String genSecondLineTextViewContent(Weibo weibo) {
		return DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + context.getString(R.string.from)
				+ weibo.getOrgName();
	}
}

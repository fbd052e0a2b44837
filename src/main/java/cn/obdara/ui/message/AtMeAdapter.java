/*
 * Reuses HomeAdapter's rows for mention posts, changing only the second line to show the post time
 * followed by the "from" label and the organisation name.
 */
package cn.obdara.ui.message;

import android.content.Context;

import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Weibo;
import cn.obdara.ui.fragment.BaseFragment;
import cn.obdara.ui.home.HomeAdapter;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.List;

public class AtMeAdapter extends HomeAdapter {

	public AtMeAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	public AtMeAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	@Override
	protected String genSecondLineTextViewContent(Weibo weibo) {
		return DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + context.getString(R.string.from)
				+ weibo.getOrgName();
	}
}

/*
 * Specialises the generic AppItemDetailAct for activities. The constructor supplies the intent
 * key, comment origin and request and result codes, and onCreate gives the base class its layout
 * and view ids. The overrides tell the base class how to load an ActivityInfo through SquareBiz
 * and how to unwrap the activity and its comments. They also fill the header views and read or
 * change the id, creator and comment count.
 */
package cn.obdara.ui.find;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.SquareBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Activity;
import cn.obdara.model.ActivityInfo;
import cn.obdara.model.AppCommentInfo;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.java.utils.DatetimeUtil;

/**
 * 活动详情: an activity with its pictures, files and comments.
 */
public class ActivityDetailAct extends AppItemDetailAct<Activity, ActivityInfo> {

	public ActivityDetailAct() {
		// Uses the same key that ActivityAct and ActivityAdapter use for the activity extra, and
		// ActivityAct reads the detail result under it too.
		super(ActivityAct.KEY_ACTIVITY_INSTANCE, AppCommentAct.FROM_ACTIVITY_DETAIL,
				AppConfig.RequestCode.COMMENT_ACTIVITY_DETAIL, AppConfig.ResultCode.COMMENT_ACTIVITY_DETAIL_OK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ids are passed by position, so their order must match open's parameters. The order
		// is layout, back button, comment container, loading bar, load-more prompt, comment count,
		// load-more control, picture strip and file module.
		open(R.layout.activity_detail, R.id.btn_activity_detail_back, R.id.ll_activity_detail_comment_container,
				R.id.pb_activity_detail_loading_more, R.id.tv_activity_detail_load_more_prompt,
				R.id.tv_activity_detail_comment_count, R.id.ll_activity_detail_load_more_comment_contorler,
				R.id.hs_activity_detail_attach_pic_module, R.id.ll_activity_detail_attach_file_module);
	}

	@Override
	protected int appType(Activity activity) {
		return ExtraConfig.APP_ACTIVITY;
	}

	@Override
	protected ActivityInfo retrieveInfo() throws ZYException, BizFailure {
		// itemId comes from the base class. The call is declared to throw ZYException or
		// BizFailure, so the base class must handle both.
		return SquareBiz.retrieveActivityInfo(itemId);
	}

	@Override
	protected Activity itemOf(ActivityInfo info) {
		return info.getActivity();
	}

	@Override
	protected AppCommentInfo commentsOf(ActivityInfo info) {
		return info.getActivityComment();
	}

	@Override
	protected void setItemView() {
		// Fills the header from the base class's item. ctime becomes the time line and htime the
		// held-at time, both formatted by DatetimeUtil.convertDateTime.
		ImageHolder.setAvatar((ImageView) findViewById(R.id.iv_activity_detail_avatar), item.getLogoUrl(),
				R.drawable.default_org_logo);
		((TextView) findViewById(R.id.tv_activity_detail_creater_name)).setText(item.getOrgName());
		((TextView) findViewById(R.id.tv_activity_detail_time_and_from)).setText(DatetimeUtil.convertDateTime(item.getCtime()));
		((TextView) findViewById(R.id.tv_activity_detail_title)).setText(item.getTitle());
		((TextView) findViewById(R.id.tv_activity_detail_time)).setText(DatetimeUtil.convertDateTime(item.getHtime()));
		((TextView) findViewById(R.id.tv_activity_detail_address)).setText(item.getAddress());
		((TextView) findViewById(R.id.tv_activity_detail_mode)).setText(item.getMode());
		((TextView) findViewById(R.id.tv_activity_detail_content)).setText(item.getContent());
	}

	@Override
	protected int idOf(Activity activity) {
		return activity.getId();
	}

	@Override
	protected Integer creatorOf(Activity activity) {
		return activity.getCreator();
	}

	@Override
	protected int commentCountOf(Activity activity) {
		return activity.getCommentCount();
	}

	@Override
	protected void setCommentCount(Activity activity, int count) {
		// The base class changes the comment count through this hook rather than touching Activity
		// directly.
		activity.setCommentCount(count);
	}
}

/*
 * Recruitment detail screen built on AppItemDetailAct, following the same pattern as the other
 * detail screens. The constructor passes RecruitmentAct's key and the codes for commenting from
 * this screen, and onCreate gives the base class this layout's views through open. The overrides
 * fetch a RecruitmentInfo for itemId with RecruitmentBiz, split it into the Recruitment and its
 * AppCommentInfo, and read or write the recruitment's id, creator and comment count. setItemView
 * fills the organisation, time, category, place, email and description from item.
 */
package cn.obdara.ui.find;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.RecruitmentBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AppCommentInfo;
import cn.obdara.model.Recruitment;
import cn.obdara.model.RecruitmentInfo;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.java.utils.DatetimeUtil;

/**
 * 招聘详情: a recruitment with its pictures, files and comments.
 */
public class RecruitmentDetailAct extends AppItemDetailAct<Recruitment, RecruitmentInfo> {

	public RecruitmentDetailAct() {
		// The key matches what RecruitmentAdapter uses to send a recruitment here and what
		// RecruitmentAct reads back; the codes are specific to commenting from this detail screen.
		super(RecruitmentAct.KEY_RECRUITMENT_INSTANCE, AppCommentAct.FROM_RECRUITMENT_DETAIL,
				AppConfig.RequestCode.COMMENT_RECRUITMENT_DETAIL, AppConfig.ResultCode.COMMENT_RECRUITMENT_DETAIL_OK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ids give the base class this layout's back button, comment container, load-more
		// spinner and prompt, comment count, load-more control, picture strip and file list.
		open(R.layout.recruitment_detail, R.id.btn_detail_back, R.id.ll_recruitment_detail_comment_container,
				R.id.pb_recruitment_detail_loading_more, R.id.tv_recruitment_detail_load_more_prompt,
				R.id.tv_recruitment_detail_comment_count, R.id.ll_recruitment_detail_load_more_comment_contorler,
				R.id.hs_recruitment_detail_attach_pic_module, R.id.ll_recruitment_detail_attach_file_module);
	}

	@Override
	protected int appType(Recruitment recruitment) {
		// The answer does not depend on the recruitment, so it holds even when the argument is
		// null.
		return ExtraConfig.APP_RECRUIT;
	}

	@Override
	protected RecruitmentInfo retrieveInfo() throws ZYException, BizFailure {
		// Fetches by the base class's itemId; itemOf and commentsOf then split the result.
		return RecruitmentBiz.retrieveRecruitmentInfo(itemId);
	}

	@Override
	protected Recruitment itemOf(RecruitmentInfo info) {
		return info.getRecruitment();
	}

	@Override
	protected AppCommentInfo commentsOf(RecruitmentInfo info) {
		// Recruitment comments come from getAppComment, whereas a PolicyInfo provides them through
		// getPolicyComment.
		return info.getAppComment();
	}

	@Override
	protected void setItemView() {
		// item must already be set; nothing checks it for null.
		ImageHolder.setAvatar((ImageView) findViewById(R.id.iv_recruitment_logo_detail), item.getLogoUrl(),
				R.drawable.default_org_logo);
		((TextView) findViewById(R.id.recruitment_name_detail_tv)).setText(item.getOrgName());
		((TextView) findViewById(R.id.recruitment_publish_time_detail_tv)).setText(DatetimeUtil.convertDateTime(item
				.getPublishTime()));
		((TextView) findViewById(R.id.recruitment_category_name_detail_tv)).setText(item.getJobCategoryName());
		((TextView) findViewById(R.id.recruitment_address_detail_tv)).setText(item.getPosition());
		((TextView) findViewById(R.id.recruitment_org_email_detail_tv)).setText(item.getEmail());
		((TextView) findViewById(R.id.recruitment_description_detail_tv)).setText(item.getDescription());
	}

	@Override
	protected int idOf(Recruitment recruitment) {
		return recruitment.getId();
	}

	@Override
	protected Integer creatorOf(Recruitment recruitment) {
		return recruitment.getCreator();
	}

	@Override
	protected int commentCountOf(Recruitment recruitment) {
		return recruitment.getCommentCount();
	}

	@Override
	protected void setCommentCount(Recruitment recruitment, int count) {
		// Writes into the Recruitment object itself, so every holder of the same instance sees the
		// new count.
		recruitment.setCommentCount(count);
	}
}

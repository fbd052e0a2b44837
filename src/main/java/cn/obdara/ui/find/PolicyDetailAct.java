/*
 * Policy detail screen built on AppItemDetailAct. The constructor hands the base class the extra
 * key, comment origin and comment request and result codes, and onCreate gives it this layout's
 * views through open. The remaining overrides tell the base class how to fetch a PolicyInfo for
 * itemId, split it into the Policy and its comments, and read or write a policy's id, creator and
 * comment count. setItemView fills the policy's own fields once item is set.
 */
package cn.obdara.ui.find;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.SquareBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AppCommentInfo;
import cn.obdara.model.Policy;
import cn.obdara.model.PolicyInfo;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.java.utils.DatetimeUtil;
import cn.zytec.java.utils.StringUtil;

/**
 * 政策详情: a policy with its pictures, files and comments.
 */
public class PolicyDetailAct extends AppItemDetailAct<Policy, PolicyInfo> {

	/**
	 * The key is PolicyAct's, so the Policy that the list sends under KEY_POLICY_INSTANCE is what
	 * this screen works with; the codes are specific to commenting from this detail screen.
	 */
	public PolicyDetailAct() {
		super(PolicyAct.KEY_POLICY_INSTANCE, AppCommentAct.FROM_POLICY_DETAIL, AppConfig.RequestCode.COMMENT_POLICY_DETAIL,
				AppConfig.ResultCode.COMMENT_POLICY_DETAIL_OK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ids give the base class this layout's back button, comment container, load-more
		// spinner and prompt, comment count, load-more control, picture strip and file list.
		open(R.layout.policy_detail, R.id.btn_policy_detail_back, R.id.ll_policy_detail_comment_container,
				R.id.pb_policy_detail_loading_more, R.id.tv_policy_detail_load_more_prompt,
				R.id.tv_policy_detail_comment_count, R.id.ll_policy_detail_load_more_comment_contorler,
				R.id.hs_policy_detail_attach_pic_module, R.id.ll_policy_detail_attach_file_module);
	}

	@Override
	protected int appType(Policy policy) {
		// The answer does not depend on the policy, so it holds even when policy is null.
		return ExtraConfig.APP_POLICY;
	}

	@Override
	protected PolicyInfo retrieveInfo() throws ZYException, BizFailure {
		// Fetches the PolicyInfo for the base class's itemId; itemOf and commentsOf then split the
		// result.
		return SquareBiz.retrievePolicyInfo(itemId);
	}

	@Override
	protected Policy itemOf(PolicyInfo info) {
		return info.getPolicy();
	}

	@Override
	protected AppCommentInfo commentsOf(PolicyInfo info) {
		return info.getPolicyComment();
	}

	@Override
	protected void setItemView() {
		// item must already be set; it is read with no null check.
		ImageHolder.setAvatar((ImageView) findViewById(R.id.policy_logo_detail_imageView), item.getLogoUrl(),
				R.drawable.default_org_logo);
		((TextView) findViewById(R.id.policy_name_detail_tv)).setText(item.getOrgName());
		((TextView) findViewById(R.id.policy_publish_time_detail_tv)).setText(DatetimeUtil.convertDateTime(item.getCtime()));
		((TextView) findViewById(R.id.policy_topic_detail_tv)).setText(item.getTitle());
		// the content may hold markup, as in the list
		((TextView) findViewById(R.id.policy_description_detail_tv)).setText(Html.fromHtml(StringUtil.trim(item.getContent())));
		((TextView) findViewById(R.id.policy_telephone_detail_tv)).setText(item.getContact());
	}

	@Override
	protected int idOf(Policy policy) {
		return policy.getId();
	}

	@Override
	protected Integer creatorOf(Policy policy) {
		return policy.getCreator();
	}

	@Override
	protected int commentCountOf(Policy policy) {
		return policy.getCommentCount();
	}

	@Override
	protected void setCommentCount(Policy policy, int count) {
		// Writes into the Policy object itself, so every holder of the same instance sees the new
		// count.
		policy.setCommentCount(count);
	}
}

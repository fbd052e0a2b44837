/*
 * Builds each recruitment row and routes its taps. getView reuses a recycled row through its
 * ViewHolder, fills it from the recruitment at that position and lets the base class draw the
 * attachments. It then installs one listener that tells the tapped view by id: the logo opens the
 * organisation, the comment count starts AppCommentAct for a result, share opens the share dialog,
 * the file count lists attached files, and any other tap opens RecruitmentDetailAct. The comment
 * result carries the row position back to RecruitmentAct.
 */
package cn.obdara.ui.find;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Recruitment;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.List;

/**
 * Recruitment rows of RecruitmentAct.
 */
public class RecruitmentAdapter extends AppItemAdapter {

	/**
	 * Key of the row position that AppCommentAct sends back to RecruitmentAct.
	 */
	public static String RECRUITMENT_POSITION = "position";

	public RecruitmentAdapter(List<BaseModel> baseModels, BaseAct baseAct) {
		super(baseModels, baseAct);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// A row is inflated only when none is recycled; its views are looked up once and kept in
		// the tag, so later calls skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.recruitment_list_item, null);
			vh = new ViewHolder();
			vh.ivOrgLogo = (ImageView) convertView.findViewById(R.id.org_logo_imageView);
			vh.tvOrgName = (TextView) convertView.findViewById(R.id.org_name_tv);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tvCategory = (TextView) convertView.findViewById(R.id.recruitment_categoryName_value_tv);
			vh.tvAddress = (TextView) convertView.findViewById(R.id.recruitment_address_value_tv);
			vh.tvEmail = (TextView) convertView.findViewById(R.id.recruitment_email_value_tv);
			vh.tvDescription = (TextView) convertView.findViewById(R.id.recruitment_description_value_tv);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
			vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_recruitment_list_item_attach_file_count);
			vh.tvActionComment = (TextView) convertView.findViewById(R.id.tv_action_comment);
			vh.tvActionShare = (TextView) convertView.findViewById(R.id.tv_action_share);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Read fresh on every call, because a recycled row may have last shown a different
		// recruitment.
		final Recruitment r = (Recruitment) baseModelList.get(position);

		ImageHolder.setAvatar(vh.ivOrgLogo, r.getLogoUrl(), R.drawable.default_org_logo);
		vh.tvOrgName.setText(r.getOrgName());
		vh.tvTime.setText(DatetimeUtil.convertDateTime(r.getPublishTime()));
		vh.tvCategory.setText(r.getJobCategoryName());
		vh.tvAddress.setText(r.getPosition());
		vh.tvEmail.setText(r.getEmail());
		vh.tvDescription.setText(r.getDescription());
		setAttachViews(vh.hsAttachPicModule, vh.tvAttachFileCount, r);
		// Only the count is shown; the same view also acts as the comment button.
		vh.tvActionComment.setText(String.valueOf(r.getCommentCount()));

		// A new listener per call captures this row's recruitment and position and replaces the
		// one a recycled row had, so taps always act on the item the row currently shows.
		View.OnClickListener lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.org_logo_imageView:
					showOrganization(r);
					break;
				case R.id.tv_action_comment:
					Intent intent = new Intent(context, AppCommentAct.class);
					// "from" names the kind of item and WHERE names the list as the caller; the id
					// and creator identify the item being commented on.
					intent.putExtra("from", ExtraConfig.APP_RECRUIT);
					intent.putExtra(AppCommentAct.WHERE, AppCommentAct.FROM_RECRUITMENT_LIST);
					intent.putExtra(AppCommentAct.KEY_APP_ITEM_ID, r.getId());
					intent.putExtra(AppCommentAct.KEY_APP_ITEM_UID, r.getCreator());
					// RecruitmentAct reads this position back under the same key to raise that
					// row's count.
					intent.putExtra(RECRUITMENT_POSITION, position);
					// The adapter's context must be an Activity for this cast to succeed.
					ActivityUtil.startActivityForResult((Activity) context, intent,
							AppConfig.RequestCode.COMMENT_RECRUITMENT);
					break;
				case R.id.tv_action_share:
					CommonOperation.AppProcessor.showShareDialog(context, r);
					break;
				case R.id.tv_recruitment_list_item_attach_file_count:
					showAttachFileDialog(r.getAttachFiles());
					break;
				default:
					// the row itself
					showDetail(RecruitmentDetailAct.class, RecruitmentAct.KEY_RECRUITMENT_INSTANCE, r);
					break;
				}
			}
		};
		vh.ivOrgLogo.setOnClickListener(lis);
		vh.tvActionComment.setOnClickListener(lis);
		vh.tvActionShare.setOnClickListener(lis);
		vh.tvAttachFileCount.setOnClickListener(lis);
		// Taps anywhere else on the row fall to the default branch and open the detail screen.
		convertView.setOnClickListener(lis);
		return convertView;
	}

	/**
	 * One row's views, created once per inflated row and kept as its tag.
	 */
	private final class ViewHolder {
		ImageView ivOrgLogo;
		TextView tvOrgName, tvTime, tvCategory, tvAddress, tvEmail, tvDescription;
		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount, tvActionComment, tvActionShare;
	}
}

package cn.obdara.ui.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Recruitment;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Recruitment rows of RecruitmentAct. The context must be an Activity: comments and details are
 * started for a result.
 */
public class RecruitmentAdapter extends ZYAdapter {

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
		final Recruitment r = (Recruitment) baseModelList.get(position);

		ImageHolder.setAvatar(vh.ivOrgLogo, r.getLogoUrl(), R.drawable.default_org_logo);
		vh.tvOrgName.setText(r.getOrgName());
		vh.tvTime.setText(DatetimeUtil.convertDateTime(r.getPublishTime()));
		vh.tvCategory.setText(r.getJobCategoryName());
		vh.tvAddress.setText(r.getPosition());
		vh.tvEmail.setText(r.getEmail());
		vh.tvDescription.setText(r.getDescription());
		if (r.getAttachPics().size() > 0) {
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(vh.hsAttachPicModule, r.getAttachPics());
		} else {
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}
		if (r.getAttachFiles().size() > 0) {
			vh.tvAttachFileCount.setVisibility(View.VISIBLE);
			vh.tvAttachFileCount.setText(r.getAttachFiles().size() + "");
		} else {
			vh.tvAttachFileCount.setVisibility(View.GONE);
		}
		vh.tvActionComment.setText(String.valueOf(r.getCommentCount()));

		View.OnClickListener lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.org_logo_imageView:
					Intent i = new Intent(context, OrganizationAct.class);
					i.putExtra("ORGANIZATION_ID", r.getOrgId());
					ActivityUtil.startActivity(context, i);
					break;
				case R.id.tv_action_comment:
					Intent intent = new Intent(context, AppCommentAct.class);
					intent.putExtra("from", ExtraConfig.APP_RECRUIT);
					intent.putExtra(AppCommentAct.WHERE, AppCommentAct.FROM_RECRUITMENT_LIST);
					intent.putExtra(AppCommentAct.KEY_APP_ITEM_ID, r.getId());
					intent.putExtra(AppCommentAct.KEY_APP_ITEM_UID, r.getCreator());
					intent.putExtra(RECRUITMENT_POSITION, position);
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
					Bundle b = new Bundle();
					b.putParcelable(RecruitmentAct.KEY_RECRUITMENT_INSTANCE, r);
					Intent detail = new Intent(context, RecruitmentDetailAct.class);
					detail.putExtras(b);
					ActivityUtil.startActivityForResult((Activity) context, detail,
							AppConfig.RequestCode.BROWSE_CHANCE_DETAIL);
					break;
				}
			}
		};
		vh.ivOrgLogo.setOnClickListener(lis);
		vh.tvActionComment.setOnClickListener(lis);
		vh.tvActionShare.setOnClickListener(lis);
		vh.tvAttachFileCount.setOnClickListener(lis);
		convertView.setOnClickListener(lis);
		return convertView;
	}

	/**
	 * Thumbnails in a row; a tap opens the pictures at that one.
	 */
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(context, i);
				}
			});
			imageView.setImageResource(R.drawable.default_attach_image);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(i == 0 ? 0 : 10, 0, 0, 0);
			llImageContainer.addView(imageView, lp);
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	/**
	 * Lists the file names; tapping one downloads it.
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
		String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}
		new AlertDialog.Builder(context).setTitle(R.string.attachfile_list)
				.setItems(fileNameArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NetworkFileUtil.download(context, files.get(which));
					}
				}).setCancelable(true).create().show();
	}

	private final class ViewHolder {
		ImageView ivOrgLogo;
		TextView tvOrgName, tvTime, tvCategory, tvAddress, tvEmail, tvDescription;
		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount, tvActionComment, tvActionShare;
	}
}

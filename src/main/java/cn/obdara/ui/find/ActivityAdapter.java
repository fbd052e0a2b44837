package cn.obdara.ui.find;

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
import cn.obdara.model.Activity;
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
import cn.obdara.model.BaseModel;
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
 * Activity rows of ActivityAct. The context must be an Activity: comments and details are started
 * for a result.
 */
public class ActivityAdapter extends ZYAdapter {

	/**
	 * Key of the row position that AppCommentAct sends back to ActivityAct.
	 */
	public static String ACTIVITY_POSITION = "position";

	public ActivityAdapter(List<BaseModel> baseModels, BaseAct baseAct) {
		super(baseModels, baseAct);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_list_item, null);
			vh = new ViewHolder();
			vh.ivOrgLogo = (ImageView) convertView.findViewById(R.id.iv_activity_org_logo);
			vh.tvOrgName = (TextView) convertView.findViewById(R.id.tv_activity_org_name);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_activity_list_item_title);
			vh.tvActivityTime = (TextView) convertView.findViewById(R.id.tv_activity_list_item_time);
			vh.tvAddress = (TextView) convertView.findViewById(R.id.tv_activity_list_item_address);
			vh.tvMode = (TextView) convertView.findViewById(R.id.tv_activity_list_item_mMode);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_activity_list_item_content_Introduction);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_activity_list_item_attach_pic_module);
			vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_activity_list_item_attach_file_count);
			vh.tvActionComment = (TextView) convertView.findViewById(R.id.tv_action_comment);
			vh.tvActionShare = (TextView) convertView.findViewById(R.id.tv_action_share);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Activity act = (Activity) baseModelList.get(position);

		ImageHolder.setAvatar(vh.ivOrgLogo, act.getLogoUrl(), R.drawable.default_org_logo);
		vh.tvOrgName.setText(act.getOrgName());
		vh.tvTime.setText(DatetimeUtil.convertDateTime(act.getCtime()));
		vh.tvTitle.setText(act.getTitle());
		// htime is when the activity is held
		vh.tvActivityTime.setText(DatetimeUtil.convertDateTime(act.getHtime()));
		vh.tvAddress.setText(act.getAddress());
		vh.tvMode.setText(act.getMode());
		vh.tvContent.setText(act.getContent());
		if (act.getAttachPics().size() > 0) {
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(vh.hsAttachPicModule, act.getAttachPics());
		} else {
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}
		if (act.getAttachFiles().size() > 0) {
			vh.tvAttachFileCount.setVisibility(View.VISIBLE);
			vh.tvAttachFileCount.setText(act.getAttachFiles().size() + "");
		} else {
			vh.tvAttachFileCount.setVisibility(View.GONE);
		}
		vh.tvActionComment.setText(String.valueOf(act.getCommentCount()));

		View.OnClickListener lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_activity_org_logo:
					Intent i = new Intent(context, OrganizationAct.class);
					i.putExtra("ORGANIZATION_ID", act.getOrgId());
					ActivityUtil.startActivity(context, i);
					break;
				case R.id.tv_action_comment:
					Intent intent = new Intent(context, AppCommentAct.class);
					intent.putExtra("from", ExtraConfig.APP_ACTIVITY);
					intent.putExtra(AppCommentAct.WHERE, AppCommentAct.FROM_ACTIVITY_LIST);
					intent.putExtra(AppCommentAct.KEY_APP_ITEM_ID, act.getId());
					intent.putExtra(AppCommentAct.KEY_APP_ITEM_UID, act.getCreator());
					intent.putExtra(ACTIVITY_POSITION, position);
					ActivityUtil.startActivityForResult((android.app.Activity) context, intent,
							AppConfig.RequestCode.COMMENT_ACTIVITY);
					break;
				case R.id.tv_action_share:
					CommonOperation.AppProcessor.showShareDialog(context, act);
					break;
				case R.id.tv_activity_list_item_attach_file_count:
					showAttachFileDialog(act.getAttachFiles());
					break;
				default:
					// the row itself
					Bundle b = new Bundle();
					b.putParcelable(ActivityAct.KEY_ACTIVITY_INSTANCE, act);
					Intent detail = new Intent(context, ActivityDetailAct.class);
					detail.putExtras(b);
					ActivityUtil.startActivityForResult((android.app.Activity) context, detail,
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
		TextView tvOrgName, tvTime, tvTitle, tvActivityTime, tvAddress, tvMode, tvContent;
		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount, tvActionComment, tvActionShare;
	}
}

/*
 * Renders each MyAppComment as a row showing the commenter, the comment text, and a summary of the
 * item it was left on, with its attached pictures and files. getView reuses rows through the
 * ViewHolder and fills them from the comment and its app entity. It wires the avatar to open the
 * user's info, the file count to open a dialog that downloads the chosen file, and each thumbnail
 * to open ImageAct at its index. The row itself opens a detail screen that showDetail chooses by
 * comment type. An entity with no organisation name is shown as deleted and gets no row click.
 */
package cn.obdara.ui.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.model.Activity;
import cn.obdara.model.AppBaseModel;
import cn.obdara.model.AppComment;
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
import cn.obdara.model.BaseModel;
import cn.obdara.model.MyAppComment;
import cn.obdara.model.Policy;
import cn.obdara.model.Recruitment;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.Weibo;
import cn.obdara.ui.find.ActivityAct;
import cn.obdara.ui.find.ActivityDetailAct;
import cn.obdara.ui.find.PolicyAct;
import cn.obdara.ui.find.PolicyDetailAct;
import cn.obdara.ui.find.RecruitmentAct;
import cn.obdara.ui.find.RecruitmentDetailAct;
import cn.obdara.ui.find.SupplyDemandAct;
import cn.obdara.ui.find.SupplyDemandDetailAct;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.ArrayList;
import java.util.List;

public class AppCommentAdapter extends ZYAdapter {

	public AppCommentAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Views are looked up only when a row is first inflated. Recycled rows keep the previous
		// item's state, so each branch below resets visibility and listeners.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.like_list_item, null);

			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvTimeAndForm = (TextView) convertView.findViewById(R.id.tv_time_and_frome);

			vh.tvPromptContent = (TextView) convertView.findViewById(R.id.tv_prompt_content);
			vh.tvWeiboContent = (TextView) convertView.findViewById(R.id.tv_weibo_content);

			vh.btnShowDetail = (Button) convertView.findViewById(R.id.btn_show_detail);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
			vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_attach_file_count);

			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Every item in the list must be a MyAppComment, or this cast fails.
		final AppComment appComment = ((MyAppComment) baseModelList.get(position)).getAppComment();
		final AppBaseModel app = ((MyAppComment) baseModelList.get(position)).getAppEntity();

		ImageHolder.setAvatar(vh.ivAvatar, appComment.getUface());
		vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(appComment.getUId(), context);
			}
		});

		vh.tvName.setText(appComment.getUname());

		// The comment's type must be a key of Weibo.TYPE_STRING_RES_MAP, so that getString
		// receives a resource id for the type label.
		vh.tvPromptContent.setText(context.getString(R.string.comment_your_something)
				+ context.getString(Weibo.TYPE_STRING_RES_MAP.get(appComment.getType())) + ": "
				+ appComment.getComment());

		// A null organisation name means the entity is treated as deleted. Only the time is shown,
		// the extras are hidden, and the click listener is cleared so a recycled row does not keep
		// the previous item's handler.
		if (app.getOrgName() == null) {
			vh.tvTimeAndForm.setText(DatetimeUtil.convertDateTime(appComment.getCtime()));

			vh.tvWeiboContent.setText(R.string.app_info_deleted_by_author);

			vh.btnShowDetail.setVisibility(View.GONE);
			vh.hsAttachPicModule.setVisibility(View.GONE);
			vh.tvAttachFileCount.setVisibility(View.GONE);

			convertView.setOnClickListener(null);
		}
		else {
			vh.tvTimeAndForm.setText(DatetimeUtil.convertDateTime(appComment.getCtime()) + "  "
					+ context.getString(R.string.from) + app.getOrgName());

			vh.tvWeiboContent.setText(app.getSummary());

			// The detail button stays hidden in both branches; the whole row takes the click
			// instead.
			vh.btnShowDetail.setVisibility(View.GONE);

			if (app.getAttachPics().size() > 0) {
				vh.hsAttachPicModule.setVisibility(View.VISIBLE);
				setAttachPicView(vh.hsAttachPicModule, app.getAttachPics());
			}
			else {
				vh.hsAttachPicModule.setVisibility(View.GONE);
			}

			if (app.getAttachFiles().size() > 0) {
				vh.tvAttachFileCount.setVisibility(View.VISIBLE);
				// The count is joined with an empty string because setText with a bare int would
				// treat it as a string resource id.
				vh.tvAttachFileCount.setText(app.getAttachFiles().size() + "");
				vh.tvAttachFileCount.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showAttachFileDialog(app.getAttachFiles());
					}
				});
			}
			else {
				vh.tvAttachFileCount.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDetail(appComment.getType(), app);
				}
			});
		}

		return convertView;
	}

	/**
	 * File names are listed in the same order as the files, so the tapped index picks the matching
	 * file; for example, tapping the second name downloads files.get(1).
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);

		String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++)
			fileNameArray[i] = files.get(i).getName();

		b.setItems(fileNameArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				NetworkFileUtil.download(context, files.get(which));
			}
		});

		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * Each handled type starts a detail screen and passes the app entity as a Parcelable under
	 * that screen's key. The entity's class must match the type, or the cast fails. Any other type
	 * does nothing.
	 */
	private void showDetail(int realType, AppBaseModel app) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		switch (realType) {
			// recruitment
			case 9: {
				intent.setClass(context, RecruitmentDetailAct.class);
				b.putParcelable(RecruitmentAct.KEY_RECRUITMENT_INSTANCE, (Recruitment) app);
				intent.putExtras(b);
				ActivityUtil.startActivity(context, intent);
				break;
			}

			// supply / demand
			case 10:
			case 11: {
				b.putParcelable(SupplyDemandAct.KEY_SUPPLY_DEMAND_INSTANCE, (SupplyDemand) app);
				intent.setClass(context, SupplyDemandDetailAct.class);
				intent.putExtras(b);
				ActivityUtil.startActivity(context, intent);
				break;
			}

			// activity
			case 12: {
				b.putParcelable(ActivityAct.KEY_ACTIVITY_INSTANCE, (Activity) app);
				intent.setClass(context, ActivityDetailAct.class);
				intent.putExtras(b);
				ActivityUtil.startActivity(context, intent);
				break;
			}

			// policy
			case 13: {
				intent.setClass(context, PolicyDetailAct.class);
				b.putParcelable(PolicyAct.KEY_POLICY_INSTANCE, (Policy) app);
				intent.putExtras(b);
				ActivityUtil.startActivity(context, intent);
				break;
			}

			default:
				break;
		}
	}

	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		// The container of a recycled row still holds the previous item's thumbnails, so it is
		// emptied first.
		llImageContainer.removeAllViews();
		final LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every thumbnail after the first gets a 10px left margin, and the first has none, so the
		// strip starts flush with the edge.
		imageLp.setMargins(10, 0, 0, 0);

		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			final ImageView imageView = new ImageView(context);

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The index is stored in the tag so the shared listener can read it back; for example,
			// tapping the third thumbnail opens ImageAct with index 2 and the full picture list.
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

			// The default image is shown until ImageHolder supplies the thumbnail from its URL.
			imageView.setImageResource(R.drawable.default_attach_image);

			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			}
			else {
				llImageContainer.addView(imageView, imageLp);
			}

			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	private class ViewHolder {
		public ImageView ivAvatar;
		public TextView tvName;
		public TextView tvTimeAndForm;
		public TextView tvPromptContent;
		public TextView tvWeiboContent;
		public Button btnShowDetail;
		public HorizontalScrollView hsAttachPicModule;
		public TextView tvAttachFileCount;
	}
}

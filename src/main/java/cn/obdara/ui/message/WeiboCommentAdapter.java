/*
 * Binds each MyWeiboComment in the list to a recycled row showing the commenter's avatar, name and
 * comment text, with the commented weibo beneath it. When the comment's weibo is null, the row
 * shows a deleted notice and hides every extra control. Otherwise it shows the time and
 * organisation, the weibo content, an optional detail button, a thumbnail strip and an attachment
 * count. Taps open the user profile, the weibo detail, a detail screen chosen by relation type,
 * the image viewer or an attachment download dialog. Screens started through ActivityUtil cast the
 * adapter's context to Activity, so that context must be one.
 */
package cn.obdara.ui.message;

import android.app.Activity;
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
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
import cn.obdara.model.BaseModel;
import cn.obdara.model.MyWeiboComment;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.Weibo;
import cn.obdara.ui.find.ActivityDetailAct;
import cn.obdara.ui.find.PolicyDetailAct;
import cn.obdara.ui.find.RecruitmentDetailAct;
import cn.obdara.ui.find.SupplyDemandDetailAct;
import cn.obdara.ui.home.WeiboDetailAct;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.WeiboContentUtil;
import cn.obdara.util.ui.image.ImageHolder;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.ArrayList;
import java.util.List;

public class WeiboCommentAdapter extends ZYAdapter {

	/**
	 * Holds the row's child views once they are found; it is stored as the row tag so a recycled
	 * row skips the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName, tvPromptContent, tvTimeAndForm, tvWeiboContent,
				tvAttachFileCount;

		Button btnShowDetail;

		HorizontalScrollView hsAttachPicModule;
	}

	public WeiboCommentAdapter(List<BaseModel> baseModelList, Context context) {
		super(baseModelList, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// attached; otherwise the holder stored by an earlier call is reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.like_list_item, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvTimeAndForm = (TextView) convertView
					.findViewById(R.id.tv_time_and_frome);
			vh.tvPromptContent = (TextView) convertView
					.findViewById(R.id.tv_prompt_content);
			vh.tvWeiboContent = (TextView) convertView
					.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail = (Button) convertView
					.findViewById(R.id.btn_show_detail);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView
					.findViewById(R.id.hs_attach_pic_module);
			vh.tvAttachFileCount = (TextView) convertView
					.findViewById(R.id.tv_attach_file_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The list must hold MyWeiboComment entries; any other BaseModel at this position throws
		// ClassCastException.
		final MyWeiboComment weiboComment = (MyWeiboComment) baseModelList
				.get(position);
		ImageHolder.setAvatar(vh.ivAvatar, weiboComment.getComment()
				.getUserface());
		// Listeners are rebuilt on every bind so they capture this position's comment, not the one
		// a recycled row last showed.
		vh.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到用户详情
				CommonOperation.showUserInfo(weiboComment.getComment().getUid(),
						context);
			}
		});

		vh.tvName.setText(weiboComment.getComment().getUname());
		vh.tvPromptContent.setText(weiboComment.getComment().getContent());
		final Weibo weibo = weiboComment.getComment().getWeibo();
		// A null weibo is shown as deleted by its author: only the timestamp is kept, and the
		// detail button, picture strip and attachment count are hidden.
		if(weibo == null){
			vh.tvTimeAndForm
			.setText(DatetimeUtil.convertDateTime(weiboComment
					.getComment().getTimestamp()));
			vh.tvWeiboContent.setText(R.string.weibo_has_deleted_by_author);
			vh.btnShowDetail.setVisibility(View.GONE);
			vh.hsAttachPicModule.setVisibility(View.GONE);
			vh.tvAttachFileCount.setVisibility(View.GONE);
			
			// Cleared because a recycled row may still carry the click listener of a weibo it
			// showed earlier.
			convertView.setOnClickListener(null);
		}else{
			// Joins the timestamp, two spaces, the localised "from" string and the organisation
			// name into one line.
			vh.tvTimeAndForm
			.setText(DatetimeUtil.convertDateTime(weiboComment
					.getComment().getTimestamp()) + "  " + context.getString(R.string.from) + weibo.getOrgName());

			WeiboContentUtil.setWeiboContent(weibo.getContent(),
					vh.tvWeiboContent);
			
			// Common weibos hide the detail button; any other kind shows it, wired to showDetail.
			if(weibo.isCommonWeibo()){
				vh.btnShowDetail.setVisibility(View.GONE);
			}else{
				vh.btnShowDetail.setVisibility(View.VISIBLE);
				vh.btnShowDetail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDetail(weibo);
					}
				});
			}
			
			
			// getAttachPics must not return null. An empty list hides the strip; otherwise
			// setAttachPicView rebuilds it for these pictures.
			if(weibo.getAttachPics().size() > 0){
				vh.hsAttachPicModule.setVisibility(View.VISIBLE);
				setAttachPicView(vh.hsAttachPicModule,
						weibo.getAttachPics());
			}else{
				vh.hsAttachPicModule.setVisibility(View.GONE);
			}
			
			if(weibo.getAttacheFiles().size() > 0){
				vh.tvAttachFileCount.setVisibility(View.VISIBLE);
				// Concatenating with an empty string shows the count as text, since passing the
				// int alone would be read as a string resource id.
				vh.tvAttachFileCount.setText(weibo.getAttacheFiles().size() + "");
			}else{
				vh.tvAttachFileCount.setVisibility(View.GONE);
			}
			
			// Attached even when the count view is gone; a GONE view takes no taps, so the dialog
			// opens only when files exist.
			vh.tvAttachFileCount.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showAttachFileDialog(weibo.getAttacheFiles());
				}
			});

			// 跳转到动态详情
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the whole weibo as the "weibo" extra; the cast below needs context to
					// be an Activity.
					Intent i = new Intent(context, WeiboDetailAct.class);
					i.putExtra("weibo", weibo);
					ActivityUtil.startActivity((Activity) context, i);
				}
			});
		}

		return convertView;
	}
	
	/**
	 * Names are copied in list order, so the index the dialog reports for a tap picks the same
	 * file from files for download.
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}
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
	 * Chooses a detail screen by relation type and passes the related item's id as "id". Types 10
	 * and 11 both open SupplyDemandDetailAct and are told apart by "from": 10 sends SUPPLY's value
	 * and 11 sends DEMAND's. Type 9 opens recruitment details, 12 activity details and 13 policy
	 * details; any other type starts nothing.
	 */
	private void showDetail(Weibo weibo){
		int relType = weibo.getRelType();
		int relevancy = weibo.getRevelancy();
		
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// Placed before the switch so every branch's intent carries the same id.
		b.putInt("id", relevancy);
		
		// 根据关联类型跳转到对应详情页
		switch(relType){
		case 11:
			intent.setClass(context, SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity((Activity) context, intent);
			break;
		case 9:
			intent.setClass(context, RecruitmentDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity((Activity) context, intent);;
			break;
		case 10:
			intent.setClass(context, SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity((Activity) context, intent);
			break;
		case 12:
			intent.setClass(context, ActivityDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity((Activity) context, intent);
			break;
		case 13:
			intent.setClass(context, PolicyDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity((Activity) context, intent);
			break;
		}
	}
	
	/**
	 * Rebuilds the thumbnail row inside the given strip. Existing children are removed first
	 * because the strip belongs to a recycled row; without that step, thumbnails from earlier
	 * weibos would pile up.
	 */
	private void setAttachPicView(View attachPicModule,
			final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every thumbnail after the first gets a 10-pixel left gap, while the first sits flush
		// with the start of the row.
		imageLp.setMargins(10, 0, 0, 0);

		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);

		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The tag records the picture's position, which the click handler sends to ImageAct as
			// "index" together with the whole list as "pics".
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity((Activity) context, i);
				}
			});
			// A default drawable is set before ImageHolder.setThumbImage is handed the thumbnail
			// URL.
			imageView.setImageResource(R.drawable.default_attach_image);

			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}

			ImageHolder.setThumbImage(imageView,
					pics.get(i).getThumbUrl());
		}
	}

}

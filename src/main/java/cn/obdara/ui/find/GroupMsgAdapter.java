/*
 * Binds each weibo of a group feed to a recycled list row and wires up that row's clicks. getView
 * fills the row from the weibo and reuses a HomeViewHolder stored in the view's tag. It shows
 * either the forwarded weibo's block or the weibo's own pictures, and gives all the action views
 * one shared listener. Forward, comment and detail clicks start screens for a result on the
 * hosting activity, which then updates the list. Likes change locally at once and are then sent to
 * the server in a background task.
 */
package cn.obdara.ui.find;

import android.app.Activity;
import android.app.AlertDialog;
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

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Group;
import cn.obdara.model.SharedSource;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.Weibo;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.home.WeiboDetailAct;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.util.WeiboMoreOperationUtil;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.WebAct;
import cn.obdara.util.ui.WeiboContentUtil;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.BetterHorizontalScrollView;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.java.utils.DatetimeUtil;
import cn.zytec.java.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * getView casts every element of ZYAdapter's baseModelList to Weibo, so the list must hold only
 * Weibo items.
 */
public class GroupMsgAdapter extends ZYAdapter {

	/**
	 * Set by the hosting activity through setGroup. Its id or the group itself goes into the
	 * forward, comment, more-operations and detail intents.
	 */
	private Group group;

	public GroupMsgAdapter(List<BaseModel> baseModels, BaseAct context) {
		super(baseModels, context);
	}

	/**
	 * Caches a row's child views, so findViewById runs only when a row is first inflated.
	 */
	public class HomeViewHolder {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvWeiboTimeAndFrom;
		TextView tvWeiboContent;
		Button btnShowDetail;
		LinearLayout llTranspondModule;
		TextView tvActionTranspond;
		TextView tvActionComment;
		TextView tvActionLike;
		TextView tvActionMore;
		TextView tvAttachFileCount;
		TextView tvTransWeiboHasDedeted;
		HorizontalScrollView hsAttachPicModule;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HomeViewHolder vh = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once. Otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.home_list_item, null);
			vh = new HomeViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvUsername = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvWeiboTimeAndFrom = (TextView) convertView
					.findViewById(R.id.tv_time_and_frome);
			vh.tvWeiboContent = (TextView) convertView
					.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail = (Button) convertView
					.findViewById(R.id.btn_show_detail);
			vh.llTranspondModule = (LinearLayout) convertView
					.findViewById(R.id.ll_trans_weibo_module);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView
					.findViewById(R.id.hs_attach_pic_module);
			vh.tvActionTranspond = (TextView) convertView
					.findViewById(R.id.tv_wb_action_transpond);
			vh.tvActionComment = (TextView) convertView
					.findViewById(R.id.tv_wb_action_comment);
			vh.tvActionLike = (TextView) convertView
					.findViewById(R.id.tv_wb_action_like);
			vh.tvActionMore = (TextView) convertView
					.findViewById(R.id.tv_wb_action_more);
			vh.tvAttachFileCount = (TextView) convertView
					.findViewById(R.id.tv_attach_file_count);
			vh.tvTransWeiboHasDedeted = (TextView) convertView
					.findViewById(R.id.tv_trans_wb_has_deleted_prompt);
			convertView.setTag(vh);
		} else {
			vh = (HomeViewHolder) convertView.getTag();
		}
		// The weibo is final because the click listeners below read it after getView returns.
		// Listeners are set again on each bind, so a recycled row acts on its current item.
		final Weibo weibo = (Weibo) baseModelList.get(position);
		// An empty avatar url falls back to the bundled default avatar instead of starting a load.
		if (!StringUtil.isEmpty(weibo.getUserface())) {
			ImageHolder.setAvatar(vh.ivAvatar, weibo.getUserface());
		} else {
			vh.ivAvatar.setImageResource(R.drawable.default_avatar);
		}
		vh.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(weibo.getUid(), context);
			}
		});
		vh.tvUsername.setText(weibo.getUsername());
		vh.tvWeiboTimeAndFrom.setText(DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  "
				+ weibo.getFromString());
		WeiboContentUtil.setWeiboContent(weibo.getContent(), vh.tvWeiboContent);

		final SharedSource ss = weibo.getSharedSource();
		// The detail button is hidden only for a common weibo that has no shared source. Otherwise
		// a Sina url wins and opens in WebAct. Without one, showDetail picks a screen from the
		// shared source's id and type, or else from the weibo's own relevancy and type.
		if (weibo.isCommonWeibo() && ss == null) {
			vh.btnShowDetail.setVisibility(View.GONE);
		} else {
			vh.btnShowDetail.setVisibility(View.VISIBLE);
			if (weibo.getSinaWeiboUrl() != null) {
				vh.btnShowDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, WebAct.class);
						i.putExtra("url", weibo.getSinaWeiboUrl());
						ActivityUtil.startActivity((Activity) context, i);
					}
				});
			} else {
				vh.btnShowDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ss != null) {
							showDetail(ss.getSourceId(), ss.getSourceType());
						} else {
							showDetail(weibo.getRevelancy(), weibo.getRelType());
						}
					}
				});
			}
		}

		// The block is hidden when there is no forwarded weibo, because a recycled row may still
		// show a previous item's forwarded block.
		if (weibo.getTranspond() != null) {// 转发微薄
			vh.llTranspondModule.setVisibility(View.VISIBLE);
			setTranspondWeibo(weibo.getTranspond(), vh.llTranspondModule);
		} else {
			vh.llTranspondModule.setVisibility(View.GONE);
		}
		if (weibo.isTransWbHasDel()) {// 转发微薄已删除的情况
			vh.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
		} else {
			vh.tvTransWeiboHasDedeted.setVisibility(View.GONE);
		}
		// The weibo's own pictures show only when there is no forwarded weibo and no
		// deleted-forward notice. The forwarded weibo's pictures are drawn inside its own module
		// instead.
		if (weibo.getTranspond() == null && !weibo.isTransWbHasDel()
				&& weibo.getAttachPics().size() > 0) {
			// 附件图片的处理
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(vh.hsAttachPicModule, weibo.getAttachPics());
		} else {
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}

		// One listener serves every action view and dispatches on view id. Forward and comment
		// results return through the hosting activity's onActivityResult.
		View.OnClickListener lis = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				switch (v.getId()) {
				case R.id.tv_wb_action_transpond:
					Intent i = new Intent(context, GroupCreateWeiboAct.class);
					i.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.TRANSPOND_WEIBO);
					i.putExtra("data", weibo);
					// The action code is all that separates the forward and comment cases, since
					// both start GroupCreateWeiboAct. The group travels under the same key
					// GroupMessageAct uses.
					bundle.putParcelable(GroupMessageAct.GROUP_BUNDLE_KEY, group);
					i.putExtras(bundle);
					ActivityUtil.startActivityForResult((Activity) context, i,
							AppConfig.RequestCode.TRANSPOND_WEIBO);
					break;
				case R.id.tv_wb_action_comment:
					// 跳转到评论页面
					Intent intent = new Intent(context,
							GroupCreateWeiboAct.class);
					intent.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.COMMENT_WEIBO);
					intent.putExtra("data", weibo);
					bundle.putParcelable(GroupMessageAct.GROUP_BUNDLE_KEY, group);
					intent.putExtras(bundle);
					ActivityUtil.startActivityForResult((Activity) context,
							intent, AppConfig.RequestCode.COMMENT_WEIBO);
					break;
				case R.id.tv_wb_action_like:
					changeLikeStatus(weibo);
					break;
				case R.id.tv_wb_action_more:
					// The waiting view comes from the fragment when baseFragment is set, and
					// otherwise from the hosting BaseAct.
					WaitingView waitingView = null;
					if (baseFragment != null) {
						waitingView = baseFragment.getWaitView();
					} else {
						waitingView = ((BaseAct) context).getWaitingView();
					}

					WeiboMoreOperationUtil.showMoreOperationDialog(context,
							waitingView, weibo,
							new WeiboMoreOperationUtil.onWeiboChangedListener() {

								@Override
								public void onWeiboChanged(Weibo weibo) {
									// A weibo reported as deleted is removed from the list by
									// equality; any other change only triggers a redraw.
									if (weibo.isDel()) {
										baseModelList.remove(weibo);// 微薄已被删除,不再显示
									}
									notifyDataSetChanged();
								}
							}, group.getId());

					break;
				case R.id.tv_attach_file_count:
					showAttachFileDialog(weibo.getAttacheFiles());
					break;

				default:
					break;
				}
			}
		};
		if (weibo.getComment() >= 100) {
			vh.tvActionComment.setText("　" + weibo.getComment());
		} else {
			vh.tvActionComment.setText("　" + weibo.getComment());
		}
		if (weibo.getTranspondCount() >= 100) {
			vh.tvActionTranspond.setText("　" + weibo.getTranspondCount());
		} else {
			vh.tvActionTranspond.setText("　" + weibo.getTranspondCount());
		}
		if (weibo.getLikes() >= 100) {
			vh.tvActionLike.setText("　" + weibo.getLikes());
		} else {
			vh.tvActionLike.setText("　" + weibo.getLikes());
		}
		// The label shows how many files are attached, for example 3 for three files. With no
		// files the view is hidden, so its listener cannot fire.
		if (weibo.getAttacheFiles().size() > 0) {
			vh.tvAttachFileCount.setVisibility(View.VISIBLE);
			vh.tvAttachFileCount.setText(weibo.getAttacheFiles().size() + "");
		} else {
			vh.tvAttachFileCount.setVisibility(View.GONE);
		}
		// The selected state follows hasLike, so the like view shows the current state again after
		// changeLikeStatus redraws.
		vh.tvActionLike.setSelected(weibo.hasLike());
		vh.tvActionComment.setOnClickListener(lis);
		vh.tvActionTranspond.setOnClickListener(lis);
		vh.tvActionLike.setOnClickListener(lis);
		vh.tvActionMore.setOnClickListener(lis);
		vh.tvAttachFileCount.setOnClickListener(lis);
		// Opening detail for a result lets the activity update or remove this item from
		// the weibo it gets back.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, WeiboDetailAct.class);
				i.putExtra("weibo", weibo);
				i.putExtra("group_id", group.getId());
				ActivityUtil.startActivityForResult((Activity) context, i, AppConfig.RequestCode.SHOW_WEIBO_DETAIL);
			}
		});
		return convertView;
	}

	/**
	 * Picks a detail activity from relType and passes relevancy as the int extra "id". Types 10
	 * and 11 both open SupplyDemandDetailAct and are told apart by the "from" extra, which holds
	 * the SUPPLY or DEMAND value. Types 13, 12 and 9 open PolicyDetailAct, ActivityDetailAct and
	 * RecruitmentDetailAct. Any other type starts nothing.
	 */
	private void showDetail(int relevancy, int relType) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);
		switch (relType) {
		case 10: {
			intent.setClass(context, SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
		}
			break;

		case 11: {
			intent.setClass(context, SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
		}
			break;
		case 13: {
			intent.setClass(context, PolicyDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
		}
			break;
		case 12: {
			intent.setClass(context, ActivityDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
		}
			break;
		case 9: {
			intent.setClass(context, RecruitmentDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
		}
			break;
		}
	}

	/**
	 * Attachment names are listed in the same order as files, so the tapped index "which" maps
	 * straight back to a file, which is then downloaded through NetworkFileUtil.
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
				NetworkFileUtil.download(false, context, files.get(which));
			}
		});
		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * 设置附件图片列表
	 * 
	 * @param attachPicModule
	 * @param pics
	 */
	private void setAttachPicView(View attachPicModule,
			final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		// Clearing first is needed because a recycled row may still hold the previous weibo's
		// thumbnails.
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every image after the first gets a 10-pixel left margin and the first sits flush. For
		// example, three pictures get left margins 0, 10 and 10.
		imageLp.setMargins(10, 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);

		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The tag stores the picture's position, so the listener opens ImageAct at the tapped
			// index and passes the whole picture list.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					Intent i = new Intent(context, ImageAct.class);
					i.putExtra("index", index);
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(context, i);

				}
			});
			// A placeholder drawable is set before the thumbnail is requested from its url.
			imageView.setImageResource(R.drawable.default_attach_image);

			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());

		}
	}

	/**
	 * 设置转发微薄
	 * 
	 * @param transWeibo
	 * @param llTransWeibo
	 */
	private void setTranspondWeibo(final Weibo transWeibo,
			LinearLayout llTransWeibo) {
		TextView tvContent = (TextView) llTransWeibo
				.findViewById(R.id.tv_trans_weibo_content);
		Button btnShowDetail = (Button) llTransWeibo
				.findViewById(R.id.btn_trans_show_detail);
		BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo
				.findViewById(R.id.hs_trans_attach_pic_module);
		TextView tvAttachFileCount = (TextView) llTransWeibo
				.findViewById(R.id.tv_trans_attach_file_count);
		tvAttachFileCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAttachFileDialog(transWeibo.getAttacheFiles());
			}
		});

		tvContent.setText(transWeibo.getContent());
		// The forwarded content is shown prefixed by its author, in the form "@name:text".
		WeiboContentUtil.setWeiboContent("@" + transWeibo.getUsername() + ":"
				+ transWeibo.getContent(), tvContent);

		// The detail button follows the same rules as the outer weibo's button in getView, applied
		// here to the forwarded weibo.
		final SharedSource ss = transWeibo.getSharedSource();
		if (transWeibo.isCommonWeibo() && ss == null) {
			btnShowDetail.setVisibility(View.GONE);
		} else {
			btnShowDetail.setVisibility(View.VISIBLE);
			if (transWeibo.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, WebAct.class);
						i.putExtra("url", transWeibo.getSinaWeiboUrl());
						ActivityUtil.startActivity((Activity) context, i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ss != null) {
							showDetail(ss.getSourceId(), ss.getSourceType());
						} else {
							showDetail(transWeibo.getRevelancy(),
									transWeibo.getRelType());
						}
					}
				});
			}
		}

		// Hiding the strip and the file count when they are empty keeps a recycled row from
		// showing the previous forwarded weibo's items.
		if (transWeibo.getAttachPics().size() > 0) {
			hsPics.setVisibility(View.VISIBLE);
			setAttachPicView(hsPics, transWeibo.getAttachPics());
		} else {
			hsPics.setVisibility(View.GONE);
		}

		if (transWeibo.getAttacheFiles().size() > 0) {
			tvAttachFileCount.setVisibility(View.VISIBLE);
			tvAttachFileCount.setText(transWeibo.getAttacheFiles().size() + "");
		} else {
			tvAttachFileCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Flips hasLike, moves the like count by one and redraws at once, then calls the server in a
	 * background task. For example, a liked weibo with 5 likes becomes unliked with 4. wasLiked is
	 * captured before the flip, so the task sends unlike for a weibo that was liked and like
	 * otherwise.
	 */
	private void changeLikeStatus(final Weibo weibo) {
		final boolean wasLiked = weibo.hasLike();

		if (weibo.hasLike()) {
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes() - 1);
		} else {
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes() + 1);
		}

		notifyDataSetChanged();

		BizDataAsyncTask<Void> currTask = new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (wasLiked) {
					WeiboBiz.unlikeWeibo(weibo.getWeiboId());
				} else {
					WeiboBiz.likeWeibo(weibo.getWeiboId());
				}

				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {

			}
		};
		currTask.execute();
	}

	public Group getGroup() {
		return group;
	}

	/**
	 * GroupMessageAct calls this in onCreate, before the adapter is attached to the list.
	 */
	public void setGroup(Group group) {
		this.group = group;
	}

}

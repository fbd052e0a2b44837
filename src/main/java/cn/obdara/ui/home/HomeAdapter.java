/*
 * Binds a list of Weibo posts to rows of a home feed. Each row shows the author, the time and
 * source, the content, counters for forwards, comments and likes, attached pictures and files, and
 * an optional forwarded post. getView fills a row through a cached HomeViewHolder. It hands the
 * forwarded post to setTranspondWeibo and the picture strips to setAttachPicView. Clicks route to
 * showDetail, showAttachFileDialog or changeLikeStatus, or open another screen with the Weibo as
 * an extra. Several handlers cast the adapter's context to Activity or BaseAct, so the context
 * must be an Activity when rows are clicked.
 */
package cn.obdara.ui.home;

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

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
import cn.obdara.model.BaseModel;
import cn.obdara.model.SharedSource;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.Weibo;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.find.ActivityDetailAct;
import cn.obdara.ui.find.PolicyDetailAct;
import cn.obdara.ui.find.RecruitmentDetailAct;
import cn.obdara.ui.find.SupplyDemandDetailAct;
import cn.obdara.ui.fragment.BaseFragment;
import cn.obdara.ui.my.UserInfoAct;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.util.WeiboMoreOperationUtil;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.WebAct;
import cn.obdara.util.ui.WeiboContentUtil;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.BetterHorizontalScrollView;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends ZYAdapter {

	public HomeAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	public HomeAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	/**
	 * Rows are recycled, so every view state and every listener is set again on each call; a
	 * branch that skipped one would show stale data from an earlier post.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeViewHolder vh = null;
		// On the first inflate the child views are looked up once and kept in the tag; later calls
		// read them back from getTag instead of calling findViewById again.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.home_list_item, null);
			vh = new HomeViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvUsername = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvWeiboTimeAndFrom = (TextView) convertView.findViewById(R.id.tv_time_and_frome);
			vh.tvWeiboContent = (TextView) convertView.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail = (Button) convertView.findViewById(R.id.btn_show_detail);
			vh.llTranspondModule = (LinearLayout) convertView.findViewById(R.id.ll_trans_weibo_module);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
			vh.tvActionTranspond = (TextView) convertView.findViewById(R.id.tv_wb_action_transpond);
			vh.tvActionComment = (TextView) convertView.findViewById(R.id.tv_wb_action_comment);
			vh.tvActionLike = (TextView) convertView.findViewById(R.id.tv_wb_action_like);
			vh.tvActionMore = (TextView) convertView.findViewById(R.id.tv_wb_action_more);
			vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_attach_file_count);
			vh.tvTransWeiboHasDedeted = (TextView) convertView.findViewById(R.id.tv_trans_wb_has_deleted_prompt);
			convertView.setTag(vh);
		} else {
			vh = (HomeViewHolder) convertView.getTag();
		}
		Weibo weibo = (Weibo) baseModelList.get(position);
		ImageHolder.setAvatar(vh.ivAvatar, weibo.getUserface());
		vh.ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoAct.class);
				intent.putExtra(UserInfoAct.KEY_USER_ID, weibo.getUid());
				ActivityUtil.startActivity(context, intent);
			}
		});
		vh.tvUsername.setText(weibo.getUsername());
		vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(weibo));
		WeiboContentUtil.setWeiboContent(weibo.getContent(), vh.tvWeiboContent);
		final SharedSource ss = weibo.getSharedSource();
		// The detail button is hidden only for a common post with no shared source. Otherwise a
		// Sina URL takes precedence and opens a web page; without one, the shared source's id and
		// type are used, or else the post's own relevancy and relType.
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
						ActivityUtil.startActivity((Activity)context, i);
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

		if (weibo.getTranspond() != null) {
			vh.llTranspondModule.setVisibility(View.VISIBLE);
			setTranspondWeibo(weibo.getTranspond(), vh.llTranspondModule);
		} else {
			vh.llTranspondModule.setVisibility(View.GONE);
		}

		// A flag on the post controls the deleted-forward notice, independent of whether a
		// forwarded post object is present.
		if (weibo.isTransWbHasDel()) {
			vh.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
		} else {
			vh.tvTransWeiboHasDedeted.setVisibility(View.GONE);
		}

		// The post's own pictures are shown only when it neither carries a forwarded post nor
		// flags a deleted one, and has at least one picture. For example, a forward with three
		// pictures of its own shows none of them here.
		if (weibo.getTranspond() == null && !weibo.isTransWbHasDel() && weibo.getAttachPics().size() > 0) {
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(vh.hsAttachPicModule, weibo.getAttachPics());
		} else {
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}

		// One listener serves all action views and tells them apart by view id; each case reads
		// the weibo captured for this row.
		View.OnClickListener lis = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_wb_action_transpond:
					Intent i = new Intent(context, CreateWeiboAct.class);
					i.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.TRANSPOND_WEIBO);
					i.putExtra("data", weibo);
					// The cast requires the context to be an Activity, whose onActivityResult
					// receives the TRANSPOND_WEIBO request code.
					ActivityUtil.startActivityForResult((Activity) context, i, AppConfig.RequestCode.TRANSPOND_WEIBO);
					break;
				case R.id.tv_wb_action_comment:
					Intent intent = new Intent(context, CreateWeiboAct.class);
					intent.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.COMMENT_WEIBO);
					intent.putExtra("data", weibo);
					ActivityUtil.startActivityForResult((Activity) context, intent, AppConfig.RequestCode.COMMENT_WEIBO);
					break;
				case R.id.tv_wb_action_like:
					changeLikeStatus(weibo);
					break;
				case R.id.tv_wb_action_more:
					WaitingView waitingView = null;
					// The waiting view comes from the fragment when the adapter was built with
					// one; otherwise the context must be a BaseAct, or the cast throws.
					if (baseFragment != null) {
						waitingView = baseFragment.getWaitView();
					} else {
						waitingView = ((BaseAct) context).getWaitingView();
					}
					WeiboMoreOperationUtil.showMoreOperationDialog(context, waitingView, weibo, new WeiboMoreOperationUtil.onWeiboChangedListener() {

						@Override
						public void onWeiboChanged(Weibo weibo) {
							// A post reported as deleted is removed from the shared list before
							// the refresh, so its row disappears; any other change only redraws.
							if (weibo.isDel()) {
								baseModelList.remove(weibo);
							}
							notifyDataSetChanged();
						}
					});
					break;
				case R.id.tv_attach_file_count:
					showAttachFileDialog(weibo.getAttacheFiles());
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
		
		if(weibo.getAttacheFiles().size()>0){
			vh.tvAttachFileCount.setVisibility(View.VISIBLE);
			vh.tvAttachFileCount.setText(weibo.getAttacheFiles().size() + "");
		}else{
			vh.tvAttachFileCount.setVisibility(View.GONE);
		}
		
		
		
		

		// The selected state drives how the like action looks and mirrors hasLike, which
		// changeLikeStatus flips.
		vh.tvActionLike.setSelected(weibo.hasLike());

		vh.tvActionComment.setOnClickListener(lis);
		vh.tvActionTranspond.setOnClickListener(lis);
		vh.tvActionLike.setOnClickListener(lis);
		vh.tvActionMore.setOnClickListener(lis);
		vh.tvAttachFileCount.setOnClickListener(lis);

		// Tapping anywhere else on the row opens the post's detail screen for a result under
		// SHOW_WEIBO_DETAIL.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, WeiboDetailAct.class);
				i.putExtra("weibo", weibo);
				ActivityUtil.startActivityForResult((Activity) context, i, AppConfig.RequestCode.SHOW_WEIBO_DETAIL);
			}
		});

		return convertView;
	}

	/**
	 * Builds a dialog whose item order matches the files list, so the tapped index `which` picks
	 * the same AttachFile to download. For example, tapping the second name downloads
	 * files.get(1).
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
				NetworkFileUtil.download(context,files.get(which));
			}
		});
		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();

	}

	/**
	 * Fills the horizontal strip inside attachPicModule with one ImageView per picture. The
	 * container is cleared first because a recycled row still holds the previous post's images.
	 */
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every picture after the first gets a 10 dp left margin, and the first gets none. With
		// three pictures the margins are 0, 10 dp and 10 dp.
		imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The tag stores the picture's index, so the click handler can read which image was
			// tapped and pass that index along with the whole list to ImageAct.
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
			// A default drawable is set before the thumbnail request, so the view shows the
			// placeholder unless ImageHolder replaces it.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbMiddleUrl());
		}
	}

	/**
	 * Joins the converted timestamp and the source text with two spaces. The method is protected
	 * so subclasses can change the second line.
	 */
	protected String genSecondLineTextViewContent(Weibo weibo) {
		return DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString();
	}

	/**
	 * Fills the forwarded-post block in place, with the same detail-button rules as the outer post
	 * and its own picture strip and file counter.
	 */
	private void setTranspondWeibo(final Weibo transWeibo, LinearLayout llTransWeibo) {
		TextView tvContent = (TextView) llTransWeibo.findViewById(R.id.tv_trans_weibo_content);
		Button btnShowDetail = (Button) llTransWeibo.findViewById(R.id.btn_trans_show_detail);
		BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo.findViewById(R.id.hs_trans_attach_pic_module);
		TextView tvAttachFileCount = (TextView) llTransWeibo.findViewById(R.id.tv_trans_attach_file_count);

		tvAttachFileCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAttachFileDialog(transWeibo.getAttacheFiles());
			}
		});
		tvContent.setText(transWeibo.getContent());
		// This overwrites the plain text set just above with the author-prefixed form, for example
		// "@u:hi" for user u and content hi.
		WeiboContentUtil.setWeiboContent("@" + transWeibo.getUsername() + ":" + transWeibo.getContent(), tvContent);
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
						ActivityUtil.startActivity((Activity)context, i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ss != null) {
							showDetail(ss.getSourceId(), ss.getSourceType());
						} else {
							showDetail(transWeibo.getRevelancy(), transWeibo.getRelType());
						}
					}
				});
			}
		}
		// Unlike the outer post, the forwarded post's pictures depend only on its picture list
		// being non-empty.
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
	 * 显示微博关联详情
	 * 
	 * @param relevancy
	 * @param relType
	 */
	private void showDetail(int relevancy, int relType) {
		// Maps relType to a detail screen and passes relevancy under KEY_CHANCE_RELEVANCY: 12, 9
		// and 13 open their own screens, while 10 and 11 share SupplyDemandDetailAct and differ by
		// the SUPPLY or DEMAND value. Any other relType starts nothing.
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt(ExtraConfig.KEY_CHANCE_RELEVANCY, relevancy);
		switch (relType) {
		case 12:
			intent.setClass(context, ActivityDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 9:
			intent.setClass(context, RecruitmentDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 13:
			intent.setClass(context, PolicyDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 10:
			intent.setClass(context, SupplyDemandDetailAct.class);
			b.putInt(ExtraConfig.KEY_CHANCE_FROM, SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 11:
			intent.setClass(context, SupplyDemandDetailAct.class);
			b.putInt(ExtraConfig.KEY_CHANCE_FROM, SupplyDemand.SupplyDemandType.DEMAND.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		}

	}

	/**
	 * Flips the like flag and moves the count by one, for example 5 likes and not liked becomes 6
	 * and liked. It stores the post locally and redraws, then sends the matching request in the
	 * background.
	 */
	private void changeLikeStatus(final Weibo weibo) {
		// 更新UI，在后台更新到服务端
		boolean wasLiked = weibo.hasLike();
		if (weibo.hasLike()) {
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes() - 1);
		} else {
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes() + 1);
		}
		WeiboSqlHelper.getInstance(context).updateOneWeibo(weibo);
		notifyDataSetChanged();
		new BizDataAsyncTask<Void>() {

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
		}.execute();
	}

	/**
	 * Caches a row's child views so getView does not look them up again; the fields are set once
	 * at inflate and reused for every post that row shows.
	 */
	public class HomeViewHolder {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvWeiboTimeAndFrom;
		TextView tvWeiboContent;
		TextView tvTransWeiboHasDedeted;
		Button btnShowDetail;
		LinearLayout llTranspondModule;
		HorizontalScrollView hsAttachPicModule;
		TextView tvAttachFileCount;
		TextView tvActionTranspond;
		TextView tvActionComment;
		TextView tvActionLike;
		TextView tvActionMore;
	}
}

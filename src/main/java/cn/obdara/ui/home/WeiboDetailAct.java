/*
 * Shows one post (weibo) passed in the launching intent: author, time and source, content,
 * attached pictures and files, the reposted post, a like counter and a paged comment list. The
 * layout is filled once by init, which also starts the first comment fetch when the post reports
 * any comments. Likes, comment deletion and results from the compose screen update the shared
 * weibo object, save it through WeiboSqlHelper and then refresh the labels. The commentList field
 * and the comment container's children are kept in the same order so that a comment's list index
 * is also its view index. On finish, the changed weibo is returned to the caller.
 */
package cn.obdara.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Comment;
import cn.obdara.model.SharedSource;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.Weibo;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.find.ActivityDetailAct;
import cn.obdara.ui.find.PolicyDetailAct;
import cn.obdara.ui.find.RecruitmentDetailAct;
import cn.obdara.ui.find.SupplyDemandDetailAct;
import cn.obdara.ui.my.UserInfoAct;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.util.WeiboMoreOperationUtil;
import cn.obdara.util.WeiboMoreOperationUtil.onWeiboChangedListener;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.WebAct;
import cn.obdara.util.ui.WeiboContentUtil;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.BetterHorizontalScrollView;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微博详情
 */
public class WeiboDetailAct extends BaseAct implements OnClickListener {
	/**
	 * Overlay shown while a comment is being deleted, and passed to the more-operations dialog.
	 */
	private WaitingView waitingView;
	/**
	 * The post being shown; it stays null when the intent has no "weibo" extra, and onPreFinish
	 * checks for that.
	 */
	private Weibo weibo;
	private LinearLayout llCommentContainer, llLoadMoreCommentContorler;
	private ProgressBar pbLoadMore;
	private TextView tvActionLike, tvLoadMorePrompt, tvCommentCount;
	/**
	 * Holds the loaded comments in the same order as the first children of llCommentContainer;
	 * deleteComment and the paging cursor in getCommentList both depend on this.
	 */
	private List<BaseModel> commentList = new ArrayList<BaseModel>();
	private BizDataAsyncTask<List<BaseModel>> getCommentTask;
	private BizDataAsyncTask<Void> deleteCommentTask, likeTask;
	/**
	 * Group id from the "group_id" extra, with -1 when the extra is missing; it is only passed on
	 * to WeiboMoreOperationUtil.
	 */
	private int groupId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_detail_fragment);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		Intent i = getIntent();
		// init runs only with a full weibo parcel; with just a "weibo_id" extra nothing is built,
		// and only the back button below is wired.
		if (i.hasExtra("weibo")) {
			weibo = i.getParcelableExtra("weibo");
			groupId = i.getIntExtra("group_id", -1);
			init();
		} else if (i.hasExtra("weibo_id")) {
			// 仅有微博ID时不做处理
		}
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Fills every section of the layout from weibo. It must run after setContentView and before
	 * any click handler, because it assigns the view fields those handlers use.
	 */
	private void init() {
		// 设置用户头像
		ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		ImageHolder.setAvatar(ivAvatar, weibo.getUserface());
		ivAvatar.setOnClickListener(this);
		// 设置姓名
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(weibo.getUsername());
		// 设置时间和来源
		TextView tvTimeAndFrom = (TextView) findViewById(R.id.tv_time_and_frome);
		tvTimeAndFrom.setText(DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString());
		// 设置微博内容
		TextView tvWeiboContent = (TextView) findViewById(R.id.tv_weibo_content);
		WeiboContentUtil.setWeiboDetailContent(this, weibo, tvWeiboContent, false);
		// 查看详情按钮
		Button btnShowDetail = (Button) findViewById(R.id.btn_show_detail);
		final SharedSource ss = weibo.getSharedSource();
		// A plain post with no shared source has nothing more to open, so the detail button is
		// hidden. Otherwise a Sina URL takes priority and opens in WebAct. Without one, the shared
		// source's id and type are used, or the post's own relevancy and relType when there is no
		// shared source.
		if (weibo.isCommonWeibo() && ss == null) {
			btnShowDetail.setVisibility(View.GONE);
		} else {
			btnShowDetail.setVisibility(View.VISIBLE);
			if (weibo.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(WeiboDetailAct.this, WebAct.class);
						i.putExtra("url", weibo.getSinaWeiboUrl());
						ActivityUtil.startActivity(WeiboDetailAct.this, i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new OnClickListener() {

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
		// 设置微博附加图片
		BetterHorizontalScrollView hsAttachPicModule = (BetterHorizontalScrollView) findViewById(R.id.hs_attach_pic_module);
		// Pictures and files are only shown for an original post; a repost shows the reposted
		// post's attachments inside its own module instead.
		if (weibo.getTranspond() == null && !weibo.isTransWbHasDel()) {
			if (weibo.getAttachPics().size() > 0) {
				hsAttachPicModule.setVisibility(View.VISIBLE);
				setAttachPicView(hsAttachPicModule, weibo.getAttachPics());
			} else {
				hsAttachPicModule.setVisibility(View.GONE);
			}
		} else {
			hsAttachPicModule.setVisibility(View.GONE);
		}
		// 设置微博附加文档
		LinearLayout llAttachFileModule = (LinearLayout) findViewById(R.id.ll_attach_file_module);
		if (weibo.getTranspond() == null && !weibo.isTransWbHasDel()) {
			if (weibo.getAttacheFiles().size() > 0) {
				llAttachFileModule.setVisibility(View.VISIBLE);
				setAttachFileView(llAttachFileModule, weibo.getAttacheFiles());
			} else {
				llAttachFileModule.setVisibility(View.GONE);
			}
		} else {
			llAttachFileModule.setVisibility(View.GONE);
		}
		// 原微博内容
		LinearLayout llTranspondWeiboModule = (LinearLayout) findViewById(R.id.ll_trans_weibo_module);
		if (weibo.getTranspond() != null) {
			llTranspondWeiboModule.setVisibility(View.VISIBLE);
			setTranspondWeibo(weibo.getTranspond(), llTranspondWeiboModule);
		} else {
			llTranspondWeiboModule.setVisibility(View.GONE);
		}
		// 该被转发微博已被删除
		TextView tvTransWbDelPromptView = (TextView) findViewById(R.id.tv_trans_wb_has_deleted_prompt);
		if (weibo.isTransWbHasDel()) {
			tvTransWbDelPromptView.setVisibility(View.VISIBLE);
		} else {
			tvTransWbDelPromptView.setVisibility(View.GONE);
		}
		// 底部栏
		TextView tvActionTranspond = (TextView) findViewById(R.id.tv_action_transpond);
		tvActionTranspond.setOnClickListener(this);

		TextView tvActionComment = (TextView) findViewById(R.id.tv_action_comment);
		tvActionComment.setOnClickListener(this);

		tvActionLike = (TextView) findViewById(R.id.tv_action_like);
		tvActionLike.setOnClickListener(this);
		// The like label has the form "<like text>(count)", and changeLikeStatus rebuilds it the
		// same way.
		tvActionLike.setSelected(weibo.hasLike());
		tvActionLike.setText(getString(R.string.like_with_space) + "(" + weibo.getLikes() + ")");

		Button btnMore = (Button) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);

		llCommentContainer = (LinearLayout) findViewById(R.id.ll_comment_container);
		llLoadMoreCommentContorler = (LinearLayout) findViewById(R.id.ll_load_more_comment_contorler);
		llLoadMoreCommentContorler.setOnClickListener(this);
		pbLoadMore = (ProgressBar) findViewById(R.id.pb_loading_more);
		tvLoadMorePrompt = (TextView) findViewById(R.id.tv_load_more_prompt);
		tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);

		// With zero comments the container is hidden and no fetch is made. onActivityResult makes
		// the container visible again when the first comment arrives.
		if (weibo.getComment() == 0) {
			tvCommentCount.setText(R.string.no_comment_current);
			llCommentContainer.setVisibility(View.GONE);
		} else {
			tvCommentCount.setText(getString(R.string.comment) + " " + weibo.getComment());
			// 获取评论
			llCommentContainer.setVisibility(View.VISIBLE);
			getCommentList();
		}
	}

	/**
	 * Handles the back button, the bottom action bar, the load-more row, the author avatar and the
	 * more button.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.tv_action_transpond:
			// 转发
			Intent transpondIntent = new Intent(WeiboDetailAct.this, CreateWeiboAct.class);
			transpondIntent.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.TRANSPOND_WEIBO);
			transpondIntent.putExtra("data", weibo);
			// Transpond and comment both open CreateWeiboAct with the same "data" extra but
			// different action and request codes; onActivityResult tells the results apart by the
			// request code.
			ActivityUtil.startActivityForResult(this, transpondIntent, AppConfig.RequestCode.TRANSPOND_WEIBO);
			break;
		case R.id.tv_action_comment:
			// 评论
			Intent commentIntent = new Intent(WeiboDetailAct.this, CreateWeiboAct.class);
			commentIntent.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.COMMENT_WEIBO);
			commentIntent.putExtra("data", weibo);
			ActivityUtil.startActivityForResult(this, commentIntent, AppConfig.RequestCode.COMMENT_WEIBO);
			break;
		case R.id.tv_action_like:
			// 喜欢
			changeLikeStatus();
			break;
		case R.id.ll_load_more_comment_contorler:
			// A visible progress bar means a fetch is already running. The check stops a second
			// tap from starting another page request with the same cursor.
			if (pbLoadMore.getVisibility() != View.VISIBLE) {
				getCommentList();
			}
			break;
		case R.id.iv_avatar:
			// 用户头像
			Intent intent = new Intent(this, UserInfoAct.class);
			intent.putExtra(UserInfoAct.KEY_USER_ID, weibo.getUid());
			ActivityUtil.startActivity(this, intent);
			break;
		case R.id.btn_more:
			// If the more-operations dialog reports the post as deleted, the flag is copied onto
			// this activity's weibo before finishing, so onPreFinish returns it marked deleted.
			onWeiboChangedListener listener = new onWeiboChangedListener() {
				@Override
				public void onWeiboChanged(Weibo weibo) {
					if (weibo.isDel()) {
						WeiboDetailAct.this.weibo.setDel(true);
						finishWithAnim();
					}
				}
			};
			WeiboMoreOperationUtil.showMoreOperationDialog(this, getWaitingView(), weibo, listener, groupId);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the matching detail screen for a related item, passing its id under
	 * KEY_CHANCE_RELEVANCY. Types 10 and 11 share SupplyDemandDetailAct and differ only in the
	 * KEY_CHANCE_FROM value. For example, relType 11 opens it with DEMAND. Any type other than 9
	 * to 13 does nothing.
	 */
	private void showDetail(int relevancy, int relType) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(ExtraConfig.KEY_CHANCE_RELEVANCY, relevancy);
		switch (relType) {
		case 10:// 供给
			intent.setClass(WeiboDetailAct.this, SupplyDemandDetailAct.class);
			bundle.putInt(ExtraConfig.KEY_CHANCE_FROM, SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(bundle);
			ActivityUtil.startActivity(this, intent);
			break;
		case 9:// 招聘
			intent.setClass(WeiboDetailAct.this, RecruitmentDetailAct.class);
			intent.putExtras(bundle);
			ActivityUtil.startActivity(this, intent);
			break;
		case 11:// 需求
			intent.setClass(WeiboDetailAct.this, SupplyDemandDetailAct.class);
			bundle.putInt(ExtraConfig.KEY_CHANCE_FROM, SupplyDemand.SupplyDemandType.DEMAND.getVal());
			intent.putExtras(bundle);
			ActivityUtil.startActivity(this, intent);
			break;
		case 13:// 政策申请
			intent.setClass(WeiboDetailAct.this, PolicyDetailAct.class);
			intent.putExtras(bundle);
			ActivityUtil.startActivity(this, intent);
			break;
		case 12:// 活动
			intent.setClass(WeiboDetailAct.this, ActivityDetailAct.class);
			intent.putExtras(bundle);
			ActivityUtil.startActivity(this, intent);
			break;
		}
	}

	/**
	 * 设置附加图片
	 * 
	 * @param parentView
	 */
	private void setAttachPicView(View parentView, final ArrayList<AttachPic> pics) {
		// Removes old children first so that calling this again on a container does not add the
		// pictures twice.
		LinearLayout llImageContainer = (LinearLayout) parentView.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every picture after the first gets a 10-pixel left gap; the first gets none, so three
		// pictures get margins 0, 10 and 10.
		imageLp.setMargins(10, 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The tag stores the picture's position, which the click handler sends as "index"
			// together with the full list. Tapping the third picture sends index 2.
			imageView.setTag(i);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(WeiboDetailAct.this, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(WeiboDetailAct.this, i);
				}
			});
			// A placeholder image shows until ImageHolder loads the thumbnail.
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
	 * 设置附加文档
	 * 
	 * @param llAttachFileModule
	 * @param fileList
	 */
	private void setAttachFileView(LinearLayout llAttachFileModule, List<AttachFile> fileList) {
		// Appends one inflated row per file without clearing the container first.
		for (final AttachFile attachFile : fileList) {
			TextView tvAttachFileItem = (TextView) View.inflate(this, R.layout.attach_file_item, null);
			tvAttachFileItem.setText(attachFile.getName());
			tvAttachFileItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The download overload is picked by whether weibo's company id equals
					// AppConfig.OFFICIAL_ORG_ID.
					if (weibo.getCompanyId() == AppConfig.OFFICIAL_ORG_ID) {
						NetworkFileUtil
								.download(false, WeiboDetailAct.this, attachFile);
					} else {
						NetworkFileUtil.download(WeiboDetailAct.this, attachFile);
					}
				}
			});
			llAttachFileModule.addView(tvAttachFileItem);
		}
	}

	/**
	 * 原微博
	 * 
	 * @param transWeibo
	 * @param llTransWeibo
	 */
	private void setTranspondWeibo(final Weibo transWeibo, LinearLayout llTransWeibo) {
		// One shared listener opens a new WeiboDetailAct for the reposted post. It does nothing
		// while the static WeiboContentUtil.MyClickableSpan.isWordClicked flag is true.
		OnClickListener lis = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
					Intent i = new Intent(WeiboDetailAct.this, WeiboDetailAct.class);
					i.putExtra("weibo", transWeibo);
					ActivityUtil.startActivity(WeiboDetailAct.this, i);
				}
			}
		};
		TextView tvContent = (TextView) llTransWeibo.findViewById(R.id.tv_trans_weibo_content);
		BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo
				.findViewById(R.id.hs_trans_attach_pic_module);
		// The file module and the detail button below are looked up in the activity layout, not
		// inside llTransWeibo.
		LinearLayout llTransAttachFileModule = (LinearLayout) findViewById(R.id.ll_trans_attach_file_module);

		tvContent.setText(transWeibo.getContent());
		WeiboContentUtil.setWeiboDetailContent(this, transWeibo, tvContent, true);
		tvContent.setOnClickListener(lis);
		// 查看详情按钮
		Button btnShowDetail = (Button) findViewById(R.id.btn_trans_show_detail);
		final SharedSource ss = transWeibo.getSharedSource();
		// The detail button follows the same rules as in init, applied to the reposted post.
		if (transWeibo.isCommonWeibo() && ss == null) {
			btnShowDetail.setVisibility(View.GONE);
		} else {
			btnShowDetail.setVisibility(View.VISIBLE);
			if (transWeibo.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(WeiboDetailAct.this, WebAct.class);
						i.putExtra("url", transWeibo.getSinaWeiboUrl());
						ActivityUtil.startActivity(WeiboDetailAct.this, i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new OnClickListener() {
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

		if (transWeibo.getAttachPics().size() > 0) {
			hsPics.setVisibility(View.VISIBLE);
			setAttachPicView(hsPics, transWeibo.getAttachPics());
			// The picture strip also gets the open-repost listener, in addition to the per-picture
			// listeners set in setAttachPicView.
			hsPics.setOnClickListener(lis);
		} else {
			hsPics.setVisibility(View.GONE);
		}

		if (transWeibo.getAttacheFiles().size() > 0) {
			llTransAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(llTransAttachFileModule, transWeibo.getAttacheFiles());
		} else {
			llTransAttachFileModule.setVisibility(View.GONE);
		}
		llTransWeibo.setOnClickListener(lis);
	}

	/**
	 * 评论列表
	 * 
	 * @param comments
	 */
	private void setCommentView(List<BaseModel> comments) {
		for (BaseModel comment : comments) {
			// Each comment goes in just before the container's last child, so fetched pages stack
			// in order above that final child. It is then appended to commentList so that view and
			// list indices stay equal.
			llCommentContainer.addView(genOneCommentView((Comment) comment), llCommentContainer.getChildCount() - 1);
		}
		commentList.addAll(comments);
	}

	/**
	 * 生成一条评论的View对象
	 * 
	 * @param comment
	 * @return
	 */
	private View genOneCommentView(final Comment comment) {
		// Inflates a fresh row each time. The avatar opens the commenter's profile, the reply icon
		// always replies, and a tap on the row goes through clickCommentItem.
		View commentView = View.inflate(this, R.layout.comment_list_item, null);

		ImageView ivAvatar = (ImageView) commentView.findViewById(R.id.iv_avatar);
		ImageHolder.setAvatar(ivAvatar, comment.getUserface());

		TextView tvName = (TextView) commentView.findViewById(R.id.tv_name);
		tvName.setText(comment.getUname());

		TextView tvCommentContent = (TextView) commentView.findViewById(R.id.tv_comment_content);
		tvCommentContent.setText(comment.getContent());

		TextView tvTime = (TextView) commentView.findViewById(R.id.tv_time);
		tvTime.setText(DatetimeUtil.convertDateTime(comment.getTimestamp()));

		ImageView ivReplyComment = (ImageView) commentView.findViewById(R.id.iv_reply_comment);
		ivReplyComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				replyComment(comment);
			}
		});
		// 设置点击监听
		ivAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(comment.getUid(), WeiboDetailAct.this);
			}
		});
		commentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickCommentItem(comment);
			}
		});
		return commentView;
	}

	private void clickCommentItem(Comment comment) {
		// Comments by the signed-in user get a reply/delete menu; anyone else's comment goes
		// straight to a reply.
		if (comment.getUid() == App.getCurrentUser().getId()) {// 如果评论是自己发布的
			showCommentOperationDialog(comment);
		} else {// 如果不是自己发布的
			replyComment(comment);
		}
	}

	/**
	 * 显示操作选项对话框
	 */
	private void showCommentOperationDialog(final Comment comment) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.comment_operation, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The positions here must match the order of entries in R.array.comment_operation:
				// 0 replies and 1 deletes.
				switch (which) {
				case 0:
					replyComment(comment);
					break;
				case 1:
					deleteComment(comment);
					break;
				default:
					break;
				}
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * 回复评论
	 * 
	 * @param comment
	 */
	private void replyComment(final Comment comment) {
		// Uses the same request code as a plain comment, so the result is handled by the
		// COMMENT_WEIBO branch of onActivityResult. The extra commentId and username mark it as a
		// reply.
		Intent i = new Intent(WeiboDetailAct.this, CreateWeiboAct.class);
		i.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.COMMENT_WEIBO);
		i.putExtra("data", weibo);
		i.putExtra("commentId", comment.getCommentId());
		i.putExtra("username", comment.getUname());
		ActivityUtil.startActivityForResult(WeiboDetailAct.this, i, AppConfig.RequestCode.COMMENT_WEIBO);
	}

	/**
	 * 删除评论
	 * 
	 * @param comment
	 */
	private void deleteComment(final Comment comment) {
		deleteCommentTask = new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Runs off the UI thread; the view and count updates wait for onExecuteSucceeded.
				WeiboBiz.deleteComment(comment.getCommentId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// 删除评论之后即时更新View
				llCommentContainer.removeViewAt(commentList.indexOf(comment));
				commentList.remove(comment);
				// 评论数减一
				weibo.setComment(weibo.getComment() - 1);
				// 更新数据库
				WeiboSqlHelper.getInstance(WeiboDetailAct.this).updateOneWeibo(weibo);
				tvCommentCount.setText(getString(R.string.comment) + " " + weibo.getComment());
			}
		};
		deleteCommentTask.execute();
	}

	/**
	 * 加载评论
	 */
	private void getCommentList() {
		// Fetches one page of comments. The progress bar is shown in onPreExecute and hidden in
		// onPostExecute, which also ends the load-more guard in onClick.
		getCommentTask = new BizDataAsyncTask<List<BaseModel>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				setLoadMoreViewToLoading();
			}

			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				// The first page needs no cursor. Later pages pass the id of the last loaded
				// comment: with loaded ids 30, 29 and 28, the request sends 28.
				if (commentList.size() == 0) {
					return WeiboBiz.retrieveComments(weibo.getWeiboId());
				} else {
					return WeiboBiz.retrieveComments(weibo.getWeiboId(),
							((Comment) commentList.get(commentList.size() - 1)).getCommentId());
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				setLoadMoreViewToIdle();
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				// An empty page shows a "no more comments" message and leaves the list unchanged.
				if (result.size() == 0) {
					// 没有更多
					App.Logger.t(WeiboDetailAct.this, R.string.no_more_comments);
				} else {
					// 获取到评论列表
					setCommentView(result);
				}
			}
		};
		getCommentTask.execute();
	}

	/**
	 * 设置加载更多按钮为加载中状态
	 */
	private void setLoadMoreViewToLoading() {
		pbLoadMore.setVisibility(View.VISIBLE);
		tvLoadMorePrompt.setVisibility(View.GONE);
	}

	/**
	 * 设置加载更多按钮为就绪状态
	 */
	private void setLoadMoreViewToIdle() {
		pbLoadMore.setVisibility(View.GONE);
		tvLoadMorePrompt.setVisibility(View.VISIBLE);
	}

	/**
	 * 喜欢
	 */
	private void changeLikeStatus() {
		// The old state is captured before toggling, so the background call knows whether to
		// unlike or like.
		final boolean wasLiked = weibo.hasLike();
		// The local state changes first: a liked post with 7 likes becomes unliked with 6. It is
		// saved and shown right away, and only then sent to the server. The success callback does
		// nothing because the screen already shows the new state.
		if (weibo.hasLike()) {
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes() - 1);
		} else {
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes() + 1);
		}
		WeiboSqlHelper.getInstance(this).updateOneWeibo(weibo);
		tvActionLike.setSelected(weibo.hasLike());
		tvActionLike.setText(getString(R.string.like_with_space) + "(" + weibo.getLikes() + ")");
		likeTask = new BizDataAsyncTask<Void>() {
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
		likeTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches copy only the transpond and comment counts from the returned weibo into
		// the shown one and save it. Other fields of weibo are left unchanged.
		switch (requestCode) {
		case AppConfig.RequestCode.TRANSPOND_WEIBO:
			if (resultCode == AppConfig.ResultCode.TRANSPOND_WEIBO_OK) {
				// 转发微博
				// 更新该微博
				Weibo changedWeibo = data.getParcelableExtra("weibo");
				weibo.setTranspondCount(changedWeibo.getTranspondCount());
				weibo.setComment(changedWeibo.getComment());
				// 更新数据库
				WeiboSqlHelper.getInstance(this).updateOneWeibo(weibo);
			}
			break;
		case AppConfig.RequestCode.COMMENT_WEIBO:
			if (resultCode == AppConfig.ResultCode.COMMENT_WEIBO_OK) {
				// 评论微博
				// 更新该微博
				Weibo changedWeibo = data.getParcelableExtra("weibo");
				weibo.setTranspondCount(changedWeibo.getTranspondCount());
				weibo.setComment(changedWeibo.getComment());
				// 更新数据库
				WeiboSqlHelper.getInstance(this).updateOneWeibo(weibo);

				// The new comment goes at index 0 in both commentList and the container, so their
				// order still matches. The container is made visible because it was hidden when
				// the post had no comments.
				Comment comment = data.getParcelableExtra("comment");
				commentList.add(0, comment);
				llCommentContainer.addView(genOneCommentView(comment), 0);
				llCommentContainer.setVisibility(View.VISIBLE);
				tvCommentCount.setText(getString(R.string.comment) + " " + weibo.getComment());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		if (weibo != null) {
			Intent i = new Intent();
			i.putExtra("weibo", weibo);
			setResult(RESULT_OK, i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

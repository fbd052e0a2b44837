package cn.obdara.ui.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.RecruitmentBiz;
import cn.obdara.biz.SquareBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AppComment;
import cn.obdara.model.AppCommentInfo;
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
import cn.obdara.model.Recruitment;
import cn.obdara.model.RecruitmentInfo;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.java.utils.DatetimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘详情: a recruitment with its pictures, files and comments.
 */
public class RecruitmentDetailAct extends BaseAct implements View.OnClickListener {
	private WaitingView waitingView;
	private Recruitment recruitment;
	private int recruitmentId;
	private LinearLayout llCommentContainer;
	private ProgressBar pbLoadMore;
	private TextView tvLoadMorePrompt, tvCommentCount;
	private List<AppComment> commentList = new ArrayList<AppComment>();
	private BizDataAsyncTask<RecruitmentInfo> infoTask;
	private BizDataAsyncTask<AppCommentInfo> commentTask;
	private BizDataAsyncTask<Void> deleteCommentTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recruitment_detail);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		llCommentContainer = (LinearLayout) findViewById(R.id.ll_recruitment_detail_comment_container);
		pbLoadMore = (ProgressBar) findViewById(R.id.pb_recruitment_detail_loading_more);
		tvLoadMorePrompt = (TextView) findViewById(R.id.tv_recruitment_detail_load_more_prompt);
		tvCommentCount = (TextView) findViewById(R.id.tv_recruitment_detail_comment_count);
		findViewById(R.id.btn_detail_back).setOnClickListener(this);
		findViewById(R.id.ll_recruitment_detail_load_more_comment_contorler).setOnClickListener(this);

		// From a list the item comes whole and is shown at once; from a shared weibo only its id
		// comes. Either way the detail is fetched for the comments.
		recruitment = getIntent().getParcelableExtra(RecruitmentAct.KEY_RECRUITMENT_INSTANCE);
		if (recruitment != null) {
			recruitmentId = recruitment.getId();
			setRecruitmentView();
		} else {
			recruitmentId = getIntent().getIntExtra(ExtraConfig.KEY_CHANCE_RELEVANCY, 0);
		}
		loadInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_detail_back:
			finishWithAnim();
			break;
		case R.id.tv_share:
			CommonOperation.AppProcessor.showShareDialog(this, recruitment);
			break;
		case R.id.tv_comment:
			comment(null);
			break;
		case R.id.ll_recruitment_detail_load_more_comment_contorler:
			// a visible progress bar means a fetch is running
			if (pbLoadMore.getVisibility() != View.VISIBLE) {
				getMoreComments();
			}
			break;
		default:
			break;
		}
	}

	private void loadInfo() {
		infoTask = new BizDataAsyncTask<RecruitmentInfo>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected RecruitmentInfo doExecute() throws ZYException, BizFailure {
				return RecruitmentBiz.retrieveRecruitmentInfo(recruitmentId);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(RecruitmentInfo result) {
				// null: the item was deleted
				if (result == null) {
					App.Logger.t(RecruitmentDetailAct.this, R.string.data_has_been_deleted);
					finishWithAnim();
					return;
				}
				recruitment = result.getRecruitment();
				recruitment.setCommentCount(result.getAppComment().getCommentCount());
				setRecruitmentView();
				for (AppComment c : result.getAppComment().getComments()) {
					addCommentView(c, commentList.size());
				}
			}
		};
		infoTask.execute();
	}

	/**
	 * Shows the item; share and comment work from then on.
	 */
	private void setRecruitmentView() {
		ImageHolder.setAvatar((ImageView) findViewById(R.id.iv_recruitment_logo_detail), recruitment.getLogoUrl(),
				R.drawable.default_org_logo);
		((TextView) findViewById(R.id.recruitment_name_detail_tv)).setText(recruitment.getOrgName());
		((TextView) findViewById(R.id.recruitment_publish_time_detail_tv)).setText(DatetimeUtil.convertDateTime(recruitment
				.getPublishTime()));
		((TextView) findViewById(R.id.recruitment_category_name_detail_tv)).setText(recruitment.getJobCategoryName());
		((TextView) findViewById(R.id.recruitment_address_detail_tv)).setText(recruitment.getPosition());
		((TextView) findViewById(R.id.recruitment_org_email_detail_tv)).setText(recruitment.getEmail());
		((TextView) findViewById(R.id.recruitment_description_detail_tv)).setText(recruitment.getDescription());
		setAttachPicView(recruitment.getAttachPics());
		setAttachFileView(recruitment.getAttachFiles());
		setCommentCountView();
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
	}

	private void setAttachPicView(final ArrayList<AttachPic> pics) {
		View hsAttachPicModule = findViewById(R.id.hs_recruitment_detail_attach_pic_module);
		LinearLayout llImageContainer = (LinearLayout) hsAttachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		hsAttachPicModule.setVisibility(pics.size() > 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(RecruitmentDetailAct.this, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(RecruitmentDetailAct.this, i);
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

	private void setAttachFileView(List<AttachFile> files) {
		LinearLayout llAttachFileModule = (LinearLayout) findViewById(R.id.ll_recruitment_detail_attach_file_module);
		llAttachFileModule.removeAllViews();
		llAttachFileModule.setVisibility(files.size() > 0 ? View.VISIBLE : View.GONE);
		for (final AttachFile file : files) {
			TextView tvAttachFileItem = (TextView) View.inflate(this, R.layout.attach_file_item, null);
			tvAttachFileItem.setText(file.getName());
			tvAttachFileItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NetworkFileUtil.download(RecruitmentDetailAct.this, file);
				}
			});
			llAttachFileModule.addView(tvAttachFileItem);
		}
	}

	private void setCommentCountView() {
		if (recruitment.getCommentCount() == 0) {
			tvCommentCount.setText(R.string.no_comment_current);
			llCommentContainer.setVisibility(View.GONE);
		} else {
			tvCommentCount.setText(getString(R.string.comment) + " " + recruitment.getCommentCount());
			llCommentContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rows sit before the load-more control, the container's last child, in commentList order.
	 */
	private void addCommentView(final AppComment comment, int index) {
		View commentView = View.inflate(this, R.layout.comment_list_item, null);
		ImageView ivAvatar = (ImageView) commentView.findViewById(R.id.iv_avatar);
		ImageHolder.setAvatar(ivAvatar, comment.getUface());
		((TextView) commentView.findViewById(R.id.tv_name)).setText(comment.getUname());
		((TextView) commentView.findViewById(R.id.tv_comment_content)).setText(comment.getComment());
		((TextView) commentView.findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(comment.getCtime()));
		commentView.findViewById(R.id.iv_reply_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment(comment);
			}
		});
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(comment.getUId(), RecruitmentDetailAct.this);
			}
		});
		commentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// one's own comment can also be deleted
				if (comment.getUId() == App.getCurrentUser().getId()) {
					showCommentOperationDialog(comment);
				} else {
					comment(comment);
				}
			}
		});
		commentList.add(index, comment);
		llCommentContainer.addView(commentView, index);
	}

	private void showCommentOperationDialog(final AppComment comment) {
		new AlertDialog.Builder(this).setItems(R.array.comment_operation, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// R.array.comment_operation: 0 reply, 1 delete
				if (which == 0) {
					comment(comment);
				} else if (which == 1) {
					deleteComment(comment);
				}
			}
		}).setCancelable(true).create().show();
	}

	/**
	 * Comments on the item, or replies to toComment when it is not null.
	 */
	private void comment(AppComment toComment) {
		Intent i = new Intent(this, AppCommentAct.class);
		i.putExtra("from", ExtraConfig.APP_RECRUIT);
		i.putExtra(AppCommentAct.WHERE, AppCommentAct.FROM_RECRUITMENT_DETAIL);
		i.putExtra(AppCommentAct.KEY_APP_ITEM_ID, recruitment.getId());
		i.putExtra(AppCommentAct.KEY_APP_ITEM_UID, recruitment.getCreator());
		if (toComment != null) {
			i.putExtra(AppCommentAct.TOID, toComment.getId());
			i.putExtra(AppCommentAct.KEY_USER_NAME, toComment.getUname());
		}
		ActivityUtil.startActivityForResult(this, i, AppConfig.RequestCode.COMMENT_RECRUITMENT_DETAIL);
	}

	private void deleteComment(final AppComment comment) {
		deleteCommentTask = new BizDataAsyncTask<Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				SquareBiz.deleteComment(comment.getId());
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				llCommentContainer.removeViewAt(commentList.indexOf(comment));
				commentList.remove(comment);
				recruitment.setCommentCount(recruitment.getCommentCount() - 1);
				setCommentCountView();
			}
		};
		deleteCommentTask.execute();
	}

	/**
	 * The next page of comments, older than the last one shown.
	 */
	private void getMoreComments() {
		commentTask = new BizDataAsyncTask<AppCommentInfo>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pbLoadMore.setVisibility(View.VISIBLE);
				tvLoadMorePrompt.setVisibility(View.GONE);
			}

			@Override
			protected AppCommentInfo doExecute() throws ZYException, BizFailure {
				int maxId = commentList.size() == 0 ? 0 : commentList.get(commentList.size() - 1).getId();
				return SquareBiz.retrieveComment(recruitmentId, ExtraConfig.APP_RECRUIT, maxId);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				pbLoadMore.setVisibility(View.GONE);
				tvLoadMorePrompt.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onExecuteSucceeded(AppCommentInfo result) {
				if (result.getComments().size() == 0) {
					App.Logger.t(RecruitmentDetailAct.this, R.string.no_more_comments);
				}
				for (AppComment c : result.getComments()) {
					addCommentView(c, commentList.size());
				}
			}
		};
		commentTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppConfig.RequestCode.COMMENT_RECRUITMENT_DETAIL
				&& resultCode == AppConfig.ResultCode.COMMENT_RECRUITMENT_DETAIL_OK) {
			// the new comment goes on top
			addCommentView((AppComment) data.getParcelableExtra(AppCommentAct.KEY_COMMENT_INFO), 0);
			recruitment.setCommentCount(recruitment.getCommentCount() + 1);
			setCommentCountView();
		}
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		// The list that opened this screen replaces its row with the returned item.
		if (recruitment != null) {
			Intent i = new Intent();
			i.putExtra(RecruitmentAct.KEY_RECRUITMENT_INSTANCE, recruitment);
			setResult(RESULT_OK, i);
		}
		if (infoTask != null) {
			infoTask.cancel(true);
		}
	}
}

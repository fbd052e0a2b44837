/*
 * Runs the detail screen for any organisation item. A subclass constructor fixes the extra key and
 * the comment codes, onCreate calls open with the layout's view ids, and the abstract hooks supply
 * the fetch and the item's own fields. open shows an item that came with the intent at once.
 * loadInfo then fetches the detail off the main thread and replaces item, its comment count and
 * the first comments. commentList mirrors the comment rows in llCommentContainer index by index,
 * and adding, deleting, paging and the answer from AppCommentAct all keep the two in step.
 */
package cn.obdara.ui.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.biz.SquareBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AppBaseModel;
import cn.obdara.model.AppComment;
import cn.obdara.model.AppCommentInfo;
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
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
 * The detail of an organisation's item (activity, policy, recruitment, supply/demand): the item with its
 * pictures and files, its comments (paged, replied to, one's own deleted), share. A screen gives its
 * keys and codes, its layout's views, its biz call and the item's own fields.
 *
 * @param <T> the item
 * @param <I> the item's detail: the item and its first comments
 */
public abstract class AppItemDetailAct<T extends AppBaseModel, I> extends BaseAct implements View.OnClickListener {
	/**
	 * This is null when only an id came, until the detail arrives. The share and comment listeners
	 * are attached only once it is shown, so their handlers can use it.
	 */
	protected T item;
	/**
	 * The id taken from the item or from KEY_CHANCE_RELEVANCY, and 0 when neither extra is
	 * present. Paging comments always uses this id.
	 */
	protected int itemId;
	/** Comment type of the item: an ExtraConfig.APP_* value. */
	protected int appType;
	private final String keyInstance;
	/**
	 * requestCode and resultCode are compared in onActivityResult to recognise AppCommentAct's
	 * answer with a new comment.
	 */
	private final int where, requestCode, resultCode;
	/**
	 * These ids differ from layout to layout, so onClick compares view ids against these fields
	 * rather than against fixed R ids.
	 */
	private int backId, loadMoreControlId, attachPicModuleId, attachFileModuleId;
	private WaitingView waitingView;
	private LinearLayout llCommentContainer;
	private ProgressBar pbLoadMore;
	private TextView tvLoadMorePrompt, tvCommentCount;
	/**
	 * Kept in the same order as the comment rows in llCommentContainer; its size is both the
	 * append index and the source of the paging id.
	 */
	private List<AppComment> commentList = new ArrayList<AppComment>();
	/**
	 * Held so onPreFinish can cancel the detail fetch when the screen closes.
	 */
	private BizDataAsyncTask<I> infoTask;
	private BizDataAsyncTask<AppCommentInfo> commentTask;
	private BizDataAsyncTask<Void> deleteCommentTask;

	/**
	 * @param keyInstance the extra the item comes and goes back under
	 * @param where AppCommentAct.WHERE value of this screen
	 * @param requestCode AppConfig.RequestCode for commenting here
	 * @param resultCode AppConfig.ResultCode AppCommentAct answers with a new comment
	 */
	protected AppItemDetailAct(String keyInstance, int where, int requestCode, int resultCode) {
		this.keyInstance = keyInstance;
		this.where = where;
		this.requestCode = requestCode;
		this.resultCode = resultCode;
	}

	/** The item's ExtraConfig.APP_* type; item is null when only its id came. */
	protected abstract int appType(T item);

	/** The item's detail, null when it was deleted; runs off the main thread. */
	protected abstract I retrieveInfo() throws ZYException, BizFailure;

	/**
	 * Splits a non-null detail into the item and its first page of comments; loadInfo uses both.
	 */
	protected abstract T itemOf(I info);

	protected abstract AppCommentInfo commentsOf(I info);

	/** Shows the item's own fields. */
	protected abstract void setItemView();

	protected abstract int idOf(T item);

	/** Boxed, as Recruitment's creator is (null when the post had none). */
	protected abstract Integer creatorOf(T item);

	protected abstract int commentCountOf(T item);

	/**
	 * Writes the count into the item itself, so the item handed back on finish carries the changed
	 * count.
	 */
	protected abstract void setCommentCount(T item, int count);

	/**
	 * Sets the layout, finds the views every detail has by their ids in it, shows the item that came
	 * with the intent and fetches its detail. Called from onCreate.
	 */
	protected void open(int layout, int back, int commentContainer, int loadingMore, int loadMorePrompt,
			int commentCount, int loadMoreControl, int attachPicModule, int attachFileModule) {
		// The layout must be set first, because every findViewById below looks in it.
		setContentView(layout);
		backId = back;
		loadMoreControlId = loadMoreControl;
		attachPicModuleId = attachPicModule;
		attachFileModuleId = attachFileModule;
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		llCommentContainer = (LinearLayout) findViewById(commentContainer);
		pbLoadMore = (ProgressBar) findViewById(loadingMore);
		tvLoadMorePrompt = (TextView) findViewById(loadMorePrompt);
		tvCommentCount = (TextView) findViewById(commentCount);
		findViewById(back).setOnClickListener(this);
		findViewById(loadMoreControl).setOnClickListener(this);

		// From a list the item comes whole and is shown at once; from a shared weibo only its id
		// comes. Either way the detail is fetched for the comments.
		item = getIntent().getParcelableExtra(keyInstance);
		// If neither the item nor the id extra is present, itemId becomes 0.
		itemId = item != null ? idOf(item) : getIntent().getIntExtra(ExtraConfig.KEY_CHANCE_RELEVANCY, 0);
		// Called with a null item when only the id came, so an implementation must not dereference
		// item here.
		appType = appType(item);
		if (item != null) {
			showItem();
		}
		loadInfo();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == backId) {
			finishWithAnim();
		} else if (id == R.id.tv_share) {
			// Share and comment are wired only in showItem, so item is not null when these
			// branches run.
			CommonOperation.AppProcessor.showShareDialog(this, item);
		} else if (id == R.id.tv_comment) {
			comment(null);
		} else if (id == loadMoreControlId) {
			// a visible progress bar means a fetch is running
			if (pbLoadMore.getVisibility() != View.VISIBLE) {
				getMoreComments();
			}
		}
	}

	private void loadInfo() {
		infoTask = new BizDataAsyncTask<I>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected I doExecute() throws ZYException, BizFailure {
				return retrieveInfo();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The waiting view is hidden on every outcome, success or failure.
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(I result) {
				// null: the item was deleted
				if (result == null) {
					App.Logger.t(AppItemDetailAct.this, R.string.data_has_been_deleted);
					finishWithAnim();
					return;
				}
				item = itemOf(result);
				// The count from the comment info is written into the new item before showItem
				// reads it for the header.
				setCommentCount(item, commentsOf(result).getCommentCount());
				showItem();
				for (AppComment c : commentsOf(result).getComments()) {
					// Appending at commentList.size() keeps the first page in server order after
					// any rows already present.
					addCommentView(c, commentList.size());
				}
			}
		};
		infoTask.execute();
	}

	/**
	 * Shows the item; share and comment work from then on.
	 */
	private void showItem() {
		setItemView();
		// showItem runs twice when the item came with the intent, so both attachment views clear
		// themselves before refilling.
		setAttachPicView(item.getAttachPics());
		setAttachFileView(item.getAttachFiles());
		setCommentCountView();
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
	}

	private void setAttachPicView(final ArrayList<AttachPic> pics) {
		View hsAttachPicModule = findViewById(attachPicModuleId);
		LinearLayout llImageContainer = (LinearLayout) hsAttachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		// Hidden entirely when there are no pictures, shown otherwise.
		hsAttachPicModule.setVisibility(pics.size() > 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AppItemDetailAct.this, ImageAct.class);
					// The tag carries the picture's position, read back on tap because the loop
					// index cannot be captured.
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(AppItemDetailAct.this, i);
				}
			});
			imageView.setImageResource(R.drawable.default_attach_image);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: the first thumbnail gets a left margin of 0 and every later
			// one 10.
			lp.setMargins(i == 0 ? 0 : 10, 0, 0, 0);
			llImageContainer.addView(imageView, lp);
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	private void setAttachFileView(List<AttachFile> files) {
		LinearLayout llAttachFileModule = (LinearLayout) findViewById(attachFileModuleId);
		llAttachFileModule.removeAllViews();
		// Visibility follows the file count, so an item without files shows no file area.
		llAttachFileModule.setVisibility(files.size() > 0 ? View.VISIBLE : View.GONE);
		for (final AttachFile file : files) {
			// The attach_file_item layout's root must be a TextView for this cast to hold.
			TextView tvAttachFileItem = (TextView) View.inflate(this, R.layout.attach_file_item, null);
			tvAttachFileItem.setText(file.getName());
			tvAttachFileItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NetworkFileUtil.download(AppItemDetailAct.this, file);
				}
			});
			llAttachFileModule.addView(tvAttachFileItem);
		}
	}

	private void setCommentCountView() {
		// A count of zero hides the whole container, including the load-more control that sits as
		// its last child.
		if (commentCountOf(item) == 0) {
			tvCommentCount.setText(R.string.no_comment_current);
			llCommentContainer.setVisibility(View.GONE);
		} else {
			// With 3 comments the header reads the comment string, a space, then 3.
			tvCommentCount.setText(getString(R.string.comment) + " " + commentCountOf(item));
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
				CommonOperation.showUserInfo(comment.getUId(), AppItemDetailAct.this);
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
		// The list and the container both insert at the same index. For appends it is
		// commentList.size(), which is also the load-more control's position, so the new row lands
		// just before the control; 0 puts it on top.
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
		i.putExtra("from", appType);
		i.putExtra(AppCommentAct.WHERE, where);
		i.putExtra(AppCommentAct.KEY_APP_ITEM_ID, idOf(item));
		i.putExtra(AppCommentAct.KEY_APP_ITEM_UID, creatorOf(item));
		// A reply adds the target comment's id and author name; a new top-level comment sends
		// neither.
		if (toComment != null) {
			i.putExtra(AppCommentAct.TOID, toComment.getId());
			i.putExtra(AppCommentAct.KEY_USER_NAME, toComment.getUname());
		}
		ActivityUtil.startActivityForResult(this, i, requestCode);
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
				// The row is removed at the comment's list index before the comment leaves the
				// list; the reverse order would lose that index.
				llCommentContainer.removeViewAt(commentList.indexOf(comment));
				commentList.remove(comment);
				// The count drops by one and the header is redrawn, which hides the container when
				// it reaches zero.
				setCommentCount(item, commentCountOf(item) - 1);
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
				// The paging key is the id of the last comment shown, or 0 when none is shown. For
				// example, with comments 40, 38 and 35 shown, the request is made with 35.
				int maxId = commentList.size() == 0 ? 0 : commentList.get(commentList.size() - 1).getId();
				return SquareBiz.retrieveComment(itemId, appType, maxId);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The bar is hidden and the prompt restored on every outcome, which lets onClick
				// start another fetch.
				pbLoadMore.setVisibility(View.GONE);
				tvLoadMorePrompt.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onExecuteSucceeded(AppCommentInfo result) {
				// An empty page only shows a prompt; no rows change.
				if (result.getComments().size() == 0) {
					App.Logger.t(AppItemDetailAct.this, R.string.no_more_comments);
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
		// Both codes must match the ones given to the constructor; the this. prefix is needed
		// because the parameters shadow the fields.
		if (requestCode == this.requestCode && resultCode == this.resultCode) {
			// the new comment goes on top
			addCommentView((AppComment) data.getParcelableExtra(AppCommentAct.KEY_COMMENT_INFO), 0);
			// The count is raised in the item, then the header is redrawn from it.
			setCommentCount(item, commentCountOf(item) + 1);
			setCommentCountView();
		}
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		// The list that opened this screen replaces its row with the returned item.
		if (item != null) {
			Intent i = new Intent();
			i.putExtra(keyInstance, item);
			setResult(RESULT_OK, i);
		}
		if (infoTask != null) {
			// Only the detail fetch is cancelled here.
			infoTask.cancel(true);
		}
	}
}

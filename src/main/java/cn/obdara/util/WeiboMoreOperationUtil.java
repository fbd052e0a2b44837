/*
 * Shows the "more actions" menu for one post and carries out the row the user picks. The actions
 * are sharing to Sina, WeChat, an organisation, members, a group or mail; toggling the favourite
 * flag; copying the text; or deleting the post after a confirmation prompt. The rows come from one
 * of eight string arrays, chosen by who wrote the post, whether it is a favourite and whether a
 * group is involved. One click handler maps fixed row indices to actions, so every array must put
 * its rows at those indices. Favourite and delete changes run in a BizDataAsyncTask and also
 * update the local WeiboSqlHelper store.
 */
package cn.obdara.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.FavoriteBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.model.Weibo;
import cn.obdara.ui.find.GroupSelectAct;
import cn.obdara.ui.find.OrganizationSelectAct;
import cn.obdara.ui.message.ChooseMemberCanChangeOrgAct;
import cn.obdara.ui.share.ShareUtil;
import cn.obdara.util.ui.PromptOkCancel;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;

public class WeiboMoreOperationUtil {

	/**
	 * Called after a post has been deleted on the server. It receives that post with del set to
	 * true.
	 */
	public interface onWeiboChangedListener {

		public void onWeiboChanged(Weibo weibo);
	}

	/**
	 * Passes -1 as groupId, which the other overload treats as "not in a group".
	 */
	public static void showMoreOperationDialog(final Context context, final WaitingView waitingView, final Weibo weibo,
			final onWeiboChangedListener callback) {
		showMoreOperationDialog(context, waitingView, weibo, callback, -1);
	}

	/**
	 * A groupId of -1 picks the plain arrays. Any other value picks the group_ arrays and is also
	 * passed on to the group picker in row 5.
	 */
	public static void showMoreOperationDialog(final Context context, final WaitingView waitingView, final Weibo weibo,
			final onWeiboChangedListener callback, final int groupId) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(R.string.more_actions);
		DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					// Sina gets no title and uses the post text as the description.
					ShareUtil.shareToSina(context, weibo.getWeiboId(), null, weibo.getContent());
					break;
				case 1:
					// Row 1 shares to WeChat with the flag false. Row 2 uses the flag true and
					// passes the text as both title and description.
					ShareUtil.shareToWeixin(context, weibo.getWeiboId(), null, weibo.getContent(), false);
					break;
				case 2:
					ShareUtil.shareToWeixin(context, weibo.getWeiboId(), weibo.getContent(), weibo.getContent(), true);
					break;
				case 3:
					Intent intent1 = new Intent(context, OrganizationSelectAct.class);
					intent1.putExtra(OrganizationSelectAct.ACTION_KEY, OrganizationSelectAct.ACTION_SHARE_WEIBO);
					intent1.putExtra("weibo", weibo);
					// filter_current_org is true only when groupId is -1.
					if (groupId == -1) {
						intent1.putExtra("filter_current_org", true);
					} else {
						intent1.putExtra("filter_current_org", false);
					}
					ActivityUtil.startActivity((Activity) context, intent1);
					break;
				case 4:
					Intent intent = new Intent(context, ChooseMemberCanChangeOrgAct.class);
					intent.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_SHARE);
					intent.putExtra("weibo", weibo);
					ActivityUtil.startActivity((Activity) context, intent);
					break;
				case 5:
					Intent intent2 = new Intent(context, GroupSelectAct.class);
					intent2.putExtra(GroupSelectAct.ACTION_KEY, GroupSelectAct.ACTION_SHARE_WEIBO);
					intent2.putExtra("weibo", weibo);
					intent2.putExtra("group_id", groupId);
					ActivityUtil.startActivity((Activity) context, intent2);
					break;
				case 6:
					// The mail body is the post text followed straight away by the share link. For
					// example, text "hi" and id 7 give "hi", then SHARE_URL, then "7", with no
					// separator.
					SendMailUtil.sendMailByIntent(context,
							weibo.getContent() + ShareUtil.SHARE_URL + weibo.getWeiboId());
					break;
				case 7:
					changeFavoriteStatus(context, weibo);
					break;
				case 8:
					doCopy(context, weibo);
					break;
				case 9:
					// Deletion only starts after the user confirms in PromptOkCancel.
					new PromptOkCancel(context) {

						@Override
						protected void onOk() {
							deleteWeibo(context, weibo, waitingView, callback);
						}
					}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
					break;

				default:
					break;
				}
			}
		};
		// Posts written by the current user get the arrays without the _no_del suffix, and
		// everyone else's posts get the _no_del arrays. Within each, the favourite flag chooses
		// unfav or fav.
		if (weibo.getUid() == App.getCurrentUser().getId()) {
			if (weibo.isFavorited()) {
				if (groupId == -1) {
					b.setItems(R.array.weibo_operation_more_unfav, lis);
				} else {
					b.setItems(R.array.group_weibo_operation_more_unfav, lis);
				}
			} else {
				if (groupId == -1) {
					b.setItems(R.array.weibo_operation_more_fav, lis);
				} else {
					b.setItems(R.array.group_weibo_operation_more_fav, lis);
				}
			}
		} else {
			if (weibo.isFavorited()) {
				if (groupId == -1) {
					b.setItems(R.array.weibo_operation_more_unfav_no_del, lis);
				} else {
					b.setItems(R.array.group_weibo_operation_more_unfav_no_del, lis);
				}
			} else {
				if (groupId == -1) {
					b.setItems(R.array.weibo_operation_more_fav_no_del, lis);
				} else {
					b.setItems(R.array.group_weibo_operation_more_fav_no_del, lis);
				}
			}
		}
		b.create().show();

	}

	static void changeFavoriteStatus(final Context context, final Weibo weibo) {

		// The flag is flipped and saved locally before the server call. wasFavorited keeps the old value
		// and picks unfavorite or favorite. Nothing here restores the local state if the request
		// fails.
		final boolean wasFavorited = weibo.isFavorited();

		weibo.setFavorited(!weibo.isFavorited());
		WeiboSqlHelper.getInstance(context).updateOneWeibo(weibo);

		new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {

				if (wasFavorited) {
					FavoriteBiz.unFavorite(weibo.getWeiboId());
				} else {
					FavoriteBiz.favorite(weibo.getWeiboId());
				}
				return null;
			}

			// Nothing is done on success, because the flag and the local row were already changed
			// before the request.
			@Override
			protected void onExecuteSucceeded(Void result) {

			}

		}.execute();

	}

	/**
	 * Shows waitingView, deletes the post on the server in the background, and on success shows a
	 * toast, marks the post deleted, notifies callback and removes the local row.
	 */
	static void deleteWeibo(final Context context, final Weibo weibo, final WaitingView waitingView,
			final onWeiboChangedListener callback) {

		new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				WeiboBiz.deleteWeibo(weibo.getWeiboId());

				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(context, R.string.delete_success);
				weibo.setDel(true);
				// callback must not be null, because it is called without a check.
				callback.onWeiboChanged(weibo);
				WeiboSqlHelper.getInstance(context).deleteOneWeibo(weibo.getWeiboId());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

		}.execute();

	}

	/**
	 * Uses the text-only android.text ClipboardManager to put the post text on the clipboard, then
	 * shows a confirmation toast.
	 */
	static void doCopy(Context context, Weibo weibo) {
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(weibo.getContent());
		App.Logger.t(context, R.string.copy_success);
	}
}

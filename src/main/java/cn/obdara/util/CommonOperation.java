/*
 * Static helpers that open other screens in the app. showUserInfo opens a user's profile.
 * AppProcessor.showShareDialog lists share targets for an app item, and each target opens a
 * selection screen with the item attached under KEY_APP_BASE_MODEL. Every screen is started
 * through ActivityUtil, with the given Context cast to an Activity.
 */
package cn.obdara.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.model.AppBaseModel;
import cn.obdara.ui.find.GroupSelectAct;
import cn.obdara.ui.find.OrganizationSelectAct;
import cn.obdara.ui.message.ChooseMemberCanChangeOrgAct;
import cn.obdara.ui.my.UserInfoAct;
import cn.zytec.android.utils.ActivityUtil;

public class CommonOperation {

	public static class WeiboProcessor {

		public static void favoriteWeibo() {

		}

		public static void unfavoriteWeibo() {

		}

		public static void deleteWeibo() {

		}

		public static void copyWeibo() {

		}

		public static void likeWeibo() {

		}

		public static void unlikeWeibo() {

		}

		public static void comment() {

		}

		public static void replyComment() {

		}

		public static void deleteComment() {

		}

	}

	public static class AppProcessor {

		/**
		 * The extra key used by all three share intents below, so each of them carries the app
		 * item under the same name.
		 */
		public static final String KEY_APP_BASE_MODEL = "key_app_base_model";

		/**
		 * context must be an Activity, because each choice casts it to one. The row index that was
		 * tapped picks the target, so the order of the rows in R.array.shares must match cases 0
		 * to 2.
		 */
		public static void showShareDialog(final Context context, final AppBaseModel appModel) {
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setItems(R.array.shares, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// Row 0 opens the organisation picker, row 1 the group picker and row 2 the
					// member chooser. Each one gets its own share action code.
					case 0:
						Intent intent = new Intent(context, OrganizationSelectAct.class);
						intent.putExtra(OrganizationSelectAct.ACTION_KEY, OrganizationSelectAct.ACTION_SHARE_APP);
						// This putExtra call compiles only if AppBaseModel is Serializable or
						// Parcelable.
						intent.putExtra(KEY_APP_BASE_MODEL, appModel);
						ActivityUtil.startActivity((Activity) context, intent);
						break;
					case 1:
						Intent intent2 = new Intent(context, GroupSelectAct.class);
						intent2.putExtra(GroupSelectAct.ACTION_KEY, GroupSelectAct.ACTION_SHARE_APP);
						intent2.putExtra(KEY_APP_BASE_MODEL, appModel);
						ActivityUtil.startActivity((Activity) context, intent2);
						break;
					case 2:
						Intent intent3 = new Intent(context, ChooseMemberCanChangeOrgAct.class);
						intent3.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_SHARE);
						intent3.putExtra(KEY_APP_BASE_MODEL, appModel);
						ActivityUtil.startActivity((Activity) context, intent3);
						break;

					// A tap on any row past index 2 does nothing.
					default:
						break;
					}
				}
			});
			b.create().show();
		}

		public static void comment() {

		}

		public static void replyComment() {

		}

		public static void deleteComment() {

		}
	}

	/**
	 * Opens the profile screen for userId. The cast means context must be an Activity.
	 */
	public static void showUserInfo(int userId, Context context) {
		Intent intent = new Intent(context, UserInfoAct.class);
		intent.putExtra(UserInfoAct.KEY_USER_ID, userId);
		ActivityUtil.startActivity((Activity) context, intent);
	}

	/**
	 * 显示应用详情
	 */
	public static void showAppDetail() {

	}

	public static void setAttachPicsView() {

	}

	public static void setAttachFilesView() {

	}

	public static void browseAttachPics() {

	}

}

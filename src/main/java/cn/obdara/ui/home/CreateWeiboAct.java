/*
 * Lets the user compose a post in one of three modes, chosen by the intent's action extra: a new
 * post, a forward, or a comment or reply. init sets up the views for the chosen mode. onClick
 * opens picker screens, and their results come back through onActivityResult to change the text,
 * the picked images or the sync targets. send checks the text and then runs createTask, which
 * uploads images and publishes, forwards or comments, and reports back by broadcast or setResult.
 * When Sina is among the sync targets, a separate StatusesAPI request runs alongside, tracked by
 * two flags.
 */
package cn.obdara.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.AppLocalCache;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Comment;
import cn.obdara.model.Organization;
import cn.obdara.model.Weibo;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.model.AddedAttachment;
import cn.obdara.ui.model.ImageInFolder;
import cn.obdara.ui.model.MemberItem;
import cn.obdara.util.ui.PromptOkCancel;
import cn.obdara.util.ui.image.ImageZoomUtil;
import cn.obdara.util.ui.image.SelectPictureUtil;
import cn.obdara.widget.RoundImageView;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.Compress;
import cn.zytec.android.utils.DensityUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Mode state (action, weibo, replyCommentId) is fixed in init. Picked images, sync targets and the
 * Sina flags change as the user works and are read again on every send.
 */
@SuppressLint("UseSparseArrays")
public class CreateWeiboAct extends BaseAct implements View.OnClickListener {
	/**
	 * The limit is checked against the trimmed text by the watcher in init. send refuses to post
	 * while textOutRange says the limit is passed.
	 */
	private static final int TEXT_MAX_COUNT = 200;

	private TextView tvSyncCount;
	private WaitingView waitingView;
	private EditText edtContent;

	private LinearLayout llAddedImageContainer;

	private LinearLayout llMarkModule;
	private ImageView ivMark;
	private TextView tvMarkPromptInfo;
	private TextView tvTitleText;
	private TextView tvTextLeftCount;

	/**
	 * Holds one of three ActionCode values and defaults to CREATE_NEW_WEIBO. It picks the branch
	 * in init, doExecute and onExecuteSucceeded.
	 */
	private int action;
	/**
	 * The post being forwarded or commented on, read from the "data" extra. It is never set in
	 * create mode.
	 */
	private Weibo weibo;
	/**
	 * Set only by the Sina listener's onComplete and never reset, so once a Sina post has gone
	 * out, later sends from this screen skip it.
	 */
	private boolean syncToSinaSucceed = false;
	/**
	 * True from just before a Sina request until that request reports an IO error or an error.
	 */
	private boolean isSyncingToSina = false;
	/**
	 * Local images picked for the post, in display order. A gallery result replaces the whole
	 * list, and a camera photo is appended to it.
	 */
	private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
	/**
	 * Server attachments returned by uploading addedTempImagelist, in the same order. It is
	 * rebuilt on each send of a new post.
	 */
	private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();
	/**
	 * Stays 0 for a plain comment and is set from the "commentId" extra when replying to a
	 * comment.
	 */
	private int replyCommentId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_weibo);
		init();
		// The camera app may outlive this screen; the photo's file comes back with the saved state.
		if (savedInstanceState != null) {
			curCameraImage = (File) savedInstanceState.getSerializable("cur_camera_image");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept so onCreate can restore the camera target if the activity is recreated while the
		// camera app is open.
		outState.putSerializable("cur_camera_image", curCameraImage);
	}

	private void init() {
		tvSyncCount = (TextView) findViewById(R.id.tv_sync_count);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		edtContent = (EditText) findViewById(R.id.edt_weibo_content);
		llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);
		llMarkModule = (LinearLayout) findViewById(R.id.ll_mark_module);
		ivMark = (ImageView) findViewById(R.id.iv_mark);
		tvMarkPromptInfo = (TextView) findViewById(R.id.tv_mark_prompt_info);
		tvTitleText = (TextView) findViewById(R.id.tv_title_text);
		tvTextLeftCount = (TextView) findViewById(R.id.tv_text_left_count);

		ivMark.setOnClickListener(this);
		tvMarkPromptInfo.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		LinearLayout llAddPic = (LinearLayout) findViewById(R.id.ll_add_pic);
		llAddPic.setOnClickListener(this);
		LinearLayout llSyncTo = (LinearLayout) findViewById(R.id.ll_sync_to);
		llSyncTo.setOnClickListener(this);
		findViewById(R.id.ll_add_mention).setOnClickListener(this);
		findViewById(R.id.ll_add_topic).setOnClickListener(this);
		LinearLayout llMore = (LinearLayout) findViewById(R.id.ll_more);
		llMore.setOnClickListener(this);

		// Counts the trimmed text, so leading and trailing spaces are free. At 195 characters the
		// counter shows 5 in gray. At 205 it shows -5 in red and sets textOutRange. At 189 (11
		// left) the counter is hidden.
		edtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int textCount = s.toString().trim().length();
				if (textCount > TEXT_MAX_COUNT) {
					tvTextLeftCount.setVisibility(View.VISIBLE);
					tvTextLeftCount.setTextColor(Color.RED);
					tvTextLeftCount.setText(String.valueOf(TEXT_MAX_COUNT - textCount));
					textOutRange = true;
				} else if (TEXT_MAX_COUNT - textCount <= 10) {
					tvTextLeftCount.setVisibility(View.VISIBLE);
					tvTextLeftCount.setTextColor(Color.GRAY);
					tvTextLeftCount.setText(String.valueOf(TEXT_MAX_COUNT - textCount));
					textOutRange = false;
				} else {
					tvTextLeftCount.setVisibility(View.INVISIBLE);
					textOutRange = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		LinearLayout llFixView = (LinearLayout) findViewById(R.id.ll_fix_view);
		Intent i = getIntent();
		// With no action extra, the screen opens as a new post.
		action = i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.CREATE_NEW_WEIBO);
		switch (action) {
		case AppConfig.ActionCode.CREATE_NEW_WEIBO:
			llMarkModule.setVisibility(View.GONE);
			// Both prefill extras call setText, so when both are present the "@" text replaces the
			// topic text. The cursor goes to the end of the prefilled text.
			if (i.hasExtra("topic")) {
				edtContent.setText(i.getStringExtra("topic"));
				edtContent.setSelection(edtContent.getText().toString().length());
			}
			if (i.hasExtra("@")) {
				edtContent.setText(i.getStringExtra("@"));
				edtContent.setSelection(edtContent.getText().toString().length());
			}
			tvTitleText.setText(R.string.publish_weibo);
			// The extra-options entry is made visible only for spokesman level 1. The code does
			// not change it otherwise in this mode.
			Organization org = getAppSession().getCurrentUser().getDefaultOrganization();
			if (org.getSpokesmanLevel() == 1) {
				llMore.setVisibility(View.VISIBLE);
			}
			break;
		case AppConfig.ActionCode.TRANSPOND_WEIBO:
			llMarkModule.setVisibility(View.VISIBLE);
			llAddPic.setVisibility(View.GONE);
			llSyncTo.setVisibility(View.GONE);
			llMore.setVisibility(View.GONE);
			llFixView.setVisibility(View.VISIBLE);
			weibo = i.getParcelableExtra("data");
			// When forwarding a post that is itself a forward, the text is prefilled with "
			// //@user:content". The cursor is placed after the leading space so typed text goes in
			// front of the quoted chain, and the prompt names the root post's author.
			if (weibo.getTranspond() != null) {
				edtContent.setText(" //@" + weibo.getUsername() + ":" + weibo.getContent());
				edtContent.setSelection(1);
				tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + " "
						+ weibo.getTranspond().getUsername());
			} else {
				tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + " " + weibo.getUsername());
			}
			tvTitleText.setText(R.string.forward_weibo);
			break;
		case AppConfig.ActionCode.COMMENT_WEIBO:
			llMarkModule.setVisibility(View.VISIBLE);
			llAddPic.setVisibility(View.GONE);
			llSyncTo.setVisibility(View.GONE);
			llMore.setVisibility(View.GONE);
			llFixView.setVisibility(View.VISIBLE);
			tvMarkPromptInfo.setText(R.string.transpond_to_my_weibo_meanwhile);
			// Reply mode: the text starts with a prefix holding the replied user's name, a colon
			// and two spaces. The cursor moves to its end and the title changes to reply.
			if (i.hasExtra("commentId")) {
				replyCommentId = i.getIntExtra("commentId", 0);
				edtContent.setText("回复@" + getIntent().getStringExtra("username") + ":  ");
				Editable ea = edtContent.getText();
				Selection.setSelection(ea, ea.length());
				tvTitleText.setText(R.string.reply_comment);
			} else {
				tvTitleText.setText(R.string.comment_weibo);
			}
			weibo = i.getParcelableExtra("data");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The mark toggle returns before the keyboard is hidden, so ticking it keeps the user
		// typing.
		if (v.getId() == R.id.iv_mark || v.getId() == R.id.tv_mark_prompt_info) {
			ivMark.setSelected(!ivMark.isSelected());
			return;
		}
		SoftInputUtil.hideSoftKeyboard(edtContent);
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_send:
			send();
			break;
		case R.id.ll_add_mention:
			// Users in the official organization pick mentions from followed users. Everyone else
			// picks from their organization's members.
			if (getAppSession().getCurrentUser().getDefaultOrgId() == AppConfig.OFFICIAL_ORG_ID) {
				ActivityUtil.startActivityForResult(this, new Intent(this, ChooseFollowedUserListAct.class),
						AppConfig.RequestCode.ADD_AT, false);
			} else {
				ActivityUtil.startActivityForResult(this, new Intent(this, ChooseMembersListAct.class),
						AppConfig.RequestCode.ADD_AT, false);
			}
			overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			break;
		case R.id.ll_add_topic:
			ActivityUtil.startActivityForResult(this, new Intent(this, ChooseTopicAct.class),
					AppConfig.RequestCode.ADD_TOPIC, false);
			overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			break;
		case R.id.ll_more:
			showMoreOpinionDialog();
			break;
		case R.id.ll_add_pic:
			showAddPicDialog();
			break;
		case R.id.ll_sync_to:
			Intent i = new Intent(this, SyncListAct.class);
			// Passes the current selection so the picker can show it, and returns the edited list
			// to onActivityResult under the same key.
			i.putExtra("need_filter_cur_org", true);
			i.putParcelableArrayListExtra("org_list", syncToOrgList);
			ActivityUtil.startActivityForResult(this, i, AppConfig.RequestCode.SYNC_TO, false);
			overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			break;
		}
	}

	private void showMoreOpinionDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(R.array.weibo_create_more, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i;
				switch (which) {
				case 0:
					ActivityUtil.startActivity(CreateWeiboAct.this, new Intent(CreateWeiboAct.this,
							CreateRecruitmentAct.class));
					break;
				case 1:
					i = new Intent(CreateWeiboAct.this, CreateSupplyDemandAct.class);
					i.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.PUBLISH_SUPPLY);
					ActivityUtil.startActivity(CreateWeiboAct.this, i);
					break;
				case 2:
					i = new Intent(CreateWeiboAct.this, CreateSupplyDemandAct.class);
					i.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.PUBLISH_DEMAND);
					ActivityUtil.startActivity(CreateWeiboAct.this, i);
					break;
				}
				// The compose screen closes after an item is picked and its target screen is
				// started.
				finish();
			}
		});
		b.create().show();
	}

	/**
	 * Compares the current count, so once MAX_SELECTED_COUNT images are picked, both camera and
	 * gallery are refused with a toast.
	 */
	private boolean canAddedMoreImages() {
		if (addedTempImagelist.size() >= SelectPictureUtil.MAX_SELECTED_COUNT) {
			App.Logger.t(CreateWeiboAct.this, R.string.pic_max_count_is_five);
			return false;
		}
		return true;
	}

	/**
	 * The file the camera writes to. It is set when the camera starts, read when the camera
	 * returns, and saved across activity recreation.
	 */
	private File curCameraImage;

	private void showAddPicDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (canAddedMoreImages()) {
						curCameraImage = SelectPictureUtil.selectPicFromCamera(CreateWeiboAct.this);
					}
					break;
				case 1:
					if (canAddedMoreImages()) {
						SelectPictureUtil.selectPicFromSdCard(CreateWeiboAct.this, addedTempImagelist);
					}
					break;
				}
			}
		});
		b.create().show();
	}

	/**
	 * Builds a JSON array by joining each attachment's JSON: attachments A and B give "[A,B]",
	 * because subSequence drops the trailing comma. An empty list gives "[]".
	 */
	private String genPicJosnStr() {
		if (addedImageList == null || addedImageList.size() == 0) {
			return "[]";
		}
		String picStr = "[";
		for (AddedAttachment item : addedImageList) {
			picStr += item.getJsonString() + ",";
		}
		picStr = picStr.subSequence(0, picStr.length() - 1) + "]";
		return picStr;
	}

	/**
	 * Adds one tile for a camera photo and appends the photo to addedTempImagelist. Unlike
	 * setSelectedImageList, it does not pass the bitmap through clipImage.
	 */
	private void setOneSelectedImage(final ImageInFolder image) {
		final View view = View.inflate(this, R.layout.added_image_item, null);
		RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
		ivImage.setCorner(2);
		ivImage.setImageSize(DensityUtil.dip2px(this, 74));
		ivImage.setImageBitmap(Compress.compressPicToBitmap(new File(image.getPath())));
		ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing the tile and the list entry together keeps the tiles and
				// addedTempImagelist in step. The container hides when the last image goes.
				llAddedImageContainer.removeView(view);
				addedTempImagelist.remove(image);
				if (addedTempImagelist.size() == 0) {
					llAddedImageContainer.setVisibility(View.GONE);
				}
			}
		});
		llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this,
				98)));
		addedTempImagelist.add(image);
		llAddedImageContainer.setVisibility(View.VISIBLE);
	}

	private void setSelectedImageList() {
		// Clears old tiles first so the replaced list is not shown twice.
		llAddedImageContainer.removeAllViews();
		if (addedTempImagelist.size() == 0) {
			return;
		}
		for (final ImageInFolder imageInFolder : addedTempImagelist) {
			final View view = View.inflate(this, R.layout.added_image_item, null);
			RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
			ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
			ivImage.setCorner(2);
			ivImage.setImageSize(DensityUtil.dip2px(this, 74));
			ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPicToBitmap(new File(imageInFolder
					.getPath()))));
			ivDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					llAddedImageContainer.removeView(view);
					addedTempImagelist.remove(imageInFolder);
					if (addedTempImagelist.size() == 0) {
						llAddedImageContainer.setVisibility(View.GONE);
					}
				}
			});
			llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98), DensityUtil.dip2px(
					this, 98)));
		}
		if (addedTempImagelist.size() > 0) {
			llAddedImageContainer.setVisibility(View.VISIBLE);
		} else {
			llAddedImageContainer.setVisibility(View.GONE);
		}
	}

	private boolean textOutRange;

	private void send() {
		// Trimmed, matching how the watcher counts.
		String content = edtContent.getText().toString().trim();
		if (content.length() == 0) {
			// Only a forward may be empty; its text then becomes the forward_weibo string.
			if (action != AppConfig.ActionCode.TRANSPOND_WEIBO) {
				App.Logger.t(this, R.string.please_input_content);
				return;
			} else {
				content = getString(R.string.forward_weibo);
			}
		}

		if (textOutRange) {
			App.Logger.t(this, R.string.text_count_out_200);
			return;
		}

		// A final copy so the anonymous task can read the text.
		final String fContent = content;
		createTask = new BizDataAsyncTask<BaseModel>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected BaseModel doExecute() throws ZYException, BizFailure {
				switch (action) {
				case AppConfig.ActionCode.CREATE_NEW_WEIBO:
					// Uploads run one by one on the task's worker and fill addedImageList before
					// genPicJosnStr reads it. A send after a failed one starts the list afresh.
					addedImageList.clear();
					for (ImageInFolder image : addedTempImagelist) {
						addedImageList.add(WeiboBiz.uploadPic(new File(image.getPath())));
					}
					// Any sync target other than Sina sends the post through publishSync with the
					// joined org ids. Otherwise it is a plain publishWeibo.
					if (isSelectedSyncToOtherOrg()) {
						return WeiboBiz.publishSync(genSelectedOrgIds(), fContent, genPicJosnStr(), "[]");
					} else {
						return WeiboBiz.publishWeibo(fContent, genPicJosnStr());
					}
				case AppConfig.ActionCode.TRANSPOND_WEIBO:
					Weibo transWeibo = new Weibo();
					transWeibo.setContent(fContent);
					// A forward always points at the root post: when the shown post is itself a
					// forward, its transpond is used.
					transWeibo.setTranspond(weibo.getTranspond() == null ? weibo : weibo.getTranspond());
					// A ticked mark also comments on the post while forwarding.
					WeiboBiz.forward(transWeibo, ivMark.isSelected());
					return null;
				case AppConfig.ActionCode.COMMENT_WEIBO:
					Comment comment = new Comment();
					comment.setContent(fContent);
					comment.setWeibo(weibo);
					// A ticked mark also forwards the post while commenting.
					comment.setType(ivMark.isSelected() ? Comment.CommentType.TRANSPOND_WEIBO
							: Comment.CommentType.COMMENT_ONLY);
					comment.setReplyCommentId(replyCommentId);
					return WeiboBiz.comment(comment);
				}
				// An action outside the three modes does nothing and returns null.
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(BaseModel result) {
				switch (action) {
				case AppConfig.ActionCode.CREATE_NEW_WEIBO:
					Intent i = new Intent();
					// The new post is broadcast so other screens can add it without reloading.
					i.putExtra("model", (Weibo) result);
					i.setAction(ExtraConfig.BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_OK);
					sendBroadcast(i);
					App.Logger.t(CreateWeiboAct.this, R.string.publish_weibo_success);
					finishWithAnim();
					break;
				case AppConfig.ActionCode.TRANSPOND_WEIBO:
					App.Logger.t(CreateWeiboAct.this, R.string.transpond_weibo_success);
					// Counts are updated and a result is set only when the forwarded post is a
					// root. Forwarding a forward finishes without a result.
					if (weibo.getTranspond() == null) {
						weibo.setTranspondCount(weibo.getTranspondCount() + 1);
						if (ivMark.isSelected()) {
							weibo.setComment(weibo.getComment() + 1);
						}
						Intent data = new Intent();
						data.putExtra("weibo", weibo);
						setResult(AppConfig.ResultCode.TRANSPOND_WEIBO_OK, data);
					}
					finishWithAnim();
					break;
				case AppConfig.ActionCode.COMMENT_WEIBO:
					App.Logger.t(CreateWeiboAct.this, R.string.comment_weibo_success);
					// The comment count always goes up by one. The forward count goes up only when
					// the mark was ticked and the post is a root, matching the forward made in
					// doExecute.
					weibo.setComment(weibo.getComment() + 1);
					if (ivMark.isSelected() && weibo.getTranspond() == null) {
						weibo.setTranspondCount(weibo.getTranspondCount() + 1);
					}
					Intent data = new Intent();
					data.putExtra("weibo", weibo);
					data.putExtra("comment", (Comment) result);
					setResult(AppConfig.ResultCode.COMMENT_WEIBO_OK, data);
					finishWithAnim();
					break;
				}
			}
		};
		// The Sina post starts alongside createTask and does not wait for it. While one attempt
		// runs or after it succeeded, later sends skip it; a failed one is tried again.
		if (isSelectedSyncToSina() && !isSyncingToSina && !syncToSinaSucceed) {
			syncTosina();
		}
		createTask.execute();
	}

	/**
	 * Kept in a field so onDestroy can cancel a send still running.
	 */
	private BizDataAsyncTask<BaseModel> createTask;

	private void syncTosina() {
		Oauth2AccessToken sinaToken = new Oauth2AccessToken();
		// The token comes from the local cache; this class neither checks nor refreshes it.
		sinaToken.setToken(AppLocalCache.getSinaToken());

		RequestListener listener = new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				// IO failures clear the in-progress flag without logging, so the next send tries
				// again.
				isSyncingToSina = false;
			}

			@Override
			public void onError(WeiboException e) {
				App.Logger.e("syncTosina_onError", "同步到新浪出错", e);
				isSyncingToSina = false;
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream responseOS) {
			}

			@Override
			public void onComplete(String response) {
				// Leaves isSyncingToSina true; the success flag alone keeps later sends from
				// repeating the post.
				syncToSinaSucceed = true;
				App.Logger.e("syncTosina_onComplete", response);
			}
		};
		String content = edtContent.getText().toString().trim();
		// The Sina text is cut to its first 140 characters; 150 characters of trimmed text send
		// characters 0 to 139.
		if (content.length() > 140) {
			content = content.substring(0, 140);
		}
		// Set before the request, as its listener may answer before the call returns.
		isSyncingToSina = true;
		// Only the first picked image goes to Sina, even when several were chosen.
		if (addedTempImagelist.size() > 0) {
			new StatusesAPI(sinaToken).upload(content, addedTempImagelist.get(0).getPath(), "", "", listener);
		} else {
			new StatusesAPI(sinaToken).update(content, "", "", listener);
		}
	}

	private boolean isSelectedSyncToSina() {
		// Tests membership with a probe Organization carrying the Sina id and an empty name.
		// Whether it matches depends on Organization.equals.
		return syncToOrgList.size() > 0 && syncToOrgList.contains(new Organization(SyncListSelectListView.SINA_WEIBO_ORG_ID, ""));
	}

	private boolean isSelectedSyncToOtherOrg() {
		// With Sina and org 5 selected, this is true; with Sina alone, false; with org 5 alone,
		// true.
		return isSelectedSyncToSina() ? syncToOrgList.size() > 1 : syncToOrgList.size() > 0;
	}

	/**
	 * Leaves the Sina entry out of a copy of syncToOrgList, so the selection stays as chosen for a
	 * later send. Ids 5 and 8 with default org 3 give "5,8,3".
	 */
	private String genSelectedOrgIds() {
		String orgIdsString = "";
		List<Organization> orgs = new ArrayList<Organization>(syncToOrgList);
		if (isSelectedSyncToSina()) {
			orgs.remove(new Organization(SyncListSelectListView.SINA_WEIBO_ORG_ID, ""));
		}
		for (int i = 0; i < orgs.size(); i++) {
			orgIdsString += orgs.get(i).getId() + ",";
		}
		// The user's default org id is always appended last, so an empty selection still yields
		// that single id.
		return orgIdsString + App.getCurrentUser().getDefaultOrgId();
	}

	private ArrayList<Organization> syncToOrgList = new ArrayList<Organization>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AppConfig.RequestCode.SYNC_TO:
			if (resultCode == AppConfig.ResultCode.CHOOSE_SYNC_LIST_OK) {
				// The list is replaced only on a confirmed result. The count badge is refreshed
				// either way and hides when the list is empty.
				syncToOrgList = data.getParcelableArrayListExtra("org_list");
			}
			if (syncToOrgList.size() == 0) {
				tvSyncCount.setVisibility(View.GONE);
			} else {
				tvSyncCount.setText(String.valueOf(syncToOrgList.size()));
				tvSyncCount.setVisibility(View.VISIBLE);
			}
			break;
		case SelectPictureUtil.REQUEST_IMAGE_SELECT:
			if (resultCode == SelectPictureUtil.RESULT_IMAGE_SELECT_OK) {
				// The gallery picker was given the current list, so its result replaces it as a
				// whole and all tiles are rebuilt.
				addedTempImagelist = data.getParcelableArrayListExtra(SelectPictureUtil.KEY_SELECTED_IMAGE_LIST);
				setSelectedImageList();
			}
			break;
		case SelectPictureUtil.REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				// The photo is announced to the media scanner and then shown as a new tile.
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
				setOneSelectedImage(new ImageInFolder(curCameraImage.getAbsolutePath()));
			}
			break;
		case AppConfig.RequestCode.ADD_AT:
			if (resultCode == AppConfig.ResultCode.CHOOSE_AT_OK) {
				ArrayList<MemberItem> members = data.getParcelableArrayListExtra("members");
				String atStr = "";
				// Two members A and B insert "@A @B " at the cursor, each name followed by a
				// space.
				for (MemberItem memberItem : members) {
					atStr += "@" + memberItem.getEmployee().getName() + " ";
				}
				edtContent.getText().insert(edtContent.getSelectionStart(), atStr);
			}
			break;
		case AppConfig.RequestCode.ADD_TOPIC:
			if (resultCode == AppConfig.ResultCode.CHOOSE_TOPIC_OK) {
				int curIndex = edtContent.getSelectionStart();
				String topic = data.getStringExtra("topic");
				// The topic string is inserted at the cursor exactly as the picker returned it.
				edtContent.getText().insert(curIndex, topic);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaves at once only when there is no text, no sync target and no picked image. Otherwise
		// it asks before discarding.
		if (StringUtil.isEmpty(edtContent.getText().toString()) && syncToOrgList.size() <= 0
				&& addedTempImagelist.size() <= 0) {
			finishWithAnim();
		} else {
			new PromptOkCancel(this) {

				@Override
				protected void onOk() {
					CreateWeiboAct.this.finishWithAnim();
				}
			}.show(R.string.prompt, R.string.confirm_abort_edit);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 软键盘始终可见
		SoftInputUtil.setSoftInputAlwaysVisiable(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with interrupt stops a send still running when the screen is destroyed; a
		// Sina request already started is not cancelled here.
		if (createTask != null) {
			createTask.cancel(true);
		}
	}

}

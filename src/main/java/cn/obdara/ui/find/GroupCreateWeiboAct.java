/*
 * Composes a group post, a forward or a comment on one screen, choosing the mode from the action
 * extra read in init. init wires the views and a live character counter, then adapts the title,
 * the mark option and the picture area to the mode. Pictures, mentions and topics come back
 * through onActivityResult into addedTempImagelist or the text. send checks the text, then a
 * single task makes the mode's network call off the main thread. On success it either broadcasts
 * the new post or returns the updated weibo and its counts to the caller, then finishes.
 */
package cn.obdara.ui.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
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
import cn.obdara.model.BaseModel;
import cn.obdara.model.Comment;
import cn.obdara.model.Group;
import cn.obdara.model.Weibo;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.home.ChooseTopicAct;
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

import java.io.File;
import java.util.ArrayList;

/**
 * Group twin of home/CreateWeiboAct. The action extra picks the mode: CREATE_NEW_WEIBO (default)
 * posts in the group, TRANSPOND_WEIBO forwards the "data" weibo, COMMENT_WEIBO comments. The group comes under
 * GroupMessageAct.GROUP_BUNDLE_KEY.
 */
public class GroupCreateWeiboAct extends BaseAct implements View.OnClickListener {
	/**
	 * The limit on the trimmed text; send refuses to post while it is exceeded.
	 */
	private static final int TEXT_MAX_COUNT = 200;

	private WaitingView waitingView;
	private EditText edtContent;
	private LinearLayout llAddedImageContainer;
	private ImageView ivMark;
	private TextView tvTextLeftCount;

	private Group group;
	private int action;
	private Weibo weibo;
	/**
	 * Written by the text watcher on every change and read by send, so the check always reflects
	 * the current text.
	 */
	private boolean textOutRange;
	/**
	 * Set when the camera is started from the picture dialog; onActivityResult adds this file when
	 * the camera answers RESULT_OK.
	 */
	private File curCameraImage;
	/**
	 * The gallery picker's answer replaces this list, while the camera appends to it.
	 */
	private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
	private BizDataAsyncTask<BaseModel> createTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_weibo_act);
		init();
	}

	private void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		edtContent = (EditText) findViewById(R.id.edt_weibo_content);
		llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);
		ivMark = (ImageView) findViewById(R.id.iv_mark);
		tvTextLeftCount = (TextView) findViewById(R.id.tv_text_left_count);
		TextView tvTitleText = (TextView) findViewById(R.id.tv_title_text);
		TextView tvMarkPromptInfo = (TextView) findViewById(R.id.tv_mark_prompt_info);
		LinearLayout llMarkModule = (LinearLayout) findViewById(R.id.ll_mark_module);
		LinearLayout llAddPic = (LinearLayout) findViewById(R.id.ll_add_pic);

		ivMark.setOnClickListener(this);
		tvMarkPromptInfo.setOnClickListener(this);
		llAddPic.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.ll_add_mention).setOnClickListener(this);
		findViewById(R.id.ll_add_topic).setOnClickListener(this);

		edtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same counter as CreateWeiboAct: red and blocking above 200, gray in the last 10.
				int textCount = s.toString().trim().length();
				textOutRange = textCount > TEXT_MAX_COUNT;
				// The counter shows from 10 left. With 195 characters it shows 5 in gray; with 203
				// it shows -3 in red and textOutRange is set; with 150 it is hidden.
				if (TEXT_MAX_COUNT - textCount <= 10) {
					tvTextLeftCount.setVisibility(View.VISIBLE);
					tvTextLeftCount.setTextColor(textOutRange ? Color.RED : Color.GRAY);
					tvTextLeftCount.setText(String.valueOf(TEXT_MAX_COUNT - textCount));
				} else {
					// INVISIBLE keeps the counter's space, so the layout does not shift as it
					// appears and disappears.
					tvTextLeftCount.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Intent i = getIntent();
		// getExtras must not be null. The group is read in every mode because the mention and
		// topic pickers need its id.
		group = (Group) i.getExtras().get(GroupMessageAct.GROUP_BUNDLE_KEY);
		action = i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.CREATE_NEW_WEIBO);
		switch (action) {
		case AppConfig.ActionCode.CREATE_NEW_WEIBO:
			// A new post has no mark option, so ivMark stays unselected in this mode.
			llMarkModule.setVisibility(View.GONE);
			tvTitleText.setText(R.string.publish_group_msg);
			break;
		case AppConfig.ActionCode.TRANSPOND_WEIBO:
			llAddPic.setVisibility(View.GONE);
			weibo = i.getParcelableExtra("data");
			// A weibo that is itself a forward gets the quoted chain, and the mark names the root
			// weibo's author instead.
			if (weibo.getTranspond() != null) {
				// The quoted chain follows the cursor, so new text goes before it.
				edtContent.setText(" //@" + weibo.getUsername() + ":" + weibo.getContent());
				edtContent.setSelection(1);
				tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + " "
						+ weibo.getTranspond().getUsername());
			} else {
				tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + " " + weibo.getUsername());
			}
			tvTitleText.setText(R.string.forward_group_msg);
			break;
		case AppConfig.ActionCode.COMMENT_WEIBO:
			llAddPic.setVisibility(View.GONE);
			weibo = i.getParcelableExtra("data");
			tvMarkPromptInfo.setText(R.string.transpond_to_my_weibo_meanwhile);
			tvTitleText.setText(R.string.comment_group_msg);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Toggling the mark returns early and leaves the keyboard up; every other click hides it
		// first.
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
		case R.id.ll_add_mention: {
			// Only the group's members can be mentioned.
			Intent i = new Intent(this, ChooseGroupUserListAct.class);
			i.putExtra("group_id", group.getId());
			ActivityUtil.startActivityForResult(this, i, AppConfig.RequestCode.ADD_AT, false);
			overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			break;
		}
		case R.id.ll_add_topic: {
			Intent i = new Intent(this, ChooseTopicAct.class);
			i.putExtra("group_id", group.getId());
			ActivityUtil.startActivityForResult(this, i, AppConfig.RequestCode.ADD_TOPIC, false);
			overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			break;
		}
		case R.id.ll_add_pic:
			showAddPicDialog();
			break;
		}
	}

	private void showAddPicDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The limit is checked when a source is picked, so with MAX_SELECTED_COUNT
				// pictures already chosen neither picker opens.
				if (addedTempImagelist.size() >= SelectPictureUtil.MAX_SELECTED_COUNT) {
					App.Logger.t(GroupCreateWeiboAct.this, R.string.pic_max_count_is_five);
					return;
				}
				// Item 0 is the camera; any other item opens the gallery with the current
				// selection.
				if (which == 0) {
					curCameraImage = SelectPictureUtil.selectPicFromCamera(GroupCreateWeiboAct.this);
				} else {
					SelectPictureUtil.selectPicFromSdCard(GroupCreateWeiboAct.this, addedTempImagelist);
				}
			}
		});
		b.create().show();
	}

	/** Rebuilds the thumbnails from addedTempImagelist; each one can be removed. */
	private void setSelectedImageList() {
		llAddedImageContainer.removeAllViews();
		for (final ImageInFolder image : addedTempImagelist) {
			final View view = View.inflate(this, R.layout.added_image_item, null);
			RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
			ivImage.setCorner(2);
			ivImage.setImageSize(DensityUtil.dip2px(this, 74));
			// The thumbnail is built from the file itself: compressed to a bitmap, then clipped.
			ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPicToBitmap(new File(image.getPath()))));
			view.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing an image rebuilds the whole strip, so the views always match the
					// list.
					addedTempImagelist.remove(image);
					setSelectedImageList();
				}
			});
			llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98),
					DensityUtil.dip2px(this, 98)));
		}
		llAddedImageContainer.setVisibility(addedTempImagelist.size() > 0 ? View.VISIBLE : View.GONE);
	}

	private void send() {
		String content = edtContent.getText().toString().trim();
		// Only a forward may be sent without text; it then uses the forward_weibo string as its
		// content.
		if (content.length() == 0) {
			if (action != AppConfig.ActionCode.TRANSPOND_WEIBO) {
				App.Logger.t(this, R.string.please_input_content);
				return;
			}
			content = getString(R.string.forward_weibo);
		}
		// textOutRange counts the trimmed text, the same text that is sent here.
		if (textOutRange) {
			App.Logger.t(this, R.string.text_count_out_200);
			return;
		}

		// A final copy is needed because the anonymous task reads the content.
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
					// With no pictures the value is "[]". Otherwise each upload's JSON is appended
					// after a comma and the leading comma is dropped, so uploads a and b give
					// "[a,b]". Uploads run one after another, and a throw stops the send.
					String picJson = "[]";
					if (addedTempImagelist.size() > 0) {
						picJson = "";
						for (ImageInFolder image : addedTempImagelist) {
							picJson += "," + WeiboBiz.uploadPic(new File(image.getPath())).getJsonString();
						}
						picJson = "[" + picJson.substring(1) + "]";
					}
					// The group id is sent as a string, with an empty JSON array as the third
					// argument.
					return WeiboBiz.shareWeiboToGroups(fContent, picJson, "[]", String.valueOf(group.getId()));
				case AppConfig.ActionCode.TRANSPOND_WEIBO:
					Weibo transWeibo = new Weibo();
					transWeibo.setContent(fContent);
					// A forward always points at the root weibo.
					transWeibo.setTranspond(weibo.getTranspond() == null ? weibo : weibo.getTranspond());
					WeiboBiz.forward(transWeibo, ivMark.isSelected());
					// A forward yields no model, so onExecuteSucceeded receives null in this mode.
					return null;
				case AppConfig.ActionCode.COMMENT_WEIBO:
					Comment comment = new Comment();
					comment.setContent(fContent);
					comment.setWeibo(weibo);
					// A selected mark makes the comment a forward as well.
					comment.setType(ivMark.isSelected() ? Comment.CommentType.TRANSPOND_WEIBO
							: Comment.CommentType.COMMENT_ONLY);
					return WeiboBiz.comment(comment);
				}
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
					// GroupMessageAct puts the new weibo at the top of the feed.
					if (result != null) {
						Intent i = new Intent(ExtraConfig.BaseReceiverAction.ACTION_CREATE_GROUP_WEIBO_OK);
						i.putExtra(ExtraConfig.BaseReceiverAction.KEY_MODEL, (Weibo) result);
						sendBroadcast(i);
					}
					App.Logger.t(GroupCreateWeiboAct.this, R.string.publish_weibo_success);
					break;
				case AppConfig.ActionCode.TRANSPOND_WEIBO:
					App.Logger.t(GroupCreateWeiboAct.this, R.string.transpond_weibo_success);
					// As in CreateWeiboAct, counts change only when an original was forwarded.
					if (weibo.getTranspond() == null) {
						weibo.setTranspondCount(weibo.getTranspondCount() + 1);
						if (ivMark.isSelected()) {
							weibo.setComment(weibo.getComment() + 1);
						}
						// A forward of a forward sets no result, so the caller gets the default
						// result.
						setResult(AppConfig.ResultCode.TRANSPOND_WEIBO_OK, new Intent().putExtra("weibo", weibo));
					}
					break;
				case AppConfig.ActionCode.COMMENT_WEIBO:
					App.Logger.t(GroupCreateWeiboAct.this, R.string.comment_weibo_success);
					// A comment always raises the comment count; the forward count rises only when
					// an original was also forwarded.
					weibo.setComment(weibo.getComment() + 1);
					if (ivMark.isSelected() && weibo.getTranspond() == null) {
						weibo.setTranspondCount(weibo.getTranspondCount() + 1);
					}
					Intent i = new Intent();
					i.putExtra("weibo", weibo);
					i.putExtra("comment", (Comment) result);
					setResult(AppConfig.ResultCode.COMMENT_WEIBO_OK, i);
					break;
				}
				// Every mode closes the screen after a success.
				finishWithAnim();
			}
		};
		createTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SelectPictureUtil.REQUEST_IMAGE_SELECT:
			if (resultCode == SelectPictureUtil.RESULT_IMAGE_SELECT_OK) {
				// The picker returns the full selection, which replaces the list rather than
				// adding to it.
				addedTempImagelist = data.getParcelableArrayListExtra(SelectPictureUtil.KEY_SELECTED_IMAGE_LIST);
				setSelectedImageList();
			}
			break;
		case SelectPictureUtil.REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
				// curCameraImage must still hold the file set when the camera was started.
				addedTempImagelist.add(new ImageInFolder(curCameraImage.getAbsolutePath()));
				setSelectedImageList();
			}
			break;
		case AppConfig.RequestCode.ADD_AT:
			if (resultCode == AppConfig.ResultCode.CHOOSE_AT_OK) {
				// Members A and B give "@A @B " at the cursor.
				String atStr = "";
				// Two members named A and B give "@A @B ".
				for (MemberItem memberItem : data.<MemberItem>getParcelableArrayListExtra("members")) {
					atStr += "@" + memberItem.getEmployee().getName() + " ";
				}
				// The text goes in at the selection start and is inserted, so any selected text
				// stays.
				edtContent.getText().insert(edtContent.getSelectionStart(), atStr);
			}
			break;
		case AppConfig.RequestCode.ADD_TOPIC:
			if (resultCode == AppConfig.ResultCode.CHOOSE_TOPIC_OK) {
				// The returned topic string is inserted as it is.
				edtContent.getText().insert(edtContent.getSelectionStart(), data.getStringExtra("topic"));
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Asks before dropping typed text or chosen pictures.
		if (edtContent.getText().toString().length() == 0 && addedTempImagelist.size() == 0) {
			finishWithAnim();
		} else {
			new PromptOkCancel(this) {

				@Override
				protected void onOk() {
					GroupCreateWeiboAct.this.finishWithAnim();
				}
			}.show(R.string.prompt, R.string.confirm_abort_edit);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard is asked to stay visible every time the screen resumes.
		SoftInputUtil.setSoftInputAlwaysVisiable(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (createTask != null) {
			// A send still running is cancelled when the screen is destroyed.
			createTask.cancel(true);
		}
	}
}

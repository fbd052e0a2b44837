/*
 * Shows the message thread of the Serving passed in the launching intent, lets the user send text
 * or pictures to it, and renders each message as views added to a vertical container inside a
 * pull-to-load scroll view. Loading goes through getServingMessages, whose background task fetches
 * a page and hands it to setPlListView, which either rebuilds the container (REFRESH) or puts
 * older messages on top (LOAD_MORE). send publishes text or uploaded pictures, then rebuilds the
 * container with the list the task returns. servingMsgList and llContainer stay in step: every
 * message adds a message view followed by its time view. Pictures from the camera or the picker
 * wait in addedTempImagelist until send uploads them.
 */
package cn.obdara.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.ServingBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
import cn.obdara.model.BaseModel;
import cn.obdara.model.PublicServiceMessage;
import cn.obdara.model.Serving;
import cn.obdara.model.ServingMessage;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.find.OrganizationAct;
import cn.obdara.ui.find.ServingDetailAct;
import cn.obdara.ui.model.AddedAttachment;
import cn.obdara.ui.model.ImageInFolder;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.WebAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.util.ui.image.SelectPictureUtil;
import cn.obdara.widget.BetterHorizontalScrollView;
import cn.obdara.widget.WaitingView;
import cn.obdara.widget.scrollview.PullScrollView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.DatetimeUtil;
import cn.zytec.java.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServingMessageAct extends BaseReceiverAct implements OnClickListener {

	/**
	 * Typed content equal to this or KEY_2 makes send skip the server: it waits two seconds and
	 * shows a locally built list from genDemoList that ends in a four-entry card.
	 */
	private static final String KEY_1 = "办公";

	private static final String KEY_2 = "资讯";

	private WaitingView waitingView;

	private LinearLayout llContainer;

	private EditText edtContent;

	/**
	 * Messages currently shown, in container order; index 0 is the topmost, and its id is the
	 * cursor LOAD_MORE pages from. Each entry is cast to ServingMessage when rendered.
	 */
	private List<BaseModel> servingMsgList = new ArrayList<BaseModel>();

	private Serving serving;

	private PullScrollView scrollView;

	/**
	 * Operation codes for getServingMessages and setPlListView: REFRESH replaces the whole list,
	 * LOAD_MORE puts older messages above the shown ones.
	 */
	private static final int REFRESH = 1;

	private static final int LOAD_MORE = 2;

	/** 拍照得到的图片文件 */
	private File curCameraImage;

	/** 选则好的图片暂存在这个列表中 */
	private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();

	/** 选则好的照片编码, 用于发送数据 */
	private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置界面视图
		setContentView(R.layout.serving_message_act);
		// The camera may outlive this screen: the file it writes to comes back with the state.
		if (savedInstanceState != null) {
			curCameraImage = (File) savedInstanceState.getSerializable("cur_camera_image");
		}

		// 初始化
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that onCreate reads back; without it, a camera result arriving after the
		// activity is recreated would have no file to add.
		outState.putSerializable("cur_camera_image", curCameraImage);
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// An unsubscribe broadcast closes this screen only when its Serving equals the one shown
		// here, as Serving.equals decides.
		if (intent.getAction().equals("startcity.action.unsubscribe.one.serving")) {
			if (serving.equals(intent.getParcelableExtra("serving"))) {
				finish();
				return;
			}
		}
	}

	private void init() {

		// 获取并显示服务对象
		serving = getIntent().getParcelableExtra("serving");
		TextView tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);
		// The launching intent must carry a Serving under "serving"; a missing extra leaves
		// serving null and this call throws.
		tvHeaderCenterText.setText(serving.getName());

		// edittext输入框
		edtContent = (EditText) findViewById(R.id.edt_content);

		// wattingview
		waitingView = (WaitingView) findViewById(R.id.waiting_view);

		// 打开图片按钮
		findViewById(R.id.ll_add_pic_from_camare).setOnClickListener(this);
		findViewById(R.id.ll_add_pic_from_filesys).setOnClickListener(this);

		// 发送、返回及详情按钮
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_show_serving_detail).setOnClickListener(this);

		// pagelist view
		scrollView = (PullScrollView) findViewById(R.id.scroll_view);
		// Pulling for older messages stays off until setPlListView sees a large enough page and
		// turns it on.
		scrollView.setPullRefreshEnable(false);

		// 初始化容器视图
		initContainerView();
		scrollView.addBodyView(llContainer);

		// The view's refresh callback loads older messages (LOAD_MORE), and its loadMore callback
		// reloads the first page (REFRESH).
		scrollView.setOnPullListener(new PullScrollView.OnPullListener() {

			@Override
			public void refresh() {
				getServingMessages(LOAD_MORE);
			};

			@Override
			public void loadMore() {
				getServingMessages(REFRESH);
			};
		});
		// Starts the first load through the view's loadMore path, which the listener above maps to
		// REFRESH.
		scrollView.loadMore();

	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before any branch runs.
		SoftInputUtil.hideSoftKeyboard(edtContent);
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_send:
			// Text is required only for this button; pictures are sent from onActivityResult
			// without this check.
			if (StringUtil.isEmpty(edtContent.getText().toString())) {
				App.Logger.t(this,
						R.string.please_input_content);
			} else {
				send();
			}
			break;
		case R.id.ll_add_pic_from_camare:
			// The returned file is where the camera writes; it is kept for onActivityResult and
			// saved across recreation.
			curCameraImage = SelectPictureUtil.selectPicFromCamera(this);
			break;
		case R.id.ll_add_pic_from_filesys:
			SelectPictureUtil.selectPicFromSdCard(this, null);
			break;
		case R.id.btn_show_serving_detail:

			// startActivity
			Intent intent = new Intent(ServingMessageAct.this,
					ServingDetailAct.class);

			// add putExtras
			Bundle bundle = new Bundle();
			// The Serving goes under SERVING_ITEM here, not under the "serving" key this screen
			// itself reads.
			bundle.putParcelable("SERVING_ITEM", serving);
			intent.putExtras(bundle);

			// startActivity
			ActivityUtil.startActivity(ServingMessageAct.this, intent);
			break;
		default:
			break;
		}

	}

	private void initContainerView() {
		llContainer = new LinearLayout(this);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llContainer.setLayoutParams(lp);
		llContainer.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		Intent i = new Intent();
		// Reports RESULT_OK with an empty intent before the screen finishes.
		setResult(RESULT_OK, i);
	}

	// ////////////////////////////////2.~~~~~~~~~~~工具方法~~~~~~~~~~~~~///////////////////////////////

	private BizDataAsyncTask<List<BaseModel>> servingMsgsTask;

	private BizDataAsyncTask<List<BaseModel>> sendTask;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the most recently started task of each kind is held, so only those two can be
		// cancelled here.
		if (servingMsgsTask != null) {
			servingMsgsTask.cancel(true);
		}
		if (sendTask != null) {
			sendTask.cancel(true);
		}
	}

	/**
	 * 
	 * @param operate
	 *            1 表示刷新（appear即将出现） 2 表示加载更多（addon 添加在原来基础上）
	 */
	private void getServingMessages(final int operate) {
		// The fetch runs in doExecute, onExecuteSucceeded applies its result, and onPostExecute
		// resets the pull view's status.
		servingMsgsTask = new BizDataAsyncTask<List<BaseModel>>() {

			@Override
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {
				List<BaseModel> list = null;
				if (operate == REFRESH) {
					// REFRESH passes 0 as the cursor to get the first page.
					list = ServingBiz.retrieveMessages(serving.getId(), 0);
				} else if (operate == LOAD_MORE) {
					// LOAD_MORE needs at least one message already shown, since it pages from the
					// id of servingMsgList's first entry; pulling is enabled only after a page of
					// 20 or more, so the list is not empty when this runs.
					list = ServingBiz.retrieveMessages(serving.getId(),
							((ServingMessage) servingMsgList.get(0)).getId());
				} else {
					// Only REFRESH and LOAD_MORE are valid.
					throw new RuntimeException(
							"you invoke this method with a invalid value of operate!");
				}
				return list;
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				// The unread count is cleared only on REFRESH. The old count goes to MainAct
				// before it is set to 0, so MainAct gets the count that was pending, not 0.
				if (serving.getNewMsgCount() > 0 && operate == REFRESH) {

					// 更新未读消息数目
					MainAct.getNewMessageCount().updateServiceCount(
							serving.getNewMsgCount());

					serving.setNewMsgCount(0);

					// 广播知识所有在订阅号中的订阅更新未读消息数目
					Intent i = new Intent();
					// Listeners for this action get the id of the Serving whose unread count
					// changed.
					i.putExtra("id", serving.getId());
					i.setAction("startcity.action.new.message.count.changed");
					sendBroadcast(i);
				}
				setPlListView(operate, result);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				scrollView.setStatusToNormal();
			}
		};
		servingMsgsTask.execute();
	}

	/***
	 * 刷新时重建消息列表，加载更多时把消息插入到列表顶部
	 * 
	 * @param operate
	 * @param sMsgList
	 */
	private void setPlListView(int operate, List<BaseModel> sMsgList) {
		if (operate == REFRESH) { // 刷新
			servingMsgList.clear();
			servingMsgList.addAll(sMsgList);
			llContainer.removeAllViews();
			// Each message view is followed by its time view, so the container holds two children
			// per message.
			for (BaseModel baseModel : servingMsgList) {
				llContainer.addView(genOneSmView((ServingMessage) baseModel));
				View view = View.inflate(this, R.layout.pl_msg_time_view, null);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
				tvTime.setText(DatetimeUtil
						.convertDateTime(((ServingMessage) baseModel)
								.getMakeDate()));
				llContainer.addView(view);
			}
			// Posted so the scroll runs after the new children are laid out, which leaves the
			// bottom of the list in view.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});

			// Pulling for older messages is enabled only when the whole list holds at least 20
			// messages: 20 enables it, 19 disables it.
			if (servingMsgList.size() >= 20) {
				scrollView.setPullRefreshEnable(true);
			} else {
				scrollView.setPullRefreshEnable(false);
			}
		} else if (operate == LOAD_MORE) { // 加载更多
			// Height before inserting, so the post below can scroll by exactly the height the new
			// views add and keep the old top message where it was.
			final int oldHeight = llContainer.getHeight();
			servingMsgList.addAll(0, sMsgList);
			// Walking backwards and inserting the time view, then the message, at index 0 keeps
			// the pairs in list order. For [A, B] the inserts are tB, then B, then tA, then A,
			// which gives A, tA, B, tB above the old children.
			for (int i = sMsgList.size() - 1; i >= 0; i--) {
				View view = View.inflate(this, R.layout.pl_msg_time_view, null);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
				tvTime.setText(DatetimeUtil
						.convertDateTime(((ServingMessage) sMsgList.get(i)).getMakeDate()));
				llContainer.addView(view, 0);
				llContainer.addView(genOneSmView((ServingMessage) sMsgList.get(i)), 0);
			}

			// Here the size of the new page decides, not the whole list: 20 or more keeps pulling
			// enabled.
			if (sMsgList.size() >= 20) {
				scrollView.setPullRefreshEnable(true);
			} else {
				scrollView.setPullRefreshEnable(false);
			}

			scrollView.post(new Runnable() {

				@Override
				public void run() {
					// Runs after layout, so getHeight includes the inserted views. For example, an
					// old height of 1200 px and a new one of 2000 px scrolls to 800.
					int offset = llContainer.getHeight() - oldHeight;
					scrollView.scrollTo(0, offset);
				}
			});
		}
	}

	/**
	 * A message with a public-service list becomes a card. Otherwise type 0 uses the right-hand
	 * layout and any other type uses the left-hand one.
	 */
	private View genOneSmView(ServingMessage sm) {

		if (sm.getPublicServiceMsgList() != null) {
			return genPublicServiceMsgView(sm);
		}

		return sm.getType() == 0 ? genOneRightSmView(sm) : genOneLeftSmView(sm);
	}

	private View genPublicServiceMsgView(final ServingMessage sm) {

		LinearLayout item = (LinearLayout) View.inflate(this,
				R.layout.public_service_item, null);

		FrameLayout flHighlight = (FrameLayout) item
				.findViewById(R.id.fl_highlight);
		ImageView ivHighlight = (ImageView) item
				.findViewById(R.id.iv_highlight);
		TextView tvHightlisht = (TextView) item
				.findViewById(R.id.tv_highlight);

		LinearLayout ll1 = (LinearLayout) item.findViewById(R.id.ll1);
		ImageView iv1 = (ImageView) item.findViewById(R.id.iv1);
		TextView tv1 = (TextView) item.findViewById(R.id.tv1);

		LinearLayout ll2 = (LinearLayout) item.findViewById(R.id.ll2);
		ImageView iv2 = (ImageView) item.findViewById(R.id.iv2);
		TextView tv2 = (TextView) item.findViewById(R.id.tv2);

		LinearLayout ll3 = (LinearLayout) item.findViewById(R.id.ll3);
		ImageView iv3 = (ImageView) item.findViewById(R.id.iv3);
		TextView tv3 = (TextView) item.findViewById(R.id.tv3);

		// The card has one highlighted slot and three more, so the list must hold at least four
		// entries; entries 0 to 3 fill the slots in order and any later ones are ignored.
		final List<PublicServiceMessage> psmList = sm.getPublicServiceMsgList();

		// One listener serves all four slots: the clicked view's id picks the entry whose url
		// opens in WebAct, and any other id opens WebAct with an empty url.
		OnClickListener clickLis = new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "";
				switch (v.getId()) {
				case R.id.fl_highlight:
					url = psmList.get(0).getUrl();
					break;
				case R.id.ll1:
					url = psmList.get(1).getUrl();
					break;
				case R.id.ll2:
					url = psmList.get(2).getUrl();
					break;
				case R.id.ll3:
					url = psmList.get(3).getUrl();
					break;
				default:
					break;
				}
				Intent i = new Intent(ServingMessageAct.this, WebAct.class);
				i.putExtra("url", url);
				ActivityUtil.startActivity(ServingMessageAct.this, i);
			}
		};

		PublicServiceMessage psm = psmList.get(0);
		tvHightlisht.setText(psm.getContent());
		ivHighlight.setImageResource(psm.getIconId());
		flHighlight.setOnClickListener(clickLis);

		PublicServiceMessage psm1 = psmList.get(1);
		tv1.setText(psm1.getContent());
		iv1.setImageResource(psm1.getIconId());
		ll1.setOnClickListener(clickLis);

		PublicServiceMessage psm2 = psmList.get(2);
		tv2.setText(psm2.getContent());
		iv2.setImageResource(psm2.getIconId());
		ll2.setOnClickListener(clickLis);

		PublicServiceMessage psm3 = psmList.get(3);
		tv3.setText(psm3.getContent());
		iv3.setImageResource(psm3.getIconId());
		ll3.setOnClickListener(clickLis);

		return item;

	}

	private View genOneLeftSmView(final ServingMessage sm) {

		LinearLayout item = (LinearLayout) View.inflate(this,
				R.layout.pl_list_item_left, null);
		ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) item.findViewById(R.id.tv_name);
		LinearLayout llSmLeft = (LinearLayout) item
				.findViewById(R.id.ll_pl_left);

		LinearLayout llContentContainer = (LinearLayout) View.inflate(this,
				R.layout.pl_left_content_container, null);
		TextView tvContent = (TextView) llContentContainer
				.findViewById(R.id.tv_content);
		BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer
				.findViewById(R.id.hs_attach_pic_container);
		LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer
				.findViewById(R.id.ll_attach_file_container);

		// 为头像ImageView 设置 bitmap
		ImageHolder.setAvatar(ivAvatar, AppConfig.SERVER_STORAGE_UPLOAD_URL
				+ sm.getMakerFace());

		// On the left layout the avatar opens OrganizationAct for the maker, and the face path
		// gets the server upload url as prefix. The right layout uses the face as given and shows
		// the user's info instead.
		ivAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServingMessageAct.this,
						OrganizationAct.class);
				intent.putExtra("ORGANIZATION_ID", sm.getMaker());
				ActivityUtil.startActivity(ServingMessageAct.this, intent);
			}
		});

		tvName.setText(sm.getMakerName());

		tvContent.setText(sm.getContent());

		// 对内容容器的大小进行设定
		int contentContainerWidth = LayoutParams.WRAP_CONTENT;

		// 求若设置字大和图片大情况下
		if (sm.getAttachPics().size() > 0) {

			hsAttachPicContainer.setVisibility(View.VISIBLE);

			setAttachPicView(hsAttachPicContainer, sm.getAttachPics());

			// 若设置为字大情况下
			int imageSize = getResources().getDimensionPixelSize(
					R.dimen.attach_pic_size);
			// Picture strip estimate: n thumbnails of the attach_pic_size dimension, n-1 gaps of
			// 10 dip and 40 dip of padding. For 3 pictures that is 2*(10 dip + size) + size + 40
			// dip.
			int imageWidth = (sm.getAttachPics().size() - 1)
					* (DensityUtil.dip2px(this, 10) + imageSize) + imageSize
					+ DensityUtil.dip2px(this, 40);

			// Text estimate: 14 dip per trimmed character plus 26 dip, so 5 characters give 96
			// dip.
			int textWidth = DensityUtil.dip2px(this, sm.getContent().trim()
					.length()
					* 14 + 26);

			int width = imageWidth > textWidth ? imageWidth : textWidth;

			// 设置上限
			int contentContainerMaxWidth = App.screenWidth
					- DensityUtil.dip2px(this, 113);

			// The bubble takes the larger estimate. Anything wider than the screen minus 113 dip
			// becomes MATCH_PARENT; with no pictures it stays WRAP_CONTENT.
			contentContainerWidth = width > contentContainerMaxWidth ? LayoutParams.MATCH_PARENT
					: width;
		} else {
			hsAttachPicContainer.setVisibility(View.GONE);
		}

		if (sm.getAttacheFiles().size() > 0) {
			llAttachFileContainer.setVisibility(View.VISIBLE);

			setAttachFileView(llAttachFileContainer, sm.getAttacheFiles());

			// Any file attachment makes the bubble full width and overrides the width from the
			// pictures.
			contentContainerWidth = LayoutParams.MATCH_PARENT;

		} else {
			llAttachFileContainer.setVisibility(View.GONE);
		}

		// 重置llcontentcontainer 的大小
		LayoutParams lp = new LayoutParams(contentContainerWidth,
				LayoutParams.WRAP_CONTENT);
		llContentContainer.setLayoutParams(lp);

		llSmLeft.addView(llContentContainer);

		return item;
	}

	private View genOneRightSmView(final ServingMessage sm) {

		LinearLayout item = (LinearLayout) View.inflate(this,
				R.layout.pl_list_item_right, null);

		ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) item.findViewById(R.id.tv_name);
		LinearLayout llSmRight = (LinearLayout) item
				.findViewById(R.id.ll_pl_right);

		LinearLayout llContentContainer = (LinearLayout) View.inflate(this,
				R.layout.pl_right_content_container, null);
		TextView tvContent = (TextView) llContentContainer
				.findViewById(R.id.tv_content);
		BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer
				.findViewById(R.id.hs_attach_pic_container);
		LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer
				.findViewById(R.id.ll_attach_file_container);

		// 为头像ImageView 设置 bitmap
		ImageHolder.setAvatar(ivAvatar, sm.getMakerFace());

		ivAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(sm.getMaker(),
						ServingMessageAct.this);
			}
		});

		tvName.setText(sm.getMakerName());

		tvContent.setText(sm.getContent());

		// 对内容容器的大小进行设定
		int contentContainerWidth = LayoutParams.WRAP_CONTENT;

		// 求若设置字大和图片大情况下
		if (sm.getAttachPics().size() > 0) {

			hsAttachPicContainer.setVisibility(View.VISIBLE);

			setAttachPicView(hsAttachPicContainer, sm.getAttachPics());

			// 若设置为字大情况下
			int imageSize = getResources().getDimensionPixelSize(
					R.dimen.attach_pic_size);
			// Same width rule as the left layout: the larger of the picture and text estimates,
			// capped at the screen width minus 113 dip.
			int imageWidth = (sm.getAttachPics().size() - 1)
					* (DensityUtil.dip2px(this, 10) + imageSize) + imageSize
					+ DensityUtil.dip2px(this, 40);

			int textWidth = DensityUtil.dip2px(this, sm.getContent().trim()
					.length()
					* 14 + 26);

			int width = imageWidth > textWidth ? imageWidth : textWidth;

			// 设置上限
			int contentContainerMaxWidth = App.screenWidth
					- DensityUtil.dip2px(this, 113);

			contentContainerWidth = width > contentContainerMaxWidth ? LayoutParams.MATCH_PARENT
					: width;
		} else {
			hsAttachPicContainer.setVisibility(View.GONE);
		}

		if (sm.getAttacheFiles().size() > 0) {
			llAttachFileContainer.setVisibility(View.VISIBLE);

			setAttachFileView(llAttachFileContainer, sm.getAttacheFiles());

			// Files force full width here too, whatever the picture estimate gave.
			contentContainerWidth = LayoutParams.MATCH_PARENT;

		} else {
			llAttachFileContainer.setVisibility(View.GONE);
		}

		// 重置llcontentcontainer 的大小
		LayoutParams lp = new LayoutParams(contentContainerWidth,
				LayoutParams.WRAP_CONTENT);
		llContentContainer.setLayoutParams(lp);

		llSmRight.addView(llContentContainer);

		return item;
	}

	/**
	 * 将AttachPic集合映射到view
	 * 
	 * @param attachPicModule
	 *            附属图片module
	 * @param pics
	 *            附属图片list
	 */
	private void setAttachPicView(View attachPicModule,
			final ArrayList<AttachPic> pics) {

		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);

		// 清空图片容器
		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageLp.setMargins(10, 0, 0, 0);

		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);

		for (int i = 0; i < pics.size(); i++) {

			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The index tag lets the click handler open ImageAct at this picture within the whole
			// list.
			imageView.setTag(i);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(ServingMessageAct.this,
							ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(ServingMessageAct.this, i);
				}
			});

			// 附属图片默认设置为drawable
			imageView.setImageResource(R.drawable.default_attach_image);

			// 于此创建网络图片
			if (i == 0) {
				// 第一张图片没有左边距
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				// 在图片的左测有一定的边距
				llImageContainer.addView(imageView, imageLp);
			}

			// The placeholder drawable stays until ImageHolder puts the thumbnail into the view,
			// which is already in the container.
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}

	}

	/**
	 * 将AttachFile集合映射到view
	 * 
	 * @param container
	 *            附属文件container
	 * @param files
	 *            附属文件list
	 */
	private void setAttachFileView(LinearLayout container,
			List<AttachFile> files) {

		// One listener serves every row; each row carries its AttachFile as its tag, and that file
		// is downloaded on click.
		OnClickListener lis = new OnClickListener() {

			@Override
			public void onClick(View v) {
				NetworkFileUtil.download(false, ServingMessageAct.this,
						(AttachFile) v.getTag());
			}
		};

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Rows are appended without clearing the container; each message view calls this once, on
		// a container it has just inflated.
		for (AttachFile attachFile : files) {
			View item = View.inflate(this,
					R.layout.attach_file_item_in_message, null);
			TextView tvName = (TextView) item.findViewById(R.id.tv_file_name);
			TextView tvSize = (TextView) item.findViewById(R.id.tv_file_size);
			tvName.setText(attachFile.getName());
			tvSize.setText(attachFile.getSize());
			item.setTag(attachFile);

			item.setOnClickListener(lis);
			container.addView(item, lp);

		}

	}

	/**
	 * Joins each attachment's JSON text into an array. Items a and b build "[a,b,"; the last
	 * character is cut and "]" is added, which gives "[a,b]". An empty list gives "[]".
	 */
	private String genPicJosnStr() {
		if (addedImageList == null || addedImageList.size() == 0) {
			return "[]";
		} else {
			String picStr = "[";
			for (AddedAttachment item : addedImageList) {
				picStr += item.getJsonString() + ",";
			}
			return picStr.subSequence(0, picStr.length() - 1) + "]";
		}
	}

	private void send() {
		sendTask = new BizDataAsyncTask<List<BaseModel>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {

				// The text is read on the background thread; the trimmed content decides whether
				// the local-list branch runs.
				String content = edtContent.getText().toString().trim();

				// 用于DEMO
				if (content.equals(KEY_1) || content.equals(KEY_2)) {
					try {
						Thread.sleep(2000);
						return genDemoList(content);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Only a cancelled task is interrupted: it publishes nothing.
						return null;
					}
				}

				// 开始上传图片
				for (ImageInFolder image : addedTempImagelist) {
					// Each queued picture is uploaded in turn and its result appended to
					// addedImageList; if an upload throws, publish is never reached.
					addedImageList.add(ServingBiz.uploadPic(new File(image
							.getPath())));
				}

				// When any picture was uploaded, the publish_pic string is sent as the text and
				// the typed text is not sent. Otherwise the trimmed text goes with an empty
				// picture array.
				return addedImageList.size() > 0 ? ServingBiz.publish(
						serving.getId(), serving.getOrgId(),
						getString(R.string.publish_pic), genPicJosnStr())
						: ServingBiz.publish(serving.getId(),
								serving.getOrgId(),
								StringUtil.trim(edtContent.getText().toString()),
								"[]");
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				// The returned list is taken as the whole thread and rebuilt with REFRESH, which
				// also scrolls back to the bottom.
				setPlListView(REFRESH, result);
				edtContent.setText("");
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// 发送图片后的清空操作. Pictures go out once, as picked: a failed send drops them too, so
				// the next send neither uploads them again nor puts them in place of the typed text.
				addedImageList.clear();
				addedTempImagelist.clear();
				waitingView.hide();
			}
		};
		sendTask.execute();
	}

	/**
	 * Builds the result for the two keys without the server: a copy of the shown messages, then a
	 * message from the current user with the typed key and the current time in seconds, then a
	 * card for genPublicServiceMsgView. It is shown through REFRESH, so the whole container is
	 * rebuilt.
	 */
	private List<BaseModel> genDemoList(String key) {
		List<BaseModel> demoList = new ArrayList<BaseModel>();
		demoList.addAll(servingMsgList);
		ServingMessage sm = new ServingMessage();
		sm.setMaker(App.getCurrentUser().getId());
		sm.setMakerFace(App.getCurrentUser().getFace());
		sm.setContent(key);
		sm.setMakerName(App.getCurrentUser().getUserName());
		sm.setMakeDate((int) (System.currentTimeMillis() / 1000));
		demoList.add(sm);

		// url
		String url = "http://demo.example/OAapp/WebObjects/OAapp.woa/wa/WapLoginPage?userId=admin&userPwd=PASSWORD_PLACEHOLDER&page=WapMainMenu";

		List<PublicServiceMessage> psmList = new ArrayList<PublicServiceMessage>();

		// Each key yields exactly four entries, the number genPublicServiceMsgView reads, with the
		// highlighted entry first.
		if (key.equals(KEY_1)) {
			psmList.add(new PublicServiceMessage("无论身在何处，让您享受随时随地办公的乐趣。",
					R.drawable.key1_highlight, url));
			psmList.add(new PublicServiceMessage("信息中心：企业信息，一览无余。",
					R.drawable.key1_1, url));
			psmList.add(new PublicServiceMessage("今日日程：有条不紊，运筹帷幄。",
					R.drawable.key1_2, url));
			psmList.add(new PublicServiceMessage("审批查看：即时批复，决胜千里。",
					R.drawable.key1_3, url));
		} else if (key.equals(KEY_2)) {
			psmList.add(new PublicServiceMessage(
					"创业就是创业者对自己拥有的资源或通过努力能够拥有的资源进行优化整合，从而创造出更大经济或社会价值的过程。",
					R.drawable.key2_highlight, "http://www.baidu.com"));
			psmList.add(new PublicServiceMessage(
					"创业就是创业者对自己拥有的资源或通过努力能够拥有的资源进行优化整合，从而创造出更大经济或社会价值的过程。",
					R.drawable.key2_1, "http://www.baidu.com"));
			psmList.add(new PublicServiceMessage(
					"创业就是创业者对自己拥有的资源或通过努力能够拥有的资源进行优化整合，从而创造出更大经济或社会价值的过程。",
					R.drawable.key2_2, "http://www.baidu.com"));
			psmList.add(new PublicServiceMessage(
					"创业就是创业者对自己拥有的资源或通过努力能够拥有的资源进行优化整合，从而创造出更大经济或社会价值的过程。",
					R.drawable.key2_3, "http://www.baidu.com"));
		}

		ServingMessage sm1 = new ServingMessage(psmList);
		sm1.setMakeDate((int) (System.currentTimeMillis() / 1000));
		demoList.add(sm1);

		return demoList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SelectPictureUtil.REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				// The captured file is passed to the system scanner, queued and sent at once; a
				// cancelled capture adds nothing.
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);

				addedTempImagelist.add(new ImageInFolder(curCameraImage
						.getAbsolutePath()));
				send();
			}
			break;
		case SelectPictureUtil.REQUEST_IMAGE_SELECT:
			if (resultCode == SelectPictureUtil.RESULT_IMAGE_SELECT_OK) {
				// The picker's result replaces the queue instead of adding to it, and is then sent
				// at once.
				addedTempImagelist = data
						.getParcelableArrayListExtra("selected_image_list");
				send();
			}
			break;
		default:
			break;
		}
	}

}

/*
 * onCreate shows the weibo tab and gives its list an adapter. The app list gets its adapter only
 * the first time its tab is chosen, and keeps it afterwards. The badge counts are read from
 * MainAct.getNewMessageCount() at start and again whenever the
 * "startcity.action.new.message.count.changed" broadcast arrives.
 */
package cn.obdara.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.MainAct;
import cn.zytec.java.utils.StringUtil;

import java.util.ArrayList;

/**
 * Comments received on the user's weibo and on the user's app items, in two lists switched by two
 * tabs. Each tab shows the unread count of its kind.
 */
public class CommentAct extends BaseReceiverAct implements View.OnClickListener {
	private LinearLayout llTabWeiboComment;
	private LinearLayout llTabAppComment;
	private TextView tvWeiboCommentCount;
	private TextView tvAppCommentCount;
	private WeiboCommentListView lvWeiboComment;
	private AppCommentListView lvAppComment;
	/**
	 * Null until the app tab is first shown; showTab uses it to tell whether that list has been
	 * loaded.
	 */
	private AppCommentAdapter appCommentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_act);

		findViewById(R.id.btn_back).setOnClickListener(this);
		llTabWeiboComment = (LinearLayout) findViewById(R.id.ll_tab_weibo_comment);
		llTabAppComment = (LinearLayout) findViewById(R.id.ll_tab_app_comment);
		llTabWeiboComment.setOnClickListener(this);
		llTabAppComment.setOnClickListener(this);
		tvWeiboCommentCount = (TextView) findViewById(R.id.tv_weibo_comment_count);
		tvAppCommentCount = (TextView) findViewById(R.id.tv_app_comment_count);
		lvWeiboComment = (WeiboCommentListView) findViewById(R.id.lv_wb_comment);
		lvAppComment = (AppCommentListView) findViewById(R.id.lv_app_comment);

		updateCounts();
		// setAdapter on an empty list loads it and marks that kind read, so the app comment list
		// gets its adapter only when its tab is first opened.
		lvWeiboComment.setAdapter(new WeiboCommentAdapter(new ArrayList<BaseModel>(), this));
		showTab(true);
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// Only the count-changed action matters here; every action first goes through the base
		// class.
		if (intent.getAction().equals("startcity.action.new.message.count.changed")) {
			updateCounts();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.ll_tab_weibo_comment:
			showTab(true);
			break;
		case R.id.ll_tab_app_comment:
			showTab(false);
			break;
		default:
			break;
		}
	}

	private void showTab(boolean weiboComment) {
		llTabWeiboComment.setSelected(weiboComment);
		llTabAppComment.setSelected(!weiboComment);
		// GONE rather than INVISIBLE, so the hidden list takes no room.
		lvWeiboComment.setVisibility(weiboComment ? View.VISIBLE : View.GONE);
		lvAppComment.setVisibility(weiboComment ? View.GONE : View.VISIBLE);
		// Only the first switch to the app tab creates the adapter; later switches change
		// visibility only, so that list is not reloaded.
		if (!weiboComment && appCommentAdapter == null) {
			appCommentAdapter = new AppCommentAdapter(new ArrayList<BaseModel>(), this);
			lvAppComment.setAdapter(appCommentAdapter);
		}
	}

	private void updateCounts() {
		setCount(tvWeiboCommentCount, MainAct.getNewMessageCount().getWeiboCommentCount());
		setCount(tvAppCommentCount, MainAct.getNewMessageCount().getAppCommentCount());
	}

	private void setCount(TextView tvCount, int count) {
		// A zero count hides the badge; any other count is shown as
		// StringUtil.genNewMsgCountString formats it.
		if (count == 0) {
			tvCount.setVisibility(View.GONE);
		} else {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(StringUtil.genNewMsgCountString(count));
		}
	}
}

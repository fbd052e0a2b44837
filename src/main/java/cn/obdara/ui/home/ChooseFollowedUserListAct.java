/*
 * Lets the user pick people from their followed users, shown as a list grouped under sorted
 * category headers, and returns the picks to the caller. The list is read from a local cache keyed
 * by the current user's id; if that cache is empty, a background refresh fetches from the server,
 * rewrites the cache and rebuilds the list. Tapping a row toggles its selection and keeps a
 * horizontal strip of avatar chips in step with curSelectedMemberItemList. A side index bar, built
 * from the category headers, scrolls the list to a category while it is touched. OK returns the
 * selection in the result Intent.
 */
package cn.obdara.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.FriendsBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.data.FollowedUserSqlHelper;
import cn.obdara.model.Employee;
import cn.obdara.model.OrgStructNode;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.model.MemberItem;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hosts the list, the chip strip, the search box and the index bar; all state lives in the fields
 * below and is changed only on the UI thread.
 */
public class ChooseFollowedUserListAct extends BaseAct implements OnClickListener {
	private EditText edtSearch;
	private LinearLayout llSelectedMembers;
	private HorizontalScrollView hsSelectedMembers;
	private WaitingView waitingView;
	private ListView lvMemberList;
	private MemberItemForChooseAdapter adapter;
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;
	private List<Employee> allEmps; // 所有联系人
	private List<MemberItem> allMemberItemList;// 所有联系人列表
	/**
	 * The adapter wraps this same list object, so it is cleared and refilled in place and never
	 * reassigned.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();// 当前显示的联系人列表，由搜索结果决定
	/**
	 * Its order matches the order of chips in llSelectedMembers, which deleteSelectedMember relies
	 * on.
	 */
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();// 当前已选择联系人列表
	private List<String> curExistYpList = new ArrayList<String>();// 当前存在的分类名

	private boolean isChooseReceivers = false;// 是否参与选择受益人
	private boolean isFirstChooseReceivers = false;// 是否是第一次参与选择受益人
	private ArrayList<MemberItem> addedReceivers = new ArrayList<MemberItem>();// 已经添加的受益人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_member);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.my_followed);
		this.edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
		this.llSelectedMembers = (LinearLayout) findViewById(R.id.ll_selected_members);
		this.hsSelectedMembers = (HorizontalScrollView) findViewById(R.id.hs_selected_members);
		this.waitingView = (WaitingView)findViewById(R.id.waiting_view);
		this.lvMemberList = (ListView) findViewById(R.id.lv_member_list);

		this.edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A non-empty key hides the index bar, because search results hold no category
				// rows for it to jump to.
				if (s.toString().trim().length() > 0) {
					llPyActionBar.setVisibility(View.GONE);
				} else {
					llPyActionBar.setVisibility(View.VISIBLE);
				}
				searchMember(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes curMemberItemList directly, which is valid because the
				// adapter was built on that list.
				MemberItem memberItem = curMemberItemList.get(position);
				if(!memberItem.isCategory()) {
					if (memberItem.isSelected()) {
						deleteSelectedMember(memberItem);
					} else {
						addSelectedMember(memberItem);
					}
				}
			}
		});

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		Button btnRefresh = (Button) findViewById(R.id.btn_update);
		btnRefresh.setOnClickListener(this);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		initPyActionBar();

		// An empty cache sends the screen to a server refresh, which builds the list when it
		// succeeds; until then adapter and allMemberItemList stay null.
		allEmps = FollowedUserSqlHelper.getInstance(this).getEmployeeList(getAppSession().getCurrentUser().getId());
		if (allEmps.size() == 0) {
			updateContacts();
		} else { // 初始化视图
			if (this.isChooseReceivers) {
				removeMyselfFromAllEmpList();
			}
			allMemberItemList = genMemberItemList();
			curMemberItemList.addAll(allMemberItemList);
			adapter = new MemberItemForChooseAdapter(curMemberItemList, this);
			lvMemberList.setAdapter(adapter);
			// Restores earlier picks: marks the matching items, then builds their chips in the
			// same order.
			if (this.isChooseReceivers && !this.isFirstChooseReceivers) {// 不是第一次选择受益人，则恢复已选择的人员
				initAllMembersStatusByAddedReceivers();
				setSelectedMembersView();
			}
			updatePyActionModule();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_update:
			// Skipped while a refresh is showing the waiting view, so two refresh tasks never run
			// at once.
			if(!waitingView.isShowing()) updateContacts();
			break;
		case R.id.btn_ok:
			Intent intent = new Intent();
			// The result carries the selected items as a parcelable list under the key "members".
			intent.putParcelableArrayListExtra("members", curSelectedMemberItemList);
			setResult(AppConfig.ResultCode.CHOOSE_AT_OK, intent);
			finishWithAnim();
			break;
		}
	}

	/**
	 * 生成List<MemberItem>列表，形式是分类名，紧接着是该类别下的所有联系人
	 */
	private List<MemberItem> genMemberItemList() {
		List<MemberItem> memberItems = new ArrayList<MemberItem>();
		Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
		for (Employee emp : allEmps) {
			String key = emp.getCategoryString();// 分类
			if (map.containsKey(key)) {
				map.get(key).add(new MemberItem(emp));
			} else {
				map.put(key, new ArrayList<MemberItem>());
				map.get(key).add(new MemberItem(emp));
			}
		}

		Object[] objects = map.keySet().toArray();
		ArrayList<String> categorys = new ArrayList<String>();
		for (Object string : objects) {
			categorys.add((String) string);
		}
		Collections.sort(categorys); // 排序
		for (String categoryName : categorys) { // 生成列表项
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}
		return memberItems;
	}

	/**
	 * 从所有联系人list里删除自己。
	 */
	private void removeMyselfFromAllEmpList() {
		// Removal goes through the iterator so the list can shrink while it is being walked.
		Iterator<Employee> itor = allEmps.iterator();
		while (itor.hasNext()) {
			Employee emp = itor.next();
			if (emp.getId() == getAppSession().getCurrentUser().getId()) {
				itor.remove();
			}
		}
	}

	/**
	 * 根据已选择的联系人生成已选择联系人视图
	 */
	private void setSelectedMembersView() {
		// Each chip goes in just before the strip's last child, so that trailing child stays at
		// the end.
		for (MemberItem memberItem : curSelectedMemberItemList) {
			View view = View.inflate(this, R.layout.selected_member_item, null);
			ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			ImageHolder.setAvatar(ivAvatar, memberItem.getEmployee().getUserface());
			tvName.setText(memberItem.getEmployee().getName());
			view.setTag(memberItem);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					MemberItem memberViewItem = (MemberItem) view.getTag();
					llSelectedMembers.removeView(view);
					memberViewItem.setSelected(false);
					curSelectedMemberItemList.remove(memberViewItem);
					adapter.notifyDataSetChanged();
				}
			});
			llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);
		}

		// Scrolls past the strip's current width plus the pixel value of 50 dp for each chip, so
		// the newest chips come into view.
		int targetX = llSelectedMembers.getWidth()
				+ DensityUtil.dip2px(this, 50) * curSelectedMemberItemList.size();
		hsSelectedMembers.smoothScrollTo(targetX, 0);

	}

	/**
	 * 添加选择的联系人
	 */
	private void addSelectedMember(MemberItem memberItem) {
		// Invalidating the adapter redraws every row with the new selected state.
		memberItem.setSelected(true);
		adapter.notifyDataSetInvalidated();

		curSelectedMemberItemList.add(memberItem);

		View view = View.inflate(this, R.layout.selected_member_item, null);
		ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		ImageHolder.setAvatar(ivAvatar, memberItem.getEmployee().getUserface());
		tvName.setText(memberItem.getEmployee().getName());
		view.setTag(memberItem);
		llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);

		// Aims one chip width past the current strip width, so the chip just added scrolls into
		// view.
		int targetX = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50);
		hsSelectedMembers.smoothScrollTo(targetX, 0);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MemberItem memberItem = (MemberItem) view.getTag();
				deleteSelectedMember(memberItem);
			}
		});
	}

	/**
	 * 清空已选择联系人视图
	 */
	private void clearSelectedMemberView() {
		// Only the trailing child is present, so there are no chips to remove.
		if (llSelectedMembers.getChildCount() == 1)
			return;

		int c = llSelectedMembers.getChildCount();
		// Removes index 0 count minus one times; for example, with 4 children three chips go and
		// the trailing child is left.
		for (int i = 1; i < c; i++) {
			llSelectedMembers.removeViewAt(0);
		}
	}

	/**
	 * 删除已选择的联系人
	 * 
	 * @param memberItem
	 */
	private void deleteSelectedMember(MemberItem memberItem) {
		// The list index equals the chip's child index because both are appended in the same
		// order; the index is read before the removal shifts it.
		int index = curSelectedMemberItemList.indexOf(memberItem);
		curSelectedMemberItemList.remove(memberItem);

		llSelectedMembers.removeViewAt(index);

		memberItem.setSelected(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 检索联系人。目前只考虑在已有的联系人中检索
	 * 
	 * @param key
	 */
	private void searchMember(String key) {
		// Until the first refresh succeeds there is no list to search, and the key is ignored.
		if (allMemberItemList == null) {
			return;
		}
		// An empty key restores the full list, category rows included.
		if (key.trim().equals("")) {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			adapter.notifyDataSetChanged();
			return;
		}

		List<MemberItem> members = new ArrayList<MemberItem>();
		for (MemberItem memberItem : allMemberItemList) {
			// Category rows are dropped, so results are a flat list of matching people.
			if (!memberItem.isCategory() && memberItem.getEmployee().isMatched(key)) {
				members.add(memberItem);// 该联系人匹配关键字
			}
		}
		curMemberItemList.clear();
		curMemberItemList.addAll(members);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 根据已添加的受益人初始化所有联系人状态，并记录选中的人员
	 */
	private void initAllMembersStatusByAddedReceivers() {
		for (int i = 0; i < addedReceivers.size(); i++) {
			MemberItem addedReceiver = addedReceivers.get(i);
			for (int j = 0; j < allMemberItemList.size(); j++) {
				MemberItem memberItem = allMemberItemList.get(j);
				// Takes the first item that equals the saved receiver, so each receiver selects at
				// most one row.
				if (memberItem.equals(addedReceiver)) {
					memberItem.setSelected(true);
					curSelectedMemberItemList.add(memberItem);
					break;
				}
			}
		}
	}

	/**
	 * 
	 * 联系人列表更新
	 * 
	 */
	private void updateContacts() {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException, BizFailure {
				// Runs in the background; the other callbacks run on the UI thread.
				return FriendsBiz.retrieveFollowedUsers(getAppSession().getCurrentUser().getId());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Hides the waiting view on success and on failure alike.
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				// The fresh result is written to the cache and then read back, so the list always
				// comes from the cache's form of the data.
				FollowedUserSqlHelper.getInstance(ChooseFollowedUserListAct.this).updateFollowedUserCache(result,getAppSession().getCurrentUser().getId());
				allEmps = FollowedUserSqlHelper.getInstance(ChooseFollowedUserListAct.this).getEmployeeList(getAppSession().getCurrentUser().getId());
				if (isChooseReceivers && !isFirstChooseReceivers) {
					removeMyselfFromAllEmpList();
				}
				allMemberItemList = genMemberItemList();
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				if (adapter == null) {
					adapter = new MemberItemForChooseAdapter(curMemberItemList, ChooseFollowedUserListAct.this);
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The rebuilt list holds new item objects, so earlier selections and their chips
				// are dropped rather than matched.
				clearSelectedMemberView();
				curSelectedMemberItemList.clear();
				addedReceivers.clear();
				
				updatePyActionModule();
			}
		};
		updateContactsTask.execute();
	}

	private LinearLayout llPyActionBar;
	private TextView tvPyName;
	private float pyItemHeight;
	private LinearLayout.LayoutParams pyItemLp;
	private float pyActionBarHeight;

	private void initPyActionBar() {
		this.llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		this.tvPyName = (TextView) findViewById(R.id.tv_py_name);

		// Zero height with weight 1 splits the bar's height equally among the letters, as
		// pyItemHeight assumes.
		pyItemLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1.0f;

		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		// The bar's height is taken as the window height minus the pixel value of 158 dp; if that
		// value is 474 and the window is 1920 tall, the bar is 1446.
		pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 158);

		llPyActionBar.setVisibility(View.VISIBLE);
		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					updateView(event.getY());

					break;
				case MotionEvent.ACTION_DOWN:
					updateView(event.getY());

					tvPyName.setVisibility(View.VISIBLE);
					llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);

					break;
				// Lifting the finger hides the large letter and restores the transparent
				// background.
				case MotionEvent.ACTION_UP:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);

					break;

				default:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
				}
				// Returning true consumes the whole gesture so that MOVE and UP events keep
				// arriving.
				return true;
			}
		});
	}

	/**
	 * The category list must be rebuilt first, because both the views and the slot height are
	 * derived from it.
	 */
	private void updatePyActionModule() {
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();

	}

	/**
	 * Reads headers from curMemberItemList, so it must run while that list holds the full grouped
	 * list.
	 */
	private void updateCurExistPyList() {
		curExistYpList.clear();
		for (MemberItem memberItem : curMemberItemList) {
			if (memberItem.isCategory()) {
				curExistYpList.add(memberItem.getCategoryName());
			}
		}
	}

	private void updatepyItemHeight() {
		// For example, a bar of 1446 pixels with six categories gives slots of 241 each.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	/**
	 * 字母导航栏显示View
	 */
	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();

		for (String py : curExistYpList) {
			TextView tv = new TextView(ChooseFollowedUserListAct.this);
			tv.setText(py);
			tv.setTextSize(12.0f);
			tv.setTextColor(0xff88919d);
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);

			llPyActionBar.addView(tv, pyItemLp);
		}
	}

	/**
	 * 根据触摸位置显示对应分类名，并将列表定位到该分类
	 * 
	 * @param yPos
	 *            在字母导航栏中的纵坐标
	 */
	private void updateView(float yPos) {
		// Stays empty when the touch falls outside every slot, and then neither the label nor the
		// list position changes.
		String str = "";
		// The slot under the touch position. For example, with pyItemHeight 40 and yPos 70: 70 / 40
		// = 1.75, which is index 1.
		int index = (int) (yPos / pyItemHeight);
		if (index >= 0 && index < curExistYpList.size()) {
			str = curExistYpList.get(index);
		}

		if (!str.equals("")) {
			tvPyName.setText(str);
		}

		int pos = -1;
		// The loop keeps the last header whose name matches.
		for (int i = 0; i < curMemberItemList.size(); i++) {
			MemberItem memberItem = curMemberItemList.get(i);
			if (memberItem.isCategory()) {
				if (memberItem.getCategoryName().equals(str)) {
					pos = i;
				}
			}
		}

		if (pos != -1) {
			lvMemberList.setSelection(pos);
		}
	}

	@Override
	protected void finishWithAnim() {
		// overridePendingTransition must follow finish() directly so that this exit animation
		// replaces the default one.
		finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateContactsTask != null) {
			// Cancels the refresh with interruption so it does not update views after the screen
			// is gone.
			updateContactsTask.cancel(true);
		}
	}

}

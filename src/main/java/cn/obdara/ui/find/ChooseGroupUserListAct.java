/*
 * Lets the user pick members of one group, never including the current user, and returns the picks
 * to the caller. Members come from a local cache keyed by group id; when the cache is empty, or
 * refresh is pressed, a background task fetches them through GroupBiz, rewrites the cache and
 * rebuilds the list. The list holds members grouped under sorted category header rows, and the
 * search box filters it in place. Picks are tracked in curSelectedMemberItemList and shown as
 * avatar views in llSelectedMembers, and a letter bar at the side scrolls the list to a category
 * header.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import cn.obdara.biz.GroupBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.data.GroupUserSqlHelper;
import cn.obdara.model.Employee;
import cn.obdara.model.User;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.home.MemberItemForChooseAdapter;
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

public class ChooseGroupUserListAct extends BaseAct implements View.OnClickListener {
	private ListView lvMemberList;
	private MemberItemForChooseAdapter adapter;

	private HorizontalScrollView hsSelectedMembers;
	private LinearLayout llSelectedMembers;
	private LinearLayout llPyActionBar;
	private TextView tvPyName;
	private EditText edtSearch;
	private WaitingView waitingView;

	private BizDataAsyncTask<List<User>> updateContactsTask;

	private LinearLayout.LayoutParams pyItemLp;
	/**
	 * Touch geometry for the letter bar: pyActionBarHeight is fixed once in initPyActionBar, and
	 * pyItemHeight is that height split evenly over the current letters.
	 */
	private float pyActionBarHeight;
	private float pyItemHeight;

	private List<MemberItem> allMemberItemList;// 全部成员
	/**
	 * The same list object is handed to the adapter, so it is always cleared and refilled, never
	 * replaced.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();// 当前搜索结果的成员列表
	/**
	 * Kept in the same order as the avatar views in llSelectedMembers; deleteSelectedMember
	 * depends on their indexes matching.
	 */
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();// 当前选中的成员列表
	private List<String> curExistYpList = new ArrayList<String>();// 当前存在字母列表

	private List<Employee> allEmps;
	private int groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choose_member);

		// The id is required; the default -1 means the extra is absent, and the screen fails at
		// once.
		groupId = this.getIntent().getIntExtra("group_id", -1);
		if (groupId == -1) {
			throw new RuntimeException("you must pass the value of \"gorup_id\"");
		}

		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.group_member);

		edtSearch = (EditText) this.findViewById(R.id.edt_search_member_key);
		llSelectedMembers = (LinearLayout) this.findViewById(R.id.ll_selected_members);
		hsSelectedMembers = (HorizontalScrollView) this.findViewById(R.id.hs_selected_members);
		waitingView = (WaitingView) this.findViewById(R.id.waiting_view);
		lvMemberList = (ListView) this.findViewById(R.id.lv_member_list);

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The letter bar is hidden while a key is entered, since its letters belong to the
				// full list.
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
				// The position indexes curMemberItemList, the list the adapter shows; header rows
				// ignore taps, and a member row toggles its selection.
				MemberItem item = curMemberItemList.get(position);
				if (!item.isCategory()) {
					if (item.isSelected()) {
						deleteSelectedMember(item);
					} else {
						addSelectedMember(item);
					}
				}

			}
		});
		Button btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		Button btnRefresh = (Button) this.findViewById(R.id.btn_update);
		btnRefresh.setOnClickListener(this);
		Button btnOk = (Button) this.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		initPyActionBar();

		// An empty cache triggers a fetch that builds the list later; otherwise the list and
		// adapter are built from the cache now.
		allEmps = GroupUserSqlHelper.getInstance(this).getGroupMemberList(groupId);
		if (allEmps.size() == 0) {
			updateGroupUserCache();
		} else {
			// Done before building items, so the current user never becomes a row.
			removeMyselfFromAllEmpList();
			allMemberItemList = genMemberItemList();
			curMemberItemList.addAll(allMemberItemList);
			adapter = new MemberItemForChooseAdapter(curMemberItemList, this);
			lvMemberList.setAdapter(adapter);
			updatePyActionModule();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_update:
			// Ignored while the waiting view is showing, so a second fetch does not start during
			// one already running.
			if (!waitingView.isShowing()) {
				updateGroupUserCache();
			}
			break;
		case R.id.btn_ok:
			Intent i = new Intent();
			// The picks go back as a parcelable list under "members" with CHOOSE_AT_OK.
			i.putParcelableArrayListExtra("members", curSelectedMemberItemList);
			this.setResult(AppConfig.ResultCode.CHOOSE_AT_OK, i);
			finishWithAnim();
			break;
		}
	}

	/**
	 * Buckets allEmps by getCategoryString, sorts the keys in natural String order, and emits each
	 * key as a header row followed by its members in allEmps order. For example, employees in
	 * categories B, A, B give A-header, A-member, B-header, B-member, B-member. Empty allEmps
	 * gives an empty list.
	 */
	private List<MemberItem> genMemberItemList() {
		List<MemberItem> memberItems = new ArrayList<MemberItem>();
		Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
		for (Employee emp : allEmps) {
			String key = emp.getCategoryString();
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
		Collections.sort(categorys);
		for (String categoryName : categorys) {
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}
		return memberItems;
	}

	private void removeMyselfFromAllEmpList() {
		// Removal goes through the iterator, which lets entries be dropped during the loop; every
		// entry whose id equals the current user's is removed.
		Iterator<Employee> itor = allEmps.iterator();
		while (itor.hasNext()) {
			Employee emp = itor.next();
			if (emp.getId() == this.getAppSession().getCurrentUser().getId()) {
				itor.remove();
			}
		}
	}

	private void addSelectedMember(MemberItem memberItem) {
		memberItem.setSelected(true);
		// The flag lives on the shared MemberItem, so the row shows as selected in both full and
		// filtered lists.
		adapter.notifyDataSetInvalidated();
		curSelectedMemberItemList.add(memberItem);

		View view = View.inflate(this, R.layout.selected_member_item, null);
		ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);

		ImageHolder.setAvatar(ivAvatar, memberItem.getEmployee().getUserface());

		tvName.setText(memberItem.getEmployee().getName());
		view.setTag(memberItem);
		// Inserted before the last child, which stays last; the avatar views therefore take
		// indexes 0 to n-1 in the order of curSelectedMemberItemList.
		llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);

		// Scrolls to the current width plus 50 dp so the end of the strip, where the new avatar
		// went, comes into view.
		int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50);
		hsSelectedMembers.smoothScrollTo(x, 0);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the MemberItem, so tapping an avatar deselects that member.
				deleteSelectedMember((MemberItem) v.getTag());
			}
		});
	}

	private void clearSelectedMemberView() {
		// Removes every child but the last by deleting index 0 count-1 times; with 4 children the
		// loop runs for i = 1, 2, 3 and leaves the one trailing view.
		if (llSelectedMembers.getChildCount() != 1) {
			int count = llSelectedMembers.getChildCount();
			for (int i = 1; i < count; i++) {
				llSelectedMembers.removeViewAt(0);
			}
		}
	}

	private void deleteSelectedMember(MemberItem memberItem) {
		// The index is taken before removal and is the same in the layout because of the order
		// kept by addSelectedMember.
		int index = curSelectedMemberItemList.indexOf(memberItem);
		curSelectedMemberItemList.remove(memberItem);
		llSelectedMembers.removeViewAt(index);
		memberItem.setSelected(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Results reuse the MemberItem objects from allMemberItemList, so selection state carries
	 * over. An empty key restores the full list with headers. The letter list is not rebuilt
	 * because the bar is hidden while a key is entered. Until the first fetch succeeds there is no
	 * list to search, and the key is ignored.
	 */
	private void searchMember(String key) {
		if (allMemberItemList == null) {
			return;
		}
		if (!key.trim().equals("")) {
			List<MemberItem> members = new ArrayList<MemberItem>();
			for (MemberItem item : allMemberItemList) {
				if (!item.isCategory()) {
					if (item.getEmployee().isMatched(key)) {
						members.add(item);
					}
				}
			}
			curMemberItemList.clear();
			curMemberItemList.addAll(members);
			adapter.notifyDataSetChanged();
		} else {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			adapter.notifyDataSetChanged();
		}
	}

	private void updateGroupUserCache() {
		updateContactsTask = new BizDataAsyncTask<List<User>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<User> doExecute() throws ZYException, BizFailure {
				return GroupBiz.retrieveGroupMembers(groupId, true, 0);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(List<User> result) {
				// The fetched users are written to the cache and then read back, so the list is
				// built from the same source as on a cached start.
				GroupUserSqlHelper.getInstance(ChooseGroupUserListAct.this).updateGroupUserCache(result, groupId);

				allEmps = GroupUserSqlHelper.getInstance(ChooseGroupUserListAct.this).getGroupMemberList(groupId);
				removeMyselfFromAllEmpList();

				allMemberItemList = genMemberItemList();
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				// The adapter is still null when the cache was empty at start and this fetch is
				// the first load.
				if (adapter == null) {
					adapter = new MemberItemForChooseAdapter(curMemberItemList, ChooseGroupUserListAct.this);// 为成员显示条目用适配器进行初始化
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// Fresh MemberItem objects were built, so earlier picks no longer match any row
				// and are dropped from both the strip and the list.
				clearSelectedMemberView();
				curSelectedMemberItemList.clear();
				updatePyActionModule();
			}
		};
		updateContactsTask.execute();
	}

	/*------------------------------ begin 本地字母排序条 ---------------------------------*/
	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) this.findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) this.findViewById(R.id.tv_py_name);
		// Zero height with weight 1 makes every letter share the bar height equally.
		pyItemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;
		int windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		// Window height minus 158 dp is used as the bar's height when turning a touch position
		// into a letter index.
		pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 158);
		llPyActionBar.setVisibility(View.VISIBLE);
		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down shows the letter popup and bar background, move keeps updating, and up or
				// any other action hides them; returning true keeps the rest of the gesture coming
				// to this listener.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					updateView(event.getY());
					tvPyName.setVisibility(View.VISIBLE);
					llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
					break;
				case MotionEvent.ACTION_MOVE:
					updateView(event.getY());
					break;
				case MotionEvent.ACTION_UP:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
				default:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
				}
				return true;
			}
		});

	}

	private void updatePyActionModule() {
		// Letters come first, because the bar's views and the item height are both derived from
		// curExistYpList.
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}

	private void updateCurExistPyList() {
		// The letters are the header names of curMemberItemList, in list order, which is the
		// sorted order from genMemberItemList.
		curExistYpList.clear();
		for (MemberItem item : curMemberItemList) {
			if (item.isCategory()) {
				curExistYpList.add(item.getCategoryName());
			}
		}
	}

	private void updatepyItemHeight() {
		// With no categories the float division gives Infinity, so every touch maps to index 0, no
		// letter is found and nothing moves.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();
		for (String py : curExistYpList) {
			TextView tv = new TextView(this);
			tv.setText(py);
			tv.setTextSize(12);
			tv.setTextColor(0xff88919d);
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tv, pyItemLp);
		}
	}

	private void updateView(float yPos) {
		String name = "";
		// A touch at y=130 with 50 px items gives (int) 2.6 = 2. An out-of-range index leaves name
		// empty, so the popup text and list position stay as they were.
		int i = (int) (yPos / pyItemHeight);
		if (i >= 0 && i < curExistYpList.size()) {
			name = curExistYpList.get(i);
		}
		if (!name.equals("")) {
			tvPyName.setText(name);
		}

		int selection = -1;
		// Scans the whole list; a header whose name equals the letter gives the row to jump to,
		// and an empty name matches no header.
		for (int index = 0; index < curMemberItemList.size(); index++) {
			MemberItem item = curMemberItemList.get(index);
			if (item.isCategory() && item.getCategoryName().equals(name)) {
				selection = index;
			}
		}
		if (selection != -1)
			lvMemberList.setSelection(selection);
	}

	/*------------------------------ end 本地字母排序条 ---------------------------------*/

	@Override
	protected void finishWithAnim() {
		// Closes with a slide-down exit animation.
		this.finish();
		this.overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when the members came from the cache and refresh was never pressed.
		if (updateContactsTask != null) {
			updateContactsTask.cancel(true);
		}
	}
}

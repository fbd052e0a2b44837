/*
 * Lets the user pick employees of the current user's default organization and returns them as a
 * parcelable list under "members". Employees come from the local contact cache; when it is empty,
 * or on refresh, they are fetched from the server, cached and read back. They are grouped into
 * sorted category sections, each led by a header row, and curMemberItemList, the adapter's data,
 * holds all of them or the search matches. A selection is kept in step in three places: the item's
 * selected flag, curSelectedMemberItemList and a chip view in llSelectedMembers. A touch bar of
 * category names jumps to a section.
 */
package cn.obdara.ui.home;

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
import cn.obdara.biz.WeiboBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.data.ContactSqlHelper;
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
 * 成员数据由服务器同步
 */
public class ChooseMembersListAct extends BaseAct implements View.OnClickListener {

	private EditText edtSearch;// 搜索框

	private LinearLayout llPyActionBar;// 首字母选择模块
	private TextView tvPyName;
	/**
	 * Every letter view shares these params: zero height with weight 1, so the letters split the
	 * bar's height equally, which lets updateView map a touch y to a slot by plain division.
	 */
	private LinearLayout.LayoutParams pyItemLp;
	/**
	 * Pixel height the letter bar is taken to have, the window height less 158dp; for example, if
	 * 158dp comes to 316px, a 1280px window gives 964px.
	 */
	private float pyActionBarHeight;
	private float pyItemHeight;// 各个首字母名称的高度
	/**
	 * Holds one chip per selected member in the same order as curSelectedMemberItemList, so a
	 * member's index there is also its chip's index; chips go before the last child, which
	 * clearSelectedMemberView leaves in place.
	 */
	private LinearLayout llSelectedMembers;
	private HorizontalScrollView hsSelectedMembers;// 选中的成员
	private ListView lvMemberList;

	private MemberItemForChooseAdapter adapter;
	private List<Employee> allEmps;// 默认从数据库缓存中获取
	private List<MemberItem> allMemberItemList;
	/**
	 * Only cleared and refilled, never reassigned, because the adapter holds this same list
	 * object.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();// allMemberItemList或搜索过滤出来的MemberItemList，datasource
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();// 已选中的成员列表
	/**
	 * Category names in list order; entry i is slot i of the letter bar.
	 */
	private List<String> curExistYpList = new ArrayList<String>();// 当前存在的首字母数组，datasource

	private boolean isChooseReceivers = false;// 是否是选择通知接收人
	private boolean isFirstChooseReceivers = false;// 是否是第一次选择接收人
	private ArrayList<MemberItem> addedReceivers = new ArrayList<MemberItem>();// 是通知接收人时，datasource

	private WaitingView waitingView;
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_member);

		edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
		llSelectedMembers = (LinearLayout) findViewById(R.id.ll_selected_members);
		hsSelectedMembers = (HorizontalScrollView) findViewById(R.id.hs_selected_members);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);

		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Search results carry no header rows, so the letter bar is hidden while the
				// trimmed text is non-empty.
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
				// position indexes curMemberItemList, so this works with or without a search
				// filter; header rows do not toggle.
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

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		Button btnRefresh = (Button) findViewById(R.id.btn_update);
		btnRefresh.setOnClickListener(this);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		initPyActionBar();

		// An empty cache starts an asynchronous server fetch that builds the list later; a filled
		// cache builds it here at once.
		allEmps = ContactSqlHelper.getInstance(this).getEmployeeList(getAppSession().getCurrentUser().getId(),
				getAppSession().getCurrentUser().getDefaultOrgId());

		if (allEmps.size() == 0) {
			updateContacts();
		} else {
			if (isChooseReceivers) {
				removeMyselfFromAllEmpList();
			}

			allMemberItemList = genMemberItemList();
			curMemberItemList.addAll(allMemberItemList);
			adapter = new MemberItemForChooseAdapter(curMemberItemList, this);
			lvMemberList.setAdapter(adapter);
			// Restores earlier receivers: their items are marked selected and get chips before the
			// letter bar is built.
			if (isChooseReceivers && !isFirstChooseReceivers) {
				initAllMembersStatusByAddedReceivers();
				setSelectedMembersView();
			}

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
			if (!waitingView.isShowing()) {
				updateContacts();
			}
			break;
		case R.id.btn_ok:
			// Returns curSelectedMemberItemList, in its own order, under "members".
			Intent i = new Intent();
			i.putParcelableArrayListExtra("members", curSelectedMemberItemList);
			setResult(AppConfig.ResultCode.CHOOSE_AT_OK, i);
			finishWithAnim();
			break;
		default:
			break;
		}
	}

	/** 从allEmps中获取数据，使用前应该保证allEmps已赋值 */
	private List<MemberItem> genMemberItemList() {
		// Groups employees by category string, keeping their order within each group, then emits
		// each group after a header row, with groups in natural String order because HashMap keys
		// have none. For example, categories B, A, B give [A header, A1, B header, B1, B2]; an
		// empty allEmps gives an empty list.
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
		for (Object object : objects) {
			categorys.add((String) object);
		}

		Collections.sort(categorys);

		for (String categoryName : categorys) {
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}

		return memberItems;
	}

	/** 防止加自己 */
	private void removeMyselfFromAllEmpList() {
		// Removes through the iterator so the list can change mid-walk; every entry with the
		// current user's id goes, not only the first.
		Iterator<Employee> itor = allEmps.iterator();
		while (itor.hasNext()) {
			Employee emp = itor.next();
			if (emp.getId() == getAppSession().getCurrentUser().getId()) {
				itor.remove();
			}
		}
	}

	private void setSelectedMembersView() {
		// Builds a chip for each member already selected; tapping one clears its flag and removes
		// the item and the chip by reference, keeping both in step.
		for (final MemberItem memberItem : curSelectedMemberItemList) {
			View view = View.inflate(this, R.layout.selected_member_item, null);
			ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			ImageHolder.setAvatar(ivAvatar, memberItem.getEmployee().getUserface());
			tvName.setText(memberItem.getEmployee().getName());
			view.setTag(memberItem);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MemberItem item = (MemberItem) v.getTag();
					llSelectedMembers.removeView(v);
					item.setSelected(false);// 取消选中
					curSelectedMemberItemList.remove(item);
					adapter.notifyDataSetChanged();
				}
			});
			llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);
		}

		// 自动滚动到最右边
		int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50) * curSelectedMemberItemList.size();// 宽度估算
		// The target adds 50dp per chip to the row's current width as an estimate;
		// HorizontalScrollView clamps it to the real scroll range.
		hsSelectedMembers.smoothScrollTo(x, 0);
	}

	/** 添加已选中成员时，同时需处理选中列表以显示列表中 */
	private void addSelectedMember(final MemberItem memberItem) {
		// The chip is inserted before the last child so its index matches the member's place in
		// curSelectedMemberItemList, which deleteSelectedMember relies on.
		memberItem.setSelected(true);// 选中
		adapter.notifyDataSetInvalidated();
		curSelectedMemberItemList.add(memberItem);
		View view = View.inflate(this, R.layout.selected_member_item, null);
		ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		ImageHolder.setAvatar(ivAvatar, memberItem.getEmployee().getUserface());
		tvName.setText(memberItem.getEmployee().getName());
		view.setTag(memberItem);
		llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);

		// 自动滚动到最右边
		int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50);// 宽度估算
		// One 50dp chip is added to the row's width because the new chip may not be measured yet.
		hsSelectedMembers.smoothScrollTo(x, 0);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelectedMember((MemberItem) v.getTag());
			}
		});
	}

	private void clearSelectedMemberView() {
		// Removes the child at index 0, count - 1 times, keeping only the last child; for example
		// 4 children give 3 removals and leave 1.
		if (llSelectedMembers.getChildCount() != 1) {
			int count = llSelectedMembers.getChildCount();
			for (int i = 1; i < count; i++) {
				llSelectedMembers.removeViewAt(0);
			}
		}
	}

	private void deleteSelectedMember(MemberItem memberItem) {
		// The index is read before removal: the chip at that same index in llSelectedMembers
		// belongs to this member.
		int index = curSelectedMemberItemList.indexOf(memberItem);
		curSelectedMemberItemList.remove(memberItem);
		llSelectedMembers.removeViewAt(index);
		memberItem.setSelected(false);
		adapter.notifyDataSetChanged();
	}

	private void searchMember(String key) {
		// Until the first fetch succeeds there is no list to search, and the key is ignored.
		if (allMemberItemList == null) {
			return;
		}
		// Only member rows can match, and the same item objects are reused, so their selected
		// flags survive filtering; an empty key restores the full list.
		if (!key.trim().equals("")) {
			List<MemberItem> members = new ArrayList<MemberItem>();
			for (MemberItem item : allMemberItemList) {
				if (!item.isCategory() && item.getEmployee().isMatched(key)) {
					members.add(item);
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

	private void initAllMembersStatusByAddedReceivers() {// 多次循环，效率不高
		// For each earlier receiver, the first equal item is marked and added to the selection;
		// receivers with no equal item are skipped.
		for (int i = 0; i < addedReceivers.size(); i++) {
			MemberItem addedReceiver = addedReceivers.get(i);
			for (int j = 0; j < allMemberItemList.size(); j++) {
				MemberItem memberItem = allMemberItemList.get(j);
				if (memberItem.equals(addedReceiver)) {
					memberItem.setSelected(true);
					curSelectedMemberItemList.add(memberItem);
					break;
				}
			}
		}
	}

	private void updateContacts() {
		// onPreExecute shows the waiting view and onPostExecute hides it; doExecute fetches the
		// organization's contact tree, and on success the cache is rewritten and the employees are
		// read back from it rather than taken from the result.
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException, BizFailure {
				return WeiboBiz.retrieveContacts(getAppSession().getCurrentUser().getDefaultOrgId());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				ContactSqlHelper.getInstance(ChooseMembersListAct.this).updateContactsCache(result,
						getAppSession().getCurrentUser().getId(), getAppSession().getCurrentUser().getDefaultOrgId());
				allEmps = ContactSqlHelper.getInstance(ChooseMembersListAct.this).getEmployeeList(
						getAppSession().getCurrentUser().getId(), getAppSession().getCurrentUser().getDefaultOrgId());

				if (isChooseReceivers && !isFirstChooseReceivers) {
					removeMyselfFromAllEmpList();
				}

				allMemberItemList = genMemberItemList();
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				// adapter is still null when onCreate found an empty cache, so the first
				// successful fetch creates it.
				if (adapter == null) {
					adapter = new MemberItemForChooseAdapter(curMemberItemList, ChooseMembersListAct.this);
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// A refresh drops every selection: chips, the selected list and earlier receivers;
				// the items just built are new objects, so old flags do not carry over.
				clearSelectedMemberView();
				curSelectedMemberItemList.clear();
				addedReceivers.clear();
				updatePyActionModule();
			}
		};
		updateContactsTask.execute();
	}

	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);
		pyItemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;

		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 158);// 计算出最大距离

		llPyActionBar.setVisibility(View.VISIBLE);
		// While touched, the name overlay and bar background show; they hide on release or any
		// other action such as cancel. Returning true keeps MOVE and UP events coming here.
		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					updateView(event.getY());
					tvPyName.setVisibility(View.VISIBLE);
					llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
					break;
				case MotionEvent.ACTION_UP:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
				case MotionEvent.ACTION_MOVE:
					updateView(event.getY());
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

	/** 当前MemberItemList改变时需调用此函数 */
	private void updatePyActionModule() {
		// Order matters: the slot height divides by the category count, so the names must be
		// gathered first.
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}

	private void updateCurExistPyList() {
		curExistYpList.clear();
		for (MemberItem item : curMemberItemList) {
			if (item.isCategory()) {
				curExistYpList.add(item.getCategoryName());
			}
		}
	}

	private void updatepyItemHeight() {
		// Example: 964px over 8 categories gives 120.5px per slot. With no categories this float
		// division yields infinity or NaN, and updateView then maps every y to slot 0 and finds no
		// name.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();
		for (String py : curExistYpList) {
			TextView tv = new TextView(this);
			tv.setText(py);
			tv.setTextSize(12);
			tv.setTextColor(0xff88919D);
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tv, pyItemLp);
		}
	}

	private void updateView(float yPos) {
		// Stays empty for a touch outside every slot, leaving the overlay text as it was and the
		// list unmoved.
		String name = "";
		// The letter slot under the touch y. For example, y=70 with a 40px slot gives 1.75,
		// truncated to 1.
		int i = (int) (yPos / pyItemHeight);
		if (i >= 0 && i < curExistYpList.size()) {
			name = curExistYpList.get(i);
		}
		if (!name.equals("")) {
			tvPyName.setText(name);
		}

		int selection = -1;
		// Category names are unique map keys from genMemberItemList, so at most one row matches;
		// search results have none.
		for (int index = 0; index < curMemberItemList.size(); index++) {
			MemberItem item = curMemberItemList.get(index);
			if (item.isCategory() && item.getCategoryName().equals(name)) {
				selection = index;
			}
		}

		if (selection != -1) {
			lvMemberList.setSelection(selection);
		}
	}

	@Override
	protected void finishWithAnim() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a fetch that may still be running when the activity is destroyed.
		if (updateContactsTask != null) {
			updateContactsTask.cancel(true);
		}
	}

}

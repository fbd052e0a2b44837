/*
 * Shows the signed-in user's colleagues in one organization, grouped under sorted category
 * headers. It adds a search box, a side letter bar for jumping to a category, and a popup for
 * switching organization. Employees come from the local contact cache for the current user and
 * organization. An empty cache, or the refresh button, starts a background fetch that rewrites the
 * cache and rebuilds the lists. allMemberItemList holds the full grouped list, and
 * curMemberItemList holds the rows the adapter shows. The letter bar is rebuilt from the header
 * rows after each load, and touches on it map to a header by equal slot height.
 */
package cn.obdara.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.data.ContactSqlHelper;
import cn.obdara.model.Employee;
import cn.obdara.model.OrgStructNode;
import cn.obdara.model.Organization;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.home.MemberItemForChooseAdapter;
import cn.obdara.ui.model.MemberItem;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;
import cn.zytec.android.utils.SoftInputUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles the back, refresh and header clicks itself through onClick; the other listeners are
 * anonymous classes that share the list fields below.
 */
public class MyColleagueAct extends BaseReceiverAct implements View.OnClickListener {
    private ListView lvMemberList;
    private EditText edtSearch;
    private MemberItemForChooseAdapter adapter;

    /**
     * Every loaded row in display order, each category header followed by its members; refilled on
     * every load and used as the source for searches.
     */
    private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
    /**
     * Backing list of the adapter: it is only cleared and refilled, never replaced, and each
     * refill is followed by notifyDataSetChanged once an adapter exists.
     */
    private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
    private List<Organization> orgList = new ArrayList<Organization>();

    private WaitingView waitingView;
    private List<Employee> allEmps;
    private Organization curOrg;
    private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

    private LinearLayout llPyActionBar;
    private TextView tvPyName;
    private LinearLayout.LayoutParams pyItemLp;
    /**
     * Header names top to bottom, one per letter slot in the side bar.
     */
    private List<String> curExistYpList = new ArrayList<String>();
    private float pyActionBarHeight;
    private float pyItemHeight;
    private TextView tvHeaderCenter;

    private LinearLayout llForLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.my_colleague_act);
	orgList.addAll(App.getCurrentUser().getOrganizations());
	// Drops the entry equal to an Organization built from the official id, so the switch popup
	// never offers it.
	orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID,""));
	llForLocation = (LinearLayout) findViewById(R.id.ll_for_location);
	tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
	edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
	waitingView = (WaitingView) findViewById(R.id.waiting_view);
	lvMemberList = (ListView) findViewById(R.id.lv_member_list);
	edtSearch.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
		// Search results carry no header rows, so the letter bar is hidden while a key is present.
		if (s.toString().trim().length() > 0) {
		    llPyActionBar.setVisibility(View.GONE);
		} else {
		    llPyActionBar.setVisibility(View.VISIBLE);
		}
		searchMember(s.toString().trim());
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {

	    }

	    @Override
	    public void afterTextChanged(Editable s) {

	    }
	});
	lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// Position indexes the list the adapter shows, so it stays correct during a search; header
		// rows ignore clicks.
		MemberItem item = curMemberItemList.get(position);
		if (!item.isCategory()) {
		    Intent i = new Intent(MyColleagueAct.this, UserInfoAct.class);
		    i.putExtra(UserInfoAct.KEY_USER_ID, item.getEmployee().getId());
		    ActivityUtil.startActivity(MyColleagueAct.this, i);
		}
	    }
	});
	Button btnBack = (Button) findViewById(R.id.btn_back);
	btnBack.setOnClickListener(this);
	Button btnRefresh = (Button) findViewById(R.id.btn_update);
	btnRefresh.setOnClickListener(this);
	// The letter bar must exist before init runs, because init ends by filling it and the search
	// watcher toggles it.
	initPyActionBar();
	curOrg = App.getCurrentUser().getDefaultOrganization();
	curOrg = getAppSession().getCurrentUser().getDefaultOrganization();
	// The official organization is not in orgList, so that default switches to the first remaining
	// organization; a user in no other organization stays in the official one.
	if(curOrg.getId()==AppConfig.OFFICIAL_ORG_ID && orgList.size()>0){
	    curOrg = orgList.get(0);
	}
	tvHeaderCenter.setText(curOrg.getShortName());
	tvHeaderCenter.setOnClickListener(this);
	init();
    }

    private void init() {
	// Reads the cached employees for the current user and curOrg; an empty result starts a server
	// fetch instead, and that fetch's success handler builds the same lists.
	allEmps = ContactSqlHelper.getInstance(this).getEmployeeList(
		getAppSession().getCurrentUser().getId(), curOrg.getId());
	if (allEmps.size() == 0) {
	    updateContacts();
	} else {
	    // The signed-in user is removed before grouping, so they are not listed as their own
	    // colleague.
	    removeMyselfFromAllEmpList();
	    allMemberItemList.clear();
	    allMemberItemList.addAll(genMemberItemList());
	    curMemberItemList.clear();
	    curMemberItemList.addAll(allMemberItemList);
	    adapter = new MemberItemForChooseAdapter(curMemberItemList, this);
	    lvMemberList.setAdapter(adapter);
	    updatePyActionModule();
	}
    }

    @Override
    public void onClick(View v) {
	// Every handled click first closes the search box's soft keyboard.
	SoftInputUtil.hideSoftKeyboard(edtSearch);
	switch (v.getId()) {
	case R.id.btn_back:
	    finishWithAnim();
	    break;
	case R.id.btn_update:
	    // Skipped while the waiting view is up, so a second fetch is not started over a running
	    // one.
	    if (!waitingView.isShowing()) {
		updateContacts();
	    }
	    break;
	case R.id.tv_header_center:
	    getOrgList();
	    break;
	}
    }

    /**
     * Groups allEmps by category string, then emits each category's header followed by its
     * members. Categories come out in natural String order, and members keep their allEmps order.
     * Example: employees e1, e2, e3 in categories B, A, B give [A, e2, B, e1, e3].
     */
    private List<MemberItem> genMemberItemList() {
	List<MemberItem> memberItems = new ArrayList<MemberItem>();
	Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
	for (Employee emp : allEmps) {
	    if (map.containsKey(emp.getCategoryString())) {
		map.get(emp.getCategoryString()).add(new MemberItem(emp));
	    } else {
		map.put(emp.getCategoryString(), new ArrayList<MemberItem>());
		map.get(emp.getCategoryString()).add(new MemberItem(emp));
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

    /**
     * Walks with the iterator so matching entries can be removed from allEmps in place; every
     * entry with the signed-in user's id goes.
     */
    private void removeMyselfFromAllEmpList() {
	Iterator<Employee> itor = allEmps.iterator();
	while (itor.hasNext()) {
	    Employee emp = itor.next();
	    if (emp.getId() == getAppSession().getCurrentUser().getId()) {
		itor.remove();
	    }
	}
    }

    /**
     * A non-blank key keeps only member rows whose employee matches, in grouped order and without
     * headers; a blank key restores the full list. Before the first load the adapter is null, so
     * only the lists change.
     */
    private void searchMember(String key) {
	if (!key.trim().equals("")) {
	    List<MemberItem> members = new ArrayList<MemberItem>();
	    for (MemberItem item : allMemberItemList) {
		if (!item.isCategory() && item.getEmployee().isMatched(key)) {
		    members.add(item);
		}
	    }
	    curMemberItemList.clear();
	    curMemberItemList.addAll(members);
	    if (adapter != null)
		adapter.notifyDataSetChanged();
	} else {
	    curMemberItemList.clear();
	    curMemberItemList.addAll(allMemberItemList);
	    if (adapter != null)
		adapter.notifyDataSetChanged();
	}
    }

    private void updateContacts() {
	// The organization asked for: the user may switch to another before the answer comes.
	final int orgId = curOrg.getId();
	// Only the latest task is kept in the field, and it is the one onDestroy cancels.
	updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {

	    @Override
	    protected void onPreExecute() {
		super.onPreExecute();
		waitingView.show();
	    }

	    @Override
	    protected List<OrgStructNode> doExecute() throws ZYException,
		    BizFailure {
		return WeiboBiz.retrieveContacts(orgId);
	    }

	    @Override
	    protected void onExecuteSucceeded(List<OrgStructNode> result) {
		// Writes the result under the requested orgId, then reads the cache back and rebuilds the
		// lists the way init does.
		ContactSqlHelper.getInstance(MyColleagueAct.this)
			.updateContactsCache(result,
				getAppSession().getCurrentUser().getId(),
				orgId);
		allEmps = ContactSqlHelper.getInstance(MyColleagueAct.this)
			.getEmployeeList(getAppSession().getCurrentUser().getId(),
				curOrg.getId());
		removeMyselfFromAllEmpList();
		allMemberItemList.clear();
		allMemberItemList.addAll(genMemberItemList());
		curMemberItemList.clear();
		curMemberItemList.addAll(allMemberItemList);
		// The adapter is created here when init found an empty cache and so built none.
		if (adapter == null) {
		    adapter = new MemberItemForChooseAdapter(curMemberItemList,
			    MyColleagueAct.this);
		    lvMemberList.setAdapter(adapter);
		} else {
		    adapter.notifyDataSetChanged();
		}
		updatePyActionModule();
	    }

	    @Override
	    protected void onExecuteException(ZYException exception) {
		super.onExecuteException(exception);
		// The shown rows are cleared, but allMemberItemList keeps its earlier content, which a
		// search or an emptied search box shows again.
		curMemberItemList.clear();
		if (adapter != null)
		    adapter.notifyDataSetChanged();
	    }

	    @Override
	    protected void onExecuteFailure(BizFailure failure) {
		super.onExecuteFailure(failure);
		curMemberItemList.clear();
		if (adapter != null)
		    adapter.notifyDataSetChanged();
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
		// Hides the waiting view on every outcome, which lets the refresh button start a fetch
		// again.
		waitingView.hide();
		super.onPostExecute(result);
	    }
	};
	updateContactsTask.execute();
    }

    private void initPyActionBar() {
	llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
	tvPyName = (TextView) findViewById(R.id.tv_py_name);
	// Zero height with weight 1 gives each letter an equal share of the bar's length, which the
	// even slot division in updateView relies on.
	pyItemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
	pyItemLp.gravity = Gravity.CENTER;
	pyItemLp.weight = 1;
	int windowHeight = this.getWindowManager().getDefaultDisplay()
		.getHeight();
	// For example, a 1920 px window where 98 dp is 294 px leaves 1626 px for the slots.
	pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 98);
	llPyActionBar.setVisibility(View.VISIBLE);
	llPyActionBar.setOnTouchListener(new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the down event, so the bar keeps receiving the move and up
		// events of the same touch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		    updateView(event.getY());
		    tvPyName.setVisibility(View.VISIBLE);
		    llPyActionBar
			    .setBackgroundResource(R.drawable.py_action_bar_bg);
		    break;
		case MotionEvent.ACTION_MOVE:
		    updateView(event.getY());
		    break;
		case MotionEvent.ACTION_UP:
		    tvPyName.setVisibility(View.GONE);
		    llPyActionBar
			    .setBackgroundResource(R.drawable.transparent_image);
		    break;
		// Any other action, such as a cancel, hides the bubble just as an up does.
		default:
		    tvPyName.setVisibility(View.GONE);
		    llPyActionBar
			    .setBackgroundResource(R.drawable.transparent_image);
		    break;
		}
		return true;
	    }
	});
    }

    /**
     * The letter list is read from curMemberItemList before the bar views and slot height are
     * derived from it, so callers must refill curMemberItemList first.
     */
    private void updatePyActionModule() {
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
	// Example: 1626 px over 6 letters gives 271 px per slot. With no letters, the float division
	// yields Infinity instead of throwing, and updateView then finds no letter.
	pyItemHeight = pyActionBarHeight / curExistYpList.size();
    }

    @SuppressWarnings("deprecation")
    private void updatePyActionBarView() {
	llPyActionBar.removeAllViews();
	for (String py : curExistYpList) {
	    TextView tv = new TextView(this);
	    tv.setText(py);
	    tv.setTextSize(12.0f);
	    tv.setTextColor(0xff88919d);
	    tv.setPadding(7, 0, 7, 0);
	    tv.setGravity(Gravity.CENTER);
	    llPyActionBar.addView(tv, pyItemLp);
	}
    }

    /**
     * Puts the letter under y in the bubble and moves the list selection to that letter's header
     * row.
     */
    private void updateView(float yPos) {
	String name = "";
	// The letter whose slot holds y. With 271 px per letter, y=100 and y=150 give 0 and y=300
	// gives 1.
	int i = (int) (yPos / pyItemHeight);
	// A y outside the slots leaves name empty, so the bubble keeps its previous text.
	if (i >= 0 && i < curExistYpList.size()) {
	    name = curExistYpList.get(i);
	}
	if (!name.equals("")) {
	    tvPyName.setText(name);
	}
	int selection = -1;
	// Header names come from map keys and are unique, so at most one row matches.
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

    private void getOrgList() {
	showOrgListWindow(tvHeaderCenter);
    }

    /**
     * Lists orgList in a focusable popup near the header. Picking a different organization makes
     * it current, retitles the header and reloads through init; picking the current one only
     * closes the popup.
     */
    private void showOrgListWindow(View view) {
	final PopupWindow window = new PopupWindow(this);
	View windowView = View.inflate(this, R.layout.org_list_window, null);
	ListView lvOrgList = (ListView) windowView.findViewById(R.id.lv_org_list);
	lvOrgList.setAdapter(new OrgListAdapter());
	window.setAnimationStyle(R.style.category_window_style);
	window.setContentView(windowView);
	lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
		    long id) {
		window.dismiss();
		Organization selectedOrg = orgList.get(position);
		if (!selectedOrg.equals(curOrg)) {
		    curOrg = selectedOrg;
		    tvHeaderCenter.setText(selectedOrg.getShortName());
		    init();
		}
	    }
	});
	// 设置窗口大小
	int windwoHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
	// More than five organizations cap the popup at half the screen height; five or fewer wrap
	// their content.
	if (orgList.size() > 5) {
	    windwoHeight = App.screenHeight / 2;
	}
	window.setHeight(windwoHeight);
	// The popup is centered horizontally: on a 1080 px screen the width is 1080*9/16 = 607, and
	// xPos = 540 - 303 = 237.
	int windowWidth = App.screenWidth * 9 / 16;
	window.setWidth(windowWidth);
	window.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.transparent_image));
	window.setFocusable(true);

	int arrowHeight = DensityUtil.dip2px(this, 8);
	int[] location = new int[2];
	llForLocation.getLocationOnScreen(location);
	int xPos = App.screenWidth/2 - windowWidth/2;
	// The popup's top is placed arrowHeight (8 dp) above the on-screen top of llForLocation.
	int yPos = location[1] - arrowHeight;
	window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
    }

    private class OrgListAdapter extends BaseAdapter {
	@Override
	public int getCount() {
	    return orgList.size();
	}

	@Override
	public Object getItem(int position) {
	    return orgList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Keeps each row's name TextView in its tag, so findViewById runs once per inflated row
	    // and reused rows skip it.
	    TextView tvOrgName = null;
	    if (convertView == null) {
		convertView = View.inflate(MyColleagueAct.this, R.layout.org_item_in_window, null);
		tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
		convertView.setTag(tvOrgName);
	    } else {
		tvOrgName = (TextView) convertView.getTag();
	    }
	    
	    Organization org = orgList.get(position);
	    tvOrgName.setText(org.getShortName());
	    
	    return convertView;
	}

    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Only the most recently started fetch is referenced, so only that one is asked to cancel.
	if (updateContactsTask != null) {
	    updateContactsTask.cancel(true);
	}
    }
}

/*
 * Lets the user pick colleagues from one organization and then, depending on the intent's action
 * code, starts a new group conversation, adds members to an existing group, or shares an app model
 * or weibo with them. The chosen organization's employees are read from the local contact cache,
 * or fetched from the server, written to that cache and read back when the cache is empty or on
 * refresh. The employee list drops the user and any existing group members, then becomes a sorted
 * list of category header rows and member rows. A letter index bar and a search box filter or
 * scroll the list the adapter shows. Selected rows are kept in a list mirrored by avatar chips in
 * a horizontal strip; OK hands that selection to the action's handler.
 */
package cn.obdara.ui.message;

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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.PersonalLetterBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.data.ContactSqlHelper;
import cn.obdara.model.AppBaseModel;
import cn.obdara.model.Employee;
import cn.obdara.model.OrgStructNode;
import cn.obdara.model.Organization;
import cn.obdara.model.PLMessage;
import cn.obdara.model.PersonalLetterInfo;
import cn.obdara.model.User;
import cn.obdara.model.Weibo;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.home.MemberItemForChooseAdapter;
import cn.obdara.ui.model.MemberItem;
import cn.obdara.util.ShareCommentDialog;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 功能描述：
 * 1、选人，一次选择一个人或多个人。<p>
 * 2、可设置切换部门，默认为登陆的部门。<p>
 * 3、根据intent传入的动作来判定要做的事情（组建圈子，添加群成员，分享）<p>
 * 4、提供一个刷新按钮。<p>
 * 5、可搜索人。<p>
 * 
 */
public class ChooseMemberCanChangeOrgAct extends BaseAct implements View.OnClickListener{
    
    /**
     * Action code from the intent; it picks the setup in onCreate and the handler for OK.
     */
    private int action;
    /**
     * Chip strip for selected members; its last child stays fixed at the end, and chips are
     * inserted before it, so chip i matches curSelectedMemberItemList entry i.
     */
    private LinearLayout llSelectedMembers;
    private HorizontalScrollView hsSelectedMembers;
    private EditText edtSearch;
    private ListView lvMemberList;
    private WaitingView waitingView;
    private MemberItemForChooseAdapter adapter;
    
    private TextView tvHeaderCenter;
    private LinearLayout llForLocation;
    private Organization curOrg;
    
    /**
     * Employees of curOrg from the contact cache, with the current user and, when adding, the
     * group's members removed.
     */
    private List<Employee> allEmps;
    /**
     * Full grouped list of headers and members for curOrg; search filters from it and an empty
     * search restores it.
     */
    private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
    /**
     * The list instance given to the adapter; it is refilled in place with clear/addAll and the
     * adapter notified, never reassigned.
     */
    private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
    /**
     * Selection in the order it was made, which is also the chip order in llSelectedMembers.
     */
    private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();
    /**
     * Set only for the add action: one id-only Employee per current group member, used to drop
     * them from allEmps.
     */
    private ArrayList<Employee> plEmps;
    private PLMessage plmessage;
    /**
     * The user's organizations minus the official one; it backs the org switch popup, where popup
     * position equals index here.
     */
    private List<Organization> orgList = new ArrayList<Organization>();
    
    private LinearLayout llPyActionBar;
    private TextView tvPyName;
    /**
     * Estimated pixel height of the letter bar, used to map a touch y to a letter slot.
     */
    private float pyActionBarHeight;
    /**
     * Category names in list order; letter bar slot i shows entry i.
     */
    private List<String> curExistYpList = new ArrayList<String>();
    private LinearLayout.LayoutParams pyItemLp;
    /**
     * Height of one letter slot: pyActionBarHeight divided by the number of categories.
     */
    private float pyItemHeight;
    
    private AppBaseModel appModel;
    private Weibo weibo;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_member_can_change_org);
		
		orgList.addAll(App.getCurrentUser().getOrganizations());
		// Removal goes through Organization.equals, so it drops whatever entry equals an
		// organization built from the official id and an empty name.
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));
		
		llForLocation=(LinearLayout) findViewById(R.id.ll_for_location);
		tvHeaderCenter=(TextView) findViewById(R.id.tv_header_center);
		edtSearch=(EditText) findViewById(R.id.edt_search_member_key);
		llSelectedMembers=(LinearLayout) findViewById(R.id.ll_selected_members);
		hsSelectedMembers=(HorizontalScrollView) findViewById(R.id.hs_selected_members);
		waitingView=(WaitingView) findViewById(R.id.waiting_view);
		lvMemberList=(ListView) findViewById(R.id.lv_member_list);
		
		//当内容变化时。
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Search results contain no header rows, so the letter bar is hidden while the box
				// holds non-blank text.
				if(s.toString().trim().length()>0){
					llPyActionBar.setVisibility(View.GONE);
				}else{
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
				// The position indexes curMemberItemList, so during a search it refers to the
				// filtered row; header rows ignore clicks.
				MemberItem memberItem = curMemberItemList.get(position);
				if(!memberItem.isCategory()){
					if(memberItem.isSelected()){
						deleteSelectedMember(memberItem);
					}else{
						addSelectedMember(memberItem);
					}
				}
			}
		});
		
		Button btnBack=(Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		Button btnRefresh=(Button) findViewById(R.id.btn_update);
		btnRefresh.setOnClickListener(this);
		
		Button btnOk=(Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		
		initPyActionBar();
		
		Intent i=getIntent();
		// Without the extra this is -1, which matches no branch and ends in the RuntimeException
		// below.
		action=i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1);
		// The action decides both the setup here and what OK does: CHOOSE_MEMBERS_FOR_CREATE creates
		// a group, CHOOSE_MEMBERS_FOR_ADD adds members, CHOOSE_MEMBERS_FOR_SHARE shares. For adding,
		// the org comes from the intent and the header gets no click
		// listener, so the org cannot be switched.
		if(action==AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_ADD){
			
			tvHeaderCenter.setCompoundDrawables(null, null, null, null);
			
			// The add action requires "org" and "group" extras; the group's members are converted
			// so they can be excluded from the list.
			curOrg=(Organization) i.getParcelableExtra("org");
			plmessage=(PLMessage) i.getParcelableExtra("group");
			
			ArrayList<User> users=plmessage.getMemberList();
			transPLMsgMembersToMemberItems(users);
			
		}else if(action==AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_CREATE){
			
			curOrg=getAppSession().getCurrentUser().getDefaultOrganization();
			if(curOrg.getId()==AppConfig.OFFICIAL_ORG_ID&&orgList.size()>0){
				// If the default org is the official one, the first other org is used instead; a
				// user in no other organization stays in the official one.
				curOrg=orgList.get(0);
			}
			
			tvHeaderCenter.setOnClickListener(this);
			
		}else if(action==AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_SHARE){
			curOrg=getAppSession().getCurrentUser().getDefaultOrganization();
			if(curOrg.getId()==AppConfig.OFFICIAL_ORG_ID&&orgList.size()>0){
				curOrg=orgList.get(0);
			}
			
			tvHeaderCenter.setOnClickListener(this);
			
			// Both extras are read, but doShare uses appModel when it is set and weibo only
			// otherwise.
			appModel=(AppBaseModel) i.getParcelableExtra("key_app_base_model");
			weibo=(Weibo) i.getParcelableExtra("weibo");
		}else{
			throw new RuntimeException("you have not specified action when you start this activity!");
		}
		
		// curOrg must be set by one of the branches above before the header and init use it.
		tvHeaderCenter.setText(curOrg.getShortName());
		
		init();
	}
    /**
     * 从缓存读取数据
     */
	private void init(){
		//查询完后 所选择人等于0，全部重置。
		allEmps=ContactSqlHelper.getInstance(this).getEmployeeList(getAppSession().getCurrentUser().getId(), curOrg.getId());
		
		if(allEmps.size()==0){
			updateContacts();
		}else{
			//去除自己
			removeMyselfFromAllEmpList();
			//去除群成员
			if(plEmps!=null){
				// Self and group members are removed from allEmps before grouping, so they never
				// appear as rows.
				removePLMsgMemberItemsFromAllMemberItems();
			}
			
			allMemberItemList.clear();
			allMemberItemList.addAll(genMemberItemList(allEmps));
			
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			
			// A new adapter is made on each non-empty load, including after an org switch.
			adapter=new MemberItemForChooseAdapter(curMemberItemList, this);
			lvMemberList.setAdapter(adapter);
			
			// Loading another organization drops the current selection and its chips.
			curSelectedMemberItemList.clear();
			clearSelectedMemberView();
			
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
			// Ignored while the waiting view shows, which also covers a running share or
			// add-members request since those show it too.
			if(!waitingView.isShowing())
				updateContacts();
			break;
		case R.id.tv_header_center:
			getOrgList();
			break;
		case R.id.btn_ok:
			// OK with nothing selected only shows a message and keeps the screen open.
			if(curSelectedMemberItemList.size()==0){
				App.Logger.t(this, R.string.please_choose_dialog_members);
			}else{
				
				if(action==AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_CREATE){
					createPlMessage();
				}else if(action==AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_ADD){
					addMemberToPlMessage();
				}else if(action==AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_SHARE){
					share();
				}
				
			}
			break;

		default:
			break;
			
		}
	}
	/**
	 * 组织结构数据转换
	 * @param emps
	 * @return
	 */
	private List<MemberItem> genMemberItemList(List<Employee> emps){
		// Groups employees by getCategoryString, sorts the keys, and emits each header followed by
		// its members in input order. With A in "L", B in "W" and C in "L", the result is [L, A,
		// C, W, B].
		List<MemberItem> memberItems=new ArrayList<MemberItem>();
		
		Map<String, List<MemberItem>> map=new HashMap<String, List<MemberItem>>();
		for(Employee emp:emps){
			String key=emp.getCategoryString();
			if(map.containsKey(key)){
				map.get(key).add(new MemberItem(emp));
			}else{
				map.put(key, new ArrayList<MemberItem>());
				map.get(key).add(new MemberItem(emp));
			}
		}
		
		// HashMap key order is unspecified, so the keys are copied into a list and sorted by
		// String natural order.
		Object[] objects=map.keySet().toArray();
		ArrayList<String> categorys=new ArrayList<String>();
		for(Object string:objects){
			categorys.add((String) string);
		}
		Collections.sort(categorys);
		for(String categoryName:categorys){
			MemberItem categoryItem=new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}
		
		return memberItems;
	}
	
	private void removeMyselfFromAllEmpList(){
		// The iterator's remove is used because removing through the list during a for-each would
		// throw ConcurrentModificationException; every entry with the user's id goes.
		for(Iterator<Employee> itor=allEmps.iterator();itor.hasNext();){
			Employee emp=itor.next();
			if(emp.getId()==getAppSession().getCurrentUser().getId())
				itor.remove();
		}
	}
	
	/**
	 * 添加所选择的成员
	 * @param memberItem
	 */
	private void addSelectedMember(MemberItem memberItem){
		//加入到一个已选中的列表
		memberItem.setSelected(true);
		// Marks the row and refreshes the list so it shows as selected.
		adapter.notifyDataSetInvalidated();
		curSelectedMemberItemList.add(memberItem);
		
		//把自己添加到界面中去
		View view=View.inflate(this, R.layout.selected_member_item, null);
		ImageView ivAvatar=(ImageView) view.findViewById(R.id.iv_avatar);
		TextView tvName=(TextView) view.findViewById(R.id.tv_name);
		ImageHolder.setAvatar(ivAvatar, memberItem.getEmployee().getUserface());
		tvName.setText(memberItem.getEmployee().getName());
		
		view.setTag(memberItem);
		// Inserting before the last child keeps that child at the end and keeps chip indices equal
		// to selection indices.
		llSelectedMembers.addView(view,llSelectedMembers.getChildCount()-1);
		
		// getWidth still reflects the strip before the new chip is laid out, so 50dp is added to
		// scroll past its end and bring the new chip into view.
		int x=llSelectedMembers.getWidth()+DensityUtil.dip2px(this, 50);
		hsSelectedMembers.smoothScrollTo(x, 0);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chip's tag carries its item, so tapping a chip deselects that member.
				MemberItem memberItem=(MemberItem) v.getTag();
				deleteSelectedMember(memberItem);
			}
		});
		
	}
	/**
	 * 删除所选成员
	 * @param memberItem
	 */
	private void deleteSelectedMember(MemberItem memberItem){
		// The index is read before the list removal, and the chip at the same index is removed;
		// this depends on chip order matching selection order.
		int index=curSelectedMemberItemList.indexOf(memberItem);
		//从已选列表删除
		curSelectedMemberItemList.remove(memberItem);
		//从界面移出
		llSelectedMembers.removeViewAt(index);
		
		//修改选择状态
		memberItem.setSelected(false);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 移除所有所选的成员
	 */
	private void clearSelectedMemberView(){
		// Removes every child but the last by taking index 0 repeatedly. With 4 children, 3
		// removals leave the fourth.
		if(llSelectedMembers.getChildCount()!=1){
			int count=llSelectedMembers.getChildCount();
			for(int i=1;i<count;i++)
				llSelectedMembers.removeViewAt(0);
		}
	}
	
	private void searchMember(String key){
		// Matching is left to Employee.isMatched, and only member rows are tested, so results
		// never include headers. A blank key restores the full grouped list.
		if(!key.trim().equals("")){
			List<MemberItem> members=new ArrayList<MemberItem>();
			for(MemberItem item:allMemberItemList){
				if(!item.isCategory()){
					if(item.getEmployee().isMatched(key)){
						members.add(item);
					}
				}
			}
			
			curMemberItemList.clear();
			curMemberItemList.addAll(members);
			
			// The adapter is still null when the cache was empty and the first refresh has not
			// finished.
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}else{
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 把群成员转换
	 * @param users
	 */
	private void transPLMsgMembersToMemberItems(ArrayList<User> users){
		// Only ids are copied, so removing these from allEmps matches only as far as
		// Employee.equals treats id-only objects as equal to cached ones.
		plEmps=new ArrayList<Employee>();
		for(User user:users){
			plEmps.add(new Employee(user.getId()));
		}
	}
	/**
	 * 从所有联系人列表中移除群成员
	 */
	private void removePLMsgMemberItemsFromAllMemberItems(){
	    for(Employee item:plEmps){
	        allEmps.remove(item);
	    }
	}
	/**
	 * 从服务器更新联系人，并重新加载联系人列表
	 */
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;
	private void updateContacts(){
		// The organization asked for: the user may switch to another before the answer comes.
		final int orgId=curOrg.getId();
		updateContactsTask=new BizDataAsyncTask<List<OrgStructNode>>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}
			
			@Override
			protected List<OrgStructNode> doExecute() throws ZYException, BizFailure {
				return WeiboBiz.retrieveContacts(orgId);
			}
			
			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				//更新联系人数据库
				ContactSqlHelper.getInstance(ChooseMemberCanChangeOrgAct.this).updateContactsCache(result, getAppSession().getCurrentUser().getId(), orgId);
				//重新读取联系人列表
				allEmps=ContactSqlHelper.getInstance(ChooseMemberCanChangeOrgAct.this).getEmployeeList(getAppSession().
						getCurrentUser().getId(),curOrg.getId());
				//去除自己
				removeMyselfFromAllEmpList();
				//去除群成员
				if(plEmps!=null){
					removePLMsgMemberItemsFromAllMemberItems();
				}
				
				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList(allEmps));
				
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				
				// The adapter is null when the first load came from an empty cache.
				if(adapter==null){
					adapter=new MemberItemForChooseAdapter(curMemberItemList, ChooseMemberCanChangeOrgAct.this);
					lvMemberList.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				
				updatePyActionModule();
			}
			
			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				// Errors empty only the shown list; allMemberItemList keeps its previous rows, so
				// clearing the search box brings them back.
				curMemberItemList.clear();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				curMemberItemList.clear();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Runs after both success and failure, so the selection is always reset once a
				// refresh ends, the marks of the members kept in the list included.
				for(MemberItem item:curSelectedMemberItemList){
					item.setSelected(false);
				}
				curSelectedMemberItemList.clear();
				clearSelectedMemberView();
				waitingView.hide();
				super.onPostExecute(result);
			}
			
		};
		updateContactsTask.execute();
	}
	
	/**
	 * 初始化初始字母动作显示的模块
	 */
	private void initPyActionBar(){
		llPyActionBar=(LinearLayout) findViewById(R.id.ll_py_action_bar);
		
		tvPyName=(TextView) findViewById(R.id.tv_py_name);
		
		// Zero height with weight 1 makes every letter take an equal share of the bar, matching
		// the pyItemHeight division.
		pyItemLp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity=Gravity.CENTER;
		pyItemLp.weight=1;
		
		int windowHeight=getWindowManager().getDefaultDisplay().getHeight();
		// The bar's height is taken as the window height minus 158dp rather than measured.
		pyActionBarHeight=windowHeight-DensityUtil.dip2px(this, 158);
		
		llPyActionBar.setVisibility(View.VISIBLE);
		
		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					updateView(event.getY());
					tvPyName.setVisibility(View.VISIBLE);
					llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
					break;
				case MotionEvent.ACTION_MOVE:
					updateView(event.getY());
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
				default:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
				}
				// The bar consumes every touch event, so the whole gesture reaches this listener.
				return true;
			}
		});
	}
	
	private void updatePyActionModule(){
		// The category list must be rebuilt first, since both the bar views and the slot height
		// are derived from it.
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}
	
	private void updateCurExistPyList(){
		curExistYpList.clear();
		for(MemberItem item:curMemberItemList){
			if(item.isCategory()){
				curExistYpList.add(item.getCategoryName());
			}
		}
	}
	
	private void updatepyItemHeight(){
		// Float division: with no categories the slot height becomes Infinity, y/Infinity gives
		// slot 0, and the range check in updateView then finds no letter.
		pyItemHeight=pyActionBarHeight/curExistYpList.size();
	}
	
	private void updatePyActionBarView(){
		llPyActionBar.removeAllViews();
		
		for(String py:curExistYpList){
			TextView tv=new TextView(this);
			tv.setText(py);
			tv.setTextSize(12);
			tv.setTextColor(0xff88919d);
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			
			llPyActionBar.addView(tv, pyItemLp);
		}
	}
	
	private void updateView(float yPos){
		String name="";
		// The slot that holds y. With pyItemHeight 40, y=50 and y=65 give 1. An index outside the
		// list leaves name empty, so the shown letter and the list position stay unchanged.
		int i=(int) (yPos/pyItemHeight);
		if(i>=0&&i<curExistYpList.size()){
			name=curExistYpList.get(i);
		}
		
		if(!name.equals("")){
			tvPyName.setText(name);
		}
		
		int selection=-1;
		// Category names come from map keys and are unique, so at most one header matches; the
		// list then scrolls to it.
		for(int index=0;index<curMemberItemList.size();index++){
			MemberItem item=curMemberItemList.get(index);
			if(item.isCategory()&&item.getCategoryName().equals(name)){
				selection=index;
			}
		}
		
		if(selection!=-1){
			lvMemberList.setSelection(selection);
		}
	}
	
	private void getOrgList(){
		showOrgListWindow(tvHeaderCenter);
	}
	
	/**
	 * 显示部门列表
	 * @param view
	 */
	private void showOrgListWindow(View view){
		final PopupWindow window=new PopupWindow(this);
		
		View windowView=View.inflate(this, R.layout.org_list_window, null);
		ListView lvOrgList=(ListView) windowView.findViewById(R.id.lv_org_list);
		lvOrgList.setAdapter(new OrgListAdapter());
		
		window.setAnimationStyle(R.style.category_window_style);
		window.setContentView(windowView);
		
		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				window.dismiss();
				Organization selectedOrg=orgList.get(position);
				// Choosing the organization already shown does nothing; any other one becomes
				// curOrg and is reloaded through init.
				if(!selectedOrg.equals(curOrg)){
					curOrg=selectedOrg;
					tvHeaderCenter.setText(selectedOrg.getShortName());
					//更新操作
					init();
				}
			}
		});
		
		int windwoHeight=0;
		// Up to 5 organizations wrap their content; with more, the popup takes half the screen
		// height and its list scrolls.
		if(orgList.size()<=5){
			windwoHeight=LinearLayout.LayoutParams.WRAP_CONTENT;
		}else{
			windwoHeight=App.screenHeight/2;
		}
		window.setHeight(windwoHeight);
		// Width is 9/16 of the screen, and xPos centers it. For a 1080px screen: width 607, x =
		// 540 - 303 = 237.
		int windowWidth=App.screenWidth*9/16;
		window.setWidth(windowWidth);
		
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_image));
		
		window.setFocusable(true);
		int arrowHeight=DensityUtil.dip2px(this, 8);
		int[] location=new int[2];
		llForLocation.getLocationOnScreen(location);
		
		int xPos=App.screenWidth/2-windowWidth/2;
		// The popup's top edge is placed above llForLocation's top by 8dp plus the common margin.
		int yPos=location[1]-arrowHeight-getResources().getDimensionPixelSize(R.dimen.common_margin);
		
		window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	private class OrgListAdapter extends BaseAdapter{

		public int getCount() {
			return orgList.size();
		}

		public Object getItem(int position) {
			return orgList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvOrgName;
			// The name TextView is stored as the row's tag so recycled rows skip findViewById.
			if(convertView==null){
				convertView=View.inflate(ChooseMemberCanChangeOrgAct.this, R.layout.org_item_in_window, null);
				
				tvOrgName=(TextView) convertView.findViewById(R.id.tv_org_name);
				
				convertView.setTag(tvOrgName);
			}else{
				tvOrgName=(TextView) convertView.getTag();
			}
			
			Organization org=orgList.get(position);
			tvOrgName.setText(org.getShortName());
			
			return convertView;
		}
	}
	
	/**
	 * 创建群组
	 */
	private BizDataAsyncTask<PersonalLetterInfo> createPlMessageTask;
	private void createPlMessage(){
		// An id of -1 marks a group that has not been created yet. No server call happens here;
		// the next screen receives it. A group of more than one member is MESSAGE_TYPE_MULTIPLE,
		// otherwise MESSAGE_TYPE_DUAL.
		PLMessage plMsg=new PLMessage(-1);
		// These users carry the employee's getFace value, whereas genSelectedUserList copies
		// getUserface.
		ArrayList<User> users=genSelectedUsers();
		plMsg.setMemberList(users);
		plMsg.setOrgId(curOrg.getId());
		plMsg.setOrgName(curOrg.getName());
		if(users.size()>1){
			plMsg.setType(PLMessage.MESSAGE_TYPE_MULTIPLE);
		}else{
			plMsg.setType(PLMessage.MESSAGE_TYPE_DUAL);
		}
		
		// The new group is passed as "pl_msg", and this screen finishes so Back does not return to
		// it.
		Intent i=new Intent(this, PersonalLetterListAct.class);
		i.putExtra("pl_msg", plMsg);
		ActivityUtil.startActivity(this, i);
		finish();
	}
	/**
	 * 分享之前，显示评论框输入分享理由或评论
	 */
	private void share(){
		// The share request starts only when the dialog's OK returns a comment.
		new ShareCommentDialog(){
			@Override
			public void onOK(String shareComment) {
				doShare(shareComment);
			}
		}.show(this);
	}
	
	private BizDataAsyncTask<Void> shareTask;
	private void doShare(final String shareComment){
		shareTask=new BizDataAsyncTask<Void>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}
			
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// When neither appModel nor weibo is set, no request is made.
				if(appModel!=null){
					PersonalLetterBiz.shareApp(buildShareUids(), shareComment, appModel);
				}else if(weibo!=null){
					PersonalLetterBiz.shareWeibo(buildShareUids(), shareComment, weibo);
				}
				return null;
			}
			
			@Override
			protected void onExecuteSucceeded(Void result) {
				// On success a confirmation is shown and the screen closes.
				App.Logger.t(ChooseMemberCanChangeOrgAct.this, R.string.share_succeed);
				finishWithAnim();
			}
			
		};
		shareTask.execute();
	}
	private String buildShareUids(){
		// Builds ",id1,id2," and strips the first and last characters, so ids 5 and 9 give "5,9".
		// OK only reaches this with at least one selection.
		String uids=",";
		for(MemberItem item:curSelectedMemberItemList){
			uids+=item.getEmployee().getId()+",";
		}
		return uids.substring(1, uids.length()-1);
	}
	
	//添加成员到群组当中
	private BizDataAsyncTask<Void> addMemberTask;
	private void addMemberToPlMessage(){
		// A group id of -1 skips the server, and the members are only added locally and broadcast.
		if(plmessage.getGroupId()==-1){
			//发送处理完成的广播 之后结束此界面
			doAddMembers();
		}else{
			addMemberTask=new BizDataAsyncTask<Void>(){

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					waitingView.show();
				}
				
				@Override
				protected Void doExecute() throws ZYException, BizFailure {
					// The selected ids go to the server as one comma-joined string for this group
					// id.
					PersonalLetterBiz.addMembers(plmessage.getGroupId(), genSelectedUidsString());
					return null;
				}
				
				@Override
				protected void onExecuteSucceeded(Void result) {
					//发送广播，结束
					doAddMembers();
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					waitingView.hide();
				}
				
			};
			addMemberTask.execute();
		}
	}
	
	private void doAddMembers(){
		// Appends the selected users to the passed-in group's member list, then broadcasts the
		// updated group under "model" before closing.
		plmessage.getMemberList().addAll(genSelectedUserList());
		
		Intent i=new Intent("startcity.action.plmessage.has.changed");
		i.putExtra("model", plmessage);
		sendBroadcast(i);
		
		finishWithAnim();
	}
	
	private ArrayList<User> genSelectedUserList(){
		ArrayList<User> users=new ArrayList<User>();
		for(MemberItem item:curSelectedMemberItemList){
			Employee emp=item.getEmployee();
			// Users built here carry id, name and getUserface.
			users.add(new User(emp.getId(), emp.getName(), emp.getUserface()));
		}
		return users;
	}
	
	private String genSelectedUidsString(){
		String uidsStr="";
		for(MemberItem item:curSelectedMemberItemList){
			uidsStr+=item.getEmployee().getId()+",";
		}
		// Drops the trailing comma: ids 5 and 9 give "5,9," and then "5,9". It needs at least one
		// selection.
		return uidsStr.substring(0, uidsStr.length()-1);
	}
	
	private ArrayList<User> genSelectedUsers(){
		ArrayList<User> users=new ArrayList<User>();
		for(MemberItem item:curSelectedMemberItemList){
			Employee emp=item.getEmployee();
			User user=new User();
			user.setId(emp.getId());
			user.setUserName(emp.getName());
			user.setFace(emp.getFace());
			users.add(user);
		}
		return users;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any task this screen started; the fields stay null for tasks that never ran.
		if(createPlMessageTask!=null)createPlMessageTask.cancel(true);
		if(addMemberTask!=null)addMemberTask.cancel(true);
		if(shareTask!=null)shareTask.cancel(true);
		if(updateContactsTask!=null)updateContactsTask.cancel(true);
	}
}

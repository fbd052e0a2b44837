/*
 * Shows one organization: its logo, name, spokesmen and three tabbed lists (recruitments,
 * supplies, demands) with counts, fetched page by page through BizDataAsyncTask subclasses.
 * onCreate reads the organization id, builds the views and wires the listeners. init then asks the
 * pull scroll view to refresh, and its refresh callback loads the organization info. A successful
 * info load sets orgInfo, which unlocks the tab and header click handlers, and fills the first
 * recruitment page. Each list keeps the models it already shows, and the id of the last one is the
 * paging cursor for the next request. All tasks share one progress bar and prompt at the bottom;
 * the load-more control reads that bar's visibility to refuse a second load while one is showing.
 */
package cn.obdara.ui.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.RecruitmentBiz;
import cn.obdara.biz.SupplyDemandBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AttachFile;
import cn.obdara.model.AttachPic;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Organization;
import cn.obdara.model.OrganizationInfo;
import cn.obdara.model.Recruitment;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.SupplyDemand.SupplyDemandCategory;
import cn.obdara.model.SupplyDemand.SupplyDemandType;
import cn.obdara.model.User;
import cn.obdara.ui.BaseAct;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.RoundImageView;
import cn.obdara.widget.scrollview.PullScrollView;
import cn.obdara.widget.scrollview.PullScrollView.OnPullListener;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;
import cn.zytec.java.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OrganizationAct extends BaseAct {
  /**
   * Intent extra carrying the organization id; onCreate falls back to 0 when it is absent.
   */
  public static final String KEY_ORGANIZATION_ID = "ORGANIZATION_ID";

  private Button mBtnBack;
  private Button mBtnMore;

  private PullScrollView mScrollView;

  private RoundImageView mIvOrgLogo;
  private TextView mTvOrgName;

  private LinearLayout mLlSpokesman;

  private LinearLayout mLlZhaoPin;
  private LinearLayout mLlGongYing;
  private LinearLayout mLlXuQiu;

  private TextView mTvZhaoPinNum;
  private TextView mTvGongYingNum;
  private TextView mTvXuQiuNum;

  private LinearLayout mLlZhaoPinListContainer;
  private LinearLayout mLlGongYingListContainer;
  private LinearLayout mLlXuQiuListContainer;
  /**
   * Load-more row shared by all three tabs: its click loads the tab in currTabIndex, and every
   * task toggles mPbLoadMore and mTvLoadMorePrompt, so the bar doubles as a "request running"
   * flag.
   */
  private LinearLayout mLlLoadMore;
  private ProgressBar mPbLoadMore;
  private TextView mTvLoadMorePrompt;

  /**
   * Models already rendered for each tab, in display order; the last element's id is sent as maxId
   * to fetch the following page, so items must be appended only after their views are added.
   */
  private List<BaseModel> mAllZhaoPins = new ArrayList<BaseModel>();
  private List<BaseModel> mAllGongYings = new ArrayList<BaseModel>();
  private List<BaseModel> mAllXuQius = new ArrayList<BaseModel>();

  private int orgId;

  /**
   * Tab index 0 = recruitments, 1 = supplies, 2 = demands; it starts at 0, so load-more before any
   * tab click pages recruitments.
   */
  private int currTabIndex = 0;

  private BizDataAsyncTask<OrganizationInfo> orgInfoTask;
  private BizDataAsyncTask<List<BaseModel>> recruitTask;
  private BizDataAsyncTask<List<BaseModel>> supplyTask;
  private BizDataAsyncTask<List<BaseModel>> demandTask;

  /**
   * Stays null until the first info load succeeds; the logo, more button and tab handlers do
   * nothing while it is null.
   */
  private OrganizationInfo orgInfo;

  /**
   * Caller-supplied int, defaulting to -1, passed through unchanged to the detail screen in
   * detail().
   */
  private int from=-1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.organization);

    // 初始化参数
    Intent intent = getIntent();
    orgId = intent.getIntExtra(KEY_ORGANIZATION_ID, 0);
    // "from" is read as a raw key here and written back under the same key in detail().
    from=intent.getIntExtra("from",-1);
    // 初始化页面元素
    init();
    // 初始化事件监听器
    initListener();
  }

  /**
   * 初始化UI元素
   */
  private final void init() {
    LinearLayout ll =
        (LinearLayout) View.inflate(this, R.layout.organization_content, null);
    mScrollView = (PullScrollView) findViewById(R.id.scroll_view);
    // Pull-to-load-more is turned off; paging is driven only by the load-more row inside the body
    // view.
    mScrollView.setPullLoadMoreEnable(false);
    mScrollView.addBodyView(ll);
    mScrollView.setOnPullListener(new OnPullListener() {
      @Override
      public void loadMore() {
        // 加载更多操作在对应的类别中处理
      }

      @Override
      public void refresh() {
        // A pull refresh reloads the header, counts and spokesmen; recruitments are not re-added,
        // because isZhaoPinTabOnceTapped is already true after the first success.
        loadOrganizationInfo();
      }
    });
    mBtnBack = (Button) findViewById(R.id.btn_back);
    mBtnMore = (Button) findViewById(R.id.btn_lianluo);

    mIvOrgLogo = (RoundImageView)ll.findViewById(R.id.iv_org_company_logo);
    mTvOrgName = (TextView)ll.findViewById(R.id.tv_org_company_name);
    mLlSpokesman = (LinearLayout)ll.findViewById(R.id.ll_org_spokesman);
    mLlZhaoPin = (LinearLayout)ll.findViewById(R.id.ll_org_zhaopin);
    mLlGongYing = (LinearLayout)ll.findViewById(R.id.ll_org_gongying);
    mLlXuQiu = (LinearLayout)ll.findViewById(R.id.ll_org_xvqiu);
    mTvZhaoPinNum = (TextView)ll.findViewById(R.id.tv_org_zhaopin_num);
    mTvGongYingNum = (TextView)ll.findViewById(R.id.tv_org_gongying_num);
    mTvXuQiuNum = (TextView)ll.findViewById(R.id.tv_org_xvqiu_num);
    mLlZhaoPinListContainer = (LinearLayout)ll.findViewById(R.id.ll_zhaopin_list_container);
    mLlGongYingListContainer = (LinearLayout)ll.findViewById(R.id.ll_gongying_list_container);
    mLlXuQiuListContainer = (LinearLayout)ll.findViewById(R.id.ll_xuqiu_list_container);
    mLlLoadMore = (LinearLayout)ll.findViewById(R.id.ll_load_more_comment_contorler);
    mPbLoadMore=(ProgressBar)ll.findViewById(R.id.pb_loading_more);
    mTvLoadMorePrompt=(TextView)ll.findViewById(R.id.tv_load_more_prompt);

    // 获取数据
    mScrollView.refresh();
  }

  /**
   * 初始化事件监听器
   */
  private final void initListener() {
    mIvOrgLogo.setOnClickListener( new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Guarded because detail() dereferences orgInfo.getOrganization().
        if (orgInfo != null){
          detail();
        }
      }
    });
    mBtnBack.setOnClickListener( new OnClickListener() {
      @Override
      public void onClick(View v) {
        finishWithAnim();
      }
    });
    mBtnMore.setOnClickListener( new OnClickListener() {
      @Override
      public void onClick(View v) {
        if(orgInfo!=null){
        detail();
        }
      }
    });
    mLlZhaoPin.setOnClickListener( new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Highlight first, then switch the list; changeBackGround also records currTabIndex, which
        // load-more reads.
        if(orgInfo!=null){
        changeBackGround(0);
        changeLlList(0);
        }
      }
    });
    mLlGongYing.setOnClickListener( new OnClickListener() {
      @Override
      public void onClick(View v) {
        if(orgInfo!=null){
        changeBackGround(1);
        changeLlList(1);
        }
      }
    });
    mLlXuQiu.setOnClickListener( new OnClickListener() {
      @Override
      public void onClick(View v) {
        if(orgInfo!=null){
        changeBackGround(2);
        changeLlList(2);
        }
      }
    });
    mLlLoadMore.setOnClickListener( new OnClickListener() {
      @Override
      public void onClick(View v) {
        // A visible bar means a task is already in flight (or the info load is), so the click is
        // ignored instead of starting a duplicate request with the same maxId.
        if(mPbLoadMore.getVisibility()!=ProgressBar.VISIBLE){
        mPbLoadMore.setVisibility(ProgressBar.VISIBLE);
        mTvLoadMorePrompt.setVisibility(TextView.GONE);
          // Indices outside 0–2 fall through, leaving the bar visible with no task to hide it.
          switch(currTabIndex){
            case 0: loadZhaoPinData(); break;
            case 1: loadGongYingData(); break;
            case 2: loadXuQiuData(); break;
          }
        }
      }
    });
  }

  /**
   * Opens the organization detail screen with the loaded Organization as a parcelable plus the
   * "from" value; callers check orgInfo first.
   */
  private void detail() {
    Intent intent = new Intent(this, OrganizationDetailAct.class);
    Bundle bundle = new Bundle();
    bundle.putParcelable(OrganizationDetailAct.ORGANIZATIONDETAILACT_KEY,
        orgInfo.getOrganization());
    bundle.putInt("from", from);
    intent.putExtras(bundle);
    ActivityUtil.startActivity(this, intent);
  }

  /**
   * 点击不同tab，改变相应tab的背景颜色
   * @param tabIndex
   */
  private final void changeBackGround(int tabIndex) {
    // All three tabs are cleared before one is highlighted, so exactly one tab shows the selected
    // background for indices 0–2; any other index leaves all three plain.
    mLlZhaoPin.setBackgroundColor(Color.TRANSPARENT);
    mLlGongYing.setBackgroundColor(Color.TRANSPARENT);
    mLlXuQiu.setBackgroundColor(Color.TRANSPARENT);
    currTabIndex = tabIndex;
    switch(tabIndex) {
      case 0: mLlZhaoPin.setBackgroundResource(R.drawable.org_button_click_bg); break;
      case 1: mLlGongYing.setBackgroundResource(R.drawable.org_button_click_bg); break;
      case 2: mLlXuQiu.setBackgroundResource(R.drawable.org_button_click_bg); break;
    }
  }

  /**
   * 点击不同的tab，显示相应的内容（招聘，供应，需求列表）
   * @param tabIndex
   */
  private final void changeLlList(int tabIndex) {
    switch(tabIndex) {
      case 0:
        mLlZhaoPinListContainer.setVisibility(LinearLayout.VISIBLE);
        mLlGongYingListContainer.setVisibility(LinearLayout.GONE);
        mLlXuQiuListContainer.setVisibility(LinearLayout.GONE);
        // 根据是否从未点击过加载
        if (!isZhaoPinTabOnceTapped) {
          isZhaoPinTabOnceTapped = true;
          loadZhaoPinData();
        }
        break;
      case 1:
        mLlZhaoPinListContainer.setVisibility(LinearLayout.GONE);
        mLlGongYingListContainer.setVisibility(LinearLayout.VISIBLE);
        mLlXuQiuListContainer.setVisibility(LinearLayout.GONE);
        if (!isGongYingTabOnceTapped) {
          isGongYingTabOnceTapped = true;
          loadGongYingData();
        }
        break;
      case 2:
        mLlZhaoPinListContainer.setVisibility(LinearLayout.GONE);
        mLlGongYingListContainer.setVisibility(LinearLayout.GONE);
        mLlXuQiuListContainer.setVisibility(LinearLayout.VISIBLE);
        if (!isXuQiuTabOnceTapped) {
          isXuQiuTabOnceTapped = true;
          loadXuQiuData();
        }
        break;
    }
  }

  /**
   * 获取组织信息
   */
  private final void loadOrganizationInfo() {
    orgInfoTask = new BizDataAsyncTask<OrganizationInfo>() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        // Uses the same bottom bar as the list tasks, so load-more is blocked while the info
        // request runs.
        mPbLoadMore.setVisibility(ProgressBar.VISIBLE);
        mTvLoadMorePrompt.setVisibility(TextView.GONE);
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mPbLoadMore.setVisibility(ProgressBar.GONE);
        mTvLoadMorePrompt.setVisibility(TextView.VISIBLE);
        // Ends the pull-refresh state whether the request succeeded or failed, since onPostExecute
        // runs in both cases.
        mScrollView.setStatusToNormal();
      }

      @Override
      protected OrganizationInfo doExecute() throws ZYException, BizFailure {
        return OrganizationBiz.retrieveOrganizationDetail(orgId);
      }

      @Override
      protected void onExecuteSucceeded(OrganizationInfo result) {
        // Set first so the click guards open and the spokesman code below can read it.
        orgInfo = result;

        // 设置组织信息数据到相应的控件上
        Organization org = result.getOrganization();
        // Sizes the round image to 80dp in pixels; the avatar is only requested when a logo URL
        // exists, otherwise the view keeps its current image.
        mIvOrgLogo.setImageSize(DensityUtil.dip2px(OrganizationAct.this, 80));
        if (!StringUtil.isEmpty(org.getLogUrl())) {
          ImageHolder.setAvatar(mIvOrgLogo, org.getLogUrl(),
              R.drawable.default_org_logo);
        }
        mTvOrgName.setText(org.getName());
        // Concatenating with "" turns each count into text; an int passed straight to setText
        // would be taken as a string resource id.
        mTvZhaoPinNum.setText(result.getLookpersonCount() + "");
        mTvGongYingNum.setText(result.getSupplyCount() + "");
        mTvXuQiuNum.setText(result.getDemandCount() + "");

        // 组织负责人列表数据
        mLlSpokesman.removeAllViews();
        setSpokesman(orgInfo.getSpokesmen());

        // 设置组织招贤数据到各个layout上
        if (!isZhaoPinTabOnceTapped) {
          isZhaoPinTabOnceTapped = true;
          setZhaoPinDataToLinearLayout(result.getRecruitModels());
        }
      }
    };
    orgInfoTask.execute();
  }

  /**
   * Set by the first info load or the first recruitment tab visit; never reset.
   */
  boolean isZhaoPinTabOnceTapped = false;

  private final void loadZhaoPinData() {
    recruitTask = new BizDataAsyncTask<List<BaseModel>>() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        mPbLoadMore.setVisibility(ProgressBar.VISIBLE);
        mTvLoadMorePrompt.setVisibility(TextView.GONE);
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mPbLoadMore.setVisibility(ProgressBar.GONE);
        mTvLoadMorePrompt.setVisibility(TextView.VISIBLE);
      }

      @Override
      protected List<BaseModel> doExecute() throws ZYException, BizFailure {
        int maxId=0;
        // Builds the cursor: with no rows loaded maxId is 0, otherwise it is the last
        // Recruitment's id, e.g. rows with ids 42, 37, 31 give maxId 31. The cast assumes every
        // stored model is a Recruitment.
        final int size = mAllZhaoPins.size();
        if(size==0){
          maxId = 0;
        } else {
          maxId = ((Recruitment)mAllZhaoPins.get(size-1)).getId();
        }
        // Asks for recruitments of this organization with 0 as the second argument and the maxId
        // cursor.
        return RecruitmentBiz.retrieveRecruitments(orgId, 0, maxId);
      }

      @Override
      protected void onExecuteSucceeded(List<BaseModel> result) {
        // A null or empty page reports R.string.no_more_data through App.Logger.t and leaves the
        // list and cursor unchanged, so the next tap repeats the same request.
        if(result==null||result.size()==0){
          App.Logger.t(OrganizationAct.this, R.string.no_more_data);
          return;
        }
        setZhaoPinDataToLinearLayout(result);
      }
    };
    recruitTask.execute();
  }

  boolean isGongYingTabOnceTapped = false;

  private final void loadGongYingData() {
    supplyTask = new BizDataAsyncTask<List<BaseModel>>() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        mPbLoadMore.setVisibility(ProgressBar.VISIBLE);
        mTvLoadMorePrompt.setVisibility(TextView.GONE);
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mPbLoadMore.setVisibility(ProgressBar.GONE);
        mTvLoadMorePrompt.setVisibility(TextView.VISIBLE);
      }

      @Override
      protected List<BaseModel> doExecute() throws ZYException, BizFailure {
        int maxId=0;
        final int size = mAllGongYings.size();
        if(size==0){
          maxId = 0;
        } else {
          // Same cursor rule as recruitments, using the last SupplyDemand id in mAllGongYings, 0
          // when empty.
          maxId = ((SupplyDemand)mAllGongYings.get(size-1)).getId();
        }

        // Supplies: DEFAULT category with SUPPLY type, paged by maxId.
        return SupplyDemandBiz.retrieveSupplyDemands(orgId, SupplyDemandCategory.DEFAULT, SupplyDemandType.SUPPLY, maxId);
      }

      @Override
      protected void onExecuteSucceeded(List<BaseModel> result) {
        if(result==null||result.size()==0){
          App.Logger.t(OrganizationAct.this, R.string.no_more_data);
          return;
        }
        setGongYingDataToLinearLayout(result);
      }
    };
    supplyTask.execute();
  }

  boolean isXuQiuTabOnceTapped = false;

  private final void loadXuQiuData() {
    demandTask = new BizDataAsyncTask<List<BaseModel>>() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        mPbLoadMore.setVisibility(ProgressBar.VISIBLE);
        mTvLoadMorePrompt.setVisibility(TextView.GONE);
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mPbLoadMore.setVisibility(ProgressBar.GONE);
        mTvLoadMorePrompt.setVisibility(TextView.VISIBLE);
      }

      @Override
      protected List<BaseModel> doExecute() throws ZYException, BizFailure {
        int maxId=0;
        final int size = mAllXuQius.size();
        if(size==0){
          maxId = 0;
        } else {
          // Same cursor rule over mAllXuQius.
          maxId = ((SupplyDemand)mAllXuQius.get(size-1)).getId();
        }
        // Demands: same call as supplies but with DEMAND type.
        return SupplyDemandBiz.retrieveSupplyDemands(orgId, SupplyDemandCategory.DEFAULT, SupplyDemandType.DEMAND, maxId);
      }

      @Override
      protected void onExecuteSucceeded(List<BaseModel> result) {
        if(result==null||result.size()==0){
          App.Logger.t(OrganizationAct.this, R.string.no_more_data);
          return;
        }
        setXuQiuDataToLinearLayout(result);
      }
    };
    demandTask.execute();
  }

  /**
   * Adds one tappable row per spokesman; expects a non-null list, and callers clear mLlSpokesman
   * first.
   */
  private final void setSpokesman(List<User> spokesmen) {
    for (int i = 0, size = spokesmen.size(); i < size; i++) {
      final User spokesman = spokesmen.get(i);
      View v = View.inflate(this, R.layout.org_spokesman_item, null);
      RoundImageView ivSpokesmanLogo =
          (RoundImageView)v.findViewById(R.id.iv_spokesman_logo);
      TextView tvSpokesmanName = (TextView)v.findViewById(R.id.tv_spokesman_name);
      // Avatar sized to 40dp; tapping the row opens that user's info via
      // CommonOperation.showUserInfo with the user's id.
      ivSpokesmanLogo.setImageSize(DensityUtil.dip2px(OrganizationAct.this, 40));
      ImageHolder.setAvatar(ivSpokesmanLogo, spokesman.getFace());
      tvSpokesmanName.setText(spokesman.getUserName());
      v.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick(View v) {
          CommonOperation.showUserInfo(spokesman.getId(), OrganizationAct.this);
        }
      });
      mLlSpokesman.addView(v);
    }
  }

  private final void setZhaoPinDataToLinearLayout(List<BaseModel> zhaoPins) {
    // Each model is cast to Recruitment, so the list must hold only Recruitment instances or a
    // ClassCastException is thrown.
    for (BaseModel zhaopin : zhaoPins) {
      Recruitment r = (Recruitment)zhaopin;

      View v = View.inflate(this, R.layout.org_zhaopin_item, null);

      TextView tvWorkType =
          (TextView)v.findViewById(R.id.tv_org_zhaopin_item_work_type);
      TextView tvWorkContent =
          (TextView)v.findViewById(R.id.tv_org_zhaopin_item_work_content);
      TextView tvWorkAddress =
          (TextView)v.findViewById(R.id.tv_org_zhaopin_item_work_address);
      TextView tvEmailAddress =
          (TextView)v.findViewById(R.id.tv_org_zhaopin_item_email_address);
      final TextView tvFileCount =
          (TextView)v.findViewById(R.id.tv_item_attach_file_count);
      HorizontalScrollView hsv =
          (HorizontalScrollView)v.findViewById(R.id.hs_attach_pic_module);

      tvWorkType.setText(r.getJobCategoryName());
      tvWorkContent.setText(r.getDescription());
      tvWorkAddress.setText(r.getPosition());
      tvEmailAddress.setText(r.getEmail());
      // The picture strip is shown only when there are pictures; the file badge shows the count
      // and is GONE (so not clickable) when there are no files.
      if (r.getAttachPics().size() > 0) {
        hsv.setVisibility(HorizontalScrollView.VISIBLE);
        setAttachPicView(hsv, r.getAttachPics());
      } else {
        hsv.setVisibility(HorizontalScrollView.GONE);
      }
      if (r.getAttachFiles().size() > 0) {
        tvFileCount.setVisibility(TextView.VISIBLE);
        tvFileCount.setText(r.getAttachFiles().size() + "");
      } else {
        tvFileCount.setVisibility(TextView.GONE);
      }

      // The model is stored as the view tag and read back in the listener, so the handler always
      // opens the item its row was built for.
      tvFileCount.setTag(r);
      tvFileCount.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick(View v) {
          showAttachFileDialog(((Recruitment)v.getTag()).getAttachFiles());
        }
      });
      v.setTag(r);
      v.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick(View v) {
          showRecruitmentDetail((Recruitment)v.getTag());
        }
      });
      mLlZhaoPinListContainer.addView(v);
    }
    // Appended after the loop so the cursor for the next page is the last id just rendered.
    mAllZhaoPins.addAll(zhaoPins);
  }

  private final void setGongYingDataToLinearLayout(List<BaseModel> gongyings) {
    for (BaseModel gongying : gongyings) {
      View v = View.inflate(this, R.layout.org_gongying_xvqiu_item, null);

      TextView tvType =
          (TextView)v.findViewById(R.id.tv_org_gongying_xvqiu_item_type);
      TextView tvContent =
          (TextView)v.findViewById(R.id.tv_org_gongying_xvqiu_item_content);
      HorizontalScrollView hsv =
          (HorizontalScrollView)v.findViewById(R.id.hs_attach_pic_module);
      final TextView tvFileCount = (TextView)v.findViewById(R.id.tv_item_attach_file_count);

      // Category maps to a label: PRODUCT → product, SERVICE → service, anything else (including
      // DEFAULT) → other.
      SupplyDemand sd = (SupplyDemand)gongying;
      if (sd.getCategory() == SupplyDemandCategory.PRODUCT) {
        tvType.setText(R.string.product);
      } else if (sd.getCategory() == SupplyDemandCategory.SERVICE) {
        tvType.setText(R.string.service);
      } else {
        tvType.setText(R.string.other);
      }
      tvContent.setText(sd.getContent());
      if (sd.getAttachPics().size() > 0) {
        hsv.setVisibility(HorizontalScrollView.VISIBLE);
        setAttachPicView(hsv, sd.getAttachPics());
      } else {
        hsv.setVisibility(HorizontalScrollView.GONE);
      }
      if (sd.getAttachFiles().size() > 0) {
        tvFileCount.setVisibility(TextView.VISIBLE);
        tvFileCount.setText(sd.getAttachFiles().size() + "");
      } else {
        tvFileCount.setVisibility(TextView.GONE);
      }

      tvFileCount.setTag(sd);
      tvFileCount.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick(View v) {
          showAttachFileDialog(((SupplyDemand)v.getTag()).getAttachFiles());
        }
      });
      v.setTag(sd);
      v.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick(View v) {
          showSupplyDemandDetail((SupplyDemand)v.getTag());
        }
      });
      mLlGongYingListContainer.addView(v);
    }
    // Extends the supply cursor; same order rule as recruitments.
    mAllGongYings.addAll(gongyings);
  }

  /**
   * Same row building as supplies, using the shared supply/demand item layout, but appends to the
   * demand container and cursor.
   */
  private final void setXuQiuDataToLinearLayout(List<BaseModel> xuqius) {
    for (BaseModel xvqiu : xuqius) {
      final SupplyDemand sd = (SupplyDemand) xvqiu;

      View v = View.inflate(this, R.layout.org_gongying_xvqiu_item, null);

      TextView tvType =
          (TextView) v.findViewById(R.id.tv_org_gongying_xvqiu_item_type);
      TextView tvContent =
          (TextView) v.findViewById(R.id.tv_org_gongying_xvqiu_item_content);
      HorizontalScrollView hsv =
          (HorizontalScrollView) v.findViewById(R.id.hs_attach_pic_module);
      final TextView tvFileCount =
          (TextView) v.findViewById(R.id.tv_item_attach_file_count);

      if (sd.getCategory() == SupplyDemandCategory.PRODUCT) {
        tvType.setText(R.string.product);
      } else if (sd.getCategory() == SupplyDemandCategory.SERVICE) {
        tvType.setText(R.string.service);
      } else {
        tvType.setText(R.string.other);
      }
      tvContent.setText(sd.getContent());
      if (sd.getAttachPics().size() > 0) {
        hsv.setVisibility(HorizontalScrollView.VISIBLE);
        setAttachPicView(hsv, sd.getAttachPics());
      } else {
        hsv.setVisibility(HorizontalScrollView.GONE);
      }
      if (sd.getAttachFiles().size() > 0) {
        tvFileCount.setVisibility(TextView.VISIBLE);
        tvFileCount.setText(sd.getAttachFiles().size() + "");

      } else {
        tvFileCount.setVisibility(TextView.GONE);
      }

      tvFileCount.setTag(sd);
      tvFileCount.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick(View v) {
          showAttachFileDialog(((SupplyDemand) v.getTag()).getAttachFiles());
        }
      });
      v.setTag(sd);
      v.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick(View v) {
          showSupplyDemandDetail((SupplyDemand) v.getTag());
        }
      });
      mLlXuQiuListContainer.addView(v);
    }
    // Extends the demand cursor used by loadXuQiuData.
    mAllXuQius.addAll(xuqius);
  }

  private void showAttachFileDialog(final List<AttachFile> files) {
    AlertDialog.Builder b = new AlertDialog.Builder(this);
    // File names fill the dialog items in list order, so the clicked position maps straight back
    // to files.get(which) for the download.
    String[] fileNameArray = new String[files.size()];
    for (int i = 0; i < files.size(); i++) {
      fileNameArray[i] = files.get(i).getName();
    }
    b.setItems(fileNameArray, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        NetworkFileUtil.download(OrganizationAct.this, files.get(which));
      }
    });
    b.setTitle(R.string.attachfile_list);
    b.setCancelable(true);
    b.create().show();
  }

  private void setAttachPicView(HorizontalScrollView attachPicModule, final ArrayList<AttachPic> list) {
    LinearLayout llImageContainer =
        (LinearLayout) attachPicModule
            .findViewById(R.id.ll_attach_pic_cotainer);
    // Clears any children already in the inflated strip so only this item's pictures appear.
    llImageContainer.removeAllViews();

    LayoutParams imageLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Margins are in pixels: every image after the first gets 10px on its left, and the first gets
    // none so the strip starts flush.
    imageLp.setMargins(10, 0, 0, 0);
    LayoutParams firstImageLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    firstImageLp.setMargins(0, 0, 0, 0);

    ImageView imageView;
    for (int i = 0, size = list.size(); i < size; i++) {
      imageView = new ImageView(this);
      imageView.setScaleType(ScaleType.FIT_XY);
      imageView.setFocusable(false);

      // The position is stored as the tag; a tap opens ImageAct with that "index" and the whole
      // "pics" list, so the viewer can start at the tapped picture.
      imageView.setTag(i);
      imageView.setOnClickListener( new OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = new Intent(OrganizationAct.this, ImageAct.class);
          i.putExtra("index", (Integer)v.getTag());
          i.putParcelableArrayListExtra("pics", list);
          ActivityUtil.startActivity(OrganizationAct.this, i);
        }
      });

      // A placeholder is shown first; the thumbnail for the picture URL is then requested into the
      // same view after it is added.
      imageView.setImageResource(R.drawable.default_attach_image);

      if (i == 0) {
        llImageContainer.addView(imageView, firstImageLp);
      } else {
        llImageContainer.addView(imageView, imageLp);
      }
      ImageHolder.setThumbImage(imageView, list.get(i).getPicUrl());
    }
  }

  private void showRecruitmentDetail(Recruitment r) {
    Bundle bundle = new Bundle();
    // The recruitment goes in as a parcelable under RecruitmentAct's key for RecruitmentDetailAct.
    bundle.putParcelable(RecruitmentAct.KEY_RECRUITMENT_INSTANCE, r);
    Intent intent = new Intent(this, RecruitmentDetailAct.class);
    intent.putExtras(bundle);
    ActivityUtil.startActivity(this, intent);
  }

  private void showSupplyDemandDetail(SupplyDemand sd) {
    Bundle bundle = new Bundle();
    // The supply/demand item goes in as a parcelable under SupplyDemandAct's key for
    // SupplyDemandDetailAct.
    bundle.putParcelable(SupplyDemandAct.KEY_SUPPLY_DEMAND_INSTANCE, sd);
    Intent intent = new Intent(this, SupplyDemandDetailAct.class);
    intent.putExtras(bundle);
    ActivityUtil.startActivity(this, intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Each field holds only the most recent task of its kind, so only those are cancelled; the
    // null checks cover tabs never opened.
    if (orgInfoTask != null) orgInfoTask.cancel(true);
    if (recruitTask != null) recruitTask.cancel(true);
    if (supplyTask != null) supplyTask.cancel(true);
    if (demandTask != null) demandTask.cancel(true);
  }
}

/*
 * Lets the user pick one or more groups and share either an app model or a weibo post to them, as
 * chosen by the integer action in the launching intent. onCreate reads the action and its payload,
 * then init wires the buttons and binds a GroupSelectAdapter over groupList to the group list
 * view. Tapping a row flips that group's selected flag. The share button checks that some group is
 * selected, asks for a comment through a dialog, then runs a task that sends the comma-joined ids
 * with the comment and closes the screen on success.
 */
package cn.obdara.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.biz.GroupBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AppBaseModel;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Group;
import cn.obdara.model.Weibo;
import cn.obdara.ui.BaseAct;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.ShareCommentDialog;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.WaitingView;
import cn.zytec.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组选择器，用于分享到群的整体选择
 */
public class GroupSelectAct extends BaseAct implements View.OnClickListener {

    /**
     * These two values are what a caller puts under ACTION_KEY; any other value makes onCreate
     * throw.
     */
    public static final int ACTION_SHARE_APP = 12;//某个应用
    public static final int ACTION_SHARE_WEIBO = 13;//某条微博

    public static final String ACTION_KEY = "share_action_key";//选择要分享的动作

    private GroupSelectAdapter adapter;
    private GroupSelectListView lvGroupSelect;

    private AppBaseModel appModel;//要分享的应用
    private Weibo weibo;//要分享的微博
    private BizDataAsyncTask<Void> task;

    private int action;
    private int filterGroupId;//由这个group id署名分享的微博，用户是不能分享到这个group id下的
    private List<BaseModel> groupList;
    private WaitingView waitingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_select);

        Intent i = getIntent();
        // With the extra absent this is -1, which falls to the else branch and throws, so callers
        // must always set ACTION_KEY.
        action = i.getIntExtra(GroupSelectAct.ACTION_KEY, -1);
        if (action == ACTION_SHARE_APP) {
            appModel = i.getParcelableExtra(CommonOperation.AppProcessor.KEY_APP_BASE_MODEL);
        }
        else if (action == ACTION_SHARE_WEIBO) {
            // Defaults to -1 when absent, which GroupSelectListView treats as no filter.
            filterGroupId = i.getIntExtra("group_id", -1);
            weibo = i.getParcelableExtra("weibo");
        }
        else {
            throw new RuntimeException("you must set the \"action\" before use this acivity!");
        }
        init();
    }

    private void init() {
        waitingView = (WaitingView) findViewById(R.id.waiting_view);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        lvGroupSelect = (GroupSelectListView) findViewById(R.id.lv_group_select);
        // Only the weibo path sets a filter; the app path leaves the list view at its own default
        // of -1.
        if (action == ACTION_SHARE_WEIBO) {
            lvGroupSelect.setFilterGroupId(filterGroupId);
        }
        // The adapter is built on this same list object, so the selected flags its rows toggle are
        // the ones checkSelectedAnyGroup and genSelectedGroupString read later.
        groupList = new ArrayList<BaseModel>();
        adapter = new GroupSelectAdapter(groupList, this);
        lvGroupSelect.setAdapter(adapter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finishWithAnim();
            break;

        case R.id.btn_share:
            share();
            break;
        }
    }

    /**
     * Casts every element to Group and returns true at the first selected one; an empty list gives
     * false.
     */
    private boolean checkSelectedAnyGroup() {
        for (BaseModel o : groupList) {
            if (((Group)o).isSelected())
                return true;
        }
        return false;
    }

    /**
     * Joins the selected ids with commas, e.g. groups 3 and 7 selected build "3,7," and the
     * trailing comma is cut to give "3,7". With nothing selected the string is empty and
     * substring(0, -1) throws, so callers must run checkSelectedAnyGroup first, as share does.
     */
    private String genSelectedGroupString() {
        String groupIds="";
        for (BaseModel o : groupList) {
            if (((Group)o).isSelected()) {
                groupIds= groupIds+ ((Group)o).getId() + ",";
            }
        }
        return groupIds.substring(0,groupIds.length()-1);
    }
    
    protected void share(){
    	// Guards genSelectedGroupString, which needs at least one selected group.
    	if (!checkSelectedAnyGroup()) {
            App.Logger.t(this, R.string.please_select_group_for_share);
            return;
        }
    	// The share runs only when the dialog's OK is pressed; onOK picks the app or weibo path by
    	// the action read in onCreate.
    	new ShareCommentDialog() {
			
			public void onOK(String shareComment) {
				if (action == ACTION_SHARE_APP) {
		    		shareApp(shareComment);
				}
				else if (action == ACTION_SHARE_WEIBO) {
					shareWeibo(shareComment);
				}
			}
		}.show(this);
	    	
    }

    protected void shareApp(String shareComment) {
        // The waiting view is shown before the work and hidden in onPostExecute whatever the
        // result flag is; only onExecuteSucceeded closes the screen.
        task = new BizDataAsyncTask<Void>() {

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
                // The id string is built when the task executes, so it reflects the selection at
                // that moment.
                GroupBiz.share(genSelectedGroupString(),shareComment,appModel);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(GroupSelectAct.this, R.string.share_succeed);
                finishWithAnim();
            }
        };
        task.execute();
    }
    
    private void shareWeibo(String shareComment) {
        task = new BizDataAsyncTask<Void>() {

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
            	// Both start as an empty JSON array so a post without attachments still sends
            	// valid JSON.
            	String file= "[]";
            	String pics = "[]";
            	if(weibo.getAttacheFiles().size()>0){
            		GsonBuilder builder = new GsonBuilder();
            		// This Gson writes only fields marked with @Expose, so other attachment fields
            		// stay out of the request.
            		Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
            		file = gson.toJson(weibo.getAttacheFiles());
            	}
            	if(weibo.getAttachPics().size()>0){
            		GsonBuilder builder = new GsonBuilder();
            		Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
            		pics = gson.toJson(weibo.getAttachPics());
            	}
            	
            	String content = weibo.getContent();
            	// A non-empty comment is prefixed, e.g. comment "nice" and content "hello" give
            	// "nice//hello"; an empty one uses the share string resource as the prefix
            	// instead.
            	if(!StringUtil.isEmpty(shareComment))
            		content = shareComment+"//"+content;
            	else content=getString(R.string.share)+"//"+content;
            	// When the post carries Sina weibo JSON, the overload that also takes it is used;
            	// otherwise the four-argument one.
            	String sinaJson=weibo.getSinaWeiboJsonStr();
            	if(sinaJson!=null)
            		WeiboBiz.shareWeiboToGroups(content,pics,file, genSelectedGroupString(),sinaJson);
            	else
            		WeiboBiz.shareWeiboToGroups(content,pics,file, genSelectedGroupString());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(GroupSelectAct.this, R.string.share_succeed);
                finishWithAnim();
            }
        };
        task.execute();
    }

    private class GroupSelectAdapter extends ZYAdapter {
        public GroupSelectAdapter(List<BaseModel> baseModels, Context context) {
            super(baseModels, context);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            // Row views are recycled: a new view gets a ViewHolder stored as its tag, and a reused
            // view takes its holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.group_select_item, null);
                vh = new ViewHolder();
                vh.ivLogo = (ImageView) convertView.findViewById(R.id.iv_group_logo);
                vh.ivMarkSelected = (ImageView) convertView.findViewById(R.id.iv_mark_selected);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_group_name);
                convertView.setTag(vh);
            }
            else {
                vh = (ViewHolder) convertView.getTag();
            }

            final Group group = (Group) baseModelList.get(position);

            // An empty logo shows the default one, not the logo of the group this row showed before.
            if (!StringUtil.isEmpty(group.getLogo())) {
                ImageHolder.setAvatar(vh.ivLogo, group.getLogo(), R.drawable.default_group_logo);
            } else {
                vh.ivLogo.setImageResource(R.drawable.default_group_logo);
            }
            vh.tvName.setText(group.getName());

            // INVISIBLE rather than GONE keeps the mark's space, so rows do not shift as selection
            // changes.
            if (group.isSelected()) {
                vh.ivMarkSelected.setVisibility(View.VISIBLE);
            }
            else {
                vh.ivMarkSelected.setVisibility(View.INVISIBLE);
            }

            // The listener is set on every bind and captures this position's group, so a recycled
            // row toggles the group it now shows; notifyDataSetChanged redraws the marks.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    group.setSelected(!group.isSelected());
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        private class ViewHolder {
            ImageView ivLogo;
            ImageView ivMarkSelected;
            TextView tvName;
        }
    }
}

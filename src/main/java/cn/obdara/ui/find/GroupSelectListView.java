/*
 * Lists the current user's groups for the group picker, loading them through GroupBiz and dropping
 * the group whose id is set as the filter. A refresh from the top asks for groups from id 0, and a
 * footer refresh uses the id of the last loaded group as its starting point. The footer view is
 * hidden after the adapter is set and after every refresh.
 */
package cn.obdara.ui.find;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import cn.obdara.App;
import cn.obdara.biz.GroupBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Group;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

public class GroupSelectListView extends BaseListView {

    public GroupSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * -1 means no group is filtered out.
     */
    private int filterGroupId = -1;//要过滤掉的群组id

    public int getFilterGroupId() {
        return filterGroupId;
    }

    public void setFilterGroupId(int filterGroupId) {
        this.filterGroupId = filterGroupId;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mFooterView.setVisibility(View.GONE);
    }
    
    @Override
    protected void onPostRefresh(int operateType) {
        super.onPostRefresh(operateType);
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
    	List<BaseModel> bms = GroupBiz.retrieveGroups(App.getCurrentUser().getId(), false, 0);
        if (filterGroupId != -1) {
            // List.remove(Object) drops the first element equal to a new Group built from this id,
            // so the match depends on how Group defines equals.
            bms.remove(new Group(filterGroupId));
        }
        return bms;
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Reads the last loaded item, so this needs listData to hold at least one group; an empty
        // list makes get(-1) throw.
        List<BaseModel> bms = GroupBiz.retrieveGroups(App.getCurrentUser().getId(), false, ((Group) listData.get(listData.size() - 1)).getId());
        if (filterGroupId != -1) {
            bms.remove(new Group(filterGroupId));
        }
        return bms;
    }
}

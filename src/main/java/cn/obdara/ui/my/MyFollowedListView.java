/*
 * List of the users the current user follows, paged through FriendsBiz.retrieveFollowings. A fresh
 * load asks with cursor 0, and loading more passes the id of the last FollowedUser already in
 * listData.
 */
package cn.obdara.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.obdara.App;
import cn.obdara.biz.FriendsBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.FollowedUser;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

public class MyFollowedListView extends BaseListView {


    public MyFollowedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException
    {
        return FriendsBiz.retrieveFollowings(App.getCurrentUser().getId(), 0);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException
    {
        // Needs a non-empty listData whose last item is a FollowedUser; that item's id is the
        // paging cursor.
        return FriendsBiz.retrieveFollowings(App.getCurrentUser().getId(), ((FollowedUser)listData.get(listData.size()-1)).getId());
    }

}

/*
 * Shows the weibos of one topic inside one group as a pageable list, with every fetch going
 * through GroupBiz.retrieveWeibosOfTopic. Both fetch methods read topic and groupId, so setTopic
 * and setGroupId should be called before the list refreshes.
 */
package cn.obdara.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.obdara.biz.GroupBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Weibo;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

public class TopicGroupWeiboListView extends BaseListView {

    private String topic;
    private int    groupId;

    public TopicGroupWeiboListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // A cursor of 0 asks for the first page.
        return GroupBiz.retrieveWeibosOfTopic(topic, groupId, 0);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // This takes the id of the last loaded item as the paging cursor. It needs listData to be
        // non-empty and its last element to be a Weibo.
        return GroupBiz.retrieveWeibosOfTopic(topic, groupId, ((Weibo) listData.get(listData.size() - 1)).getWeiboId());
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

}

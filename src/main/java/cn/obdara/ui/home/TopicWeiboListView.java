/*
 * Loads the posts of one topic within an organization. setTopic and setOrgID must run before the
 * first refresh, since both loads read those fields.
 */
package cn.obdara.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import cn.obdara.biz.WeiboBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Weibo;
import cn.obdara.ui.listview.BaseListView;

import java.util.List;

/**
 * 话题页面微博列表
 */
public class TopicWeiboListView extends BaseListView {
    private String topic;
    private int orgID;

    public TopicWeiboListView(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure,
            ZYException {
        return WeiboBiz.retrieveWeibosOfTopic(orgID, topic);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure,
            ZYException {
        // Uses the id of the last loaded Weibo as the paging cursor, so this needs at least one
        // loaded item and Weibo entries in listData.
        return WeiboBiz.retrieveWeibosOfTopic(orgID,
                        topic,
                        ((Weibo) listData.get(listData.size() - 1)).getWeiboId());
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setOrgID(int orgID) {
        this.orgID = orgID;
    }
}

/*
 * Shows the weibo posts of one topic. The topic and organization id come from the intent, and the
 * topic becomes the header title. Both are passed to TopicWeiboListView, which is bound to a
 * HomeAdapter backed by a list that starts empty.
 */
package cn.obdara.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.model.BaseModel;
import cn.obdara.ui.BaseAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题微博页面
 */
public class TopicWeiboAct extends BaseAct {
    public final static String KEY_TOPIC = "topic";
    public final static String KEY_ORG_ID = "org_id";

    private TopicWeiboListView lvWeibos;
    private List<BaseModel> weiboList;
    private ZYAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_weibo_act);
        init();
    }

    private void init() {
        String topic = getIntent().getStringExtra(KEY_TOPIC);
        // Defaults to -1 when the caller omits KEY_ORG_ID; the value is passed through unchanged
        // to the list view.
        int orgId = getIntent().getIntExtra(KEY_ORG_ID, -1);

        TextView tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);
        tvHeaderCenterText.setText(topic);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        lvWeibos = (TopicWeiboListView) findViewById(R.id.lv_topic_weibo);
        lvWeibos.setTopic(topic);
        lvWeibos.setOrgID(orgId);

        weiboList = new ArrayList<BaseModel>();
        adapter = new HomeAdapter(weiboList, this);
        lvWeibos.setAdapter(adapter);
    }
}

/*
 * Lists subscribed services in a ServingListView that is set not to fetch all services, backed by
 * an initially empty list shared with ServingInMessageAdapter. Broadcasts keep the list current:
 * an unsubscribe removes the service, a subscribe appends it, and a count-changed broadcast with a
 * service id zeroes that service's new-message count.
 */
package cn.obdara.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Serving;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.find.ServingListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面的已订服务界面
 */
public class ServingInMessageAct extends BaseReceiverAct {
    private ServingListView lvServing;
    private List<BaseModel> servingList;
    private ZYAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_in_message_act);
        init();
    }

    @Override
    protected void onFeedback(Intent intent) {
        super.onFeedback(intent);
        String action = intent.getAction();
        // Redraws only when remove finds a match, which depends on Serving equality with the
        // parcelled copy in the intent.
        if (action.equals("startcity.action.unsubscribe.one.serving")) {
            if (servingList.remove(intent.getParcelableExtra("serving"))) {
                adapter.notifyDataSetChanged();
            }
        } else if (action.equals("startcity.action.subscribe.one.serving")) {
            // A subscribed service is appended at the end of the list, and the list is redrawn.
            servingList.add((Serving) intent.getParcelableExtra("serving"));
            adapter.notifyDataSetChanged();
        } else if (action.equals("startcity.action.new.message.count.changed")) {
            // A missing id reads as -1; the loop stops at the first service with that id, clears
            // its count and redraws, and changes nothing if no service matches.
            int servingID = intent.getIntExtra("id", -1);
            for (BaseModel serving : servingList) {
                if (((Serving) serving).getId() == servingID) {
                    ((Serving) serving).setNewMsgCount(0);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private void init() {
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
        lvServing = (ServingListView) findViewById(R.id.lv_serving);
        lvServing.setGetAllServing(false);
        // Starts empty and is shared with the adapter, so edits made in onFeedback appear after
        // notifyDataSetChanged.
        servingList = new ArrayList<BaseModel>();
        adapter = new ServingInMessageAdapter(servingList, this);
        lvServing.setAdapter(adapter);
    }

}

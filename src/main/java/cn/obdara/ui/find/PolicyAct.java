/*
 * Shows the policy list and keeps its rows in step with the screens opened from them. The adapter
 * starts the comment and detail screens for results. onActivityResult then updates the matching
 * item in policyList and refreshes the adapter.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Policy;
import cn.obdara.ui.BaseAct;
import cn.obdara.widget.WaitingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 政策列表页面
 */
public class PolicyAct extends BaseAct implements View.OnClickListener{
    /**
     * Sends the policy to the detail screen and reads the updated one back for BROWSE_CHANCE_DETAIL.
     */
    public static String KEY_POLICY_INSTANCE = "policy_instance";
    private Button btnBack;
    private PolicyListView lvPolicy;
    private PolicyAdapter policyAdapter;
    /**
     * Backs the adapter; onActivityResult reads items here by position and replaces them by
     * position or by equality.
     */
    private List<BaseModel> policyList ;
    private WaitingView waitingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_list);

        //findViewById
        findViewById();

        //setOnClickListener
        setOnClickListener();

        policyList = new ArrayList<BaseModel>();
        policyAdapter = new PolicyAdapter(policyList, this);
        lvPolicy.setAdapter(policyAdapter);
    }
    
    /**
     * findViewById
     */
    private void findViewById(){
    	btnBack = (Button)findViewById(R.id.btn_policy_back);
    	lvPolicy = (PolicyListView)findViewById(R.id.lv_policy_list);
    	waitingView = (WaitingView)findViewById(R.id.waiting_view);
    }
    
    /**
     * setOnClickListener
     */
    private void setOnClickListener(){
    	btnBack.setOnClickListener(this);
    }

    

    @Override
    public void onClick(View v) {
        // Only the back button is registered, so every other id falls through.
        switch(v.getId()){
        case R.id.btn_policy_back:
            finishWithAnim();
            break;
        default:
            break;
        }
    }
    
    /**
     * Handles the two requests started from PolicyAdapter rows; other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The comment screen started from a row: only a sent comment adds one to that
            // row's count. The position comes back from the extra the adapter set, defaulting to
            // 0.
            case AppConfig.RequestCode.COMMENT_POLICY: {
                if (resultCode == AppConfig.ResultCode.COMMENT_POLICY_OK) {
                    int position =  data.getIntExtra(PolicyAdapter.POLICY_POSITION, 0);
                    Policy changedPolicy = (Policy) policyList.get(position);
                    changedPolicy.setCommentCount(changedPolicy.getCommentCount() + 1);
                    // The count was raised on the stored object itself; setting it back keeps the
                    // entry in place, and notifyDataSetChanged redraws the count.
                    policyList.set(position, changedPolicy);
                    policyAdapter.notifyDataSetChanged();
                }
                break;
            }case AppConfig.RequestCode.BROWSE_CHANCE_DETAIL:{
            	// No result code is checked here. The returned policy is found with indexOf, so
            	// Policy's equality must match the returned copy to its listed row, which the copy
            	// then replaces.
            	Policy p = data.getParcelableExtra(KEY_POLICY_INSTANCE);
            	int index = policyList.indexOf(p);
            	policyList.set(index, p);
            	policyAdapter.notifyDataSetChanged();
            	break;
            }
            default:
                break;
        }
    }
}

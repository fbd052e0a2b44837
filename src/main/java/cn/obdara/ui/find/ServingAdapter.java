/*
 * Binds each Serving in the list to a row with logo, name and a toggle button, and sends row taps
 * to the message screen when subscribed or to ServingDetailAct otherwise. Pressing the button runs
 * a background task that calls ServingBiz subscribe or unsubscribe for the current user and shows
 * the WaitingView while it runs. On success it flips the model's subscribed flag, broadcasts the
 * change with the serving attached, and redraws the list. The WaitingView must be supplied through
 * setWaitingView before any button press, because the task's callbacks use it.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.biz.ServingBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Serving;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.message.ServingMessageAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.java.utils.StringUtil;

import java.util.List;

public class ServingAdapter extends ZYAdapter {

	private WaitingView waitingView;
	
	// 自定义 类 容器 
	private class Holder{
		ImageView ivServingLogo = null;
		TextView  tvServingName = null;
		Button btnServing = null;
	}
	
	/**
	 * Reused by every getView call; it holds the child views of whichever row is being bound at
	 * the moment.
	 */
	private Holder holder = null;
	private BaseAct baseAct;
	
	/**
	 * The same list given to the superclass, kept so getView can index into it and cast each entry
	 * to Serving.
	 */
	private List<BaseModel> baseModels;
	
	public ServingAdapter(List<BaseModel> baseModels, BaseAct baseAct) {
		super(baseModels, baseAct);
		this.baseAct = baseAct;
		this.baseModels = baseModels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only for a freshly inflated row; a recycled row carries its
		// Holder in the view tag, which saves repeated findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.serving_item, null);
			
			holder = new Holder();
			holder.ivServingLogo = (ImageView) convertView.findViewById(R.id.iv_serving_item_logo);
			holder.tvServingName = (TextView) convertView.findViewById(R.id.tv_serving_item_name);
			holder.btnServing = (Button) convertView.findViewById(R.id.btn_serving_item_state);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Every entry must be a Serving, or this cast throws ClassCastException.
		final Serving serving = (Serving) baseModels.get(position);
		
		if(!StringUtil.isEmpty(serving.getLogo())){
			ImageHolder.setAvatar(holder.ivServingLogo, serving.getLogo(), R.drawable.default_serving_logo);	
		}
		holder.tvServingName.setText(serving.getName());
		// The label shows the action the button will take, so a subscribed row shows tuiding and
		// an unsubscribed row shows dingyue.
		if(serving.isSubscribed()){
			holder.btnServing.setText(R.string.tuiding);
		}else {
			holder.btnServing.setText(R.string.dingyue);
		}
		
		// Listeners are attached again on every bind so that a recycled row acts on the serving
		// now at this position, not on the one it showed before.
		holder.btnServing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				operateServing(serving);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The state is read at click time, so a toggle made after the bind already decides
				// which screen opens.
				if(serving.isSubscribed()){
					Intent intent = new Intent(baseAct, ServingMessageAct.class);
					intent.putExtra("serving", serving);
					ActivityUtil.startActivity(baseAct, intent);
				}else {
					Intent intent = new Intent(baseAct, ServingDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable(ServingDetailAct.SERVING_BUNDLE_ITEM, serving);
					intent.putExtras(bundle);
					ActivityUtil.startActivity(baseAct, intent);
				}
				
			}
		});
		
		return convertView;
	}
	
	private final void operateServing(final Serving serving){
		new BizDataAsyncTask<Boolean>(){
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
			// The branch follows the state before the toggle: a subscribed serving is
			// unsubscribed. The local flag is not changed here.
			@Override
			protected Boolean doExecute() throws ZYException,BizFailure {
				// 获取登陆的用户
				int userId = App.getCurrentUser().getId();
				// 订阅或退订服务
				return serving.isSubscribed() ? ServingBiz.unSubscribe(serving.getId(), userId) : ServingBiz.subscribe(serving.getId(), userId);
			}
			
			@Override
			protected void onExecuteSucceeded(Boolean result) {
				// 切换订阅状态并发送广播
				Intent i = new Intent();
				// The flag is inverted only after the request succeeds, and the broadcast action
				// names the new state. For example, a subscribed serving becomes 0 and
				// ACTION_UNSUBSCRIBE_ONE_SERVING is sent; notifyDataSetChanged then relabels the
				// button.
				if(serving.isSubscribed()){
					serving.setSubscribed(0);
					i.setAction(ExtraConfig.BaseReceiverAction.ACTION_UNSUBSCRIBE_ONE_SERVING);
				}else{
					serving.setSubscribed(1);
					i.setAction(ExtraConfig.BaseReceiverAction.ACTION_SUBSCRIBE_ONE_SERVING);
				}
				i.putExtra("serving", serving);
				baseAct.sendBroadcast(i);		
				
				// 重新加载数据
				notifyDataSetChanged();
			}
		}.execute();		
	}
	public WaitingView getWaitingView() {
		return waitingView;
	}
	public void setWaitingView(WaitingView waitingView) {
		this.waitingView = waitingView;
	}
	
}

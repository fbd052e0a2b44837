/*
 * Lists all services through ServingListView and ServingAdapter, which share one list with this
 * activity. The adapter's subscribe buttons use the waiting view while their work runs. As a
 * BaseReceiverAct, the screen gets subscribe and unsubscribe broadcasts in onFeedback. It copies
 * the new subscribed flag onto the matching entry and then redraws.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Serving;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.widget.WaitingView;

import java.util.ArrayList;
import java.util.List;

/**
 * All services, each with a subscribe/unsubscribe button (FindFragment's "more" link).
 */
public class ServingAct extends BaseReceiverAct {
	/**
	 * Handed to the adapter, so an edit here shows once notifyDataSetChanged runs.
	 */
	private List<BaseModel> mBaseModels;
	private ServingAdapter mServingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serving);

		findViewById(R.id.btn_serving_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		ServingListView lv = (ServingListView) findViewById(R.id.mlv_serving);
		mBaseModels = new ArrayList<BaseModel>();
		mServingAdapter = new ServingAdapter(mBaseModels, this);
		// The row buttons' tasks show and hide it.
		mServingAdapter.setWaitingView((WaitingView) findViewById(R.id.waiting_view));
		lv.setAdapter(mServingAdapter);
	}

	@Override
	protected void onFeedback(Intent intent) {
		// A change made on the detail screen reaches this list's own copy here.
		super.onFeedback(intent);
		String action = intent.getAction();
		// Any other action is left to the base class alone.
		if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_SUBSCRIBE_ONE_SERVING)
				|| action.equals(ExtraConfig.BaseReceiverAction.ACTION_UNSUBSCRIBE_ONE_SERVING)) {
			Serving serving = intent.getParcelableExtra("serving");
			// indexOf finds the entry through Serving's equals; a service that is not loaded here
			// (index -1) is skipped.
			int index = mBaseModels.indexOf(serving);
			if (index != -1) {
				((Serving) mBaseModels.get(index)).setSubscribed(serving.isSubscribed() ? 1 : 0);
				mServingAdapter.notifyDataSetChanged();
			}
		}
	}
}

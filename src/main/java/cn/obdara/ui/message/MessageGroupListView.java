/*
 * A refreshable list for the message tab that keeps the regular entries at its head and loads
 * private letters after them from the server, a page at a time. A new refresh starts the count
 * listener on a separate thread and fetches the first page of letters. A footer refresh fetches
 * the page after the last letter's modify time. Because setAdapter starts a refresh at once,
 * setCountNewListener must be called before it.
 */
package cn.obdara.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import cn.obdara.biz.PersonalLetterBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.PLMessage;
import cn.obdara.ui.listview.BaseListView;

import java.util.Iterator;
import java.util.List;

public class MessageGroupListView extends BaseListView {
	
	private CountNewListener countNewListener;
	
	public MessageGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void updateListDataOnRefreshSucceed(List<BaseModel> baseModels,
			int operateType) {
		// An empty page changes neither the list nor the footer.
		if(baseModels.size()!=0){
			switch (operateType) {
			case REFRESH_NEW:
				// keep the regular entries, replace the private letter entries
				for (Iterator<BaseModel> iterator = listData.iterator(); iterator.hasNext();) {
					BaseModel msg = iterator.next();
					if(msg instanceof PLMessage)
						iterator.remove();
				}
				listData.addAll(baseModels);
				break;
				
			case REFRESH_FOOTER:
				listData.addAll(baseModels);
				break;
			default:
				break;
			}
			// A page of fewer than PAGE_COUNT is taken as the last one, so no further footer load is
			// offered.
			if (baseModels.size() < PAGE_COUNT) {
				mFooterView.setVisibility(View.GONE);
			} else {
				mFooterView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	@Override
	protected void onPostRefresh(int operateType) {
		super.onPostRefresh(operateType);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mFooterView.setVisibility(GONE);
		refreshNew();
	}

	
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// Counting runs alongside the letter fetch and is not waited for, so the listener has to
		// post any UI work itself.
		new Thread(){

			@Override
			public void run() {
				countNewListener.countNew();
			}
		}.start();
		return PersonalLetterBiz.retrievePLMessages(0);
	}
	
	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The last item is cast to PLMessage, so a footer load needs at least one letter in the
		// list; that letter's modify time is the cursor for the next page.
		return PersonalLetterBiz.retrievePLMessages(((PLMessage)listData.get(listData.size()-1)).getModifyTime());
	}

	public void setCountNewListener(CountNewListener countNewListener) {
		this.countNewListener = countNewListener;
	}


	public interface CountNewListener{
		public void countNew();
	}
}

/*
 * Runs a subclass's doExecute() off the UI thread and reports the outcome on the UI thread.
 * doInBackground stores either the result or the caught ZYException or BizFailure in fields, and
 * onPostExecute reads them to pick a handler: success, network unavailable, timeout, generic
 * exception or business failure. The default handlers show toasts, and a failure whose message
 * equals the auth-expired or auth-failure string also sends a broadcast.
 */
package cn.obdara.biz.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.NetWorkNotAvailableException;
import cn.obdara.exception.OperationTimeOutException;
import cn.obdara.exception.ZYException;
import cn.obdara.widget.WaitingView;

public abstract class BizDataAsyncTask<Result> extends AsyncTask<Void, Void, Boolean> {
	
	private boolean mRegistered = true;
	
	private ZYException mException;
	
	private BizFailure mFailure;
	
	private Result mResult;

	public BizDataAsyncTask() {
	}
	
	public BizDataAsyncTask(WaitingView waitingView) {

	}	

	@Override
	protected final Boolean doInBackground(Void... params) {
		try {
			if (!mRegistered) {
				throw new RuntimeException("you must register the task [" + getClass().getName() + "] into an activity");
			}
			mResult = doExecute();
			return true;
		} catch (ZYException e) {
			mException = e;
			return false;
		} catch (BizFailure f){
			mFailure = f;
			return false;
		}
	}	
	
	/**
	 * Set the task this {@link AsyncTask} registered
	 */
	public void setRegistered() {
		this.mRegistered = true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// A cancelled task calls no handler at all.
		if (this.isCancelled()) {

		} else {	
			if (result ) {
				onExecuteSucceeded(mResult);
			} else {
				// The subtype checks come before the generic branch so that network and timeout
				// errors get their own messages.
				if (mException instanceof NetWorkNotAvailableException) {
					onNetworkNotAvailable();
				} else if (mException instanceof OperationTimeOutException) {
					onOperationTimeout();
				} else if (mException != null){
					this.onExecuteException(mException);
				}
				if(mFailure!=null)
				{
					this.onExecuteFailure(mFailure);
				}
			}			
		}			
	}					
	
	/**
	 * Ran when the network is not available
	 */
	protected void onNetworkNotAvailable() {
		Toast.makeText(App.getAppContext(), R.string.network_not_available,
				Toast.LENGTH_SHORT).show();		
	}
	
	/**
	 * On execute exception
	 * @param exception
	 */
	protected void onExecuteException(ZYException exception) {		
		Toast.makeText(App.getAppContext(), R.string.opreation_failure,
				Toast.LENGTH_SHORT).show();				
	}
	
	/**
	 * On execute failure
	 * @param failure
	 */
	protected void onExecuteFailure(BizFailure failure) {		
		Toast.makeText(App.getAppContext(), failure.getMessage(),
				Toast.LENGTH_LONG).show();
		 // Compares the failure message with the two auth strings; on a match it broadcasts the
		 // token-exception action.
		 if((App.getAppContext().getString(R.string.auth_expire).equals(mFailure.getMessage())) ||App.getAppContext().getString(R.string.auth_failure).equals(mFailure.getMessage()))
	        {
	        	   Intent i=new Intent("startcity.action.token.exception");
	        	   App.getAppContext().sendBroadcast(i);
	        }
	}
	
	/**
	 * Ran when the operation is timeout
	 */
	protected void onOperationTimeout()
	{
		Toast.makeText(App.getAppContext(), R.string.msg_opreation_timeout,
				Toast.LENGTH_SHORT).show();
	}
	/**
	 * execute the operation,don't call onExecuteException 
	 */
	protected abstract Result doExecute() throws ZYException,BizFailure;
		
	/**
	 * on execute succeeded
	 * @param result
	 */
	protected abstract void onExecuteSucceeded(Result result);
}

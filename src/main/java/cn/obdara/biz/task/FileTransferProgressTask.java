package cn.obdara.biz.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.NetWorkNotAvailableException;
import cn.obdara.exception.OperationTimeOutException;
import cn.obdara.exception.ZYException;
import cn.zytec.java.utils.ReflectUtil;

/**
 * Same outcome routing as BizDataAsyncTask, but a spinner ProgressDialog is shown while running
 * and the error toasts are file-transfer messages.
 */
public abstract class FileTransferProgressTask<Result> extends ProgressTask<Void, Void, Boolean> {
	
	private static final String LOG_TAG = "FileTransferProgressTask";  
	
	private ZYException mException;
	
	private BizFailure mFailure;
	
	private Result mResult;
	
	/**
	 * Constructor, <br/>
	 * The progress dialog is {@link ProgressDialog#STYLE_SPINNER} style
	 * 
	 * @param context context
	 * @param progressMessage progress dialog message
	 * @param progressTitle progress dialog title
	 */
	public FileTransferProgressTask(Context context, String progressMessage, int progressTitle) {
		super(context, ProgressDialog.STYLE_SPINNER, progressMessage, progressTitle);
	}

	/**
	 * Constructor, <br/>
	 * The progress dialog is {@link ProgressDialog#STYLE_SPINNER} style
	 * 
	 * @param context context
	 * @param progressMessage progress dialog message
	 * @param progressTitle progress dialog title
	 */
	public FileTransferProgressTask(Context context, int progressMessage, int progressTitle) {
		super(context, ProgressDialog.STYLE_SPINNER, progressMessage, progressTitle);
	}
	
	/**
	 * Constructor, <br/>
	 * The progress dialog is {@link ProgressDialog#STYLE_SPINNER} style and
	 * no title
	 * 
	 * @param context context
	 * @param progressMessage progress dialog message
	 */
	public FileTransferProgressTask(Context context, String progressMessage) {
		// Title 0 gives an untitled dialog, since ProgressTask only sets titles greater than zero.
		this(context, progressMessage, 0);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Must follow super.onPreExecute, which shows the dialog, because the styling looks up the
		// message view in the shown dialog's window.
		this.setProgressStyle();
	}
	
	/**
	 * Set the progress style of the progress dialog
	 */
	protected void setProgressStyle() {
		try {
			// Reads the framework's internal R.id.message by reflection. If the class, field or
			// view cannot be found, the exception is logged and the dialog keeps its default look.
			Class<?> androidInternalRIdClass = ReflectUtil.getInnerClass(Class.forName("com.android.internal.R"), "id");
			if (androidInternalRIdClass != null) {
				View view = progressDialog.getWindow().getDecorView();
				
				Integer messageId = (Integer) ReflectUtil.getFieldValue(androidInternalRIdClass, "message");
					
				TextView messageView;
				messageView = (TextView)view.findViewById(messageId);
					
				messageView.setTextColor(Color.GRAY);
				messageView.setTextSize(20);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Reflect progress number format resource failed", e);
		}
	}

	/**
	 * Runs doExecute and records any exception or failure for onPostExecute
	 * @param params
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			mResult = doExecute();
			return true;
		} catch (ZYException e) {
			mException = e;
			return false;
		} catch (BizFailure e) {
			mFailure = e;
			return false;
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// Uses mTaskCancelled, set by the dialog's cancel listener, rather than isCancelled.
		// super.onPostExecute has already dismissed the dialog.
		if (this.mTaskCancelled) {
			
		} else {		
			if (result) {
				onExecuteSucceeded(mResult);
			} else {
				if (mException instanceof NetWorkNotAvailableException) {
					onNetworkNotAvailable();
				} else if (mException instanceof OperationTimeOutException) {
					onOperationTimeout();
				} else if (mException != null){
					this.onExecuteException(mException);
				}
				// Checked independently of mException; a single run records only one of the two.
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
		Toast.makeText(App.getAppContext(), R.string.msg_file_transfer_exception,
				Toast.LENGTH_SHORT).show();				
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
	 * On execute failure
	 * @param failure
	 */
	protected void onExecuteFailure(BizFailure failure) {
		// Every BizFailure shows the same fixed message, not failure.getMessage(), and no token
		// broadcast is sent.
		Toast.makeText(App.getAppContext(), R.string.msg_file_may_be_deleted,
				Toast.LENGTH_SHORT).show();
	}
	
	protected abstract Result doExecute() throws ZYException,BizFailure;

	protected abstract void onExecuteSucceeded(Result result);
}

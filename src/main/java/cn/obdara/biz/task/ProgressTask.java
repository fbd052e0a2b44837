package cn.obdara.biz.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Shows a ProgressDialog from onPreExecute until onPostExecute. Progress updates are Integer
 * whatever the Progress type argument is.
 */
public abstract class ProgressTask<Params, Progress, Result> 
		extends AsyncTask<Params, Integer, Result> {
	
	protected Context context;
	
	protected String progressMessage;
	
	protected int progressTitle;
	
	protected ProgressDialog progressDialog;
	
	protected boolean mTaskCancelled;
	
	/**
	 * Constructor with progress style, message content and title id
	 * 
	 * @param context context
	 * @param progressStyle progress style
	 * @param progressMessage progress message content
	 * @param progressTitle progress title id
	 */
	public ProgressTask(Context context, int progressStyle, 
			String progressMessage, int progressTitle) {
		
		this.mTaskCancelled = false;
		
		this.context = context;		
		this.progressMessage = progressMessage;
		this.progressTitle = progressTitle;		
		this.progressDialog = new ProgressDialog(context);	
				
		this.progressDialog.setProgressStyle(progressStyle);
		this.progressDialog.setMessage(progressMessage);
		
		// A title id of 0 or below leaves the dialog untitled.
		if (progressTitle > 0) {
			this.progressDialog.setTitle(progressTitle);
		}
		
		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task with interruption and sets
				// mTaskCancelled, which subclasses check to skip result handling.
				ProgressTask.this.cancel(true);
				
				ProgressTask.this.mTaskCancelled = true;
				
				onTaskCancelled();
			}
		});		
	}

	/**
	 * Constructor with progress style, message id and title id
	 * 
	 * @param context context
	 * @param progressStyle progress style
	 * @param progressMessage progress message id
	 * @param progressTitle progress title id
	 */
	public ProgressTask(Context context, int progressStyle, 
			int progressMessage, int progressTitle) {

		// The message id is resolved through context before delegating, so context must not be
		// null.
		this(context, progressStyle, context.getString(progressMessage), progressTitle);
	}			
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressDialog.show();
	}
	
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		
		// Dismissal is guarded because the dialog may already be closed, for example after a
		// cancel.
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		
		if (this.mTaskCancelled) {
			
		} else {
			
		}
	}
	
	/**
	 * Executed when the task is canceled by the user
	 */
	protected void onTaskCancelled() {
		
	}
}

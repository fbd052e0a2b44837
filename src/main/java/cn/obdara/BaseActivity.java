/*
 * Base activity that tracks background tasks and cancels them all when the user presses back.
 * Subclasses register each task they start through one of three register methods. onBackPressed
 * then calls cancel(true) on every registered task that is not already cancelled. finishWithAnim
 * closes the screen with a slide animation after running the onPreFinish hook.
 */
package cn.obdara;

import android.app.Activity;
import android.os.Bundle;

import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
    /**
     * Three lists are needed because the task result types differ. Each list is null until its
     * first task is registered.
     */
    List<BizDataAsyncTask<List<BaseModel>>> bizTasksForModelList = null;
    List<BizDataAsyncTask<? extends BaseModel>> bizTasksForSingleModel = null;
    List<BizDataAsyncTask<Object>> bizTasks = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Tasks are cancelled after the default back handling. cancel(true) also interrupts a
        // running task's thread. Registered tasks are never removed from the lists.
        super.onBackPressed();
        if (bizTasksForModelList != null) {
            for (BizDataAsyncTask<List<BaseModel>> item : bizTasksForModelList) {
                if (!item.isCancelled()) {
                    item.cancel(true);
                }
            }
        }
        if (bizTasksForSingleModel != null) {
            for (BizDataAsyncTask<? extends BaseModel> item : bizTasksForSingleModel) {
                if (!item.isCancelled()) {
                    item.cancel(true);
                }
            }
        }
        if (bizTasks != null) {
            for (BizDataAsyncTask<Object> item : bizTasks) {
                if (!item.isCancelled()) {
                    item.cancel(true);
                }
            }
        }
    }

    /**
     * The lists are created lazily, so an activity that starts no tasks allocates nothing.
     */
    protected void registerTaskForSingleModel(BizDataAsyncTask<? extends BaseModel> task) {
        if (bizTasksForSingleModel == null) {
            bizTasksForSingleModel = new ArrayList<BizDataAsyncTask<? extends BaseModel>>();
        }
        bizTasksForSingleModel.add(task);
    }

    protected void registerTaskForModelList(BizDataAsyncTask<List<BaseModel>> task) {
        if (bizTasksForModelList == null) {
            bizTasksForModelList = new ArrayList<BizDataAsyncTask<List<BaseModel>>>();
        }
        bizTasksForModelList.add(task);
    }

    protected void registerTaskForObject(BizDataAsyncTask<Object> task) {
        if (bizTasks == null) {
            bizTasks = new ArrayList<BizDataAsyncTask<Object>>();
        }
        bizTasks.add(task);
    }

    /**
     * Empty hook that subclasses override to run code just before finishWithAnim finishes the
     * activity.
     */
    protected void onPreFinish() {

    }

    /**
     * The default animation leaves the incoming screen still and slides this one out from left to
     * right.
     */
    protected void finishWithAnim() {
        finishWithAnim(R.anim.none, R.anim.left_to_right);
    }

    /**
     * Unlike onBackPressed, this path does not cancel the registered tasks.
     */
    protected void finishWithAnim(int enterAnim, int exitAnim) {
        onPreFinish();
        finish();
        // Called right after finish() so that the transition applies to this closing screen.
        overridePendingTransition(enterAnim, exitAnim);
    }

}

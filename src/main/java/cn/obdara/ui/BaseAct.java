/*
 * Base activity that gives access to the App and its session, sends back presses through
 * finishWithAnim so the onPreFinish hook runs before finish(), and finds and drives the layout's
 * waiting view.
 */
package cn.obdara.ui;

import android.app.Activity;

import cn.obdara.App;
import cn.obdara.AppSession;
import cn.obdara.R;
import cn.obdara.widget.WaitingView;

public abstract class BaseAct extends Activity {

    public App getApp() {
        return (App) getApplication();
    }

    public AppSession getAppSession() {
        return getApp().getAppSession();
    }

    @Override
    public void onBackPressed() {
        this.finishWithAnim();
    }

    protected void onPreFinish() {
    }

    protected void finishWithAnim() {
        finishWithAnim(R.anim.none, R.anim.left_to_right);
    }

    protected void finishWithAnim(int enterAnim, int exitAnim) {
        // Subclasses override onPreFinish to act before the activity closes.
        onPreFinish();
        finish();
    }

    /**
     * 获取WaitingView <br>
     * 可以使用R.id.waiting_view来引入，也可以使用include
     */
    public WaitingView getWaitingView() {
        // Throws if the layout has no view with R.id.waiting_view, so the show and hide helpers
        // below also need it.
        WaitingView waitingView = (WaitingView) findViewById(R.id.waiting_view);
        if (waitingView == null) {
            throw new RuntimeException("your layout has not included the \"waitingView\"");
        }
        return waitingView;
    }

    public void showWaitingView() {
        getWaitingView().show();
    }

    public void hideWaitingView() {
        getWaitingView().hide();
    }

    /**
     * true takes the success hide path, false the failure one.
     */
    public void hideWatingView(boolean operateSuccess) {
        if (operateSuccess) {
            getWaitingView().hideAfterOperateSuccess();
        } else {
            getWaitingView().hideAfterOperateFailure();
        }
    }
}

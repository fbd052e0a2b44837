/*
 * FragmentActivity counterpart of BaseAct: the same App and session access, back-press finish with
 * the onPreFinish hook, and waiting-view lookup, and it also reports resume and pause to
 * MobclickAgent.
 */
package cn.obdara.ui;

import android.support.v4.app.FragmentActivity;

import cn.obdara.App;
import cn.obdara.AppSession;
import cn.obdara.R;
import cn.obdara.widget.WaitingView;

import com.umeng.analytics.MobclickAgent;

public class BaseFragmentAct extends FragmentActivity {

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
        onPreFinish();
        finish();
        // Applied right after finish() so the exit uses these animations; the default pair is
        // R.anim.none in and left_to_right out.
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 获取WaitingView <br>
     * 可以使用R.id.waiting_view来引入，也可以使用include
     */
    public WaitingView getWaitingView() {
        WaitingView waitingView = (WaitingView) findViewById(R.id.waiting_view);
        if (waitingView == null) {
            throw new RuntimeException("your layout has not included the \"waitingView\"");
        }
        return waitingView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent can track each visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

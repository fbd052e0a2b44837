/*
 * Base for fragments hosted by MainAct. It wraps each subclass layout, chosen by getContentViewID,
 * in a shared base_fragment frame that also holds a WaitingView. Fragments that are not tabs slide
 * in from the right once their activity is created and slide back out when their view is
 * destroyed. Both slides use two static animations shared by every instance. The result and
 * feedback hooks are empty defaults for subclasses to override.
 */
package cn.obdara.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.obdara.App;
import cn.obdara.AppSession;
import cn.obdara.R;
import cn.obdara.ui.BaseFragmentAct;
import cn.obdara.ui.MainAct;
import cn.obdara.widget.WaitingView;

public abstract class BaseFragment extends Fragment {

    public static Animation fragmentOut;
    public static Animation fragmentIn;

    static {
        // App.screenWidth is read once, when the class first loads, so every fragment slides by
        // that same distance over 300 ms.
        fragmentOut = new TranslateAnimation(0, App.screenWidth, 0, 0);
        fragmentOut.setDuration(300);
        fragmentOut.setFillEnabled(true);
        // The fill keeps the view at the off-screen end position after the slide-out finishes.
        fragmentOut.setFillAfter(true);

        fragmentIn = new TranslateAnimation(App.screenWidth, 0, 0, 0);
        fragmentIn.setDuration(300);
    }

    protected MainAct mainAct;
    protected WaitingView waitingView;

    protected BaseFragmentAct getAct() {
        return (BaseFragmentAct) getActivity();
    }

    public App getApp() {
        return (App) getAct().getApplication();
    }

    public AppSession getAppSession() {
        return getApp().getAppSession();
    }

    protected abstract int getContentViewID();

    public boolean isTabFragment() {
        return false;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the host activity is not a MainAct, this cast throws ClassCastException.
        mainAct = (MainAct) getActivity();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tab fragments report true from isTabFragment and appear without the slide-in.
        if (!isTabFragment()) {
            getView().startAnimation(fragmentIn);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame is inflated without a parent, so its layout params are set by hand below.
        FrameLayout baseView = (FrameLayout) inflater.inflate(R.layout.base_fragment, null);
        LinearLayout fragmentContainer = (LinearLayout) baseView.findViewById(R.id.fragment_container);
        waitingView = (WaitingView) baseView.findViewById(R.id.waiting_view);
        // The subclass layout fills the whole container in both directions.
        fragmentContainer.addView(inflater.inflate(getContentViewID(), null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        baseView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // 消除onTouch事件
        baseView.setOnClickListener(new View.OnClickListener() {
            // The empty handler makes the frame clickable, so taps on it are consumed here and do
            // not fall through to views behind this fragment.
            @Override public void onClick(View view) {
            }
        });

        return baseView;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Subclasses can override onDestroyViewWithAnim to skip the exit slide.
        onDestroyViewWithAnim();
    }

    protected void onDestroyViewWithAnim() {
        getView().startAnimation(fragmentOut);
    }

    public void onFragmentResult(Bundle bundle) {
    }

    /**
     * A null return means the fragment has no result to pass back.
     */
    public Bundle genFragmentResult() {
        return null;
    }

    public WaitingView getWaitView() {
        return waitingView;
    }

    protected View findViewById(int id) {
        // This only works after onCreateView has returned a view, because getView is null before
        // that.
        return getView().findViewById(id);
    }

    public void onFeedback(Intent data) {
    }

    /**
     * The empty override drops activity results. Subclasses that need them override this method or
     * onFeedback.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}

/*
 * Marks a fragment as a tab that gets no slide animations and must provide autoRefresh.
 */
package cn.obdara.ui.fragment;

public abstract class BaseTabFragment extends BaseFragment {

    @Override
    public boolean isTabFragment() {
        return true;
    }

    @Override
    protected void onDestroyViewWithAnim() {
        // onDestroyView时不做动画
    }

    public abstract void autoRefresh();

}

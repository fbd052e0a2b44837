/*
 * Shows a four-page onboarding pager. Pages 0 to 2 show a picture and a progress image. The last
 * page hides the progress image and shows a start button that stores the guide as read in
 * AppLocalCache, opens MainAct and finishes. Back is disabled, so the button is the only way out.
 */
package cn.obdara.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.obdara.R;
import cn.obdara.local.AppLocalCache;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.model.User;
import cn.obdara.widget.HackyViewPager;
import cn.zytec.android.utils.ActivityUtil;

public class GuideAct extends BaseAct {

    private PagerAdapter adapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page's key object is its own view, so identity comparison matches them.
            return view == obj;
        }

        @Override
        public int getCount() {
            // Must match the cases in instantiateItem; a position without a case would show the
            // layout's default images.
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container below.
            View view = View.inflate(container.getContext(), R.layout.guide_item, null);
            ImageView ivPic = (ImageView) view.findViewById(R.id.iv_guide_item);
            Button btnStart = (Button) view.findViewById(R.id.btn_start);
            ImageView ivProg = (ImageView) view.findViewById(R.id.iv_prog);
            switch (position) {
                case 0:
                    ivPic.setImageResource(R.drawable.guide_1);
                    ivProg.setImageResource(R.drawable.guide_prog_1);
                    break;
                case 1:
                    ivPic.setImageResource(R.drawable.guide_2);
                    ivProg.setImageResource(R.drawable.guide_prog_2);
                    break;
                case 2:
                    ivPic.setImageResource(R.drawable.guide_3);
                    ivProg.setImageResource(R.drawable.guide_prog_3);
                    break;
                case 3:
                    ivPic.setImageResource(R.drawable.guide_4);
                    // The last page swaps the progress image for the start button.
                    ivProg.setVisibility(View.GONE);
                    btnStart.setVisibility(View.VISIBLE);
                    btnStart.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppLocalCache.setGuideReaded(true);
                            ActivityUtil.startActivity(GuideAct.this, new Intent(GuideAct.this, MainAct.class));
                            // Finishing keeps back from MainAct from returning to the guide.
                            finish();
                        }
                    });
                    break;
            }
            // The pager needs the page added to the container and returned as its key; destroyItem
            // removes that same view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.hvp_guide);
        viewPager.setAdapter(adapter);
    }

    /**
     * Returns true when UserSqlHelper reports no logged-in user.
     */
    protected boolean needLogin() {

        UserSqlHelper uh = UserSqlHelper.getInstance(this);
        User user = uh.getLoginedUser();
        return user == null ? true : false;
    }

    /**
     * Does not call super, so neither the platform nor BaseAct's finish path runs, and a back
     * press does nothing.
     */
    @Override
    public void onBackPressed() {
        // 引导页屏蔽返回键
    }

}

/*
 * Shows a splash screen for 2000 ms and then opens the login screen when the local user database
 * has no logged-in user. Otherwise it opens the main screen or the guide, depending on whether the
 * guide has been read. Pressing back during the wait sets a flag, so the delayed step opens
 * nothing.
 */
package cn.obdara.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import cn.obdara.R;
import cn.obdara.local.AppLocalCache;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.model.User;
import cn.zytec.android.utils.ActivityUtil;

public class WelcomeAct extends BaseAct {
    /**
     * Set by onBackPressed so that the delayed runnable skips navigation after the user has left.
     */
    boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        RelativeLayout welcomeLayout = (RelativeLayout)findViewById(R.id.rl_welcome);
        welcomeLayout.setBackgroundResource(R.drawable.welcome);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The splash finishes itself after starting the next screen, so back from there
                // does not return to it.
                if(!finished){
                    if(needLogin()){
                        ActivityUtil.startActivity(WelcomeAct.this, new Intent(WelcomeAct.this, LoginAct.class));
                    } else {
                        if(AppLocalCache.isGuideReaded()){
                            ActivityUtil.startActivity(WelcomeAct.this, new Intent(WelcomeAct.this, MainAct.class));
                        } else {
                            ActivityUtil.startActivity(WelcomeAct.this, new Intent(WelcomeAct.this, GuideAct.class));
                        }
                    }
                    finish();
                }
            }
        }, 2000);
    }

    /**
     * A user counts as logged in only when getLoginedUser returns a non-null user.
     */
    private boolean needLogin(){
        UserSqlHelper uh = UserSqlHelper.getInstance(this);
        User user = uh.getLoginedUser();
        return user == null;
    }

    @Override
    public void onBackPressed() {
        finished = true;
        finish();
    }
}

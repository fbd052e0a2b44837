/*
 * Decides whether a Sina binding is needed by checking the cached token and its expiry flag in
 * AppLocalCache.
 */
package cn.obdara.ui.auth;

import android.app.Activity;
import android.content.Intent;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.local.AppLocalCache;
import cn.zytec.android.utils.ActivityUtil;

/**
 * Binding of third-party accounts.
 */
public class AuthUtil {

	/**
	 * Opens Sina's authorisation page (SinaWebAuthAct), unless a Sina token that has not expired is
	 * saved already. A successful authorisation broadcasts startcity.action.auth.sina.ok.
	 */
	public static void authSina(Activity activity) {
		// Opens the web sign-in when there is no token or the saved one is marked expired.
		// Otherwise App.Logger.t reports that no new binding is needed.
		if (AppLocalCache.getSinaToken() != null && !AppLocalCache.isSinaAuthExpired()) {
			App.Logger.t(activity, R.string.sina_no_need_bind_again);
		} else {
			ActivityUtil.startActivity(activity, new Intent(activity, SinaWebAuthAct.class));
		}
	}
}

/*
 * Holds the logged-in user and the auth token in memory, backed by the user database and the local
 * token cache. Login goes through cacheAuthInfo, and the updateCacheUser overloads keep the memory
 * copy and the database row in step. The getters fall back to the stored copies when the fields
 * are null, for example after the process has restarted.
 */
package cn.obdara;

import android.content.Context;

import cn.obdara.local.AppLocalCache;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.model.Auth;
import cn.obdara.model.Organization;
import cn.obdara.model.User;

import java.util.List;

public class AppSession {
    private Context mContext;
    private User mCurrentUser;
    private String mToken;

    public static final int SQUARE_ORG_ID = 1;

    public AppSession(Context context) {
        mContext = context;
    }

    /**
     * auth.getUser() must not be null. When persistence is false the login lasts only while the
     * process lives, because nothing is written to the database or the token cache.
     */
    public void cacheAuthInfo(Auth auth, boolean persistence) {
        mCurrentUser = auth.getUser();
        mCurrentUser.setDefaultOrganization();
        mToken = auth.getToken();

        if (persistence) {
            UserSqlHelper uh = UserSqlHelper.getInstance(mContext);
            uh.addUser(mCurrentUser);
            AppLocalCache.saveToken(mToken);
        }
    }

    public void updateCacheUser(User user) {
        mCurrentUser = user;
        mCurrentUser.setDefaultOrganization();
        UserSqlHelper uh = UserSqlHelper.getInstance(mContext);
        // Updates the stored row when a logged-in user exists and inserts one otherwise, so the
        // stored user is never added twice.
        if (uh.getLoginedUser() != null)
            uh.updateUser(user);
        else
            uh.addUser(user);
    }

    /**
     * Uses the field directly, so mCurrentUser must already be set. setDefaultOrganization runs
     * after setDefaultOrgId so that it uses the new ID.
     */
    public void updateCacheUser(List<Organization> orgs, int defaultOrgId) {
        mCurrentUser.setOrganizations(orgs);
        mCurrentUser.setDefaultOrgId(defaultOrgId);
        mCurrentUser.setDefaultOrganization();
        UserSqlHelper uh = UserSqlHelper.getInstance(mContext);
        uh.updateUser(mCurrentUser);
    }

    /**
     * This overload does not call setDefaultOrganization, so the default organization stays as it
     * was even if the list changes.
     */
    public void updateCacheUser(List<Organization> orgs) {
        mCurrentUser.setOrganizations(orgs);
        UserSqlHelper uh = UserSqlHelper.getInstance(mContext);
        uh.updateUser(mCurrentUser);
    }

    public void updateCacheToke(String token) {
        mToken = token;
        AppLocalCache.saveToken(mToken);
    }

    /**
     * Loads the user from the database only once. A null result is not cached, so the next call
     * queries the database again.
     */
    public User getCurrentUser() {
        if (mCurrentUser == null) {
            UserSqlHelper uh = UserSqlHelper.getInstance(mContext);
            mCurrentUser = uh.getLoginedUser();
        }
        return mCurrentUser;
    }

    public String getToken() {
        if (mToken == null) {
            mToken = AppLocalCache.getToken();
        }
        return mToken;
    }
}

/*
 * Gives one shared, lazily created helper over the common database; its constructor is private, so
 * getInstance is the only way to obtain it.
 */
package cn.obdara.local.data;

import android.content.Context;

public class PLMsgSqlHelper extends BaseSqlHelper {
    
    private static PLMsgSqlHelper instance;
    
    private PLMsgSqlHelper(Context context) {
        super(context);
    }
    
    public synchronized static PLMsgSqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PLMsgSqlHelper(context);
        }
        return instance;
    }
}

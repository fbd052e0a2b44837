/*
 * Holds one lazily created, shared helper bound to the common database; it adds no queries beyond
 * what BaseSqlHelper provides.
 */
package cn.obdara.local.data;

import android.content.Context;

public class PLMsgGroupSqlHelper extends BaseSqlHelper {
    
    private static PLMsgGroupSqlHelper instance;
    
    protected PLMsgGroupSqlHelper(Context context) {
        super(context);
    }
    
    public synchronized static PLMsgGroupSqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PLMsgGroupSqlHelper(context);
        }
        return instance;
    }
}

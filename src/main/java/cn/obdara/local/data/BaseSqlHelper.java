/*
 * Serves as the base for the table helpers. Each subclass builds its own SqlHelper over the same
 * database file and version, and keeps in db the database it last opened, which its methods reopen
 * and close on each call.
 */
package cn.obdara.local.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseSqlHelper {
    
    protected SqlHelper dbHelper;
    
    protected static final String DB_NAME = "startcity.db";
    protected static final int VERSION = 3;
    
    protected SQLiteDatabase db;
    
    protected BaseSqlHelper(Context context){
    	dbHelper = new SqlHelper(context, DB_NAME, null, VERSION);
    }
    
    /**
     * sqlite数据库中以1表示true，0表示false
     */
    public int tranBoolean(boolean value) {
        return value ? 1 : 0;
    }
}

/*
 * Reads rows of the area table in the shared SQLite database and returns them as Area objects,
 * with id, parent id and name filled in. Provinces are the rows whose parent id is 0, and cities
 * are the rows whose parent id equals a given province id. One lazily created instance is shared
 * by all callers.
 */
package cn.obdara.local.data;

import android.content.Context;
import android.database.Cursor;

import cn.obdara.model.Area;

import java.util.ArrayList;
import java.util.List;

public class AreaSqlHelper extends BaseSqlHelper {
    
    private static AreaSqlHelper instance;
    
    protected AreaSqlHelper(Context context) {
        super(context);
    }
    
    /**
     * Creates the instance on the first call only; later calls return it and ignore the context
     * they pass.
     */
    public synchronized static AreaSqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AreaSqlHelper(context);
        }
        return instance;
    }
    
    public List<Area> getProvinces() {
        // Top-level areas are stored with parent id 0, so provinces are simply the children of 0.
        return getCities(0);
    }
    
    public List<Area> getCities(int provinceId) {
        List<Area> cities = new ArrayList<Area>();
        db = dbHelper.getWritableDatabase();
        Cursor c = db.query(SqlHelper.TABLE_AREA, null, SqlHelper.AREA_PARENT_ID + " = " + provinceId, null, null, null, null);
        try {
            while (c.moveToNext()) {
                Area city = new Area();
                city.setId(c.getInt(c.getColumnIndex(SqlHelper.AREA_ID)));
                city.setParentId(c.getInt(c.getColumnIndex(SqlHelper.AREA_PARENT_ID)));
                city.setName(c.getString(c.getColumnIndex(SqlHelper.AREA_NAME)));
                cities.add(city);
            }
            return cities;
        } finally {
            c.close();
            // The database is closed after every query, so each call opens its own connection
            // through the helper.
            db.close();
        }
    }
}

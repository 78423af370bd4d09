// Stand-in for the LitePal library (not served here): the query DataSupport.where starts, only what this app calls.
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * conditions[0] is the SQL condition with ? placeholders and the rest are its values, e.g.
 * where("userId = ? and pid between ? and ?", id, "999909", "999910").
 */
public class ClusterQuery {

    private final String[] conditions;
    private String orderBy;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * SQL ORDER BY text, e.g. "index asc".
     */
    public ClusterQuery order(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String table = DataSupport.tableOf(modelClass);
        String sql = "SELECT * FROM " + table + DataSupport.whereClause(modelClass, conditions);
        if (orderBy != null && orderBy.length() > 0) {
            sql += " ORDER BY " + DataSupport.quoteColumns(modelClass, orderBy);
        }
        List<T> list = new ArrayList<>();
        Cursor cursor = DataSupport.database().rawQuery(sql, DataSupport.whereArgs(conditions));
        try {
            while (cursor.moveToNext()) {
                list.add(DataSupport.fromCursor(modelClass, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public int count(Class<?> modelClass) {
        String sql = "SELECT COUNT(*) FROM " + DataSupport.tableOf(modelClass)
                + DataSupport.whereClause(modelClass, conditions);
        Cursor cursor = DataSupport.database().rawQuery(sql, DataSupport.whereArgs(conditions));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}

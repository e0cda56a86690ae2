/*
 * Keeps search keywords in a SQLite file, with one table per signed-in user named from that user's
 * ID. Every call rebuilds the table name from the current user, so switching users switches
 * tables. addKeyword appends a row, getRecentKeywords reads back from the end of the table, and
 * clearKeywords empties it.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import bravario.com.bravario.common.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
    private SQLiteDatabase db;
    public SearchHistory(Context context) {
        // Above Android 9 the file goes under the app's external files directory; otherwise it
        // goes under the internal files directory.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
           db = SQLiteDatabase.openOrCreateDatabase(context.getExternalFilesDir("")+"/stu.db", null);
        }else {
            db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().getAbsolutePath() + "/stu.db", null);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS "+"searsh"+ MyApplication.getUserInfo().userid+"user"+" (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,content TEXT)");
    }

    public void addKeyword(String content) {
        ContentValues cv = new ContentValues();
        cv.put("content", content);
        db.insert("searsh"+ MyApplication.getUserInfo().userid+"user", null, cv);
    }

    public List<String> getRecentKeywords() {
        List<String> keywords = new ArrayList<String>();
        Cursor cs = db.query("searsh"+ MyApplication.getUserInfo().userid+"user", null, null, null, null, null, null);

        if (cs.moveToLast()) {
            // Walks backwards from the last row, taking at most 15. Column 1 is content because
            // column 0 is ID. With 20 rows, the last 15 are returned in reverse order.
            int aa = (cs.getCount() > 15) ? 15 : cs.getCount();
            Log.i("dbg","aa"+aa);
            for (int i = 0; i< aa; i++) {
                keywords.add(cs.getString(1));
                //让游标往前移动
                cs.moveToPrevious();
            }
        }
        cs.close();
        return keywords;
    }

    public void clearKeywords() {
        // Deletes the rows but keeps the table.
        final String sql = "delete from searsh"+MyApplication.getUserInfo().userid+"user"+";";
        db.execSQL(sql);
    }
}

/*
 * Creates the cloud_app table, one row per app per device, the first time a database opened
 * through this helper has no schema; CloudAppStorage supplies the file name and version.
 */
package cn.ff.cloudphone.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CloudAppDbHelper extends SQLiteOpenHelper {
    public CloudAppDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no schema yet. device_id is the column that
        // CloudAppStorage filters on when it loads and when it deletes. The id column is filled
        // automatically and is not read back by CloudAppStorage.
        db.execSQL("CREATE TABLE cloud_app (\n" +
                "id         INTEGER PRIMARY KEY AUTOINCREMENT," +
                "device_id  TEXT," +
                "app_name   TEXT," +
                "pack_name  TEXT," +
                "ver        TEXT," +
                "icon       TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

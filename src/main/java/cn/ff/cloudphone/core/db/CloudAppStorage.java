/*
 * Caches each device's cloud app list in SQLite and exposes it as cold RxJava Observables. The
 * eager singleton needs init before any subscription, because both Observables use the helper that
 * init creates. loadApps and saveApps do no database work until they are subscribed, and they run
 * on whatever scheduler the caller subscribes on. A save replaces every row stored for a device
 * id, and a load rebuilds CloudApp objects for the manager's device name. If a database call
 * throws inside subscribe, Observable.create delivers that exception to onError instead of a
 * value.
 */
package cn.ff.cloudphone.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.core.datadef.CloudApp;
import cn.ff.cloudphone.core.datadef.CloudAppMgr;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class CloudAppStorage {
    /**
     * Created when the class loads, so getInstance never returns null, but dbHelper stays null
     * until init runs.
     */
    private static CloudAppStorage instance = new CloudAppStorage();
    /**
     * Null until init. Subscribing to loadApps or saveApps before that throws, and the error
     * reaches the subscriber through onError.
     */
    private CloudAppDbHelper dbHelper;
    private static String tableName = "cloud_app";
    private static final int dbVersion = 1;

    public static final CloudAppStorage getInstance() {
        return instance;
    }

    private CloudAppStorage() {
    }

    /**
     * Only builds the helper; the database file named by DbConfig.dbName is opened or created
     * lazily on the first subscription. Calling init again replaces the helper.
     */
    public void init(Context context) {
        dbHelper = new CloudAppDbHelper(context, DbConfig.dbName, dbVersion);
    }

    /**
     * Rows are matched on device_id equal to manager.getDeviceName(), so a save must have used
     * that same string as deviceId for the rows to come back. Each subscription emits exactly one
     * list and then completes.
     */
    public Observable<List<CloudApp>> loadApps(final CloudAppMgr manager) {
        return Observable.create(new ObservableOnSubscribe<List<CloudApp>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudApp>> emitter) throws Exception {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor = db.query(tableName, null
                        , "device_id=?"
                        , new String[]{manager.getDeviceName()}
                        , "", "", "");
                try {
                // Column indexes are looked up once, before the loop, rather than for every row. A
                // device with no rows takes the else branch and gets an empty list, never null.
                if (cursor.getCount() > 0) {
                    int appNameIndex = cursor.getColumnIndex("app_name");
                    int packNameIndex = cursor.getColumnIndex("pack_name");
                    int verIndex = cursor.getColumnIndex("ver");
                    int iconIndex = cursor.getColumnIndex("icon");
                    List<CloudApp> result = new ArrayList<>();
                    // moveToNext starts from the position before the first row, so the first call
                    // lands on row 0 and the loop stops after the last row.
                    while (cursor.moveToNext()) {
                        String appName = cursor.getString(appNameIndex);
                        String packName = cursor.getString(packNameIndex);
                        int ver = cursor.getInt(verIndex);
                        String icon = cursor.getString(iconIndex);
                        // The icon column's value becomes the second constructor argument;
                        // saveApps fills that column from getAppId().
                        result.add(new CloudApp(manager
                                , icon
                                , appName
                                , packName
                                , ver));

                    }
                    emitter.onNext(result);
                } else {
                    emitter.onNext(new ArrayList<CloudApp>());
                }
                } finally {
                    // The finally block closes the cursor even when reading a row throws, and it
                    // does so before onComplete is signalled.
                    cursor.close();
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Each subscription rewrites the cache for deviceId using the list as it stands at that
     * moment.
     */
    public Observable<Result> saveApps(final String deviceId, final List<CloudApp> data) {
        return Observable.create(new ObservableOnSubscribe<Result>() {
            @Override
            public void subscribe(ObservableEmitter<Result> emitter) throws Exception {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Deleting first makes each save replace that device's rows instead of appending
                // duplicates. With an empty data list, the device's rows are cleared and nothing
                // is inserted.
                db.delete(tableName, "device_id=?", new String[]{deviceId});
                for (CloudApp app : data) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("device_id", deviceId);
                    contentValues.put("app_name", app.getAppName());
                    // The icon column receives getAppId(), and loadApps hands that column back as
                    // the CloudApp's second constructor argument.
                    contentValues.put("icon", app.getAppId());
                    contentValues.put("pack_name", app.getPackName());
                    contentValues.put("ver", app.getVersion());
                    db.insert(tableName, null, contentValues);
                }
                // Emitted once every item has been passed to insert; the row ids that insert
                // returns are not examined.
                emitter.onNext(Result.SUCCESS);
                emitter.onComplete();
            }
        });
    }
}

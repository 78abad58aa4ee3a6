/*
 * Builds the FinalDb handle for the login database at schema version 4 and supplies the upgrade
 * steps it runs. createDB takes the application context from AppModule and registers the listener
 * from getDbUpdateListener. On upgrade, databases older than 3 gain an area_index column in
 * t_base_user, and databases older than 4 have the first t_base_lock row's user fields encrypted
 * and t_base_user emptied.
 */
package com.welnodor.logincenter.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welnodor.afinal.FinalDb;
import com.welnodor.logincenter.data.AppModule;

public class SQLUtil {

    private static final String VERSION_3_SQL_ADD_COLUMN_AREA_INDEX = "ALTER TABLE t_base_user ADD column area_index int;";


    public static final FinalDb createDB() {
        FinalDb.DaoConfig config = new FinalDb.DaoConfig();
        config.setContext(AppModule.getInstance().application);
        config.setDbName("login.db");
        config.setDebug(true);
        config.setDbVersion(4);
        config.setDbUpdateListener(getDbUpdateListener(AppModule.getInstance().application));
        return FinalDb.create(config);
    }

    public static final FinalDb.DbUpdateListener getDbUpdateListener(Context context) {
        return new FinalDb.DbUpdateListener() {

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Going from 2 to 4 runs both steps in order; going from 3 to 4 runs only the
                // second.
                if (oldVersion < 3) {
                    if (newVersion >= 3) {
                        try {
                            // An error here is printed and the version 4 step still runs.
                            db.execSQL(VERSION_3_SQL_ADD_COLUMN_AREA_INDEX);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 加密 t_base_lock 中的用户信息并清空 t_base_user
                if (oldVersion < 4) {
                    try {
                        upUserInfoData(db);
                    } catch (Exception e) {
                    }
                }
            }

            private void upUserInfoData(SQLiteDatabase db) {
                String ada;
                String partyId;
                String userName;
                // Only the first row is read; the UPDATE has no WHERE clause, so every row
                // receives the values encrypted from that row.
                Cursor cursor = db.query("t_base_lock", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    ada = cursor.getString(cursor.getColumnIndex("ada"));
                    partyId = cursor.getString(cursor.getColumnIndex("partyId"));
                    userName = cursor.getString(cursor.getColumnIndex("userName"));
                    // If the table is empty or the first row's ada is null or empty, nothing is
                    // encrypted, but t_base_user is still cleared.
                    if (!TextUtils.isEmpty(ada)) {
                        db.execSQL("update t_base_lock set ada=?,partyId=?,userName=?",
                                new Object[]{AESHelper.Encrypt(ada), AESHelper.Encrypt(partyId), AESHelper.Encrypt(userName)});
                    }
                }
                cursor.close();

                db.execSQL("DELETE from t_base_user");
            }
        };
    }
}

/*
 * Robolectric tests of the login database opened by SQLUtil.createDB. They cover saving, finding,
 * updating and clearing rows, and upgrading databases left by older schema versions. Before each
 * test, Host.start resets preferences and app settings. The upgrade tests write login.db by hand
 * with plain SQLite at version 3 or 1, close it, and then let createDB open it. They then check
 * the encrypted lock row and the user table.
 */
package com.welnodor.logincenter.afinal;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welnodor.afinal.FinalDb;
import com.welnodor.logincenter.Host;
import com.welnodor.logincenter.model.DbLockInfo;
import com.welnodor.logincenter.model.DbUserInfo;
import com.welnodor.logincenter.utils.AESHelper;
import com.welnodor.logincenter.utils.SQLUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SQLUtilTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void saveFindUpdateDeleteAll() {
        FinalDb db = SQLUtil.createDB();
        DbUserInfo older = new DbUserInfo();
        older.setUsereName(AESHelper.Encrypt("7001001"));
        older.setCreateTime(new Date(1000));
        db.save(older);
        DbUserInfo newer = new DbUserInfo();
        newer.setUsereName(AESHelper.Encrypt("13800000001"));
        newer.setCreateTime(new Date(2000));
        db.save(newer);

        // User names are stored encrypted, so the where clause compares Encrypt output. Finding
        // one row shows that Encrypt gives the same text for the same input.
        List<DbUserInfo> found = db.findAllByWhere(DbUserInfo.class, "userName='" + AESHelper.Encrypt("7001001") + "'");
        assertEquals(1, found.size());
        // The older row moves to 3000, which is later than 2000, so it sorts first under
        // createTime desc.
        found.get(0).setCreateTime(new Date(3000));
        db.update(found.get(0));
        List<DbUserInfo> all = db.findAll(DbUserInfo.class, "createTime desc");
        assertEquals(2, all.size());
        assertEquals("7001001", AESHelper.Decrypt(all.get(0).getUserName()));

        DbLockInfo lock = new DbLockInfo();
        lock.setHasBind(true);
        db.save(lock);
        // Shows that a lock row survives a save and reload, and that deleteAll then leaves the
        // table empty.
        assertEquals(true, db.findAll(DbLockInfo.class).get(0).isHasBind());
        db.deleteAll(DbLockInfo.class);
        assertEquals(0, db.findAll(DbLockInfo.class).size());
    }

    @Test
    public void upgradeFromVersion3EncryptsLockAndEmptiesUsers() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("login.db"), null);
        // Tables in the old layout, filled with plain-text values before createDB ever opens the
        // file.
        old.execSQL("CREATE TABLE t_base_lock (id INTEGER PRIMARY KEY AUTOINCREMENT, ada TEXT, partyId TEXT, userName TEXT,"
                + " jwt TEXT, jws TEXT, fingerprint INTEGER, gesture INTEGER, hasBind INTEGER)");
        old.execSQL("CREATE TABLE t_base_user (id INTEGER PRIMARY KEY AUTOINCREMENT, userName TEXT, password TEXT,"
                + " loginType INTEGER, createTime INTEGER, area_index INTEGER)");
        ContentValues lock = new ContentValues();
        lock.put("ada", "7001001");
        lock.put("partyId", "party-1");
        lock.put("userName", "张三");
        old.insert("t_base_lock", null, lock);
        ContentValues user = new ContentValues();
        user.put("userName", "7001001");
        old.insert("t_base_user", null, user);
        // The stored version decides which upgrade steps createDB runs when it opens this file.
        old.setVersion(3);
        old.close();

        FinalDb db = SQLUtil.createDB();

        DbLockInfo upgraded = db.findAll(DbLockInfo.class).get(0);
        // The inserted values were plain text, so decrypting them back to the originals shows that
        // the upgrade encrypted the lock row.
        assertEquals("party-1", AESHelper.Decrypt(upgraded.getPartyId()));
        assertEquals("张三", AESHelper.Decrypt(upgraded.getUserName()));
        // Upgrading from version 3 empties the user table.
        assertEquals(0, db.findAll(DbUserInfo.class).size());
    }

    @Test
    public void upgradeFromVersion1AddsAreaColumnAndEncryptsLock() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("login.db"), null);
        old.execSQL("CREATE TABLE t_base_lock (id INTEGER PRIMARY KEY AUTOINCREMENT, ada TEXT, partyId TEXT, userName TEXT,"
                + " jwt TEXT, jws TEXT, fingerprint INTEGER, gesture INTEGER, hasBind INTEGER)");
        old.execSQL("CREATE TABLE t_base_user (id INTEGER PRIMARY KEY AUTOINCREMENT, userName TEXT, password TEXT,"
                + " loginType INTEGER, createTime INTEGER)");
        ContentValues lock = new ContentValues();
        lock.put("ada", "7001001");
        lock.put("userName", "张三");
        old.insert("t_base_lock", null, lock);
        old.setVersion(1);
        old.close();

        FinalDb db = SQLUtil.createDB();

        assertEquals("张三", AESHelper.Decrypt(db.findAll(DbLockInfo.class).get(0).getUserName()));
        // the next login remembers its account in the upgraded table
        DbUserInfo user = new DbUserInfo();
        user.setUsereName(AESHelper.Encrypt("7001001"));
        // Saving the area index and finding the row again confirms that the upgraded table accepts
        // the column that version 1 lacked.
        user.setAreaCodeIndex(1);
        db.save(user);
        assertEquals(1, db.findAllByWhere(DbUserInfo.class, "userName='" + AESHelper.Encrypt("7001001") + "'").size());
    }
}

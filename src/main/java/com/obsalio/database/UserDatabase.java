/*
 * Keeps the accounts that have signed in on this device in the T_USER table of a SQLite database,
 * one row per UID, behind one shared instance. getInstance creates it and opens the writable
 * database once; peekInstance only returns what getInstance already built, so it yields null
 * before that. saveUser inserts a new UID or hands a known one to updateUser, and both stamp
 * LAST_LOGIN_TIME, which getLoginUser and getAllUsers sort by, newest first. Database errors are
 * caught and printed, so callers get null, an empty list or no change instead of an exception.
 */
package com.obsalio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserDatabase {

    private final String tag = "DBUtil";
    private final Logger logger = Logger.create("DBUtil", "GameSDK");

    private DatabaseHelper helper;
    private Context context;
    private SQLiteDatabase database;

    private UserDatabase(Context context) {
        this.context = context;
        helper = new DatabaseHelper(this.context);
        // The writable database is opened once here and reused by every method for the life of the
        // instance.
        database = helper.getWritableDatabase();
    }

    private static UserDatabase instance;

    /**
     * Only the first caller's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static UserDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (UserDatabase.class) {
                if (instance == null) {
                    instance = new UserDatabase(context);
                }
            }
        }
        return instance;
    }

    public static UserDatabase peekInstance() {
        return instance;
    }

    /**
     * 获取登录用户
     */
    public final UserAccount getLoginUser() {
        Cursor cursor = null;
        UserAccount userAccount = null;
        try {
            // Sorting by LAST_LOGIN_TIME descending makes the first row the most recently saved or
            // updated account.
            cursor = database.query("T_USER", null, null, null, null, null, "LAST_LOGIN_TIME" + " desc");
            // An empty table or a caught exception leaves userAccount null, so callers must handle
            // a null result.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String uid = cursor.getString(cursor.getColumnIndex("UID"));
                String userName = cursor.getString(cursor.getColumnIndex("USERNAME"));
                String prinfo = cursor.getString(cursor.getColumnIndex("PRINFO"));
                String nickname = cursor.getString(cursor.getColumnIndex("NICKNAME"));
                String accessToken = cursor.getString(cursor.getColumnIndex("ACCESS_TOKEN"));
                String time = cursor.getString(cursor.getColumnIndex("LAST_LOGIN_TIME"));
                String phone = cursor.getString(cursor.getColumnIndex("PHONE"));
                int phoneType = cursor.getInt(cursor.getColumnIndex("PHONE_TYPE"));
                int accountType = cursor.getInt(cursor.getColumnIndex("ACCOUNT_TYPE"));
                String idCard = cursor.getString(cursor.getColumnIndex("IDCARD"));
                userAccount = new UserAccount();
                userAccount.setUid(uid);
                userAccount.setUsername(userName);
                userAccount.setPrinfo(prinfo);
                // A missing nickname or the literal text "null" in any letter case becomes an
                // empty string, so callers never see either.
                if (nickname == null || nickname.equalsIgnoreCase("null")) {
                    nickname = "";
                }
                userAccount.setNickname(nickname);
                userAccount.setAccessToken(accessToken);
                userAccount.setRealName(time);
                userAccount.setPhone(phone);
                userAccount.setPhoneType(phoneType);
                userAccount.setAccountType(accountType);
                userAccount.setIdCard(idCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return userAccount;
    }

    /**
     * 获取所有登录用户
     */
    public final List<UserAccount> getAllUsers() {
        List<UserAccount> users = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Same query and column mapping as getLoginUser, but every row is read in newest-first
            // order.
            cursor = database.query("T_USER", null, null, null, null, null, "LAST_LOGIN_TIME" + " desc");
            if (cursor != null) {
                cursor.moveToFirst();
                // On an empty table the cursor is already past the end, so the loop does not run
                // and an empty list is returned.
                while (!cursor.isAfterLast()) {
                    String uid = cursor.getString(cursor.getColumnIndex("UID"));
                    String userName = cursor.getString(cursor.getColumnIndex("USERNAME"));
                    String prinfo = cursor.getString(cursor.getColumnIndex("PRINFO"));
                    String nickname = cursor.getString(cursor.getColumnIndex("NICKNAME"));
                    String accessToken = cursor.getString(cursor.getColumnIndex("ACCESS_TOKEN"));
                    String time = cursor.getString(cursor.getColumnIndex("LAST_LOGIN_TIME"));
                    String phone = cursor.getString(cursor.getColumnIndex("PHONE"));
                    int phoneType = cursor.getInt(cursor.getColumnIndex("PHONE_TYPE"));
                    int accountType = cursor.getInt(cursor.getColumnIndex("ACCOUNT_TYPE"));
                    String idCard = cursor.getString(cursor.getColumnIndex("IDCARD"));
                    UserAccount userAccount = new UserAccount();
                    userAccount.setUid(uid);
                    userAccount.setUsername(userName);
                    userAccount.setPrinfo(prinfo);
                    if (nickname == null || nickname.equalsIgnoreCase("null")) {
                        nickname = "";
                    }
                    userAccount.setNickname(nickname);
                    userAccount.setAccessToken(accessToken);
                    userAccount.setRealName(time);
                    userAccount.setPhone(phone);
                    userAccount.setPhoneType(phoneType);
                    userAccount.setAccountType(accountType);
                    userAccount.setIdCard(idCard);
                    users.add(userAccount);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // An exception partway through returns the rows read so far.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return users;
    }

    /**
     * 存储登录用户
     */
    public final void saveUser(UserAccount user) {
        Cursor cursor = null;
        StringBuffer sql = new StringBuffer();
        String uid = user.getUid();
        try {
            sql.append("SELECT UID");
            sql.append(" FROM T_USER");
            sql.append(" WHERE UID=?");
            logger.logInfo(sql);
            // Only checks whether the UID already has a row; the column values are not compared.
            cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(uid)});
            if (cursor != null && cursor.getCount() > 0) {
                logger.logDebug("update user");
                // Known UID: the row is refreshed through updateUser, which also clears the
                // AccountStore cache.
                updateUser(user);
            } else {
                logger.logDebug("insert user");
                ContentValues values = new ContentValues();
                values.put("UID", user.getUid());
                values.put("USERNAME", user.getUsername());
                values.put("PRINFO", user.getPrinfo());
                values.put("NICKNAME", user.getNickname());
                values.put("ACCESS_TOKEN", user.getAccessToken());
                // The stored time is epoch milliseconds, which gives the newest-first order used
                // by both read methods.
                values.put("LAST_LOGIN_TIME", System.currentTimeMillis());
                values.put("PHONE", user.getPhone());
                values.put("PHONE_TYPE", user.getPhoneType());
                values.put("ACCOUNT_TYPE", user.getAccountType());
                values.put("IDCARD", user.getIdCard());
                // The insert path does not clear the AccountStore cache itself; LoginHandler
                // clears it after calling saveUser.
                database.insert("T_USER", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes whatever columns the caller supplies to the row matching uid; the cache is cleared
     * even if the update threw.
     */
    public final void updateUser(String uid, ContentValues contentValues) {
        try {
            String where = "UID" + "=?";
            String[] whereArgs = {uid};
            database.update("T_USER", contentValues, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AccountStore.clearCache();
    }

    /**
     * Rewrites a known row and moves it to the top of the login order by stamping the current
     * time.
     */
    public final void updateUser(UserAccount user) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("UID", user.getUid());
            contentValues.put("USERNAME", user.getUsername());
            contentValues.put("PRINFO", user.getPrinfo());
            // Empty nickname, zero account type and empty id card are left out, so the stored
            // values survive: updating with nickname "" keeps the old nickname, while phone and
            // token are always overwritten.
            if (!TextUtils.isEmpty(user.getNickname())) {
                contentValues.put("NICKNAME", user.getNickname());
            }
            contentValues.put("ACCESS_TOKEN", user.getAccessToken());
            contentValues.put("LAST_LOGIN_TIME", System.currentTimeMillis());
            contentValues.put("PHONE", user.getPhone());
            contentValues.put("PHONE_TYPE", user.getPhoneType());
            if (user.getAccountType() != 0)
                contentValues.put("ACCOUNT_TYPE", user.getAccountType());
            if (!TextUtils.isEmpty(user.getIdCard()))
                contentValues.put("IDCARD", user.getIdCard());
            String where = "UID=?";
            String[] whereArgs = {user.getUid()};
            database.update("T_USER", contentValues, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AccountStore.clearCache();
    }

    /**
     * Removes the row for uid; a uid with no row changes nothing. Unlike the update methods, it
     * does not clear the AccountStore cache.
     */
    public final void deleteUser(String uid) {
        try {
            String where = "UID" + "=?";
            String[] whereArgs = {uid};
            database.delete("T_USER", where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

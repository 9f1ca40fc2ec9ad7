/*
 * Caches the signed-in account and the first account whose type is 2, reading both lazily from
 * UserDatabase, and writes account fields back to it. The getters fill the static caches on first
 * use. saveUser writes only to the database, so clearCache has to run after a save or an account
 * switch before the getters reread. All state is static and shared by every caller.
 */
package com.obsalio.data;

import android.content.ContentValues;

import com.obsalio.database.UserDatabase;

/**
 * 账号管理
 */
public final class AccountStore {
    /**
     * Set by callers. clearCache leaves it unchanged.
     */
    public static boolean loggedIn = false;
    //当前登录账号缓存
    private static UserAccount primaryUser;
    //账号类型为2的账号缓存
    private static UserAccount secondaryUser;

    public static UserAccount getPrimaryUser() {
        if (primaryUser == null) {
            // A null result is not cached, here or in getSecondaryUser, so the database is queried
            // again on every call until a matching user exists.
            primaryUser = UserDatabase.peekInstance().getLoginUser();
        }
        return primaryUser;
    }

    public static UserAccount getSecondaryUser() {
        if (secondaryUser == null) {
            // Takes the first match in the order getAllUsers returns. Later type-2 accounts are
            // never cached.
            for (UserAccount user : UserDatabase.peekInstance().getAllUsers()) {
                //取第一个账号类型为2的账号
                if (user.getAccountType() == 2) {
                    secondaryUser = user;
                    break;
                }
            }
        }
        return secondaryUser;
    }

    public static void saveUser(UserAccount userAccount) {
        ContentValues values = new ContentValues();
        values.put("USERNAME",userAccount.getUsername());
        values.put("PRINFO",userAccount.getPrinfo());
        values.put("ACCESS_TOKEN",userAccount.getAccessToken());
        values.put("NICKNAME", userAccount.getNickname());
        // Set to the current time on every save, whatever the account object holds.
        values.put("LAST_LOGIN_TIME",System.currentTimeMillis());
        values.put("PHONE", userAccount.getPhone());
        values.put("PHONE_TYPE", userAccount.getPhoneType());
        values.put("ACCOUNT_TYPE", userAccount.getAccountType());
        values.put("IDCARD", userAccount.getIdCard());
        UserDatabase.peekInstance().updateUser(userAccount.getUid(),values);
    }

    public static void clearCache(){
        primaryUser = null;
        secondaryUser = null;
    }
}

/*
 * Bundles static helpers for an Android SDK: a rapid-click check, main-thread toasts, UTF-8 URL
 * encoding, money formatting, request signing, and typed reads and writes of one private
 * SharedPreferences file. Signing sorts the parameter keys, joins their values in that order,
 * appends the game key and passes the string to SignUtil.sign; buildSign is the public entry and
 * excludes no keys. Every preference helper opens the same file named by PREFS_NAME, so a value
 * written by a save method is read back by the matching getter under the same key. The only
 * mutable shared state is lastClickTime.
 */
package com.lanrenia.sdk.analy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SdkUtils {
    /** sdk存储文件名 */
    public final static String PREFS_NAME = "SDK7477_PREFS";

    /**
     * Keys inside the PREFS_NAME file; getUmengAppKey reads the first one.
     */
    public final static String UMENG_APPKEY_PREF_KEY = "7477_umengAppkey";
    public static final String PLAYER_LEVEL_KEY = "7477_playerLevel";

    private static final String TAG = "Util";

    // ###不锁定对它的访问###
    private static long lastClickTime;

    /**
     * @category 快速点击判定
     * @return [true:快速点击了|false:没有快速点击]
     */
    private static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        // Example: last accepted click at 1000 and now 1300 gives a gap of 300, so the result is
        // true; now 1600 gives 600, so the result is false and the stamp becomes 1600. A zero or
        // negative gap, from the same millisecond or a clock set back, counts as not rapid.
        long timeD = currentTime - lastClickTime;
        // 两次点击响应时间间隔 < 0.5 秒 定义为 快速点击
        if (0 < timeD && timeD < 500) {
            // The stamp is left unchanged on a rapid click, so the 500 ms window runs from the
            // last accepted click, not from the latest tap.
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

    /**
     * Toasts must be shown on the main thread, and posting an empty message to a Handler bound to
     * the main Looper runs handleMessage there from whatever thread calls this.
     */
    private static void showLongToast(final Context context, final String msg) {
        // 收到消息后去主线程处理
        new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msgObj) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }.sendEmptyMessage(1);
    }

    /**
     * Same main-thread hand-off as showLongToast, with the short duration.
     */
    private static void showShortToast(final Context context, final String msg) {
        // 收到消息后去主线程处理
        new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msgObj) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }.sendEmptyMessage(1);
    }

    /**
     * Whitespace-only input counts as non-empty; only null or length zero is empty.
     */
    private static boolean isNotEmpty(CharSequence charSeq) {
        return charSeq != null && charSeq.length() != 0;
    }

    /**
     * URLEncoder uses form encoding, so a space becomes "+". If the encoding lookup fails, the
     * fixed text errorRst is returned instead of an exception.
     */
    public static String urlEncode(String url) {
        //call encode(java.lang.String, java.lang.String) with "UTF-8"
        String errorRst = "urlencode fail";
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return errorRst;
        }
    }

    /**
     * Reverses urlEncode, so "+" decodes to a space; a malformed % escape throws
     * IllegalArgumentException, which this catch does not cover.
     */
    private static String urlDecode(String url) {
        String errorRst = "urldecode fail";
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return errorRst;
        }
    }

    /**
     * Groups thousands and always shows two decimals with the default locale's symbols; for
     * example, 1234567.5 gives 1,234,567.50 in an English locale. DecimalFormat rounds half-even,
     * so 0.125 gives 0.12.
     */
    private static String formatMoney(double money) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault()); // 创建
        // Format
        // 格式化对象//设置格式字符串
        DecimalFormat df = new DecimalFormat("###,###,##0.00", symbols);
        // 将数字字符串按格式输出
        return df.format(money);
    }


    public static String buildSign(Map<String, String> inMap, String gamekey){
        return buildSignExcluding( inMap, gamekey, new ArrayList<String>());
    }

    /**
     * Returns null for a null or empty map. Values are joined with no separators in sorted-key
     * order and then gamekey is appended; for example, {b=2, a=1} with key K signs "12K". A null
     * value or gamekey appends the text "null", and a null key makes the sort throw
     * NullPointerException.
     */
    private static String buildSignExcluding(Map<String, String> inMap, String gamekey, List<String> filter){
        StringBuffer out = new StringBuffer();
        if( inMap == null || inMap.size() < 1 ){
            return null;
        }
        final Collection<String> keys = inMap.keySet();
        List<String> sortedKeys = new ArrayList<>(keys);
        Collections.sort(sortedKeys);
        for(int i=0; i<sortedKeys.size(); i++){
            // Filtered keys still take part in the sort but add nothing to the signed string.
            if( !filter.contains(sortedKeys.get(i)) ){
                out.append(inMap.get(sortedKeys.get(i)));
            }
        }
        out.append(gamekey);
        return com.obsalio.util.SignUtil.sign(out.toString());
    }

    /**
     * Appends values in the caller's order array instead of sorting. A listed key that is absent
     * appends "null", unlisted map entries are ignored, and a null order throws after the
     * empty-map check.
     */
    private static String buildSignWithOrder(Map<String, String> inMap, String gamekey, String[] order){
        StringBuffer out = new StringBuffer();
        if( inMap == null || inMap.size() < 1 ){
            return null;
        }
        for(int i=0; i<order.length; i++){
            out.append(inMap.get(order[i]));
        }
        out.append(gamekey);
        return com.obsalio.util.SignUtil.sign(out.toString());
    }


    // android get package info
    private static PackageInfo getPackageInfo(Context context) {
        // Exceptions are only printed and null is returned, so getVersionName and getVersionCode
        // throw NullPointerException when the lookup fails.
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Gives "" when the key was never stored; null comes back only if getSharedPreferences itself
     * returns null.
     */
    private static String getUmengAppKey(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        if( prefs == null ){
            return null;
        }

        return prefs.getString(UMENG_APPKEY_PREF_KEY,"" );
    }


    private static String getVersionName(Context context) {

        return getPackageInfo(context).versionName;
    }

    private static int getVersionCode(Context context) {

        return getPackageInfo(context).versionCode;
    }

    /**
     * Removes all given keys in one edit. commit writes synchronously and its success flag is
     * dropped, and an empty keys array still commits an unchanged edit.
     */
    private static void removePrefs(Context context, String... keys ) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        for( String k : keys ){
            editor.remove(k);
        }
        editor.commit();
    }

    /**
     * Every entry is stored as a string; for a non-string value Bundle.getString gives null, and
     * putString with null removes that key from the file.
     */
    private static void saveBundle(Context context, Bundle b) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        for( String key : b.keySet() ){
            editor.putString(key, b.getString(key));
        }
        editor.commit();
    }

    /**
     * Each save helper opens the file, writes one value and commits synchronously on the calling
     * thread, ignoring whether the commit succeeded.
     */
    private static void saveString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void saveLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private static void saveFloat(Context context, String key, float value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    private static void saveBoolean(Context context,String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static void saveInt(Context context,String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns defValue when the key is absent. A key stored under another type throws
     * ClassCastException.
     */
    private static int getPrefInt(Context context,String key, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt(key, defValue);
        }
        return defValue;
    }

    /**
     * Same lookup as getPrefInt for floats, and it throws ClassCastException the same way if the
     * key holds another type.
     */
    private static float getPrefFloat(Context context,String key, float defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getFloat(key, defValue);
        }
        return defValue;
    }


    private static long getPrefLong(Context context,String key, long defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getLong(key, defValue);
        }
        return defValue;
    }


    /**
     * The default may be null, and then an absent key returns null.
     */
    private static String getPrefString(Context context,String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString(key, defValue);
        }
        return defValue;
    }


    private static boolean getPrefBoolean(Context context,String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getBoolean(key, defValue);
        }
        return defValue;
    }

    /**
     * Gives "" for an absent key but null when the preferences object is null, so callers can tell
     * the two cases apart.
     */
    private static String getPrefStringOrEmpty(Context context,String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString(key, "");
        }
        return null;
    }
}

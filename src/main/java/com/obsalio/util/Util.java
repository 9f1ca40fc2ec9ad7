/*
 * Static helpers for an Android SDK. They cover screen size and scale factors cached from
 * DisplayMetrics, dp/sp/px conversion, toasts posted to the main looper, clipboard and URL
 * encoding, request signing through SignUtil, and login session state. Persistent flags and
 * timestamps live in one private SharedPreferences file, reached only through the typed
 * sharedPreferencesSave and getFromSharedPreferences overloads. Session methods also change
 * AccountStore's in-memory loggedIn flag and the user rows in UserDatabase. The screen fields
 * start at -1 and are filled by init, either directly or lazily on the first getter call.
 */
package com.obsalio.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.obsalio.data.AccountStore;
import com.obsalio.data.UserAccount;
import com.obsalio.database.UserDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Util
{
    /**
     * Name of the single preferences file behind every read, write and remove here. All the 7477_
     * keys used below live in it.
     */
    private static final String PREFSNAME = "SDK7477_PREFS";

    private final static String TAG_LOG = "Util";

    /**
     * Epoch milliseconds of the last click that isFastDoubleClick accepted, or 0 before the first
     * call. It is static, so all callers share one window.
     */
    private static long lastClickTime = 0;

    /**
     * Screen size in pixels, normalized to portrait: init swaps the values so SCREEN_WIDTH is the
     * shorter side. A value of -1 means init has not run, and the getters treat any value of 0 or
     * less as not yet set.
     */
    public static int SCREEN_WIDTH = -1;
    public static int SCREEN_HEIGHT = -1;
    /**
     * Short side divided by 480 and long side divided by 800. For example, a 1080x1920 display
     * gives SCALE_X 2.25 and SCALE_Y 2.4.
     */
    private static float SCALE_X = -1;
    private static float SCALE_Y = -1;
    private static float DENSITY = -1;

    /**
     * Overwrites every cached screen field from the current metrics. The getters call it only
     * while their value is 0 or less, so later size changes are picked up only if init is called
     * again.
     */
    public static void init(Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH = displayMetrics.widthPixels;
        SCREEN_HEIGHT = displayMetrics.heightPixels;
        // A landscape reading is swapped: 1920x1080 is stored as width 1080 and height 1920. This
        // keeps the scale factors the same whatever the orientation when init runs.
        if (SCREEN_WIDTH > SCREEN_HEIGHT)
        {
            int tmp = SCREEN_WIDTH;
            SCREEN_WIDTH = SCREEN_HEIGHT;
            SCREEN_HEIGHT = tmp;
        }
        DENSITY = displayMetrics.density;
        SCALE_X = SCREEN_WIDTH / 480F;
        SCALE_Y = SCREEN_HEIGHT / 800F;
    }

    public static int getScreenWidth(Context context)
    {
        // The first caller's Context decides the cached size, and later calls return it without
        // reading the metrics again.
        if (SCREEN_WIDTH > 0)
        {
            return SCREEN_WIDTH;
        }
        init(context);
        return SCREEN_WIDTH;
    }

    public static int getScreenHeight(Context context)
    {
        if (SCREEN_HEIGHT > 0)
        {
            return SCREEN_HEIGHT;
        }
        init(context);
        return SCREEN_HEIGHT;
    }


    public static int dip2px(Context context, int dipValue)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero by adding 0.5 times the sign before the int cast truncates.
        // With density 1.5, 5dp gives 7.5+0.5 = 8 and -5dp gives -7.5-0.5 = -8.
        return (int) (dipValue * density + 0.5f * (dipValue >= 0 ? 1 : -1));
    }

    public static int px2dip(Context context, int pxValue)
    {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f * (pxValue >= 0 ? 1 : -1));
    }

    public static int sp2px(Context context, float sp)
    {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, so the user's font size setting is applied. The +0.5 is added
        // unconditionally, so negative input rounds differently from dip2px: with scale 1, -1.2
        // gives -0.7, which truncates to 0.
        return (int) (sp * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue)
    {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int getInt(Context context, int i)
    {
        // Scales a length laid out for a 480-pixel-wide reference and truncates the result. For
        // example, 100 on a 720-wide screen is 100 * 1.5 = 150.
        return getIntForScalX(context, i);
    }

    private static int getIntForScalX(Context context, int i)
    {
        return ((int) (i * getScaleX(context)));
    }

    public static float getScaleX(Context context)
    {
        if (SCALE_X > 0)
        {
            return SCALE_X;
        }
        init(context);
        return SCALE_X;
    }

    public static boolean isFastDoubleClick()
    {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A result of true does not move lastClickTime, so the 500 ms window is measured from the
        // last accepted click. Taps at 0, 300 and 600 ms return false, true, false. A gap of 0 or
        // less, such as the clock moving backwards, counts as not fast.
        if (0 < timeD && timeD < 500)
        { return true; }
        lastClickTime = time;
        return false;
    }

    /**
     * 通过handler显示吐司:时间长
     */
    public static void showToastLong(Context context, String msg)
    {
        // Sending message 1 to a Handler bound to the main looper means the toast request is
        // handled on the UI thread, whichever thread calls this.
        CenterLongToastHandler handler = new CenterLongToastHandler(Looper.getMainLooper(), context, msg);
        handler.sendEmptyMessage(1);
    }

    /**
     * 通过handler显示吐司:时间短
     */
    public static void showToastShort(Context context, String msg)
    {
        CenterShortToastHandler handler = new CenterShortToastHandler(Looper.getMainLooper(), context, msg);
        handler.sendEmptyMessage(1);
    }

    /**
     * 通过handler显示吐司:时间短
     */
    public static void showToastShort(Context context, int resId)
    {
        String msg = context.getString(resId);
        // The string is resolved on the calling thread, and it goes to ShortToastHandler, not the
        // CenterShortToastHandler used by the String overload.
        ShortToastHandler handler = new ShortToastHandler(Looper.getMainLooper(), context, msg);
        handler.sendEmptyMessage(1);
    }

    /**
     * 通过handler用给定的Toast显示吐司
     */
    public static void showToastFast(Context context, Toast toast, int durationMs)
    {
        // The supplied Toast instance and durationMs are handed to ToastRepeatHandler on the main
        // looper. This method does not build a new Toast.
        ToastRepeatHandler handler = new ToastRepeatHandler(Looper.getMainLooper(), durationMs, toast);
        handler.sendEmptyMessage(1);
    }


    public static void putToClip(Context context, String content)
    {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        // Replaces whatever primary clip exists with a single plain-text item labeled "Text".
        myClip = ClipData.newPlainText("Text", content);
        myClipboard.setPrimaryClip(myClip);
    }


    public static String getByClip(Context context)
    {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns an empty string when there is no clip, when it is not plain text, or when the
        // first item has no text. Otherwise it returns the first item's text, trimmed. Items after
        // index 0 are ignored.
        if (!(cm.hasPrimaryClip()))
        {
            return "";
        }
        else if (cm.getPrimaryClipDescription().hasMimeType(
                ClipDescription.MIMETYPE_TEXT_PLAIN))
        {// 如果是文本信息
            ClipData cd = cm.getPrimaryClip();
            ClipData.Item item = cd.getItemAt(0);
            return item.getText() == null ? "" : item.getText().toString().trim();
        }
        return "";
    }

    public static String urlEncode(String str)
    {
        try
        {
            // Form encoding in UTF-8: spaces become + and most other non-alphanumeric characters
            // become %XX escapes.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return "urlencode fail";
    }

    public static String urlDecode(String str)
    {
        try
        {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return "urldecode fail";
    }


    // 与已保存的时间戳不同则保存并返回true
    public static boolean adsUpdate(Context context, long ts)
    {
        // The saved value defaults to 0, so a ts of 0 is treated as already seen and returns false
        // even on first use. Any other new value is stored and returns true once.
        if (ts == Util.getFromSharedPreferences(context, "7477_bulletin_addtime", 0L))
        { return false; }
        sharedPreferencesSave(context, "7477_bulletin_addtime", ts);
        return true;
    }

    // 当前时间是否在起止时间（秒）之间
    public static boolean timeValid(long starttime, long endtime)
    {
        long curTime = System.currentTimeMillis();
        // The bounds are in seconds and are multiplied to milliseconds, and both ends are
        // exclusive. With start 100 and end 200, the result is true only when the clock is
        // strictly between 100000 and 200000 ms.
        return !((curTime <= 1000 * starttime) || (curTime >= 1000 * endtime));
    }

    public static boolean safetyTipValid(Context context)
    {
        long curTime = System.currentTimeMillis();
        long lastTime = Util.getFromSharedPreferences(context, "7477_tsSafetyTips", 0L);

        // True only when a nonzero timestamp is stored and less than 1,800,000 ms (30 minutes) has
        // passed. logout and updatePwd store 0, which makes this false. A stored time in the
        // future gives a negative difference, so the result is also true.
        if ((lastTime != 0) && (curTime - lastTime < 30 * 60 * 1000))
        { return true; }
        return false;
    }

    public static String convertToDecimal(double sum)
    {
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        // Always prints two fraction digits and groups the integer part by thousands, using the
        // default locale's separators. For example, 1234567.891 becomes "1,234,567.89" in an
        // English locale and "1.234.567,89" in a German one.
        final DecimalFormat df = new DecimalFormat("###,###,##0.00", symbols);
        return df.format(sum);
    }

    public static String getSign(Map<String, String> registerMap, String appKey)
    {
        // Same as the sorted overload, with no parameters excluded.
        return getSign(registerMap, appKey, new ArrayList<String>());
    }

    public static String getSign(Map<String, String> map, String appKey, List<String> noUserParams)
    {
        StringBuffer sb = new StringBuffer();
        if (null != map && map.size() > 0)
        {
            // 先将参数以其参数名的字典序升序进行排序
            Set<String> keySet = map.keySet();
            List<String> keyList = new ArrayList<String>(keySet);
            // Keys are sorted with String's natural order, so uppercase letters come before
            // lowercase. Only the values are joined, not the keys.
            Collections.sort(keyList);

            for (int i = 0; i < keyList.size(); i++)
            {
                // Example: with {b:"2", a:"1", t:"x"}, noUserParams [t] and appKey "K", the string
                // signed is "12K". A null value adds the text "null". A null or empty map returns
                // null without signing.
                if (!noUserParams.contains(keyList.get(i)))
                { sb.append(map.get(keyList.get(i))); }
            }
            return com.obsalio.util.SignUtil.sign(sb.append(appKey).toString());
        }
        return null;
    }

    // 按给定参数名的顺序拼接参数值
    public static String getSign(Map<String, String> map, String appKey, String[] params)
    {
        StringBuffer sb = new StringBuffer();
        if (null != map && map.size() > 0)
        {
            // The order comes from params, not from sorting. A name that is missing from the map
            // adds "null", and a name that appears twice in params is added twice.
            for (int i = 0; i < params.length; i++)
            { sb.append(map.get(params[i])); }
            return com.obsalio.util.SignUtil.sign(sb.append(appKey).toString());
        }
        return null;
    }

    public static boolean notEmpty(CharSequence string)
    {
        if (string == null || string.length() == 0) { return false; }
        return true;
    }

    public static boolean isTextIllegal(String param)
    {
        // True when the text is null or empty, or its length is outside 7 to 21. For example, 6
        // characters is illegal, 7 is legal and 22 is illegal.
        return TextUtils.isEmpty(param) || (param.length() <= 6 || param.length() >= 22);
    }

    private static PackageInfo getPackageInfo(Context context)
    {
        PackageInfo pi = null;
        try
        {
            PackageManager pm = context.getPackageManager();
            // Any exception from the lookup is printed and null is returned in place of the
            // PackageInfo.
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context)
    {
        PackageInfo pi = getPackageInfo(context);
        return pi.versionName;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context)
    {
        PackageInfo pi = getPackageInfo(context);
        return pi.versionCode;
    }

    public static String getUmengAppkey(Context context)
    {
        // This one-argument read returns "" when the key has never been saved.
        return Util.getFromSharedPreferences(context, "7477_umengAppkey");
    }

    public static boolean isOpenLoginFCM(Context context)
    {
        // These switches are stored as ints, and only exactly 1 counts as on. A missing key reads
        // as 0, which is off.
        return Util.getFromSharedPreferences(context, "7477_forcedIDCard_login", 0) == 1;
    }

    public static boolean isOpenPayFCM(Context context)
    {
        return Util.getFromSharedPreferences(context, "7477_forcedIDCard_pay", 0) == 1;
    }

    public static boolean isOpenRgtFCM(Context context)
    {
        return Util.getFromSharedPreferences(context, "7477_forcedIDCard_register", 0) == 1;
    }

    public static boolean isOpenActiveFCM(Context context)
    {
        return Util.getFromSharedPreferences(context, "7477_forcedIDCard_active", 0) == 1;
    }

    public static boolean isOpenDVFCM(Context context)
    {
        return Util.getFromSharedPreferences(context, "7477_forcedIDCard_defaultValue", 0) == 1;
    }

    public static void loginSuccess(Context context)
    {
        // -1 is the same value exitApplication writes. logout writes 1 and updatePwd writes 2, so
        // this key holds the value from whichever of them ran last.
        Util.sharedPreferencesSave(context, "7477_restartAppToSwitchAccount", -1);
        AccountStore.loggedIn = true;
    }

    public static boolean isLogined(Context context)
    {
        // Requires both the loggedIn flag and a non-empty access token on the primary user.
        if (AccountStore.loggedIn)
        {
            UserAccount current = AccountStore.getPrimaryUser();
            // Both conditions are needed: the flag alone is not enough if the primary user's token
            // has been blanked, and a stored token is not enough once loggedIn is false.
            if (current != null && !TextUtils.isEmpty(current.getAccessToken()))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isLoginAvailable(Context context)
    {

        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        UserAccount current = AccountStore.getPrimaryUser();
        if (current != null)
        {
            // The getRealName value is parsed as an epoch-millisecond login time, and
            // Long.parseLong throws NumberFormatException if it is not numeric. A time of 0 never
            // expires. If there is no primary user, the result is true.
            long loginTime = Long.parseLong(current.getRealName());
            if (loginTime != 0l && currentTime - loginTime >= 864000000)
            { // 86400000 * 10 10天
                flag = false;
            }
        }
        return flag;
    }

    public static void exitApplication(Context context)
    {
        Util.sharedPreferencesSave(context, "7477_restartAppToSwitchAccount", -1);
        AccountStore.loggedIn = false;
        // Unlike logout, this clears AccountStore's cache and leaves the stored ACCESS_TOKEN in
        // the database untouched.
        AccountStore.clearCache();
    }

    public static void logout(Context context)
    {
        // Requires a primary user, because getUid is called on the result directly.
        logout(context, AccountStore.getPrimaryUser().getUid());
    }

    public static void logout(Context context, String userId)
    {
        ContentValues cv = new ContentValues();
        // Only ACCESS_TOKEN is blanked in the user's stored row. updatePwd also blanks PRINFO.
        cv.put("ACCESS_TOKEN", "");
        UserDatabase.peekInstance().updateUser(userId, cv);

        Util.sharedPreferencesSave(context, "7477_restartAppToSwitchAccount", 1);
        // Storing 0 makes safetyTipValid return false. Setting 7477_bulletin_againshow to true is
        // left for other code to read.
        Util.sharedPreferencesSave(context, "7477_tsSafetyTips", 0L);
        Util.sharedPreferencesSave(context, "7477_bulletin_againshow", true);
        AccountStore.loggedIn = false;
    }

    public static void updatePwd(Context context)
    {
        String userId = AccountStore.getPrimaryUser().getUid();

        ContentValues cv = new ContentValues();
        cv.put("PRINFO", "");
        cv.put("ACCESS_TOKEN", "");
        UserDatabase.peekInstance().updateUser(userId, cv);

        Util.sharedPreferencesSave(context, "7477_restartAppToSwitchAccount", 2);
        Util.sharedPreferencesSave(context, "7477_tsSafetyTips", 0L);
        Util.sharedPreferencesSave(context, "7477_bulletin_againshow", true);
        AccountStore.loggedIn = false;
    }

    public static String getAppKeyForUmeng(Context context)
    {
        ApplicationInfo appInfo = null;
        try
        {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Reads the UMENG_APPKEY entry from the manifest meta-data. It logs an error and returns
        // null when the entry is absent.
        String umengKey = appInfo.metaData.getString("UMENG_APPKEY");
        if (umengKey == null)
        {
            Log.e(TAG_LOG, "umengKey==null");
        }
        return umengKey;
    }

    // 删除SharedPreferences数据
    public static void sharedPreferencesRemove(Context context, String... paramList)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (String param : paramList)
        {
            editor.remove(param);
        }
        // All removals go into one commit. commit writes to disk before returning, on the calling
        // thread, and every save overload below does the same.
        editor.commit();
    }

    public static void sharedPreferencesSave(Context context, Bundle bundle)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> keySet = bundle.keySet();
        for (String key : keySet)
        {
            // Bundle.getString returns null for values that are not Strings, and putString with
            // null acts as a remove. Such keys are therefore deleted rather than stored.
            editor.putString(key, bundle.getString(key));
        }
        editor.commit();
    }

    // 写入SharedPreferences数据
    public static void sharedPreferencesSave(Context context, String param, String value)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(param, value);
        editor.commit();
    }

    public static void sharedPreferencesSave(Context context, String param, long value)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(param, value);
        editor.commit();
    }

    public static void sharedPreferencesSave(Context context, String param, float value)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(param, value);
        editor.commit();
    }

    public static void sharedPreferencesSave(Context context, String param, boolean value)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(param, value);
        editor.commit();
    }

    public static void sharedPreferencesSave(Context context, String param, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(param, value);
        editor.commit();
    }

    // 读出SharedPreferences数据
    public static int getFromSharedPreferences(Context context, String param, int orElse)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        // A key must be read with the same type it was written with: SharedPreferences throws
        // ClassCastException otherwise. For example, 7477_tsSafetyTips is written as a long and
        // must be read with the long overload.
        return prefs != null ? prefs.getInt(param, orElse) : orElse;
    }

    public static float getFromSharedPreferences(Context context, String param, float orElse)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        return prefs != null ? prefs.getFloat(param, orElse) : orElse;
    }

    public static long getFromSharedPreferences(Context context, String param, long orElse)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        return prefs != null ? prefs.getLong(param, orElse) : orElse;
    }

    public static String getFromSharedPreferences(Context context, String param, String orElse)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        return prefs != null ? prefs.getString(param, orElse) : orElse;
    }

    public static boolean getFromSharedPreferences(Context context, String param, boolean orElse)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        return prefs != null ? prefs.getBoolean(param, orElse) : orElse;
    }

    public static String getFromSharedPreferences(Context context, String param)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
        // A missing key returns "" here, while the overloads above return the caller's orElse.
        return prefs != null ? prefs.getString(param, "") : null;
    }
}

/*
 * Stand-in for the Umeng game analytics SDK class com.umeng.analytics.game.UMGameAgent (not served
 * by any registry). Only the members this project calls; they log and send nothing.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {

    private static final String TAG = "UMGameAgent(stand-in)";

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "onKillProcess");
    }

    public static void onProfileSignIn(String uid) {
        Log.d(TAG, "onProfileSignIn " + uid);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "onProfileSignOff");
    }

    public static void pay(double money, String item, int number, double price, int source) {
        Log.d(TAG, "pay money=" + money + " item=" + item + " number=" + number + " price=" + price
                + " source=" + source);
    }
}

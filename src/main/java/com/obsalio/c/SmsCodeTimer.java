/*
 * Runs a 60-second countdown with one-second ticks that locks the phone field and send button of
 * an SMS-code form while a code is pending, then restores them when time runs out or reset is
 * called. bind must supply the views and context before any other method, since each one uses
 * them.
 */
package com.obsalio.c;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.EditText;

import com.obsalio.util.R;

public final class SmsCodeTimer extends CountDownTimer {
    private final String tag = "SmsCDTimer";

    private EditText phoneField;
    private EditText codeField;
    private Button sendButton;
    private Context context;

    public SmsCodeTimer() {
        super(60 * 1000L, 1000L);
    }

    public void bind(Context context, EditText phoneField, EditText codeField, Button sendButton) {
        this.context = context;
        this.phoneField = phoneField;
        this.codeField = codeField;
        this.sendButton = sendButton;
    }

    public void startCountdown() {
        start();
        phoneField.setEnabled(false);
        sendButton.setEnabled(false);
        sendButton.setTextColor(ContextCompat.getColor(context, R.ColorIds.theme));
    }

    /**
     * Unlike onFinish, this also stops the timer and clears the code field.
     */
    public void reset() {
        cancel();
        codeField.setText("");
        phoneField.setEnabled(true);
        sendButton.setEnabled(true);
        sendButton.setText(context.getResources().getString(R.StringIds.getCode));
        sendButton.setTextColor(ContextCompat.getColor(context, R.ColorIds.loginEditLabel));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction: 59,500 ms left shows "59s".
        sendButton.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        // The entered code is kept here; only reset clears it.
        phoneField.setEnabled(true);
        sendButton.setEnabled(true);
        sendButton.setText(context.getString(R.StringIds.getCode));
        sendButton.setTextColor(ContextCompat.getColor(context, R.ColorIds.loginEditLabel));
    }
}

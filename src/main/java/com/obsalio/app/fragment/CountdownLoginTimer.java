/*
 * A three-second countdown ticking each second: ticks write the seconds left into the fragment's
 * countdown view, and the finish starts a tourist login.
 */
package com.obsalio.app.fragment;

import android.os.CountDownTimer;

final class CountdownLoginTimer extends CountDownTimer {
    final LoginAutoFragment fragment;

    CountdownLoginTimer(LoginAutoFragment fragment) {
        super(3000, 1000);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The time left is in milliseconds, so 2500 shows "(2s)" by integer division.
        fragment.countdownView.setText("(" + millisUntilFinished / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        fragment.logger.logInfo("3S CountDownTimer Finish");
        // The token is read when the timer ends, not when the timer is built.
        fragment.touristLogin(fragment.token);
    }
}

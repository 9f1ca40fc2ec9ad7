package com.obsalio.app.fragment;

import android.os.Handler;
import android.os.Message;

import com.obsalio.util.Logger;

/**
 * Receives the results of ExitFragment's requests. The exit and continue buttons report to the
 * game themselves, so a failed request is only logged here.
 */
final class ExitHandlerCallback implements Handler.Callback {

    final ExitFragment fragment;

    private final Logger logger = Logger.create("ExitFragment", "SDK7477");

    ExitHandlerCallback(ExitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1001: {
                logger.logError(String.valueOf(msg.obj));
            }
                break;
        }
        return false;
    }
}

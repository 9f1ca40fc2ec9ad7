package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnCancelListener {
    final PayFragment fragment;

    CancelDialogListener(PayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        // 取消dialog
        arg0.dismiss();
    }
}

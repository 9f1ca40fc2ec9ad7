/*
 * Cancel listener for PayFragment's loading dialog; it only dismisses the dialog and leaves the
 * pending request and the fragment as they are.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnCancelListener {
    final PayFragment fragment;

    CancelDialogListener(PayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // 取消dialog
        dialog.dismiss();
    }
}

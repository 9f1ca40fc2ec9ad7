/*
 * Cancel handler for the loading dialog shown by submitSecureRequest; it only dismisses the dialog
 * and posts no step message.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final InitFragment fragment;

    DialogCancelListener(InitFragment initFragment) {
        this.fragment = initFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

}

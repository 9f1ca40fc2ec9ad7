/*
 * Positive-button handler for the no-SD-card warning: it dismisses the dialog and posts 1000,
 * which ends the update step without a download.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class ActivityFailListener implements DialogInterface.OnClickListener {
    final InitFragment fragment;

    ActivityFailListener(InitFragment initFragment) {
        this.fragment = initFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.fragment.handler.sendEmptyMessage(1000);
    }

}

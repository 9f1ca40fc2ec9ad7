/*
 * Cancel-button handler for the update dialog: it dismisses the dialog and posts 1000, so skipping
 * the update still completes that init step.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener {
    final InitFragment fragment;

    UpdateCancelListener(InitFragment initFragment) {
        this.fragment = initFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.fragment.handler.sendEmptyMessage(1000);
    }

}

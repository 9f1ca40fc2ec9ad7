/*
 * Positive-button handler for the overlay-permission tip: it dismisses the dialog and posts 1000,
 * so the overlay step ends only after the user taps.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

final class InitDismissListener implements DialogInterface.OnClickListener {
    final InitFragment fragment;

    InitDismissListener(InitFragment initFragment) {
        this.fragment = initFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.fragment.handler.sendEmptyMessage(1000);
    }

}

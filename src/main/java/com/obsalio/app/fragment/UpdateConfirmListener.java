/*
 * Confirm handler for the update dialog: after dismissing it, it moves on to the download
 * activity, asking for storage permission first when NetworkUtil.needsRuntimePermission() is true;
 * the update step then ends from the permission result or the activity result.
 */
package com.obsalio.app.fragment;

import android.content.DialogInterface;

import com.obsalio.util.NetworkUtil;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final InitFragment fragment;


    UpdateConfirmListener(InitFragment initFragment) {
        this.fragment = initFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (NetworkUtil.needsRuntimePermission()) {
            InitFragment.requestStoragePermission(this.fragment);
        } else {
            this.fragment.startSdkActivity();
        }
    }

}

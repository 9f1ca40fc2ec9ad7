/*
 * Dialog button handler: whichever button is pressed closes the dialog, then calls
 * UpdateManager.markCanceled with the owning UpdateManager.
 */
package com.obsalio.util;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener
{
    final UpdateManager owner;

    DialogDismissListener(UpdateManager owner)
    {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        UpdateManager.markCanceled(this.owner);
    }
}

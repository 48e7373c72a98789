/*
 * Whichever dialog button is pressed, the activity finishes.
 */
package peltator.ad.android.apkbackup;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

    final AllAppActivity activity;

    ExitDialogListener(AllAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

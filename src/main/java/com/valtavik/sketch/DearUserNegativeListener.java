/*
 * Dismisses the dialog it is attached to and does nothing else; which button was pressed is not
 * checked.
 */
package com.valtavik.sketch;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The rating prompt's skip button: closes the prompt.
 */
final class DearUserNegativeListener implements DialogInterface.OnClickListener {
    final Activity activity;
    DearUserNegativeListener(Activity parent) { activity = parent; }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        dialog.dismiss();
    }
}

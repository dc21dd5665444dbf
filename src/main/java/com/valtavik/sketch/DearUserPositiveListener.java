/*
 * Opens the store listing of this app through a market URI built from the package name.
 * openStorePage is static so that other listeners, such as the version entry, can open the same
 * page without the dialog.
 */
package com.valtavik.sketch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The rating prompt's positive button: opens the app's page in the store.
 */
final class DearUserPositiveListener implements DialogInterface.OnClickListener {
    final Activity activity;
    DearUserPositiveListener(Activity parent) { activity = parent; }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        openStorePage(activity);
    }

    static void openStorePage(Activity activity){
        // The package name fills the id parameter, so the link always points at this app's own
        // listing.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}

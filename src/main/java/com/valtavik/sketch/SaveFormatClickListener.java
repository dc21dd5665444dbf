/*
 * Shows a single-choice dialog of png and jpg and stores the pick under SAVE_FORMAT. The same
 * object is both the preference's click listener and the dialog's item listener; selectedFormat on
 * the activity carries the value between the two calls.
 */
package com.valtavik.sketch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * The save-format entry of the settings: a png/jpg choice, stored as SAVE_FORMAT 1 (png) or 2
 * (jpg).
 */
final class SaveFormatClickListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
    final SettingActivity activity;
    final SharedPreferences sharedPref;
    final Preference saveFormat;
    SaveFormatClickListener(SettingActivity parent, SharedPreferences pref, Preference format) {
        activity = parent;
        sharedPref = pref;
        saveFormat = format;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref){
        // With nothing stored, 2, that is jpg, is the default.
        activity.selectedFormat = sharedPref.getInt("SAVE_FORMAT", 2);
        new AlertDialog.Builder(activity).setTitle(pref.getTitle())
        .setSingleChoiceItems(new String[]{"png", "jpg"}, activity.selectedFormat - 1, this)
        .create().show();
        return true;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        // which + 1 reverses that mapping: index 0 stores 1, index 1 stores 2.
        activity.selectedFormat = which + 1;
        // commit writes synchronously, so the summary refresh below reads the new value.
        sharedPref.edit().putInt("SAVE_FORMAT", activity.selectedFormat).commit();
        activity.setFormatSummary(saveFormat, sharedPref, "SAVE_FORMAT");
        dialog.dismiss();
    }
}

/*
 * Opens this app's store page when the settings' version entry is tapped, reusing
 * DearUserPositiveListener.openStorePage, and returns true so the click counts as handled.
 */
package com.valtavik.sketch;

import android.preference.Preference;

/**
 * The version entry of the settings: opens the app's page in the store.
 */
final class VersionClickListener implements Preference.OnPreferenceClickListener {
    final SettingActivity activity;
    VersionClickListener(SettingActivity parent, Preference pref) { activity = parent; }

    @Override
    public final boolean onPreferenceClick(Preference pref){
        DearUserPositiveListener.openStorePage(activity);
        return true;
    }
}

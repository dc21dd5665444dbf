/*
 * Opens the More page when the settings' more-apps entry is tapped, and returns true so the click
 * counts as handled.
 */
package com.valtavik.sketch;

import android.content.Intent;
import android.preference.Preference;

/**
 * The more-apps entry of the settings: opens the More page.
 */
final class MoreClickListener implements Preference.OnPreferenceClickListener {
    final SettingActivity activity;
    MoreClickListener(SettingActivity parent) { activity = parent; }

    @Override
    public final boolean onPreferenceClick(Preference pref){
        activity.startActivity(new Intent(activity, More.class));
        return true;
    }
}

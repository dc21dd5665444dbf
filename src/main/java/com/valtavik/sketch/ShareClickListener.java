/*
 * Sends a plain-text message built from the share_text string, with the app's name and a store
 * link as its two format arguments, through a chooser titled like the tapped entry.
 */
package com.valtavik.sketch;

import android.content.Intent;
import android.preference.Preference;

/**
 * The share entry of the settings: sends the app's name and store link as text.
 */
final class ShareClickListener implements Preference.OnPreferenceClickListener {
    final SettingActivity activity;
    ShareClickListener(SettingActivity parent) { activity = parent; }

    @Override
    public final boolean onPreferenceClick(Preference pref){
        // Built from the package name, so the link always points at this app's own store page.
        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, activity.getString(R.string.app_name), link));
        activity.startActivity(Intent.createChooser(send, pref.getTitle()));
        return true;
    }
}

/*
 * Starts a mail to the address in the support_mail string, with the app's name as the subject,
 * through a chooser titled like the tapped entry.
 */
package com.valtavik.sketch;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * The mail-support entry of the settings: starts a mail to the support address.
 */
final class MailSupportClickListener implements Preference.OnPreferenceClickListener {
    final SettingActivity activity;
    MailSupportClickListener(SettingActivity parent) { activity = parent; }

    @Override
    public final boolean onPreferenceClick(Preference pref){
        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that can send mail.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_mail)));
        mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(mail, pref.getTitle()));
        // Returning true marks the click as handled.
        return true;
    }
}

package com.smart.coders.SocNetwork.preferences;

import com.smart.coders.SocNetwork.R;

/**
 * Notification settings: new messages, and activity (likes, comments, mentions, friend requests).
 */
public class PreferenceNotificationActivity extends PreferenceScreenActivity {

    public PreferenceNotificationActivity() {
        super(R.string.settings_notifications, R.xml.pref_notification);
    }
}

package com.smart.coders.SocNetwork.preferences;

import com.smart.coders.SocNetwork.R;

/**
 * Conversation screen settings: background colour, the picture in the toolbar, a capital first
 * letter, text size and the pictures beside the messages.
 */
public class PreferenceMessagesActivity extends PreferenceScreenActivity {

    public PreferenceMessagesActivity() {
        super(R.string.settings_messages, R.xml.pref_messages);
    }
}

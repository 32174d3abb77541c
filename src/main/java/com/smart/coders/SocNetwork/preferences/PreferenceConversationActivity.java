package com.smart.coders.SocNetwork.preferences;

import com.smart.coders.SocNetwork.R;

/**
 * Conversations list settings: text sizes and colours of the name and the last message, and the
 * other user's picture.
 */
public class PreferenceConversationActivity extends PreferenceScreenActivity {

    public PreferenceConversationActivity() {
        super(R.string.settings_conversations, R.xml.pref_conversation);
    }
}

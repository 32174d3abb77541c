package com.smart.coders.SocNetwork.preferences;

import com.smart.coders.SocNetwork.R;

/**
 * General settings: online status, ads, hiding the floating menu on scroll and list animations.
 */
public class PreferenceGeneralActivity extends PreferenceScreenActivity {

    public PreferenceGeneralActivity() {
        super(R.string.settings_general, R.xml.pref_general);
    }
}

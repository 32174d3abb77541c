package com.smart.coders.SocNetwork.preferences;

import android.support.v7.app.AppCompatActivity;

public class PreferenceConversationActivity extends AppCompatActivity {
}

package com.smart.coders.SocNetwork.preferences;

import android.support.v7.app.AppCompatActivity;

public class PreferenceMessagesActivity extends AppCompatActivity {
}

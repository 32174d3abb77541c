package com.smart.coders.SocNetwork.activities.authentication;

import android.support.v7.app.AppCompatActivity;

public class LoginRegisterActivity extends AppCompatActivity {
}

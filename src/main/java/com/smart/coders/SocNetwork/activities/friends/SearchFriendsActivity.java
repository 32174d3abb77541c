package com.smart.coders.SocNetwork.activities.friends;

import android.support.v7.app.AppCompatActivity;

public class SearchFriendsActivity extends AppCompatActivity {
}

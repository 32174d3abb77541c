/*
 * Settings menu screen: four rows, each opening its own preference activity. initializerView binds
 * the rows and registers the fragment as their one click listener, and onClick tells them apart by
 * view id and starts the matching activity with no extras.
 */
package com.smart.coders.SocNetwork.fragments.extra;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.preferences.PreferenceConversationActivity;
import com.smart.coders.SocNetwork.preferences.PreferenceGeneralActivity;
import com.smart.coders.SocNetwork.preferences.PreferenceMessagesActivity;
import com.smart.coders.SocNetwork.preferences.PreferenceNotificationActivity;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private View mView;
    private LinearLayout GeneralBtn, ConversationBtn, NotificationBtn, MessagesBtn;
    /**
     * Reused for every tap; it only holds the last intent started and carries nothing between
     * taps.
     */
    private Intent mIntent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view; the returned view is attached by the fragment manager.
        mView = inflater.inflate(R.layout.fragment_settings, null);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_settings);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setShowHideAnimationEnabled(true);
        initializerView();
        return mView;
    }

    private void initializerView() {
        ConversationBtn = (LinearLayout) mView.findViewById(R.id.Conversation_button);
        GeneralBtn = (LinearLayout) mView.findViewById(R.id.General_button);
        NotificationBtn = (LinearLayout) mView.findViewById(R.id.Notification_button);
        MessagesBtn = (LinearLayout) mView.findViewById(R.id.messages_button);
        MessagesBtn.setOnClickListener(this);
        NotificationBtn.setOnClickListener(this);
        GeneralBtn.setOnClickListener(this);
        // All four rows share this listener, so a new row needs both a binding here and a case in
        // onClick.
        ConversationBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four rows fall to default and do nothing.
        switch (v.getId()) {
            case R.id.General_button:
                mIntent = new Intent(getActivity(), PreferenceGeneralActivity.class);
                startActivity(mIntent);
                break;
            case R.id.messages_button:
                mIntent = new Intent(getActivity(), PreferenceMessagesActivity.class);
                startActivity(mIntent);
                break;
            case R.id.Conversation_button:
                mIntent = new Intent(getActivity(), PreferenceConversationActivity.class);
                startActivity(mIntent);
                break;
            case R.id.Notification_button:
                mIntent = new Intent(getActivity(), PreferenceNotificationActivity.class);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }


}

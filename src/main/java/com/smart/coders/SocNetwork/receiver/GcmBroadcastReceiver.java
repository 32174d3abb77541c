/*
 * Receives GCM push messages and turns each one into an app-internal broadcast, which MainService
 * picks up. A message is handled only when it has a "for" key naming the event and a target ID
 * equal to the signed-in user's ID from Utils.getID. The recipientID branch covers chat, likes,
 * comments, mentions and friend requests. The userID branch covers status changes and accepted
 * requests. Payload values are copied across as strings, and MainService parses the numeric ones.
 */
package com.smart.coders.SocNetwork.receiver;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.smart.coders.SocNetwork.helpers.Utils;

public class GcmBroadcastReceiver extends GcmListenerService {
    private Intent mIntent;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Utils.L("data"+data);
        Utils.L("from"+from);
        parseRequest(data);
    }

    /**
     * Because the second branch is an else-if, a payload that holds both recipientID and userID is
     * checked only against recipientID. A "for" value that matches no case sends nothing.
     */
    public void parseRequest(Bundle data) {
        if (data.containsKey("for") && data.containsKey("recipientID")) {
            // Integer.parseInt throws NumberFormatException when recipientID is missing or not a
            // decimal integer, so a malformed payload stops the handling instead of being skipped.
            if (Integer.parseInt(data.getString("recipientID")) == Utils.getID(GcmBroadcastReceiver.this)) {
                // A switch on a String compares values with equals, so a "for" key whose value is
                // null throws NullPointerException.
                switch (data.getString("for")) {
                    case "chat":
                        mIntent = new Intent("Message_Received");
                        // Limiting the intent to this app's package means the broadcast is
                        // delivered only inside the app.
                        mIntent.setPackage(getPackageName());
                        mIntent.putExtra("id", data.getString("id"));
                        mIntent.putExtra("reply", data.getString("reply"));
                        mIntent.putExtra("Status", data.getString("Status"));
                        mIntent.putExtra("Date", data.getString("Date"));
                        mIntent.putExtra("holderUsername", data.getString("holderUsername"));
                        mIntent.putExtra("holderFullName", data.getString("holderFullName"));
                        mIntent.putExtra("holderImage", data.getString("holderImage"));
                        mIntent.putExtra("holderID", data.getString("holderID"));
                        mIntent.putExtra("conversationID", data.getString("conversationID"));
                        mIntent.putExtra("recipientID", data.getString("recipientID"));
                        sendBroadcast(mIntent);
                        break;
                    case "NewLike":
                        mIntent = new Intent("New_Like");
                        mIntent.setPackage(getPackageName());
                        mIntent.putExtra("FeedID", data.getString("FeedID"));
                        // For likes, the userID extra is taken from recipientID, which the check
                        // above has matched to the signed-in user. MainService opens the post with
                        // that ID.
                        mIntent.putExtra("userID", data.getString("recipientID"));
                        mIntent.putExtra("UserImage", data.getString("UserImage"));
                        mIntent.putExtra("UserName", data.getString("UserName"));
                        sendBroadcast(mIntent);
                        break;
                    case "NewComment":
                        mIntent = new Intent("New_Comment");
                        mIntent.setPackage(getPackageName());
                        mIntent.putExtra("FeedID", data.getString("FeedID"));
                        mIntent.putExtra("UserImage", data.getString("UserImage"));
                        mIntent.putExtra("UserName", data.getString("UserName"));
                        sendBroadcast(mIntent);
                        break;
                    case "NewMention":
                        mIntent = new Intent("New_Mention");
                        mIntent.setPackage(getPackageName());
                        mIntent.putExtra("FeedID", data.getString("FeedID"));
                        mIntent.putExtra("userID", data.getString("userID"));
                        mIntent.putExtra("recipientID", data.getString("recipientID"));
                        mIntent.putExtra("UserImage", data.getString("UserImage"));
                        mIntent.putExtra("UserName", data.getString("UserName"));
                        sendBroadcast(mIntent);
                        break;
                    case "NewRequest":
                        mIntent = new Intent("New_Request");
                        mIntent.setPackage(getPackageName());
                        mIntent.putExtra("UserImage", data.getString("UserImage"));
                        mIntent.putExtra("UserName", data.getString("UserName"));
                        mIntent.putExtra("recipientID", data.getString("recipientID"));
                        sendBroadcast(mIntent);
                        break;

                }
            }
        } else if (data.containsKey("for") && data.containsKey("userID")) {
            // This is the same identity check as above, made against userID; a non-numeric value
            // throws NumberFormatException.
            if (Integer.parseInt(data.getString("userID")) == Utils.getID(GcmBroadcastReceiver.this)) {
                switch (data.getString("for")) {
                    case "statusMessage": // Status Line is Changed
                        mIntent = new Intent("Status_Message_Changed");
                        mIntent.setPackage(getPackageName());
                        mIntent.putExtra("userID", data.getString("userID"));
                        mIntent.putExtra("Status", data.getString("Status"));
                        sendBroadcast(mIntent);
                        break;
                    case "RequestAccept":
                        mIntent = new Intent("Request_Accept");
                        mIntent.setPackage(getPackageName());
                        // The providerID value is forwarded under the userID key, which
                        // MainService reads to open ProfilePreviewActivity.
                        mIntent.putExtra("userID", data.getString("providerID"));
                        mIntent.putExtra("UserImage", data.getString("UserImage"));
                        mIntent.putExtra("UserName", data.getString("UserName"));
                        sendBroadcast(mIntent);
                        break;
                }
            }
        }
    }
}

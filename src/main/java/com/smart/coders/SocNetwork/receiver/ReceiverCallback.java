/*
 * Listener contract through which MainService hands incoming chat messages and status-line changes
 * to the screens that have registered.
 */
package com.smart.coders.SocNetwork.receiver;

import com.smart.coders.SocNetwork.models.MessagesModel;

public interface ReceiverCallback {
    void onReceivedNewMessage(MessagesModel message, int recipientID, int conversationID);
    void onStatusMessageChanged(MessagesModel message,String status);

}

/*
 * Realm-stored entry for one conversation, keyed by ConversationID. It holds the other
 * participant's id, image and names, plus a preview of the latest message with its date and status
 * strings. The accessors only read and write the fields, and nothing here checks that the copied
 * recipient data matches a user record.
 */
package com.smart.coders.SocNetwork.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ConversationsModel extends RealmObject {
    /**
     * The Realm primary key: saving another entry with the same ConversationID replaces this row
     * and does not add a second one.
     */
    @PrimaryKey
    private int ConversationID;
    private int RecipientID;

    /**
     * The recipient fields are copies stored with the conversation and can differ from the latest
     * data for that user.
     */
    private String RecipientImage;
    private String RecipientUserName;
    private String RecipientFullName;

    /**
     * Preview fields for the newest message, stored as strings exactly as they are set.
     */
    private String LastMessage;
    private String MessageDate;
    private String Status;
    private String UserStatus;
    /**
     * Held as a String, not a number, so callers that need a count must parse it, and a null or
     * non-numeric value is possible.
     */
    private String UnreadMessageCounter;

    public String getUnreadMessageCounter() {
        return UnreadMessageCounter;
    }

    public void setUnreadMessageCounter(String unreadMessageCounter) {
        UnreadMessageCounter = unreadMessageCounter;
    }

    public String getUserStatus() {
        return UserStatus;
    }

    public void setUserStatus(String userStatus) {
        UserStatus = userStatus;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getMessageDate() {
        return MessageDate;
    }

    public void setMessageDate(String messageDate) {
        MessageDate = messageDate;
    }

    public String getLastMessage() {
        return LastMessage;
    }

    public void setLastMessage(String lastMessage) {
        LastMessage = lastMessage;
    }

    public String getRecipientFullName() {
        return RecipientFullName;
    }

    public void setRecipientFullName(String recipientFullName) {
        RecipientFullName = recipientFullName;
    }

    public String getRecipientUserName() {
        return RecipientUserName;
    }

    public void setRecipientUserName(String recipientUserName) {
        RecipientUserName = recipientUserName;
    }

    public String getRecipientImage() {
        return RecipientImage;
    }

    public void setRecipientImage(String recipientImage) {
        RecipientImage = recipientImage;
    }

    public int getRecipientID() {
        return RecipientID;
    }

    public void setRecipientID(int recipientID) {
        RecipientID = recipientID;
    }

    public int getConversationID() {
        return ConversationID;
    }

    public void setConversationID(int conversationID) {
        ConversationID = conversationID;
    }
}

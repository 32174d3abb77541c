/*
 * Realm-stored chat message, keyed by id and tied to its conversation through conversationID. It
 * carries the sender's id, names and image, a reply text, a date, an int Status, and optionally a
 * linked FileModel and an image string. One field, imageTmp, lives only in memory. The accessors
 * only read and write the fields.
 */
package com.smart.coders.SocNetwork.models;

import android.net.Uri;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class MessagesModel extends RealmObject {
    /**
     * The Realm primary key: one stored row per message id.
     */
    @PrimaryKey
    private int id;
    /**
     * Links the message to a ConversationsModel only by number; no Realm relation enforces that
     * the conversation exists.
     */
    private int conversationID;
    private int holderID;
    private int Status;
    private String reply;
    private String Date;
    private String holderFullName;
    private String holderImage;
    private String holderUsername;
    /**
     * A link to another Realm object; it may be null when the message has no file.
     */
    private FileModel file;
    private String image;
    @Ignore
    private Uri imageTmp;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Uri getImageTmp() {
        return imageTmp;
    }

    public void setImageTmp(Uri imageTmp) {
        this.imageTmp = imageTmp;
    }

    public FileModel getFile() {
        return file;
    }

    public void setFile(FileModel file) {
        this.file = file;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getHolderFullName() {
        return holderFullName;
    }

    public void setHolderFullName(String holderFullName) {
        this.holderFullName = holderFullName;
    }

    public String getHolderImage() {
        return holderImage;
    }

    public void setHolderImage(String holderImage) {
        this.holderImage = holderImage;
    }

    public String getHolderUsername() {
        return holderUsername;
    }

    public void setHolderUsername(String holderUsername) {
        this.holderUsername = holderUsername;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConversationID() {
        return conversationID;
    }

    public void setConversationID(int conversationID) {
        this.conversationID = conversationID;
    }

    public int getHolderID() {
        return holderID;
    }

    public void setHolderID(int holderID) {
        this.holderID = holderID;
    }
}

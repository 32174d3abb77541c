/*
 * Realm-stored record of one comment, keyed by id. It carries the id of the post it belongs to
 * (FeedID), the comment text, a date string and an Edited value. It also holds copied holder data
 * (image, names, id), so a comment can be shown without loading a separate user record. The
 * accessors only read and write the fields.
 */
package com.smart.coders.SocNetwork.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CommentsModel extends RealmObject{
    /**
     * The Realm primary key: two comments with the same id map to one stored row.
     */
    @PrimaryKey
    private int id;

    private int FeedID;
    private int Edited;
    /**
     * Kept as a plain string; no parsing or validation happens here.
     */
    private String Date;
    private String Comment;

    /**
     * These holder values are stored on each comment and are not kept in sync with any user record
     * by this class.
     */
    private String holderImage;
    private String holderFullName;
    private String holderUserName;
    private int holderID;

    public int getFeedID() {
        return FeedID;
    }

    public void setFeedID(int feedID) {
        FeedID = feedID;
    }

    public int getEdited() {
        return Edited;
    }

    public void setEdited(int edited) {
        Edited = edited;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getHolderImage() {
        return holderImage;
    }

    public void setHolderImage(String holderImage) {
        this.holderImage = holderImage;
    }

    public String getHolderFullName() {
        return holderFullName;
    }

    public void setHolderFullName(String holderFullName) {
        this.holderFullName = holderFullName;
    }

    public String getHolderUserName() {
        return holderUserName;
    }

    public void setHolderUserName(String holderUserName) {
        this.holderUserName = holderUserName;
    }

    public int getHolderID() {
        return holderID;
    }

    public void setHolderID(int holderID) {
        this.holderID = holderID;
    }
}

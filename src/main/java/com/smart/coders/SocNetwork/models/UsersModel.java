/*
 * Realm-stored user profile keyed by id. It holds a date, names, job, address, image and cover
 * strings, email, and a status string. Six boolean flags describe relations and two int counters
 * hold friend and feed totals. Mention treats a returned UsersModel whose id is 0 as no matching
 * user, so 0 never identifies a real user there. The accessors only read and write the fields.
 */
package com.smart.coders.SocNetwork.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UsersModel extends RealmObject {
    /**
     * The Realm primary key: one stored row per user id, and saving the same id again replaces
     * that row.
     */
    @PrimaryKey
    private int id;

    private String Date;

    private String FullName;
    private String UserName;
    private String UserJob;
    private String UserAddress;
    private String UserImage;
    private String UserCover;
    private String UserEmail;
    private String UserStatus;

    /**
     * These six flags are independent fields; this class does nothing to keep them consistent with
     * one another.
     */
    private boolean Mine;
    private boolean Pending;
    private boolean PendingRequest;
    private boolean Blocked;
    private boolean BlockedRequest;
    private boolean Friends;

    /**
     * Totals stored exactly as set; they are not computed from other records here.
     */
    private int FriendsCounter;
    private int FeedsCounter;

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public boolean isBlockedRequest() {
        return BlockedRequest;
    }

    public void setBlockedRequest(boolean blockedRequest) {
        BlockedRequest = blockedRequest;
    }

    public boolean isPendingRequest() {
        return PendingRequest;
    }

    public void setPendingRequest(boolean pendingRequest) {
        PendingRequest = pendingRequest;
    }

    public String getUserStatus() {
        return UserStatus;
    }

    public void setUserStatus(String userStatus) {
        UserStatus = userStatus;
    }

    public int getFriendsCounter() {
        return FriendsCounter;
    }

    public void setFriendsCounter(int friendsCounter) {
        FriendsCounter = friendsCounter;
    }

    public boolean isMine() {
        return Mine;
    }

    public void setMine(boolean mine) {
        Mine = mine;
    }

    public int getFeedsCounter() {
        return FeedsCounter;
    }

    public void setFeedsCounter(int feedsCounter) {
        FeedsCounter = feedsCounter;
    }

    public boolean isPending() {
        return Pending;
    }

    public void setPending(boolean pending) {
        Pending = pending;
    }

    public boolean isBlocked() {
        return Blocked;
    }

    public void setBlocked(boolean blocked) {
        Blocked = blocked;
    }

    public boolean isFriends() {
        return Friends;
    }

    public void setFriends(boolean friends) {
        Friends = friends;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserJob() {
        return UserJob;
    }

    public void setUserJob(String userJob) {
        UserJob = userJob;
    }

    public String getUserAddress() {
        return UserAddress;
    }

    public void setUserAddress(String userAddress) {
        UserAddress = userAddress;
    }

    public String getUserImage() {
        return UserImage;
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    public String getUserCover() {
        return UserCover;
    }

    public void setUserCover(String userCover) {
        UserCover = userCover;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }
}

/*
 * Realm-stored feed post, keyed by id. It holds the post's content (status text, file, type, video
 * thumbnail, image and video URLs, place, Youtube value), a date string, like and comment counts,
 * a privacy int, a linked LinkModel and a Liked flag. It also holds copied holder data.
 * UserPostsFragment queries posts by holderID and sorts them by descending id, so id order decides
 * which posts show first there. The accessors only read and write the fields.
 */
package com.smart.coders.SocNetwork.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PostsModel extends RealmObject {
    /**
     * The Realm primary key: copyToRealmOrUpdate replaces the stored post with the same id instead
     * of adding a duplicate.
     */
    @PrimaryKey
    private int id;

    private String FeedStatus;
    private String FeedFile;
    private String FeedType;

    private String FeedVideoThumbnail;
    private String Date;

    /**
     * Counts stored as given; nothing here recomputes them from comment or like records.
     */
    private int Likes;
    private int Comments;

    private String holderFullName;
    private String holderImage;
    private String holderUserName;
    /**
     * The field the user-posts query filters on to select one user's posts.
     */
    private int holderID;

    private String ImageURL;
    private String VideoURL;
    private String Place;
    private String Youtube;

    private int Privacy;
    /**
     * A link to another Realm object; it may be null.
     */
    private LinkModel Link;

    /**
     * Stored per post as it was set, so it reflects the value at the time the post was saved.
     */
    private boolean Liked;

    public String getImageURL() {
        return ImageURL;
    }

    public void setImageURL(String imageURL) {
        ImageURL = imageURL;
    }

    public String getVideoURL() {
        return VideoURL;
    }

    public void setVideoURL(String videoURL) {
        VideoURL = videoURL;
    }

    public String getPlace() {
        return Place;
    }

    public void setPlace(String place) {
        Place = place;
    }

    public String getYoutube() {
        return Youtube;
    }

    public void setYoutube(String Youtube) {
        this.Youtube = Youtube;
    }

    public LinkModel getLink() {
        return Link;
    }

    public void setLink(LinkModel link) {
        Link = link;
    }

    public int getPrivacy() {
        return Privacy;
    }

    public void setPrivacy(int privacy) {
        Privacy = privacy;
    }

    public String getFeedVideoThumbnail() {
        return FeedVideoThumbnail;
    }

    public void setFeedVideoThumbnail(String feedVideoThumbnail) {
        FeedVideoThumbnail = feedVideoThumbnail;
    }

    public int getComments() {
        return Comments;
    }

    public void setComments(int comments) {
        Comments = comments;
    }

    public int getLikes() {
        return Likes;
    }

    public void setLikes(int likes) {
        Likes = likes;
    }

    public boolean isLiked() {
        return Liked;
    }

    public void setLiked(boolean liked) {
        Liked = liked;
    }

    public String getFeedType() {
        return FeedType;
    }

    public void setFeedType(String feedType) {
        FeedType = feedType;
    }

    public int getHolderID() {
        return holderID;
    }

    public void setHolderID(int holderID) {
        this.holderID = holderID;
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

    public String getHolderUserName() {
        return holderUserName;
    }

    public void setHolderUserName(String holderUserName) {
        this.holderUserName = holderUserName;
    }

    public String getFeedStatus() {
        return FeedStatus;
    }

    public void setFeedStatus(String feedStatus) {
        FeedStatus = feedStatus;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getFeedFile() {
        return FeedFile;
    }

    public void setFeedFile(String feedFile) {
        FeedFile = feedFile;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}

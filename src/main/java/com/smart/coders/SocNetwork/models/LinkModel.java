package com.smart.coders.SocNetwork.models;

import io.realm.RealmObject;

/**
 * Preview of the link found in a post, stored in Realm along with its PostsModel. Type is
 * "youtube" for a YouTube video, and then Link holds the video id; for any other Type, Link holds
 * the URL. Image is an absolute URL and may be null.
 */
public class LinkModel extends RealmObject {
    private String Type;
    private String Title;
    private String Desc;
    private String Image;
    private String Link;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }
}

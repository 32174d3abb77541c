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

    public String getTitle() {
        return Title;
    }

    public String getDesc() {
        return Desc;
    }

    public String getImage() {
        return Image;
    }

    public String getLink() {
        return Link;
    }
}

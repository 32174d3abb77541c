package com.smart.coders.SocNetwork.models;

import io.realm.RealmObject;

/**
 * A file attached to a message, stored in Realm along with its MessagesModel. path is relative to
 * the server's base URL, like the other image paths; type is the file's MIME type.
 */
public class FileModel extends RealmObject {
    private String path;
    private String type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

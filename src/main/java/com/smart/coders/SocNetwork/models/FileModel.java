package com.smart.coders.SocNetwork.models;

import io.realm.RealmObject;

/**
 * A file attached to a message, stored in Realm along with its MessagesModel. No screen reads
 * anything of it, so it has no fields.
 */
public class FileModel extends RealmObject {
}

package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for Realm Java 0.8x's io.realm.RealmConfiguration: names a Realm file, by default
 * "default.realm" in the app's files folder. The stand-in keeps the file's data in memory, keyed
 * by that path, for the life of the process.
 */
public class RealmConfiguration {

    private final String path;

    private RealmConfiguration(Builder builder) {
        path = new File(builder.folder, builder.fileName).getAbsolutePath();
    }

    public String getPath() {
        return path;
    }

    public static class Builder {

        private final File folder;
        private String fileName = "default.realm";

        public Builder(Context context) {
            folder = context.getFilesDir();
        }

        public Builder name(String filename) {
            fileName = filename;
            return this;
        }

        /**
         * Not kept: data lives only in memory, so no file of another version is ever met and
         * nothing is migrated.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}

package com.smart.coders.SocNetwork.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri of a picked picture or video into a file path.
 */
public class FilePath {

    /**
     * A file Uri gives its own path. A content Uri gives the file the media store names for it;
     * when the provider names none (as document providers do), its content is copied to a file in
     * the app's cache and that file's path is given. Null when the content can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column != -1 && cursor.moveToFirst()) {
                    path = cursor.getString(column);
                }
            } finally {
                cursor.close();
            }
        }
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            String name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "picked";
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + name);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Utils.L("FilePath: " + e.getMessage());
            return null;
        }
    }
}

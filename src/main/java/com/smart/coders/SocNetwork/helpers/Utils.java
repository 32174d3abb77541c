package com.smart.coders.SocNetwork.helpers;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.smart.coders.SocNetwork.models.MessagesModel;
import com.smart.coders.SocNetwork.models.PostsModel;

import org.apache.commons.lang.StringEscapeUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Helpers shared by every screen: the signed-in session, the shared progress dialog, network
 * state, toasts and logs, the GCM registration flags, notifications and clipboard/share helpers.
 */
public class Utils {

    private static final String TAG = "SocNetwork";
    private static final String PREFS = "SocNetwork";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ID = "userID";
    private static final String KEY_GCM_SENT = "gcmTokenSent";
    private static final String KEY_GCM_TOKEN = "gcmToken";
    private static final String CHANNEL_ID = "SocNetwork";
    // Image and file paths from the server are relative to the backend base, as in the screens.
    private static final String BACKEND = "https://www.backend.example/Backend/";

    /**
     * The shared progress dialog. It is never null: isShowing() is false until showDialog has
     * shown a dialog, and again once hideDialog has dismissed it.
     */
    public static final SharedDialog pDialog = new SharedDialog();

    public static class SharedDialog {
        private ProgressDialog mDialog;

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the API token and the user id of the user who signed in.
     */
    public static void saveSession(Context context, String token, int id) {
        prefs(context).edit().putString(KEY_TOKEN, token).putInt(KEY_ID, id).commit();
    }

    /**
     * The API token of the signed-in user, or null when nobody is signed in.
     */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    /**
     * The id of the signed-in user, or 0 when nobody is signed in.
     */
    public static int getID(Context context) {
        return prefs(context).getInt(KEY_ID, 0);
    }

    /**
     * Forgets the signed-in user, so getToken returns null afterwards.
     */
    public static void SignOut(Context context) {
        prefs(context).edit().remove(KEY_TOKEN).remove(KEY_ID).commit();
    }

    /**
     * Shows the shared progress dialog on the given screen, replacing one still showing.
     */
    public static void showDialog(Context context, boolean cancelable) {
        hideDialog();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.show();
        pDialog.mDialog = dialog;
    }

    /**
     * Dismisses the shared progress dialog; does nothing when none is showing.
     */
    public static void hideDialog() {
        ProgressDialog dialog = pDialog.mDialog;
        pDialog.mDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Its screen is already gone, and the dialog's window with it.
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void Toast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void L(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static boolean isAndroid5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Whether the GCM registration token was accepted by the server.
     */
    public static boolean getSharedPref(Context context) {
        return prefs(context).getBoolean(KEY_GCM_SENT, false);
    }

    public static void setSharedPref(boolean sent, Context context) {
        prefs(context).edit().putBoolean(KEY_GCM_SENT, sent).commit();
    }

    /**
     * The GCM registration token last accepted by the server, or null.
     */
    public static String getSharedPrefToken(Context context) {
        return prefs(context).getString(KEY_GCM_TOKEN, null);
    }

    public static void setSharedPrefToken(String token, Context context) {
        prefs(context).edit().putString(KEY_GCM_TOKEN, token).commit();
    }

    /**
     * Posts a notification that opens the intent's screen when tapped. A later call with the same
     * id replaces it, and cancel(context, id) removes it. The image, a path relative to the
     * backend, becomes the large icon once it has loaded; until then the notification has none.
     */
    public static void showNotification(Context context, Intent intent, String title, String text, int id, String image) {
        final Context appContext = context.getApplicationContext();
        final NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, id, intent, flags);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        final int notificationId = id;
        manager.notify(notificationId, builder.build());

        if (image != null) {
            Glide.with(appContext).load(BACKEND + image).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    builder.setLargeIcon(resource).setOnlyAlertOnce(true);
                    manager.notify(notificationId, builder.build());
                }
            });
        }
    }

    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    /**
     * Puts the text of a message on the clipboard, with its escapes turned back into characters.
     * A message with no text (a picture only) copies nothing and gives false.
     */
    public static boolean copyMessage(Activity activity, MessagesModel message) {
        if (message.getReply() == null) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", StringEscapeUtils.unescapeJava(message.getReply())));
        return true;
    }

    /**
     * Puts the post's link on the clipboard: its link (a YouTube link as a youtu.be address), else
     * the address of its picture or video, else its text.
     */
    public static void copyUrl(Activity activity, PostsModel post) {
        String url;
        if (post.getLink() != null) {
            if ("youtube".equals(post.getLink().getType())) {
                url = "https://youtu.be/" + post.getLink().getLink();
            } else {
                url = post.getLink().getLink();
            }
        } else if (post.getFeedFile() != null && "1".equals(post.getFeedType())) {
            url = BACKEND + post.getImageURL();
        } else if (post.getFeedFile() != null && "2".equals(post.getFeedType())) {
            url = BACKEND + post.getVideoURL();
        } else {
            url = post.getFeedStatus();
        }
        if (url == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("post", url));
        Toast(activity, "Copied: " + url);
    }

    /**
     * Saves the picture shown in the view to a cache file and gives its content Uri, served by the
     * app's FileProvider (authority: package name + ".fileprovider", cache-path "images/"), for
     * another app to read. Null when the view shows no loaded picture or the file can't be made.
     */
    public static Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Context context = imageView.getContext();
        try {
            File dir = new File(context.getCacheDir(), "images");
            dir.mkdirs();
            File file = new File(dir, "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            } finally {
                out.close();
            }
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            L("getLocalBitmapUri: " + e.getMessage());
            return null;
        }
    }

    /**
     * Gives a row with no avatar the 16dp side margins the avatar's room would otherwise give.
     */
    public static void MarginsLayout(View view) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    view.getResources().getDisplayMetrics());
            params.leftMargin = margin;
            params.rightMargin = margin;
            view.setLayoutParams(params);
        }
    }
}

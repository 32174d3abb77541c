package com.smart.coders.SocNetwork.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings, read from the default SharedPreferences under the keys below, which the
 * settings screens write. Switches are booleans; sizes (in sp) and colours ("#RRGGBB") are
 * strings, as a list preference stores them. A setting never written gives the default next to
 * its key.
 */
public class UserPreference {

    // General
    /** boolean, default true: show the user online while the app runs. */
    public static final String KEY_CHANGE_STATUS = "change_status";
    /** boolean, default true: show the ad header rows. */
    public static final String KEY_ADS_VISIBILITY = "ads_visibility";
    /** boolean, default true: hide the floating menu while a list scrolls down. */
    public static final String KEY_FAB_ANIMATION = "fab_button_animation";

    // Notifications
    /** boolean, default true: notify new messages. */
    public static final String KEY_NOTIFICATION_MESSAGES = "notification_messages";
    /** boolean, default true: notify likes, comments, mentions and friend requests. */
    public static final String KEY_NOTIFICATION_FEEDS = "notification_feeds";

    // Messages
    /** String colour, default "#FFFFFF": background of the conversation screen. */
    public static final String KEY_BACKGROUND_MESSAGES = "background_messages";
    /** boolean, default true: the other user's picture in the conversation toolbar. */
    public static final String KEY_AVATAR_TOOLBAR = "avatar_toolbar";
    /** boolean, default true: a new message starts with a capital letter. */
    public static final String KEY_FIRST_UPPER_LETTER = "first_upper_letter";
    /** String size in sp, default "14": text of the messages. */
    public static final String KEY_TEXT_SIZE_MESSAGE = "text_size_message";
    /** boolean, default true: the sender's picture beside each message. */
    public static final String KEY_AVATAR_MESSAGES = "avatar_messages";

    // Conversations
    /** String size in sp, default "16": name of the other user in the conversations list. */
    public static final String KEY_TEXT_SIZE_CONVERSATION_NAME = "text_size_conversation_name";
    /** String size in sp, default "14": last message and date in the conversations list. */
    public static final String KEY_TEXT_SIZE_CONVERSATION_BODY = "text_size_conversation_body";
    /** String colour, default "#212121": name in the conversations list. */
    public static final String KEY_TEXT_COLOR_CONVERSATION_NAME = "text_color_conversation_name";
    /** String colour, default "#757575": last message and date in the conversations list. */
    public static final String KEY_TEXT_COLOR_CONVERSATION_BODY = "text_color_conversation_body";
    /** boolean, default true: the other user's picture in the conversations list. */
    public static final String KEY_AVATAR_CONVERSATION = "avatar_conversation";
    /** boolean, default true: rows slide in as the conversations list scrolls. */
    public static final String KEY_ANIMATION_Y = "animation_y";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static float size(Context context, String key, String defaultValue) {
        return Float.parseFloat(prefs(context).getString(key, defaultValue));
    }

    public static boolean ChangeStatus(Context context) {
        return prefs(context).getBoolean(KEY_CHANGE_STATUS, true);
    }

    public static boolean adsVisibility(Context context) {
        return prefs(context).getBoolean(KEY_ADS_VISIBILITY, true);
    }

    public static boolean fabButtonAnimation(Context context) {
        return prefs(context).getBoolean(KEY_FAB_ANIMATION, true);
    }

    public static boolean notificationMessagesIsEnabled(Context context) {
        return prefs(context).getBoolean(KEY_NOTIFICATION_MESSAGES, true);
    }

    public static boolean notificationFeedsIsEnabled(Context context) {
        return prefs(context).getBoolean(KEY_NOTIFICATION_FEEDS, true);
    }

    public static String getBackgroundMessages(Context context) {
        return prefs(context).getString(KEY_BACKGROUND_MESSAGES, "#FFFFFF");
    }

    public static boolean AvatarToolbar(Context context) {
        return prefs(context).getBoolean(KEY_AVATAR_TOOLBAR, true);
    }

    public static boolean firstUpperLetterIsEnabled(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_UPPER_LETTER, true);
    }

    public static float getTextSizeMessage(Context context) {
        return size(context, KEY_TEXT_SIZE_MESSAGE, "14");
    }

    public static boolean AvatarMessages(Context context) {
        return prefs(context).getBoolean(KEY_AVATAR_MESSAGES, true);
    }

    public static float getTextSizeConversationName(Context context) {
        return size(context, KEY_TEXT_SIZE_CONVERSATION_NAME, "16");
    }

    public static float getTextSizeConversationBody(Context context) {
        return size(context, KEY_TEXT_SIZE_CONVERSATION_BODY, "14");
    }

    public static String getTextColorConversationName(Context context) {
        return prefs(context).getString(KEY_TEXT_COLOR_CONVERSATION_NAME, "#212121");
    }

    public static String getTextColorConversationBody(Context context) {
        return prefs(context).getString(KEY_TEXT_COLOR_CONVERSATION_BODY, "#757575");
    }

    public static boolean AvatarConversation(Context context) {
        return prefs(context).getBoolean(KEY_AVATAR_CONVERSATION, true);
    }

    public static boolean setAnimationY(Context context) {
        return prefs(context).getBoolean(KEY_ANIMATION_Y, true);
    }
}

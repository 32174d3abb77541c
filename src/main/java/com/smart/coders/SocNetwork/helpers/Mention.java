/*
 * Makes a clickable span for a mention: it is drawn bold and opaque blue, and a tap looks up the
 * mentioned user and opens that user's profile. onClick finds this span's own range in the tapped
 * TextView's text, skips the range's first character, and passes the rest to getUserInfoByMention.
 * That method asks the users API asynchronously and, when it succeeds, either starts
 * ProfileActivity with the user id or shows a not-registered toast.
 */
package com.smart.coders.SocNetwork.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivity;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.models.UsersModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Mention extends ClickableSpan{
    TextPaint textPaint;
    Context context;

    public Mention(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        textPaint = ds;

        // The setARGB call right after sets the final color, fully opaque.
        ds.setColor(ds.linkColor);
        ds.setARGB(255, 30, 144, 255);
        ds.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onClick(View widget) {
        // The widget must be a TextView whose text is Spanned, as it is when this span is attached
        // to that text.
        TextView tv = (TextView) widget;
        Spanned s = (Spanned) tv.getText();
        int start = s.getSpanStart(this);
        int end = s.getSpanEnd(this);
        // Example: a span from 4 to 9 yields the four characters at positions 5 to 8, so the
        // span's first character is left out of the lookup.
        String theWord = s.subSequence(start + 1, end).toString();
        getUserInfoByMention(theWord);
    }

    private void getUserInfoByMention(String theWord) {
        UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(context), "https://www.server.example/Backend/");
        mUsersAPI.getUserInfoByMention(theWord, new Callback<UsersModel>() {
            @Override
            public void success(UsersModel usersModel, Response response) {
                // An id of 0 in the response means no user matched the word.
                if (usersModel.getId() != 0) {
                    Intent mIntent = new Intent(context, ProfileActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    context.startActivity(mIntent);
                } else {
                    // The UserName is not Registered
                    Utils.Toast(context, context.getString(R.string.Not_registered));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Hides any shared progress dialog before showing the server-error toast.
                Utils.hideDialog();
                Utils.Toast(context, context.getString(R.string.ServerError)); // Server Error
            }
        });
    }
}

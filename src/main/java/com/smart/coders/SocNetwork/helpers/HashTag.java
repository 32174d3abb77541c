package com.smart.coders.SocNetwork.helpers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Style for a #tag in a post's text: the theme's link colour, not underlined. The app has no
 * screen for a tag, so a tap on one does nothing.
 */
public class HashTag extends ClickableSpan {

    public HashTag(Context ctx) {
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
    }
}

package com.smart.coders.SocNetwork.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A letter on a coloured circle or square, the avatar of a user with no picture. It has no size of
 * its own and fills the bounds it is given; the letter is white, bold and centred, half as high
 * as the shape.
 */
public class TextDrawable extends Drawable {

    private final String text;
    private final boolean round;
    private final Paint shapePaint;
    private final Paint textPaint;

    private TextDrawable(String text, int color, boolean round) {
        this.text = text;
        this.round = round;
        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePaint.setColor(color);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color, true);
        }

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(text, color, false);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        if (round) {
            canvas.drawOval(new RectF(r), shapePaint);
        } else {
            canvas.drawRect(r, shapePaint);
        }
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // The baseline is moved down by half the glyphs' height so the letter sits in the middle.
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

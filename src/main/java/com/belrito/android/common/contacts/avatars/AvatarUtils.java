/*
 * Builds a default avatar and sets it on an image view: a circle filled with the app's primary
 * button colour, with white initials centred on it.
 */
package com.belrito.android.common.contacts.avatars;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import org.belrito.android.R;

public class AvatarUtils {

    /**
     * Serves as the intrinsic width and height in pixels and as the base of the text size: 96 ×
     * 0.4 gives letters 38.4 pixels high.
     */
    private static final int AVATAR_SIZE = 96;

    /** The initials, drawn on a plain round shape. */
    public static void setDefaultAvatar(ImageView avatar, String initials) {
        avatar.setImageDrawable(new InitialsDrawable(initials, ContextCompat.getColor(avatar.getContext(), R.color.PrimaryButton)));
    }

    public static class InitialsDrawable extends ShapeDrawable {

        public final String initials;
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        InitialsDrawable(String initials, int color) {
            super(new OvalShape());
            this.initials = initials;
            getPaint().setColor(color);
            setIntrinsicWidth(AVATAR_SIZE);
            setIntrinsicHeight(AVATAR_SIZE);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(AVATAR_SIZE * 0.4f);
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            // Draws the filled oval first, so the letters land on top of it.
            super.onDraw(shape, canvas, paint);
            Rect bounds = getBounds();
            // Centres the text vertically. Ascent is negative and descent positive, so subtracting
            // half their sum moves the baseline down. With ascent -36 and descent 10, the baseline
            // sits 13 pixels below the centre.
            canvas.drawText(initials, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}

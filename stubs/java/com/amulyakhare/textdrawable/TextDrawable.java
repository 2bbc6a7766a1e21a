// Stand-in for TextDrawable by amulyakhare (not served by any registry): a round shape filled with a
// colour with the text drawn centred on it (builder API as the app calls it).
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {
    private final Paint mTextPaint;
    private final String mText;
    private final int mFontSize;

    private TextDrawable(Builder builder) {
        super(new OvalShape());
        mText = builder.mToUpperCase ? builder.mText.toUpperCase() : builder.mText;
        mFontSize = builder.mFontSize;
        getPaint().setColor(builder.mColor);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(builder.mTextColor);
        mTextPaint.setFakeBoldText(builder.mBold);
        // The library's default face is a light sans-serif with fake bold for bold(); this stub
        // draws plain sans-serif and switches to a bold face when bold() is set, so text width
        // differs slightly from the library.
        mTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, builder.mBold ? Typeface.BOLD : Typeface.NORMAL));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        int fontSize = mFontSize < 0 ? Math.min(r.width(), r.height()) / 2 : mFontSize;
        mTextPaint.setTextSize(fontSize);
        float y = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, r.exactCenterX(), y, mTextPaint);
    }

    /**
     * The size is always -1 here, which matches the library's default; this builder offers no
     * width() or height() to change it, so the drawable always takes its view's bounds, and the
     * font size follows them when none is given.
     */
    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    public interface IConfigBuilder {
        IConfigBuilder textColor(int color);

        IConfigBuilder fontSize(int size);

        IConfigBuilder bold();

        IConfigBuilder toUpperCase();

        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        TextDrawable buildRound(String text, int color);
    }

    private static class Builder implements IConfigBuilder, IShapeBuilder {
        private String mText = "";
        private int mColor = Color.GRAY;
        private int mTextColor = Color.WHITE;
        private int mFontSize = -1;
        private boolean mBold;
        private boolean mToUpperCase;

        public IConfigBuilder textColor(int color) {
            mTextColor = color;
            return this;
        }

        public IConfigBuilder fontSize(int size) {
            mFontSize = size;
            return this;
        }

        public IConfigBuilder bold() {
            mBold = true;
            return this;
        }

        public IConfigBuilder toUpperCase() {
            mToUpperCase = true;
            return this;
        }

        public IShapeBuilder endConfig() {
            return this;
        }

        public IConfigBuilder beginConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            mText = text == null ? "" : text;
            mColor = color;
            return new TextDrawable(this);
        }
    }
}

package com.edu.common.app.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Builds styled text piece by piece. Each style setter applies to the text of the latest
 * append only, e.g. append("a").append("b").setForegroundColor(RED) colours just "b". A setter
 * called before any append styles nothing.
 */
public final class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Start of the latest appended piece in builder, or -1 before the first append.
     */
    private int segmentStart = -1;

    /**
     * Adds text as a new piece. Null is taken as empty text.
     */
    public SpanUtils append(CharSequence text) {
        segmentStart = builder.length();
        builder.append(text == null ? "" : text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return style(new ForegroundColorSpan(color));
    }

    public SpanUtils setBold() {
        return style(new StyleSpan(Typeface.BOLD));
    }

    /**
     * @param size text size in pixels
     */
    public SpanUtils setFontSize(int size) {
        return style(new AbsoluteSizeSpan(size, false));
    }

    public SpannableStringBuilder create() {
        return builder;
    }

    private SpanUtils style(Object span) {
        if (segmentStart >= 0) {
            builder.setSpan(span, segmentStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}

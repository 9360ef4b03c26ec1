package com.welmerex.lxy.elder.common.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

/**
 * Builders for styled text.
 */
public class SpannableStringUtils {

    /**
     * Underlines text[start, end) and colours it with the colour resource colorResId; the rest of
     * the text keeps the view's own style.
     */
    public static CharSequence getUnderlineSpan(Context context, String text, int start, int end, int colorResId) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}

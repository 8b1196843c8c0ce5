package com.edu.common.app.utils;

import android.content.res.Resources;

public final class SizeUtils {


    /**
     * Value of dp to value of px.
     *
     * @param dpValue The value of dp.
     * @return value of px
     */
    public static int dpToPx(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    public interface OnGetSizeListener {

    }
}

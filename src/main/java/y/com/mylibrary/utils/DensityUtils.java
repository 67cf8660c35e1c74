/*
 * Converts dp or sp values to whole pixels using the current display metrics. For example, 1.5 dp
 * at density 1.5 gives 2.25, which Math.round turns into 2.
 */
package y.com.mylibrary.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp、sp 转像素
 */
public class DensityUtils {

    private DensityUtils() {
    }

    public static int dip2px(Context context, float dpValue) {
        // Rounding to the nearest pixel keeps small values from being truncated to zero; for
        // example, 0.5 dp at density 2 becomes 1 pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics()));
    }

    public static int sp2px(Context context, float spValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics()));
    }
}

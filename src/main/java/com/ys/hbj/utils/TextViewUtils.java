/*
 * Builds styled text for Android text views. Each method wraps the given string in a new
 * SpannableString, or a SpannableStringBuilder in getColorSpanText, attaches a span over a
 * character range and returns it, so calls share no state. Both getColorAndSizeSpan overloads
 * attach two spans to the same range; every other method attaches at most one. Ranges include
 * start, exclude end and use SPAN_EXCLUSIVE_EXCLUSIVE. Most methods take explicit offsets, while
 * the search-based overloads derive them with indexOf. Colors arrive as ARGB ints, as strings
 * parsed by Color.parseColor, or as color resource ids.
 */
package com.ys.hbj.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import androidx.annotation.ColorRes;

import y.com.mylibrary.utils.DensityUtils;

/**
 * Stateless holder of static helpers. The returned objects are Spannable, so a caller can add
 * further spans to a result instead of building a new one.
 */
public class TextViewUtils {
    /**
     * 设置文本的大小
     *
     * @param source 源文本
     * @param start  开始位置（包含）
     * @param end    结束位置（不包含）
     * @param size   文本的大小
     * @return SpannableString
     */
    public static SpannableString getSizeSpanUsePx(String source, int start, int end, int size) {
        // setSpan throws IndexOutOfBoundsException when start or end lies outside
        // 0..source.length() or end is before start. The same holds for every explicit-range
        // helper below.
        SpannableString spannableString = new SpannableString(source);
        // The one-argument constructor treats size as raw pixels, so 24 draws at 24 px on every
        // screen density.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(size); // 第二个参数boolean dip: true 为密度像素，false 为实际象素。
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 会覆盖先设置的子字符串
        return spannableString;
    }

    public static SpannableString getSizeSpanUseDip(String text, int start, int end, int size) {

        // With dip set to true, size scales with density: on a density-2.0 screen, 12 is drawn at
        // 24 px.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size, true);// 第二个参数boolean dip: true 为密度像素，false 为实际象素。
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 会覆盖先设置的子字符串
        return spannableString;
    }

    public static SpannableString getSizeSpanSpToPx(Context mContext, String text, int start, int end, int size) {

        // Converts size from sp to pixels with DensityUtils.sp2px before building the span, so the
        // span holds a fixed pixel value computed at call time.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtils.sp2px(mContext, size));
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 会覆盖先设置的子字符串
        return spannableString;
    }

    /**
     * 设置相对大小的字符串
     *
     * @param source       真正要处理的文本
     * @param start        设置的开始位置（包含）
     * @param end          设置的结束位置（不包含）
     * @param proportionof 该子字符串相对于整字符串的放大倍数(默认是1倍) 1为不放大
     * @return SpannableString
     */
    public static SpannableString getRelativeSizeSpan(String source, int start, int end, float proportionof) {
        SpannableString spannableString = new SpannableString(source);
        // The factor multiplies the surrounding text size: 1.5 applied to 20 px text draws the
        // range at 30 px.
        RelativeSizeSpan span = new RelativeSizeSpan(proportionof);
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置字体样式
     *
     * @param source     真正要处理的文本
     * @param start      设置的开始位置（包含）
     * @param end        设置的结束位置（不包含）
     * @param familyName 合法的参数：monospace、serif、sans-serif
     * @return SpannableString
     */
    public static SpannableString getTypeFaceSpan(String source, int start, int end, String familyName) {
        SpannableString spannableString = new SpannableString(source);
        // familyName is passed through unchecked.
        TypefaceSpan span = new TypefaceSpan(familyName);
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 显示不同的字体样式，传入系统的字体样式
     *
     * @param source    真正要处理的文本
     * @param start     设置的开始位置（包含）
     * @param end       设置的结束位置（不包含）
     * @param styleName 字体样式
     */
    public static SpannableString getStyleSpan(String source, int start, int end, int styleName) {
        SpannableString spannableString = new SpannableString(source);
        // styleName is a Typeface style constant such as Typeface.BOLD or Typeface.BOLD_ITALIC,
        // not a resource id.
        StyleSpan span = new StyleSpan(styleName);
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString getStyleSpan2(Context mContext, String source, int start, int end, int styleName) {
        // Unlike getStyleSpan, styleName here is a text-appearance style resource id.
        // TextAppearanceSpan reads its size, color and typeface attributes through the given
        // context.
        SpannableString spannableString = new SpannableString(source);
        // style: 正常-TextAppearance_DeviceDefault_Large 加粗-TextAppearance_DeviceDefault_Large_Inverse
        // 斜体-TextAppearance_DeviceDefault_Small 加粗+斜体-TextAppearance_DeviceDefault_Small_Inverse
        TextAppearanceSpan span = new TextAppearanceSpan(mContext, styleName);
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置下划线
     *
     * @param source
     * @param start
     * @param end
     * @return
     */
    public static SpannableString getUnderLineSpan(String source, int start, int end) {
        SpannableString spannableString = new SpannableString(source);
        // 下划线
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Underlines only the start..end range; the rest of the text is unchanged.
        spannableString.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置删除线
     *
     * @param source
     * @param start
     * @param end
     * @return
     */
    public static SpannableString getDeleteLineSpan(String source, int start, int end) {
        SpannableString spannableString = new SpannableString(source);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        // Draws a line through the middle of the characters in start..end.
        spannableString.setSpan(strikethroughSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置字体为上标
     *
     * @param source
     * @param start
     * @param end
     * @return
     */
    public static SpannableString getSuperscriptSpan(String source, int start, int end) {
        SpannableString spannableString = new SpannableString(source);
        SuperscriptSpan superscriptSpan = new SuperscriptSpan();
        // Raises the baseline of the range without shrinking it; pair it with getRelativeSizeSpan
        // on the same range if smaller text is also wanted.
        spannableString.setSpan(superscriptSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置水平缩放
     *
     * @param source
     * @param start
     * @param end
     * @param proportionOf
     * @return
     */
    public static SpannableString getScaleSpan(String source, int start, int end, float proportionOf) {
        SpannableString spannableString = new SpannableString(source);
        // Scales glyph width only: 2.0 doubles the width of the range and leaves its height
        // unchanged.
        ScaleXSpan scaleXSpan = new ScaleXSpan(proportionOf);
        spannableString.setSpan(scaleXSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置字体为下标
     *
     * @param source
     * @param start
     * @param end
     * @return
     */
    public static SpannableString getSubscriptSpan(String source, int start, int end) {
        SpannableString spannableString = new SpannableString(source);
        // Lowers the baseline of the range, the counterpart of getSuperscriptSpan.
        SubscriptSpan subscriptSpan = new SubscriptSpan();
        spannableString.setSpan(subscriptSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 显示背景颜色（该颜色的值是 int 类型，可以通过 Color.BLUE的方式传入）
     *
     * @param source
     * @param start
     * @param end
     * @param color
     * @return
     */
    public static SpannableString getBackGroundColorSpan(String source, int start, int end, int color) {
        SpannableString spannableString = new SpannableString(source);
        // color is used as an ARGB int, so a value without an alpha byte, such as 0x0000FF, is
        // fully transparent.
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(color);
        spannableString.setSpan(backgroundColorSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 显示背景颜色（该颜色的值是 String 类型，可以通过 #fffg00的方式传入）
     *
     * @param source
     * @param start
     * @param end
     * @param color
     * @return
     */
    public static SpannableString getBackGroundColorSpan(String source, int start, int end, String color) {
        SpannableString spannableString = new SpannableString(source);
        // Color.parseColor accepts forms like #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for a string it cannot parse, before any span is set.
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.parseColor(color));
        spannableString.setSpan(backgroundColorSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 更改字体颜色（该颜色的值是int类型，可以通过Color.BLUE的方式传入）
     *
     * @param source
     * @param start
     * @param end
     * @param color
     * @return
     */
    public static SpannableString getForegroundColorSpan(String source, int start, int end, int color) {
        SpannableString spannableString = new SpannableString(source);
        // Same as the background variant but colors the glyphs; the int is used as ARGB without
        // conversion.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(foregroundColorSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 更改字体颜色（该颜色的值是String类型，可以通过#fffg00的方式传入）
     *
     * @param source
     * @param start
     * @param end
     * @param color
     * @return
     */
    public static SpannableString getForegroundColorSpan(String source, int start, int end, String color) {
        SpannableString spannableString = new SpannableString(source);
        // Parsing happens first, so a bad color string throws and no SpannableString is returned.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(color));
        spannableString.setSpan(foregroundColorSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置指定分割位置颜色显示
     *
     * @param source
     * @param content
     * @param middle
     * @param color
     * @return
     */
    public static SpannableString getForegroundColorSpan(String source, String content, String middle, String color) {
        SpannableString spannableString = new SpannableString(source);
        // Both indexOf calls search from the beginning of source, so middle is not looked for
        // after content. Only the first occurrence of each counts.
        int start = source.indexOf(content);
        int end = source.indexOf(middle);
        if (start >= 0 && end >= 0) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(color));
            // Adding 1 to start skips the first character of content's match, so a one-character
            // opener stays uncolored. For "Total(12)kg" with content "(" and middle ")", start is
            // 5 and end is 8, which colors 6..8, "12". If middle occurs before start + 1, the
            // range is reversed and setSpan throws.
            spannableString.setSpan(foregroundColorSpan, start + 1, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 设置指定分割位置颜色显示
     *
     * @param source
     * @param middle
     * @param color
     * @return
     */
    public static SpannableString getForegroundColorSpan(String source, String middle, String color) {
        SpannableString spannableString = new SpannableString(source);
        // When middle is absent, end is -1 and the text is returned without a span.
        int end = source.indexOf(middle);
        if (end >= 0) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(color));
            // The range 0..end+1 includes the first character of middle: "12:30" with middle ":"
            // gives end 2 and colors "12:".
            spannableString.setSpan(foregroundColorSpan, 0, end + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 设置颜色显示
     *
     * @param text
     * @param start
     * @param color @ColorInt
     * @return
     */
    public static SpannableString getColorSpan(String text, int start, int color) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        // Colors from start to the end of the text; a start equal to text.length() gives an empty
        // range.
        spannableString.setSpan(foregroundColorSpan, start, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * @param text
     * @param start
     * @param color 颜色字符串，如 #ffffff
     * @return
     */
    public static SpannableString getColorSpan(String text, int start, String color) {
        SpannableString spannableString = new SpannableString(text);
        // Same tail-coloring as the int overload, after parsing the color string, which throws on
        // an unparsable value.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(color));
        spannableString.setSpan(foregroundColorSpan, start, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置颜色显示
     *
     * @param context
     * @param source
     * @param start
     * @param end
     * @param color
     * @return
     */
    public static SpannableString getForegroundColorSpan(Context context, String source, int start, int end, @ColorRes int color) {
        SpannableString spannableString = new SpannableString(source);
        // The resource id is resolved to an ARGB value through the context's resources, which
        // throws Resources.NotFoundException for an unknown id. An ARGB int passed here would be
        // looked up as a resource id.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(color));
        spannableString.setSpan(foregroundColorSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置文字颜色和尺寸显示
     *
     * @param source
     * @param start
     * @param end
     * @param color
     * @param sizee
     * @return
     */
    public static SpannableString getColorAndSizeSpan(String source, int start, int end, String color, int sizee) {
        SpannableString spannableString = new SpannableString(source);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(color));
        spannableString.setSpan(foregroundColorSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The one-argument AbsoluteSizeSpan takes pixels, so sizee is in px, not dp or sp.
        spannableString.setSpan(new AbsoluteSizeSpan(sizee), start,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString getColorAndSizeSpan(String source, int start, int end, int color, int sizee) {
        SpannableString spannableString = new SpannableString(source);
        // color is already an ARGB int, so unlike the String overload no parsing step can throw
        // here.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(foregroundColorSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // As in the String overload, color and size share the same start..end range.
        spannableString.setSpan(new AbsoluteSizeSpan(sizee), start,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 获取指定部分颜色修改的文本
     *
     * @param text
     * @param content
     * @return
     */
    public static SpannableStringBuilder getColorSpanText(String text, String content) {
        // Returns an editable SpannableStringBuilder, so the caller can still append or insert
        // text. Text inserted exactly at a span edge stays uncolored because of
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // The highlight color is fixed here rather than passed in, so every caller gets the same
        // color.
        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(Color.parseColor("#19BC47"));
        // Only the first occurrence of content is colored; later repeats stay plain.
        int start = text.indexOf(content);
        // When content is not found, the span is set at 0..0, which covers no characters, so the
        // text looks uncolored.
        if (start == -1) {
            stringBuilder.setSpan(textColorSpan, 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // The span ends at start + length. Empty content matches at 0 and yields an empty span.
            int length = content.length();
            stringBuilder.setSpan(textColorSpan, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }

}

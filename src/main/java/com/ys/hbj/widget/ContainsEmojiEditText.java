package com.ys.hbj.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不接受表情符号的输入框：输入或粘贴的内容中的表情字符被丢弃，其余字符照常输入。
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        addEmojiFilter();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addEmojiFilter();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addEmojiFilter();
    }

    /* 保留布局里设置的过滤器（如 maxLength），再加上表情过滤 */
    private void addEmojiFilter() {
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; ) {
                    int cp = Character.codePointAt(source, i);
                    int len = Character.charCount(cp);
                    if (isEmoji(cp)) {
                        if (kept == null) {
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.appendCodePoint(cp);
                    }
                    i += len;
                }
                return kept; // null 表示原样接受
            }
        };
        setFilters(filters);
    }

    private static boolean isEmoji(int cp) {
        return cp >= 0x1F000 && cp <= 0x1FAFF     // 表情、符号与象形文字、国旗
                || cp >= 0x2600 && cp <= 0x27BF   // 杂项符号、装饰符号
                || cp >= 0x2300 && cp <= 0x23FF   // 技术符号（⌚⏰ 等）
                || cp >= 0x2B00 && cp <= 0x2BFF   // ⭐⬆ 等
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3; // 连接符、变体选择符、键帽
    }
}

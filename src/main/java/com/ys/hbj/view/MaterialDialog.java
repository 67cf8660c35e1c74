package com.ys.hbj.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 权限提示用的对话框（MainActivity 只持有它的引用）。
 */
public class MaterialDialog extends Dialog {

    public MaterialDialog(Context context) {
        super(context);
    }
}

/*
 * Dialog whose content comes from a layout wrapped in DialogViewHelper, assembled through the
 * Builder. The Builder collects the helper and the full-width flag, and show() passes both to the
 * private constructor, which fixes window features, sets the content and then shows the dialog.
 * setContentView must be called on the Builder before show(), because the constructor reads the
 * helper's content view.
 */
package com.ys.hbj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义布局的对话框：new MyAlertDialog.Builder(ctx).setContentView(layout).setFullWidth().show()，
 * 布局中的控件通过 getView(id) 取得（DialogViewHelper 缓存）。
 */
public class MyAlertDialog extends Dialog {

    private final DialogViewHelper mViewHelper;

    /**
     * Private so dialogs are only made through Builder.show().
     */
    private MyAlertDialog(Context context, DialogViewHelper viewHelper, boolean fullWidth) {
        super(context);
        mViewHelper = viewHelper;
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(viewHelper.getContentView());
        if (fullWidth) {
            Window window = getWindow();
            // The decor view's default padding would leave margins even at MATCH_PARENT; zeroing
            // it lets the width reach both edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    public <T extends View> T getView(int viewId) {
        return mViewHelper.getView(viewId);
    }

    public static class Builder {
        private final Context mContext;
        private DialogViewHelper mViewHelper;
        private boolean mFullWidth;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Each call builds a new helper, so the last layout given wins.
         */
        public Builder setContentView(int layoutId) {
            mViewHelper = new DialogViewHelper(mContext, layoutId);
            return this;
        }

        /* 宽度铺满屏幕 */
        public Builder setFullWidth() {
            mFullWidth = true;
            return this;
        }

        /**
         * The dialog is returned already showing, so callers can fetch views with getView.
         */
        public MyAlertDialog show() {
            MyAlertDialog dialog = new MyAlertDialog(mContext, mViewHelper, mFullWidth);
            dialog.show();
            return dialog;
        }
    }
}

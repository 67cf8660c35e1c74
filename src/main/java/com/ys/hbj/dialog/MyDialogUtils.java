/*
 * Builds and shows a full-width, non-cancelable hint dialog from a fixed layout, writes the hint
 * into tv_hint and makes the close icon dismiss it; the latest dialog is kept in a static field
 * that its dismiss listener resets to null.
 */
package com.ys.hbj.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ys.hbj.R;

public class MyDialogUtils {
    private static MyAlertDialog mDialog;

    /**
     * 初始化提示Dialog
     */
    public static MyAlertDialog initDialog(Context context, String hint) {
        mDialog = new MyAlertDialog.Builder(context).setContentView(R.layout.item_common_dialog_layout)
                .setFullWidth()
                .show();
        ((TextView) mDialog.getView(R.id.tv_hint)).setText("" + hint);
        mDialog.setCancelable(false);
        // Captured copy, so the close icon dismisses this very dialog even after mDialog is
        // reassigned or cleared.
        final MyAlertDialog dialog = mDialog;
        mDialog.getView(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
            }
        });

        return mDialog;
    }

    private MyDialogUtils() {

    }
}

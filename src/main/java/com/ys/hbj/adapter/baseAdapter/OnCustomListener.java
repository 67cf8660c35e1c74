/*
 * Callback a row uses to report a tap on one of its views, with the row position.
 */
package com.ys.hbj.adapter.baseAdapter;

import android.view.View;

public interface OnCustomListener {
    void onCustomerListener(View view, int pos);
}

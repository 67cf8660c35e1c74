/*
 * Row callback with two overloads: one passes the tapped view and position, the other also passes
 * per-row text views, images and flags.
 */
package com.ys.hbj.adapter.baseAdapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public interface OnCustomListenerTextView {
    void OnCustomListenerTextView(View view, List<TextView> list, List<ImageView> imageList, List<Boolean> booleanList, int pos);

    void OnCustomListenerTextView(View view, int pos);
}

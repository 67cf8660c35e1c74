/*
 * Holds a dialog's content view, inflated from a layout id or set directly, and finds its child
 * views by id through getView, which setText and setOnClickLisener both use and which they
 * silently skip when no view has that id.
 */
package com.ys.hbj.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DialogViewHelper {
    HashMap<Integer, WeakReference<View>> mViews = new HashMap<>();//防止内存泄漏
    private View mContentView = null;

    public DialogViewHelper() {

    }

    public DialogViewHelper(Context context, int viewLayoutResId) {
        this();
        mContentView = LayoutInflater.from(context).inflate(viewLayoutResId, null);
    }

    public void setContentView(View contview) {
        mContentView=contview;
    }

    public void setText(int viewID, CharSequence text) {
        TextView tv = getView(viewID);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the caller assigns
     * the result.
     */
    public <T extends View> T getView(int viewID) {
        WeakReference<View> viewWeakReference = mViews.get(viewID);
        View view = null;
        if (viewWeakReference != null) {
            view = viewWeakReference.get();
        }
        // Covers both a first lookup and an entry whose view has been garbage-collected; a miss is
        // not cached, so the next call searches again.
        if (view == null) {
            view = mContentView.findViewById(viewID);
            if (view != null) {
                mViews.put(viewID, new WeakReference<>(view));
            }
        }
        return (T) view;

    }

    public void setOnClickLisener(int id, View.OnClickListener listener) {
        View view = getView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public View getContentView() {
        return mContentView;
    }

}

/*
 * Wraps one RecyclerView item view and caches lookups of its child views by id in a SparseArray.
 * Each id found in the layout is therefore searched in the view tree only once per holder. The
 * typed getters and the setters all go through the private findViewById, which casts the cached
 * View to the type the caller expects. The setters return this, so calls such as
 * setText(...).setImageView(...) can be chained in an adapter's bind step.
 */
package com.ys.hbj.common;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用
 * RecyclerView.ViewHolder
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to its child view. The cache lives as long as the holder, and the entries
     * stay valid across rebinding because they all belong to the same itemView.
     */
    private SparseArray<View> mViews;
    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    public RecyclerViewHolder(Context mContext, View itemView) {
        super(itemView);
        this.mContext = mContext;
        mViews = new SparseArray<>();
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * 通过viewId获取控件
     */
    private <T extends View> T findViewById(int viewId) {
        // A null result is stored as well, so an id that is absent from the layout is searched for
        // again on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // This is an unchecked cast, so a wrong target type only fails with ClassCastException at
        // the caller's assignment.
        return (T) view;
    }

    /**
     * 获取view
     */
    public View getView(int viewId) {
        return findViewById(viewId);
    }

    public TextView getTextView(int viewId) {
        // The typed getters cast the cached view, so the id must belong to a view of that type.
        return (TextView) getView(viewId);
    }

    public Button getButton(int viewId) {
        return (Button) getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }

    public RelativeLayout getRelativeLayout(int viewId) {
        return (RelativeLayout) getView(viewId);
    }

    public LinearLayout getLinearLayout(int viewId) {
        return (LinearLayout) getView(viewId);
    }

    public ImageButton getImageButton(int viewId) {
        return (ImageButton) getView(viewId);
    }

    public EditText getEditText(int viewId) {
        return (EditText) getView(viewId);
    }

    public CheckBox getCheckBox(int viewId) {
        return (CheckBox) getView(viewId);
    }

    //****************************************************************************

    /**
     * 设置TextView的值
     */
    public RecyclerViewHolder setText(int viewId, String text) {
        TextView tv = findViewById(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * 设置TextView的值
     */
    public RecyclerViewHolder setText(int viewId, SpannableString text) {
        TextView tv = findViewById(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * 设置TextView字体颜色
     *
     * @param viewId      TextView id
     * @param colorString 颜色的字符串 "#000000"
     */
    public RecyclerViewHolder setTextColor(int viewId, String colorString) {
        TextView tv = findViewById(viewId);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for text it cannot parse, for example "000000" without the
        // hash.
        tv.setTextColor(Color.parseColor(colorString));
        return this;
    }


    /**
     * 设置背景
     */
    public RecyclerViewHolder setBackground(int viewId, int resId) {
        View view = findViewById(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    /**
     * 设置ImageView
     */
    public RecyclerViewHolder setImageView(int viewId, int resId) {
        ImageView imageView = findViewById(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    //************** 设置点击监听 **********************

    public RecyclerViewHolder setClickListener(int viewId, View.OnClickListener clickListener) {
        // Replaces any listener set earlier on the same view. This matters because a holder is
        // rebound to other positions.
        View v = findViewById(viewId);
        v.setOnClickListener(clickListener);
        return this;
    }

    //**********************设置布局的背景颜色******************

    public RecyclerViewHolder setBackgroundColor(int viewId, String colors) {
        // The view with this id must be a LinearLayout, or the assignment throws
        // ClassCastException.
        LinearLayout linearLayout = findViewById(viewId);
        int color = Color.parseColor(colors);
        linearLayout.setBackgroundColor(color);
        return this;
    }

}

/*
 * Row holder for ListView recycling. A new holder inflates the layout without attaching it to the
 * parent and tags the row view with itself. setConvertViewData later gets the holder back from a
 * recycled row's tag and updates only its position. Child views are looked up once by id and
 * cached, and every setter returns the holder so calls on one row can be chained.
 */
package com.ys.hbj.adapter.baseAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private SparseArray<View> mViews;
    public int mPostion;
    private View mConvetView;

    public ViewHolder(Context ctx, ViewGroup parent, int layoutId, int position) {
        mPostion = position;
        mViews = new SparseArray<>();
        mConvetView = LayoutInflater.from(ctx).inflate(layoutId, parent, false);
        mConvetView.setTag(this);
    }

    /**
     * A non-null convertView must be a row built by this class, since its tag is cast to
     * ViewHolder; the layout id is not checked again on reuse.
     */
    public static ViewHolder setConvertViewData(Context ctx, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(ctx, parent, layoutId, position);
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.mPostion = position;
            return viewHolder;
        }
    }

    /**
     * The first lookup of an id searches the row with findViewById and caches the result. The cast
     * to the caller's type is unchecked, so a wrong type fails where the result is used.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);

        if (view == null) {
            view = mConvetView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvetView() {
        return mConvetView;
    }


    public ViewHolder setText(int viewID, String text) {

        TextView tv = getView(viewID);
        tv.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewID, int color) {
        TextView tv = getView(viewID);
        tv.setTextColor(color);
        return this;
    }

    /**
     * A color of 0 leaves the background as it was, so a fully transparent background cannot be
     * set through this overload.
     */
    public ViewHolder setText(int viewID, String text, int color) {
        TextView tv = getView(viewID);
        tv.setText(text);
        if (0 != color) {
            tv.setBackgroundColor(color);
        }
        return this;
    }

    public ViewHolder setText(int viewID, SpannableStringBuilder text) {

        TextView tv = getView(viewID);
        tv.setText(text);
        return this;
    }

    public ViewHolder setText(int viewID, SpannableString text) {

        TextView tv = getView(viewID);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImagRes(int viewId, int ResId) {

        ImageView iv = getView(viewId);
        iv.setImageResource(ResId);
        return this;
    }
    public ViewHolder setImagBitRes(int viewId, Bitmap bitmap) {

        ImageView iv = getView(viewId);
        iv.setImageBitmap(bitmap);
        return this;
    }

    /**
     * Both visibility setters cast the view to TextView, so the id must name a TextView or a
     * subclass of it.
     */
    public ViewHolder setGone(int viewID) {

        TextView tv = getView(viewID);
        tv.setVisibility(View.GONE);
        return this;
    }

    public ViewHolder setVisibleV(int viewID) {

        TextView tv = getView(viewID);
        tv.setVisibility(View.VISIBLE);
        return this;
    }
}

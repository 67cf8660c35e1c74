/*
 * Base ListView adapter that holds the caller's list itself rather than a copy, so getCount and
 * getItem read it live and changes show after notifyDataSetChanged. getView gets a ViewHolder for
 * mLayoutId, reusing the one tagged on a recycled row, and passes it with the row's item to the
 * subclass's convert to fill. The two listeners are only stored here for subclasses to call.
 */
package com.ys.hbj.adapter.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonBaseAdapter<T> extends BaseAdapter {
    protected List<T> mDatas;
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected int mLayoutId;
    protected OnCustomListener listener;
    protected OnCustomListenerTextView listenerTextView;

    public CommonBaseAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int pos) {
        return mDatas.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Row ids equal positions, so an id is not stable when items are added or removed.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = ViewHolder.setConvertViewData(mContext, convertView, parent, mLayoutId, position);

        convert(viewHolder, mDatas.get(position), position);

        return viewHolder.getConvetView();
    }


    public abstract void convert(ViewHolder helper, T item, int pos);

    public void setOnCustomListener(OnCustomListener listener) {
        this.listener = listener;
    }

    public void setOnCustomListenerTextView(OnCustomListenerTextView listener) {
        this.listenerTextView = listener;
    }
}

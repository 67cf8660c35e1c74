package com.ys.hbj.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 对RecyclerView.Adapter的简单封装 </br>
 *
 * @param <T> bean
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected List<T> mItems;
    protected LayoutInflater mInflater;
    protected Context mContext;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public BaseRecyclerAdapter(Context context) {
        this(context, null);
    }

    /**
     * mItems is always null when this runs, so a fresh list is created every time. The caller's
     * list is copied, so later changes to it do not reach the adapter.
     */
    public BaseRecyclerAdapter(Context context, List<T> items) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        if (items != null) {
            mItems.addAll(items);
        }
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerViewHolder holder = new RecyclerViewHolder(mContext, mInflater.inflate(getItemLayoutId(viewType), parent, false));
        // Listeners are attached only when a holder is created, so a listener set after holders
        // exist does not reach those holders.
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Position is read at click time, so it follows inserts and removes made after
                    // binding.
                    mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
        if (mLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mLongClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning true consumes the long press, so no click also fires.
                    return true;
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindData(holder, position);
    }

    /**
     * Need to implement 设置item的布局文件
     *
     * @param viewType Specify viewType
     * @return Layout Id
     */
    protected abstract int getItemLayoutId(int viewType);

    /**
     * 需要重新实现该方法, 用来绑定数据
     *
     * @param holder   RecyclerViewHolder
     * @param position Item position
     */
    protected abstract void bindData(RecyclerViewHolder holder, int position);

    //************************另加的方法***************************//

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void add(int position, T item) {
        // Throws IndexOutOfBoundsException if position is above the current size.
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void add(T item) {
        mItems.add(item);
        this.notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        this.notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        List<T> temp = items == null ? new ArrayList<T>() : items;

        mItems.addAll(temp);
        this.notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public void delete(int position) {
        mItems.remove(position);
        this.notifyItemRemoved(position);
        // Rebinds the items after the removed one so their bound positions shift down. Example: 5
        // items, delete(1) leaves 4 and refreshes positions 1 to 3. Removing the last item needs
        // no refresh.
        if (position != mItems.size()) {
            this.notifyItemRangeChanged(position, getItemCount() - position);
        }

    }

    /**
     * Returns the live list. Direct changes to it need a notify call afterwards.
     */
    public List<T> getDatas() {
        return mItems;
    }

    /**
     * Swap two items
     */
    public void swap(int fromPosition, int toPosition) {
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    //************************以下是监听器定义**********************//

    /**
     * Sets the listener applied to item views created afterwards in onCreateViewHolder.
     */
    public final void setOnItemClickListener(OnItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    public final void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    /**
     * Simple adapter's observer of generic ViewHolder ItemClick/LongClick event.
     */
    public interface OnItemClickListener {
        /**
         * Called when a view retrieved from {@code RecyclerView.ViewHolder} is clicked.
         *
         * @param view     The view retrieved from a {@code RecyclerView.ViewHolder}, clicked by the user.
         * @param position The position of the item in the adapter.
         */
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * Called when a view retrieved from {@code RecyclerView.ViewHolder} is long clicked.
         *
         * @param view     The view retrieved from a {@code RecyclerView.ViewHolder}, long clicked by the user.
         * @param position The position of the item in the adapter.
         */
        void onItemLongClick(View view, int position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }
}

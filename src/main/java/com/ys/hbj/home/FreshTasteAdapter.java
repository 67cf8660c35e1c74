/*
 * RecyclerView adapter that renders each new-product item as one card with image, name and price.
 */
package com.ys.hbj.home;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.ys.hbj.R;
import com.ys.hbj.common.BaseRecyclerAdapter;
import com.ys.hbj.common.RecyclerViewHolder;
import com.ys.hbj.obj.objNewProductInfoNew;

import java.util.List;

/**
 * 首页新品尝鲜列表：商品图片、名称、价格
 */
public class FreshTasteAdapter extends BaseRecyclerAdapter<objNewProductInfoNew.DataBean> {

    public FreshTasteAdapter(Context context, List<objNewProductInfoNew.DataBean> items) {
        super(context, items);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Every view type uses the same item layout.
        return R.layout.item_fresh_taste;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position) {
        // Glide loads the image asynchronously into the holder's ImageView, so the view may stay
        // empty briefly.
        objNewProductInfoNew.DataBean item = getItem(position);
        // PrImgUrl 为完整图片地址
        Glide.with(mContext).load(item.getPrImgUrl()).into(holder.getImageView(R.id.iv_goods_img));
        holder.setText(R.id.tv_goods_name, item.getPrName());
        // The price is appended as given, e.g. "12.5" shows as "¥12.5".
        holder.setText(R.id.tv_goods_price, "¥" + item.getPrRetailPrice());
    }
}

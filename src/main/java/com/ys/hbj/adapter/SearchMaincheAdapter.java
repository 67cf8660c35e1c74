/*
 * Binds search-result rows, read as Maps, to list items that show a name, the city and address
 * with the search text passed for marking, and a distance. Only the row at position 0 shows the
 * all_counts header, whose count is the size of the current list. upDataList sets the search text
 * and the list together, then rebinds. A tap on a row goes to the inherited listener with that
 * row's position.
 */
package com.ys.hbj.adapter;

import android.content.Context;
import android.view.View;

import com.ys.hbj.R;
import com.ys.hbj.adapter.baseAdapter.CommonBaseAdapter;
import com.ys.hbj.adapter.baseAdapter.ViewHolder;
import com.ys.hbj.https.Tool;
import com.ys.hbj.obj.objMachineInfo;
import com.ys.hbj.utils.TextViewUtils;

import java.util.List;
import java.util.Map;

public class SearchMaincheAdapter extends CommonBaseAdapter {

    private List<objMachineInfo> datas;
    private String mTagString;

    public SearchMaincheAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
        this.datas=datas;
    }

    @Override
    public void convert(final ViewHolder holder, Object item, final int position) {
        // Views are recycled, so both branches set the header's visibility: position 0 shows it,
        // and every other row hides it.
        if(position == 0){
            holder.getView(R.id.all_counts).setVisibility(View.VISIBLE);
        }else {
            holder.getView(R.id.all_counts).setVisibility(View.GONE);
        }
        Map map = (Map) datas.get(position); // 将objc里的数据放到map里
        String name = (String) map.get("MiAlias"); // 别名
        String city = (String) map.get("city"); // 市
        String address = (String) map.get("MiAddress"); // 地址
        String Distance=Tool.getLongValue(map.get("Distance")); // 距离

        // The count is the size of the list last passed to upDataList (at first the constructor
        // list).
        holder.setText(R.id.all_counts,mContext.getString(R.string.map_select_result)+"("+datas.size()+ mContext.getString(R.string.map_select_shopping)+")");
        holder.setText(R.id.tv_workname, name);
        // mTagString stays null until upDataList is called, so rows bound from the constructor
        // list pass null; city and address are joined by four spaces.
        holder.setText(R.id.tv_address, TextViewUtils.getColorSpanText(city + "    " + address,mTagString));
        // Distance comes from Tool.getLongValue and sits between the distance prefix and unit
        // strings.
        holder.setText(R.id.tv_distance, mContext.getString(R.string.map_select_distanse)+Distance+ mContext.getString(R.string.map_select_kile));

        holder.getView(R.id.ll_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onCustomerListener(view,position);
                }
            }
        });
    }

    /**
     * Replaces both the inherited mDatas and datas, which convert reads.
     */
    public void upDataList(List mDatas,String mTagString){
        this.mTagString = mTagString;
        this.mDatas=mDatas;
        this.datas=mDatas;
        notifyDataSetChanged();
    }
}

/*
 * Binds a list of Map rows to video items. Each visible row sets up a JzvdStd player with its
 * video and thumbnail, shows the title, like count and play count, and styles the like button from
 * IsLike. Clicks go to the inherited listeners, and the like click also passes three
 * position-indexed lists holding each row's like-count view, like image and selected flag.
 * videoPlayer, tv_zang and iv_zang are overwritten on every bind, so their getters return the
 * views of the row bound most recently.
 */
package com.ys.hbj.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.jzvd.JzvdStd;

import com.ys.hbj.R;
import com.ys.hbj.adapter.baseAdapter.CommonBaseAdapter;
import com.ys.hbj.adapter.baseAdapter.ViewHolder;
import com.ys.hbj.https.Tool;
import com.ys.hbj.utils.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BiologicAdapter extends CommonBaseAdapter {

    /**
     * This is the list also handed to the base class; convert reads rows from it by position
     * rather than from its item argument.
     */
    private List<Object> datas;
    private Context mContext;
    private JzvdStd videoPlayer;
    private  ImageView iv_zang;
    private  TextView tv_zang;
    private RelativeLayout rl_layout;
    /**
     * Kept parallel with list_imgview and list_selectImg; convert pads all three together, so they
     * always share one size.
     */
    private List<TextView> list_textview;
    private List<ImageView> list_imgview;
    private List<Boolean> list_selectImg;
    public BiologicAdapter(Context mContext, List datas, int layoutId) {
        super(mContext, datas, layoutId);
        this.mContext=mContext;
        this.datas=datas;
        list_imgview=new ArrayList<>();
        list_textview=new ArrayList<>();
        list_selectImg=new ArrayList<>();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void convert(final ViewHolder holder, Object item, final int position) {
        Map map=(Map) datas.get(position);


        // Rows with IsShow "1" hide the view and return, since a recycled view may still show
        // another row.
        if("1".equals(Tool.getLongValueReMake(map.get("IsShow")))){
            holder.getView(R.id.ll_video_item).setVisibility(View.GONE);
            return;
        }
        holder.getView(R.id.ll_video_item).setVisibility(View.VISIBLE);
        this.videoPlayer = (JzvdStd) holder.getView(R.id.playerstandard);


        String vUrl=(String)map.get("VUrl");
        String vName=(String)map.get("VName");
        Tool.getLongValue(map.get("LikeNum"));
        // Tool.getLongValueReMake turns the raw map values into the strings shown below, so IsLike
        // is compared as text.
        String likeNum=Tool.getLongValueReMake(map.get("LikeNum"));
        String playNum=Tool.getLongValueReMake(map.get("PlayNum"));
        String vImage=(String)map.get("VImage");
        String isLike =Tool.getLongValueReMake(map.get("IsLike"));
        holder.setText(R.id.tv_title,vName);
        holder.setText(R.id.tv_zang,likeNum);
        holder.setText(R.id.tv_palynum, mContext.getString(R.string.player_tx)+playNum+mContext.getString(R.string.player_tx_num));
        // The video and cover addresses are fixed server paths with the row's file names appended;
        // "" + vName turns a null name into the title "null".
        this.videoPlayer.setUp("http://admin.media.example/Upload/Temp/"+vUrl
                ,""+vName, JzvdStd.SCREEN_WINDOW_NORMAL );
        // Updated on every bind because the same player view is reused for whichever row it is
        // bound to.
        this.videoPlayer.positionInList = position;

        GlideImageLoader glideImageLoader = new GlideImageLoader();
        glideImageLoader.displayImage(mContext, "http://admin.media.example/Upload/AppImg/" +vImage,
                this.videoPlayer.thumbImageView);

        tv_zang=(TextView) holder.getView(R.id.tv_zang);//点赞数量
        iv_zang=(ImageView)holder.getView(R.id.iv_zang);//点赞图片
        rl_layout=(RelativeLayout)holder.getView(R.id.rl_layout);//点赞父控件
        // Any IsLike other than "0" counts as liked; both branches set background, color and
        // selection, so a recycled row never keeps the previous row's like style.
        if(!"0".equals(isLike)) {

            holder.getView(R.id.iv_zang).setBackgroundResource(R.mipmap.zang_normal);
            iv_zang.setSelected(true);
            tv_zang.setTextColor(mContext.getColor(R.color.tff9900));
        }else {
            holder.getView(R.id.iv_zang).setBackgroundResource(R.mipmap.zang_def);
            tv_zang.setTextColor(mContext.getColor(R.color.t989898));
            iv_zang.setSelected(false);
        }
        // These three lists are indexed by adapter position and hold the views last bound to each
        // position; positions not bound yet (hidden rows) are padded.
        while (list_textview.size() <= position) {
            // For example, if the lists are empty and position 3 is bound first, four entries
            // (null, null, false) are added, and index 3 is then overwritten below.
            list_textview.add(null);
            list_imgview.add(null);
            list_selectImg.add(false);
        }
        list_textview.set(position, tv_zang);
        list_imgview.set(position, iv_zang);
        // Stores the flag just derived from IsLike, so each bind discards any change that
        // setDianZan or setCancelDianZan made for this position.
        list_selectImg.set(position, iv_zang.isSelected());
        videoPlayer.titleTextView.setText(vName);   //设置标题
        videoPlayer.titleTextView.setVisibility(View.INVISIBLE);
        //点赞
        holder.getView(R.id.rl_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerTextView != null) {
                    // Passes the list objects themselves, so the handler can reach this row's
                    // views and flag by position, and anything it changes is seen by this adapter.
                    listenerTextView.OnCustomListenerTextView(v,list_textview,list_imgview,list_selectImg,position);
                }
            }
        });

        // 分享
       holder.getView(R.id.iv_fengxiang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!= null) {
                    listener.onCustomerListener(v,
                            position);
                }
            }
        });

    }
    /**
     * 拿到view
     * @return
     */
    public JzvdStd getvideoPlayer(){
        // Returns the player of the last visible row bound, or null before any such bind.
        if(videoPlayer!=null){
            return videoPlayer;
        }
        return null;
    }

    public TextView getTv_zang(){
        return tv_zang;
    }

    /**
     * 自定义一个取消点赞
     */
    public void setCancelDianZan(int position){
        // position must already have been bound or padded by convert; otherwise List.set throws
        // IndexOutOfBoundsException. The same holds for setDianZan.
        list_selectImg.set(position,false);
    }
    /**
     * 自定义一个点赞
     */
    public void setDianZan(int position){
        list_selectImg.set(position,true);
    }


}

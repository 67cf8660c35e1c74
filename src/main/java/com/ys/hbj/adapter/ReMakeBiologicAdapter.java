/*
 * Binds YanXuanVideoList.ReturnDataBean rows to video items. Hidden rows collapse, and visible
 * ones set up a JzvdStd player, thumbnail, counts and like styling from IsLike. Like and share
 * clicks go to the inherited listeners with only the view and position. Every bind also installs a
 * JZUserAction on JzvdStd, so a tap on a player's start icon sends a broadcast carrying the played
 * url as "vid". upDataList swaps in a new list and rebinds, and videoPlayer holds the player of
 * the row bound most recently.
 */
package com.ys.hbj.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.jzvd.JZUserAction;
import cn.jzvd.JzvdStd;

import com.ys.hbj.R;
import com.ys.hbj.adapter.baseAdapter.CommonBaseAdapter;
import com.ys.hbj.adapter.baseAdapter.ViewHolder;
import com.ys.hbj.https.Tool;
import com.ys.hbj.obj.YanXuanVideoList;
import com.ys.hbj.utils.CompatResourceUtils;
import com.ys.hbj.utils.GlideImageLoader;

import java.util.List;

public class ReMakeBiologicAdapter extends CommonBaseAdapter {

    private List<YanXuanVideoList.ReturnDataBean> datas;
    private Context mContext;
    private JzvdStd videoPlayer;
    private  ImageView iv_zang;
    private  TextView tv_zang;
    private RelativeLayout rl_layout;

    public ReMakeBiologicAdapter(Context mContext, List<YanXuanVideoList.ReturnDataBean> datas, int layoutId) {
        super(mContext, datas, layoutId);
        this.mContext=mContext;
        this.datas=datas;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void convert(final ViewHolder holder, Object item, final int position) {

        // With no list, nothing is bound, and the recycled view keeps whatever it showed before.
        if(datas == null){
            return;
        }
        // Reads datas, which upDataList replaces together with mDatas, so binds index the current list.
        final YanXuanVideoList.ReturnDataBean returnDataBean = datas.get(position);
        // A recycled view may still show another row, so a hidden row hides it.
        if("1".equals(returnDataBean.getIsShow())){
            holder.getView(R.id.ll_video_item).setVisibility(View.GONE);
            return;
        }
        holder.getView(R.id.ll_video_item).setVisibility(View.VISIBLE);
        videoPlayer = (JzvdStd) holder.getView(R.id.playerstandard);


        String vUrl= returnDataBean.getVUrl();
        String vName= returnDataBean.getVName();
        // The counts and IsLike pass through Tool.getLongValueReMake, so IsLike is tested below
        // against the text "0".
        String likeNum = Tool.getLongValueReMake(returnDataBean.getLikeNum());
        String playNum=Tool.getLongValueReMake(returnDataBean.getPlayNum());
        String vImage= returnDataBean.getVImage();
        String isLike = Tool.getLongValueReMake(returnDataBean.getIsLike());
        holder.setText(R.id.tv_title,vName);
        holder.setText(R.id.tv_zang,likeNum);

        holder.setText(R.id.tv_palynum, mContext.getString(R.string.player_tx)+playNum+ mContext.getString(R.string.player_tx_num));

        // The player and thumbnail addresses are fixed server paths with the bean's file names
        // appended; "" + vName turns a null name into the title "null".
        this.videoPlayer.setUp("http://admin.media.example/Upload/Temp/"+vUrl
                ,""+vName, JzvdStd.SCREEN_WINDOW_NORMAL );
        this.videoPlayer.positionInList = position;
        GlideImageLoader glideImageLoader = new GlideImageLoader();
        glideImageLoader.displayImage(mContext, "http://admin.media.example/Upload/AppImg/" +vImage,
                this.videoPlayer.thumbImageView);

        tv_zang=(TextView) holder.getView(R.id.tv_zang);//点赞数量
        iv_zang=(ImageView)holder.getView(R.id.iv_zang);//点赞图片
        rl_layout=(RelativeLayout)holder.getView(R.id.rl_layout);//点赞父控件
        // A row counts as liked unless IsLike is "0". The colours come from CompatResourceUtils
        // rather than Context.getColor, and each branch sets background, selection and colour
        // alike.
        if(!"0".equals(isLike)) {
            holder.getView(R.id.iv_zang).setBackgroundResource(R.mipmap.zang_normal);
            iv_zang.setSelected(true);
            tv_zang.setTextColor(CompatResourceUtils.getColor(mContext, R.color.tff9900));
        }else {
            holder.getView(R.id.iv_zang).setBackgroundResource(R.mipmap.zang_def);
            tv_zang.setTextColor(CompatResourceUtils.getColor(mContext, R.color.t989898));
            iv_zang.setSelected(false);
        }
        this.videoPlayer.titleTextView.setText(vName);   //设置标题
        this.videoPlayer.titleTextView.setVisibility(View.INVISIBLE);
        //点赞
        holder.getView(R.id.rl_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (listenerTextView != null) {
                        // Only the view and position are passed; this adapter keeps no
                        // per-position view lists.
                        listenerTextView.OnCustomListenerTextView(v , position);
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

        //每次播放的时候  将每次播放的item - id 发送广播通知App -control频道停止播放哪一个
        JzvdStd.setJzUserAction(new JZUserAction() {
            @Override
            public void onEvent(int type, Object url, int screen, Object... objects) {
                if (type == JZUserAction.ON_CLICK_START_ICON) {
                    // objects[0] is read only when objects is non-empty, so an event with no extra
                    // arguments logs an empty title.
                    Log.e("HBJ", "ON_CLICK_START_ICON title is : "
                            + (objects.length == 0 ? "" : objects[0])
                            + " url is : " + url + " screen is : "
                            + screen);
                    Log.e("HBJ", "视频播放中 position =>" + holder.mPostion + "i=>" + type + "screen=>" + screen);
                    Intent intent = new Intent();
                    intent.setAction("com.hbj.broadcast");
                    // "" + url sends the url as a string, so a null url arrives as "null".
                    intent.putExtra("vid", "" + url);
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * 拿到view
     * @return
     */
    public JzvdStd getvideoPlayer(){
        if(videoPlayer!=null){
            return videoPlayer;
        }
        return null;
    }

    /**
     * Points both the inherited mDatas and datas at the same list, then notifyDataSetChanged
     * rebinds visible rows from it; a null list makes convert return early.
     */
    public void upDataList(List<YanXuanVideoList.ReturnDataBean> mDatas){
        this.mDatas=mDatas;
        this.datas=mDatas;
        notifyDataSetChanged();
    }
}

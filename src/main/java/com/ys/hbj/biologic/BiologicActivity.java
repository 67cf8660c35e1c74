/*
 * Shows a list of videos loaded from the server, where each row can be liked or shared, and play
 * reports arrive as broadcasts. onResume reads the saved user id and reloads the list. Network
 * callbacks post to myHandler, which updates the shared data list and refreshes the adapter on the
 * main thread. A like request carries its video id through to the handler, and a play broadcast is
 * matched to a row by URL before its play count is reported. findView must run before the adapter
 * is used, since it finds the list view and creates the adapter.
 */
package com.ys.hbj.biologic;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.google.gson.JsonObject;
import com.ys.hbj.Base_ACActivity;
import com.ys.hbj.Log.Log;
import com.ys.hbj.MainActivity;
import com.ys.hbj.R;
import com.ys.hbj.adapter.ReMakeBiologicAdapter;
import com.ys.hbj.adapter.baseAdapter.OnCustomListener;
import com.ys.hbj.adapter.baseAdapter.OnCustomListenerTextView;
import com.ys.hbj.https.Http;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.https.http.HttpUtils;
import com.ys.hbj.https.http.model.HttpCallBack;
import com.ys.hbj.loginregister.LoginActivity;
import com.ys.hbj.obj.YanXuanVideoList;
import com.ys.hbj.obj.YanXuanVideoZanBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.com.mylibrary.utils.ActivityUtils;

public class BiologicActivity extends Base_ACActivity implements View.OnClickListener {
    private ImageView tvBack;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivSerach;
    private TextView tvPropaganda;//选材
    private TextView tvBiological;//物流
    private LinearLayout llTitle;
    private ImageView ivLineBiological;
    private ImageView ivLinePropaganda;
    private WebView webView;
    private ListView listview;
    private String userId;
    private ReMakeBiologicAdapter mBiologicAdapter;
    /**
     * This is the same list object the adapter was built with. Reloads clear and refill it, and
     * like replies swap single entries, so the adapter keeps seeing the current rows.
     */
    List<YanXuanVideoList.ReturnDataBean> data = new ArrayList<>();

    private MyReceiver myReceiver;

    private static final String TAG = "BiologicActivity";
    private String videoUrl = "https://key002.ku6.com/xy/d7b3278e106341908664638ac5e92802.mp4";

    /**
     * Created on the main thread, so network callbacks post here to change the list and UI. Codes:
     * 1 list reloaded, 2 show msg.obj as a toast, 3 like reply for the row with its "vid" data.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (mBiologicAdapter != null) {
                        mBiologicAdapter.upDataList(data);
                    }
                    break;
                case 2:
                    Tool.Toast(BiologicActivity.this, msg.obj.toString());
                    break;
                case 3:
                    YanXuanVideoZanBean likeResult = (YanXuanVideoZanBean) msg.obj;
                    // The row is found by the VId the request was sent for, in the list as it is
                    // now, so another like tap or a reload before the reply changes no other row.
                    String likedVid = msg.getData().getString("vid");
                    int pos = -1;
                    // The loop stops at the first matching row; if the video is no longer in the
                    // list, the reply is dropped and nothing changes.
                    for (int i = 0; i < data.size() && pos < 0; i++) {
                        if (data.get(i).getVId().equals(likedVid)) pos = i;
                    }
                    if (pos < 0) {
                        break;
                    }
                    YanXuanVideoList.ReturnDataBean original = data.get(pos);//原来的数据
                    // A new bean is built rather than the old one being edited: the fields listed
                    // below are copied, then IsLike and LikeNum are set from the reply.
                    YanXuanVideoList.ReturnDataBean returnDataBean = new YanXuanVideoList.ReturnDataBean();//新的数据
                    returnDataBean.setCreateTime(original.getCreateTime());
                    returnDataBean.setCreateUId(original.getCreateUId());
                    returnDataBean.setIsShow(original.getIsShow());
                    returnDataBean.setPlayNum(original.getPlayNum());
                    returnDataBean.setVId(original.getVId());
                    returnDataBean.setVImage(original.getVImage());
                    returnDataBean.setVName(original.getVName());
                    returnDataBean.setVUrl(original.getVUrl());

                    // Worked example: a reply of setlike on a row with LikeNum "12" gives IsLike
                    // "1" and LikeNum "13"; any other return type gives IsLike "0" and "11".
                    // LikeNum must parse as an integer.
                    if ("setlike".equals(likeResult.getReturn_type())) {
                        returnDataBean.setIsLike("1");
                        int likeNum = (Integer.valueOf(original.getLikeNum()) + 1);
                        returnDataBean.setLikeNum("" + likeNum);
                    } else {
                        returnDataBean.setIsLike("0");
                        int likeNum = (Integer.valueOf(original.getLikeNum()) - 1);
                        returnDataBean.setLikeNum("" + likeNum);
                    }

                    // Replacing the entry in place keeps the list object the adapter holds.
                    data.set(pos, returnDataBean);


                    if (mBiologicAdapter != null) {
                        mBiologicAdapter.upDataList(data);
                    }


                    Log.e("yanxuan", "setlike =>" + likeResult.getReturn_type());
                    break;
                default:
                    break;

            }

        }
    };


    public BiologicActivity() {
        super(R.layout.activity_diologic);
    }

    private void initView() {


        // Row taps come back through two listeners: one for the share icon and one for the like
        // area.
        mBiologicAdapter = new ReMakeBiologicAdapter(this, data, R.layout.activity_diologic_listitem);
        listview.setAdapter(mBiologicAdapter);
        mBiologicAdapter.setOnCustomListener(new OnCustomListener() {
            @Override
            public void onCustomerListener(View view, int pos) {
                switch (view.getId()) {
                    case R.id.iv_fengxiang:
                        // Share lists the activities that accept plain text and keeps only three
                        // specific activity classes. It then opens a chooser with the first kept
                        // activity as the main target and the rest as extra targets; with no
                        // match, nothing opens.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (!resInfo.isEmpty()) {

                            List<Intent> targetedShareIntents = new ArrayList<Intent>();
                            for (ResolveInfo resolveInfo : resInfo) {
                                ActivityInfo info = resolveInfo.activityInfo;
                                switch (info.name) {

                                    case "com.sina.weibo.weiyou.share.WeiyouShareDispatcher":
                                    case "com.tencent.mobileqq.activity.JumpActivity":
                                    case "com.tencent.mm.ui.tools.ShareImgUI":
                                        addShareIntent(targetedShareIntents, info);
                                        break;
                                }
                            }

                            if (targetedShareIntents.size() == 0) {
                                return;
                            }

                            // remove(0) takes the first kept intent out, so it is not offered
                            // twice when the rest go into EXTRA_INITIAL_INTENTS. For example,
                            // three matches give one main target and two extras.
                            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.select_shared_method) + "");
                            if (chooserIntent == null)
                                return;
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

                            // Shows a toast instead of crashing when no activity can take the
                            // chooser.
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(BiologicActivity.this, getString(R.string.select_shared_no_view) + "", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        });

        mBiologicAdapter.setOnCustomListenerTextView(new OnCustomListenerTextView() {
            @Override
            public void OnCustomListenerTextView(View view, List<TextView> list, List<ImageView> imageList, List<Boolean> booleanList, int position) {
                switch (view.getId()) {
                    case R.id.rl_layout:
                        Map video = (Map) data.get(position);
                        pos = position;
                        boolean like = booleanList.get(position);//isLike true 已赞
                        tv_zang = list.get(position);

                        if (like) {
                            setVideoLikeNum("", userId, (String) video.get("VId"));
                        } else {
                            setVideoLikeNum("", userId, (String) video.get("VId"));
                        }
                        zangV = imageList.get(position);
                        break;
                }
            }

            @Override
            public void OnCustomListenerTextView(View view, int pos) {
                switch (view.getId()) {
                    case R.id.rl_layout:
                        if (data == null) {
                            return;
                        }

                        YanXuanVideoList.ReturnDataBean video = data.get(pos);
                        //点赞接口 传入VId
                        setVideoLikeNum("", userId, video.getVId());
                        BiologicActivity.this.pos = pos;

                        break;
                }
            }
        });
    }


    /**
     * Builds an explicit ACTION_SEND intent for one chosen activity, carrying the share title
     * string followed by the share link as plain text.
     */
    private void addShareIntent(List<Intent> shareIntents, ActivityInfo info) {

        String text =
                getString(R.string.select_shared_title_link) + "http://www.app.example/app/share/?from=groupmessage";
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setPackage(info.packageName);
        shareIntent.setClassName(info.packageName, info.name);
        shareIntents.add(shareIntent);
    }

    @Override
    public void onSuccess(Map<String, Object> backMap, String httpName) {

        switch (httpName) {
            case "SetVideoLikeNum?PlayNum=":
                boolean result = (boolean) backMap.get("Data");
                if (result) {
                    Log.e("HBJ", "记录播放次数成功");
                }
                break;
            case "http://admin.app.example/hamburger/GetVideoList":
                /*列表*/
                break;
            case "http://admin.app.example/hamburger/SetVideoLike":
                boolean liked = (boolean) backMap.get("Data");
                Message message = new Message();
                message.what = 3;
                message.obj = liked;

                myHandler.sendMessage(message);
                break;
        }
    }


    @Override
    public void onCancel(String msg) {
        Message message = new Message();
        message.what = 2;
        message.obj = msg;
        myHandler.sendMessage(message);
    }

    @Override
    protected void getData() {
        // Listens for play reports from this app's own list rows only. The receiver is
        // unregistered in onDestroy.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter("com.hbj.broadcast");
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    protected void findView() {
        tv_back.setOnClickListener(this);
        tv_title.setText("" + getString(R.string.yan_xuan));
        ivSerach = (ImageView) findViewById(R.id.iv_serach);
        tvPropaganda = (TextView) findViewById(R.id.tv_propaganda);
        tvPropaganda.setOnClickListener(this);
        tvPropaganda = (TextView) findViewById(R.id.tv_propaganda);
        tvPropaganda.setOnClickListener(this);
        tvBiological = (TextView) findViewById(R.id.tv_biological);
        tvBiological.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.web_view);
        listview = (ListView) findViewById(R.id.listview);
        setListView();
        ivLineBiological = (ImageView) findViewById(R.id.iv_line_biological);
        ivLinePropaganda = (ImageView) findViewById(R.id.iv_line_propaganda);
        initView();
        tvPropaganda.setTextColor(getResources().getColor(R.color.t19BC47));
        ivLineBiological.setVisibility(View.INVISIBLE);
    }

    /**
     * Set by the like-tap listeners: the row last tapped and its views.
     */
    public TextView tv_zang;
    private View zangV;
    public int pos;

    @Override
    protected void onResume() {
        // The user id is read again on every resume, so a login done in LoginActivity takes effect
        // on return; the list is reloaded each time.
        super.onResume();
        userId = (String) SPUtils.get(this, "userId", "");
        getVideoInfo();
    }

    // 视频列表数据
    public void getVideoInfo() {
        // Posts the user id to the list endpoint. A result code of "T" replaces the contents of
        // data in place and posts code 1, so the handler refreshes the adapter; any other code
        // leaves the list as it was.
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("uid", userId);
        HttpUtils.with(this).Url("http://admin.app.example/hamburger/GetVideoList").post()
                .addParam(mapParam)
                .execute(new HttpCallBack<YanXuanVideoList>() {
                    @Override
                    protected void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(YanXuanVideoList result) {
                        if (result.getResult_code().equals("T")) {
                            data.clear();
                            data.addAll(result.getReturn_data());

                            Message message = new Message();
                            message.what = 1;
                            myHandler.sendMessage(message);
                        }

                        Log.e("yanxuan", "result =>" + result.toString());
                    }

                    @Override
                    public void OnError(Exception error) {
                        // A failed request only shows a toast; data is left unchanged.
                        Tool.Toast(BiologicActivity.this, getString(R.string.rq_error));
                    }
                });
    }

    /**
     * Checks the userId field, not the uid argument: with no saved user, it opens LoginActivity
     * and sends nothing.
     */
    public void setVideoLikeNum(String imei, String uid, String vid) {
        if (Tool.isEmpty(userId)) {
            ActivityUtils.startActivity(this, LoginActivity.class, "BiologicActivity");

            return;
        }

        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("uid", uid);
        mapParam.put("vid", vid);

        HttpUtils.with(this).Url("http://admin.app.example/hamburger/SetVideoLike").post().addParam(mapParam)
                .execute(new HttpCallBack<YanXuanVideoZanBean>() {
                    @Override
                    protected void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(YanXuanVideoZanBean result) {
                        // Only replies with code "T" reach the handler; all others are only
                        // logged.
                        if (result.getResult_code().equals("T")) {

                            Message message = new Message();
                            message.what = 3;
                            message.obj = result;
                            message.getData().putString("vid", vid);

                            myHandler.sendMessage(message);

                        }

                        Log.e("yanxuan", "result =>" + result.toString());
                    }

                    @Override
                    public void OnError(Exception error) {
                        Tool.Toast(BiologicActivity.this, getString(R.string.rq_error));
                    }
                });
    }


    private void setListView() {


    }

    /**
     * Reports one play of a video as a JSON body holding its VId; onSuccess logs when the server's
     * Data is true.
     */
    public void setPlayNum(String vid) {
        JsonObject jo = new JsonObject();
        jo.addProperty("VId", vid);
        Http.requestPost(this, "SetVideoLikeNum?PlayNum=", jo);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "BiologicActivity onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops all video players when leaving the screen, if the adapter has created one; the
        // adapter must already exist, so findView must have run.
        if (mBiologicAdapter.getvideoPlayer() != null) {
            JzvdStd.releaseAllVideos();
        }
        Log.e(TAG, "BiologicActivity onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "BiologicActivity onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in getData; the null check covers the case where getData
        // has not run.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        Log.e(TAG, "BiologicActivity onDestroy");
    }

    private Jzvd.JZAutoFullscreenListener sensorEventListener;

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The vid extra must be present and holds a URL. The first row whose VUrl ends it is
            // taken, so an extra ending in "/a.mp4" matches a row with VUrl "a.mp4". With no
            // match, nothing is reported.
            if ("com.hbj.broadcast".equals(intent.getAction())) {
                String vid = (String) intent.getSerializableExtra("vid");

                YanXuanVideoList.ReturnDataBean bean = null;

                for (YanXuanVideoList.ReturnDataBean returnDataBean : data) {
                    if (vid.endsWith(returnDataBean.getVUrl())) {
                        bean = returnDataBean;
                        break;
                    }
                }
                if (bean != null) {
                    Log.e("HBJ", "收到广播 vid=>" + bean.getVId());
                    setPlayNum(bean.getVId());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the video player handles back itself, such as when leaving full screen, the
        // activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back goes to MainActivity explicitly and then closes this screen.
            case R.id.tv_back:
                ActivityUtils.startActivity(this, MainActivity.class);
                finish();
                break;
            // Switches to the list tab: shows the list, hides the web view, and moves the green
            // text and underline to this tab.
            case R.id.tv_propaganda:
                listview.setVisibility(View.VISIBLE);
                mBiologicAdapter.notifyDataSetChanged();
                webView.setVisibility(View.GONE);
                tvBiological.setTextColor(getResources().getColor(R.color.t656565));
                tvPropaganda.setTextColor(getResources().getColor(R.color.t19BC47));
                ivLinePropaganda.setVisibility(View.VISIBLE);
                ivLineBiological.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_biological:
                // The other tab opens MaterialTrackActivity with the user id instead of switching
                // in place.
                ActivityUtils.startActivity(this, MaterialTrackActivity.class, userId);
                break;
        }
    }
}

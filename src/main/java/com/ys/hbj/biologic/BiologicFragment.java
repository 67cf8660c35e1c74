/*
 * Shows a list of videos from a server reply, with a second tab that loads a web page, and handles
 * likes, sharing and play counts for list rows. Network replies arrive in onSuccess keyed by
 * request URL. It either fills data or forwards like results to myHandler, which updates the
 * adapter and the tapped row's views. Each like request stores its row in likeRows under its own
 * URL String object, so a reply finds its row by identity. A receiver registered in getData and
 * unregistered in onDestroy turns a matching video title into a play-count request.
 * mBiologicAdapter exists only after findView calls initView, and the pause, stop and destroy
 * hooks rely on it.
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
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.ys.hbj.Base_Fragment;
import com.ys.hbj.Log.Log;
import com.ys.hbj.R;
import com.ys.hbj.adapter.BiologicAdapter;
import com.ys.hbj.adapter.baseAdapter.OnCustomListener;
import com.ys.hbj.adapter.baseAdapter.OnCustomListenerTextView;
import com.ys.hbj.https.Http;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.view.webViewAll;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class BiologicFragment extends Base_Fragment implements  View.OnClickListener{
    private LinearLayout llTitle;
    private ImageView ivSerach;
    private TextView tvPropaganda;
    private TextView tvBiological;
    private WebView webView;
    private ListView listview;

    /**
     * Rows of the list, each a Map taken from the GetVideoList reply's Data array; the adapter and
     * the receiver read them by index, and onSuccess replaces the whole content.
     */
    List<Object> data = new ArrayList<>();
    private BiologicAdapter mBiologicAdapter;
    private MyReceiver myReceiver;
    private String videoUrl="https://key002.ku6.com/xy/d7b3278e106341908664638ac5e92802.mp4";

    private ImageView tvBack;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivLineBiological;
    private ImageView ivLinePropaganda;
    private String userId;
    public TextView tv_zang;
    private View zangV;
    private int tvColor_def;
    private int tvColor_normal;
    /**
     * Row index of the last like tap. setVideoLikeNum keeps it with tv_zang and zangV for that
     * request, and the like reply in myHandler sets all three back to the tapped row's.
     */
    public int pos;
    /**
     * Like request URL object (a new String per request, returned as path to onSuccess) to the
     * tapped row's {pos, tv_zang, zangV}. Only used on the main thread.
     */
    private final Map<String, Object[]> likeRows = new IdentityHashMap<>();


    public BiologicFragment() {
        super(R.layout.activity_diologic,true);
    }

    /**
     * Handles replies on the thread the Handler was created with, keyed by msg.what: 1 refreshes
     * the list after onSuccess replaced data, 2 shows the logged-out toast sent by onCancel, and 3
     * applies a like result.
     */
    private Handler myHandler = new Handler(){
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    mBiologicAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    Tool.Toast(getActivity(),""+getString(R.string.no_out_login));
                    break;
                case 3:
                    // arg1 is 1 when the server's Data was true; true marks the row liked, false
                    // marks it unliked.
                    boolean  like= msg.arg1 == 1;
                    // The row this reply's request was sent for, not the row tapped last.
                    Object[] row = likeRows.remove(msg.obj);
                    pos = (Integer) row[0];
                    tv_zang = (TextView) row[1];
                    zangV = (View) row[2];
                    if (like==true){
                        zangV.setBackgroundResource(R.mipmap.zang_normal); // 更换图片
                        String textV = tv_zang.getText().toString();
                        // The count shown in tv_zang is parsed as a number and moved by one, so
                        // "12" becomes "13" on like and "11" on unlike; text that is not a number
                        // makes BigDecimal throw.
                        BigDecimal a = new BigDecimal(textV);
                        BigDecimal b = new BigDecimal(1);
                        BigDecimal sum = a.add(b);
                        tv_zang.setText(String.valueOf(sum));
                        tv_zang.setTextColor(getResources().getColor(R.color.tff9900));
                        tv_zang.setSelected(true);//设置为选中状态
                        // Tells the adapter that row pos is now liked, as setCancelDianZan does
                        // for unliked below.
                        mBiologicAdapter.setDianZan(pos);
                    }else {
                        zangV.setBackgroundResource(R.mipmap.zang_def); // 更换图片
                        String textV = tv_zang.getText().toString();
                        BigDecimal a = new BigDecimal(textV);
                        BigDecimal b = new BigDecimal(1);
                        BigDecimal sum = a.subtract(b);
                        tv_zang.setText(String.valueOf(sum));
                        tv_zang.setTextColor(getResources().getColor(R.color.t989898));
                        tv_zang.setSelected(false);//设置为未选择状态
                        mBiologicAdapter.setCancelDianZan(pos);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Creates the adapter over data and wires its two row callbacks: share taps open a chooser,
     * and like taps send a like or unlike request.
     */
    private void initView() {
        mBiologicAdapter=new BiologicAdapter(getActivity(),data, R.layout.activity_diologic_listitem);
        listview.setAdapter(mBiologicAdapter);
        mBiologicAdapter.setOnCustomListener(new OnCustomListener() {
            @Override
            public void onCustomerListener(View v, final int position) {

                switch (v.getId()){
                case R.id.iv_fengxiang:
                    final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    PackageManager pm = getActivity().getPackageManager();
                    // Lists every activity that accepts plain-text sends; with none, the tap does
                    // nothing.
                    List<ResolveInfo> activityList = pm.queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if(activityList.isEmpty()) return;
                    List<Intent> targetedShareIntents = new ArrayList<Intent>();

                    for (final ResolveInfo app : activityList){
                        final ActivityInfo activity = app.activityInfo;
                        String name = activity.name;
                        // Keeps only three named share activities; each gets its own explicit
                        // intent carrying the share text.
                        switch (name){
                            case "com.tencent.mobileqq.activity.JumpActivity":
                            case "com.tencent.mm.ui.tools.ShareImgUI":
                            case "com.sina.weibo.weiyou.share.WeiyouShareDispatcher":
                                addShareIntent(targetedShareIntents, activity);
                                break;
                            default: break;
                        }
                    }
                    if(targetedShareIntents.size()==0) return;
                    // The first kept intent becomes the chooser's main target and the rest go in
                    // as extra initial choices; with two matches, one is the target and one is in
                    // EXTRA_INITIAL_INTENTS.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), ""+getString(R.string.select_shared_method));
                    if(chooserIntent==null) return;
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    try{
                        startActivity(chooserIntent);
                    }catch(ActivityNotFoundException ex){
                        Toast.makeText(getActivity(),
                                ""+getString(R.string.select_shared_no_view), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:break;
                }
            }
        });
        mBiologicAdapter.setOnCustomListenerTextView(new OnCustomListenerTextView() {
            @Override
            public void OnCustomListenerTextView(View v, List<TextView> list, List<ImageView> imageList, List<Boolean> booleanList, int position) {

                switch (v.getId())
                {

                    case R.id.rl_layout:
                        Map map = (Map) data.get(position);
                        pos=position;
                          // booleanList, list and imageList are indexed by the same position as
                          // data, and the current liked flag picks the request type.
                          boolean like = booleanList.get(position);
                          tv_zang = list.get(position);
                        zangV=imageList.get(position);
                        if (like==true){
                            setVideoLikeNum("2",userId,(String) map.get("VId"));//2减去赞
                        }else {
                            setVideoLikeNum("1",userId,(String) map.get("VId"));//1添加赞
                        }
                        // zangV, tv_zang and pos are set above, before setVideoLikeNum keeps them for
                        // this request's reply.
                        break;
                    default:break;
                }
            }

            @Override
            public void OnCustomListenerTextView(View v, int position) {

            }
        });
    }

    /**
     * Builds an explicit ACTION_SEND intent for one activity, whose text is the share title string
     * followed by a fixed link.
     */
    private void addShareIntent(List<Intent> shareIntents, ActivityInfo activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.select_shared_title_link)+"http://www.service.example/app/share/?from=groupmessage");
        shareIntent.setPackage(activity.packageName);
        shareIntent.setClassName(activity.packageName, activity.name);
        shareIntents.add(shareIntent);
    }


    @Override
    public void onSuccess(Map<String, Object> map, String path) {

        // Dispatches on the request URL the reply belongs to; the like case passes path on as
        // msg.obj, which is the same String object that setVideoLikeNum stored in likeRows.
        switch (path) {
            case "http://admin.service.example/hamburger/GetVideoList":               //视频数据
                data.clear();
                // Data must be a collection; its items replace the list in one step, and message 1
                // tells the adapter.
                data.addAll((Collection<? extends Object>) map.get("Data"));
                Message message = new Message();
                message.what = 1;
                myHandler.sendMessage(message);
                break;
            case "http://admin.service.example/hamburger/SetVideoLike":        //记录点赞次数
                boolean liked= (boolean) map.get("Data");
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = liked ? 1 : 0;
                msg.obj = path;
                myHandler.sendMessage(msg);
                break;
            case "SetVideoLikeNum?PlayNum=":        //记录播放次数
                // The play-count reply is only logged on success and changes no views.
                boolean result= (boolean) map.get("Data");
                if (result==true){
                    Log.e("HBJ", "记录播放次数成功");
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCancel(String message) {
        // Any cancelled request, whatever its path, ends in the logged-out toast through message
        // 2.
        Message msg = new Message();
        msg.what = 2;
        msg.obj = message;
        myHandler.sendMessage(msg);
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, so only this app's com.hbj.broadcast
     * intents reach the receiver; onDestroy unregisters it.
     */
    @Override
    protected void getData() {

        // 实例化广播
        myReceiver = new MyReceiver();
        // 注册广播接收者 生命周期
        IntentFilter intentFilter = new IntentFilter("com.hbj.broadcast");
        // 绑定过滤条件和广播接收者
        ContextCompat.registerReceiver(getActivity(), myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Binds the tab views and starts on the list tab, with the list tab text highlighted and the
     * web tab underline hidden; initView runs after listview is found because it sets its adapter.
     */
    @Override
    protected void findView() {
        tv_back.setOnClickListener(this);
        tv_back.setVisibility(View.GONE);
        tv_title.setText(""+getString(R.string.yan_xuan));

        ivSerach =  (ImageView)findViewById(R.id.iv_serach);
        tvPropaganda =  (TextView) findViewById(R.id.tv_propaganda);
        tvPropaganda.setOnClickListener(this);
        tvPropaganda =  (TextView) findViewById(R.id.tv_propaganda);
        tvPropaganda.setOnClickListener(this);
        tvBiological =  (TextView) findViewById(R.id.tv_biological);
        tvBiological.setOnClickListener(this);
        webView =  (WebView) findViewById(R.id.web_view);
        listview =  (ListView) findViewById(R.id.listview);
        ivLineBiological =  (ImageView) findViewById(R.id.iv_line_biological);
        ivLinePropaganda  = (ImageView) findViewById(R.id.iv_line_propaganda);

        initView();
        tvPropaganda.setTextColor(getResources().getColor(R.color.t19BC47));
        ivLineBiological.setVisibility(View.INVISIBLE);
    }



    /**
     * Asks for the video list for the current userId; the reply reaches onSuccess under the same
     * URL.
     */
    public  void getVideoInfo(){
        String URL = "http://admin.service.example/hamburger/GetVideoList";
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("UID",  userId);
       Http.requestPost(this, URL, jsonObject);
    }


    public void setVideoLikeNum(String type, String userId, String vId){
        // new String makes a distinct object for each request that still equals the switch case in
        // onSuccess, so the IdentityHashMap can hold several pending requests at once. For
        // example, quick taps on rows 2 and 5 store two keys, and each reply removes its own.
        String URL = new String("http://admin.service.example/hamburger/SetVideoLike");
        // Stores the row that the caller put in pos, tv_zang and zangV just before this call.
        likeRows.put(URL, new Object[]{pos, tv_zang, zangV});
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("Type",type);
        jsonObject.addProperty("UserID", userId);
        jsonObject.addProperty("Vid", vId);
        Http.requestPost(this, URL, jsonObject);
    }


    /**
     * Sends the play count under a relative path that onSuccess matches literally.
     */
    public   void setPlayNum(String vId){
        JsonObject json = new JsonObject();
        json.addProperty("VId", vId);
        Http.requestPost(this, "SetVideoLikeNum?PlayNum=", json);
    }

    @Override
    public void onPause() {
        //应用程序暂停(弹出widnow)时候暂停播放
        super.onPause();
        mBiologicAdapter.getvideoPlayer();
    }


    @Override
    public void onStop() {
        //activity暂停时候暂停播放
        super.onStop();
        mBiologicAdapter.getvideoPlayer();

    }


    @Override
    public void onDestroy() {
        //一定要释放资源
        super.onDestroy();
        // The adapter call runs first, and the receiver is unregistered only if getData created
        // it.
        mBiologicAdapter.getvideoPlayer();
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
        case R.id.tv_back:

            break;
        // Shows and refreshes the list, and moves the highlight and underline to the list tab.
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
            listview.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            tvBiological.setTextColor(getResources().getColor(R.color.t19BC47));
            tvPropaganda.setTextColor(getResources().getColor(R.color.t656565));
            ivLineBiological.setVisibility(View.VISIBLE);
            ivLinePropaganda.setVisibility(View.INVISIBLE);

            // The web tab is shown even without a login; only the page load is skipped, and a
            // toast is shown instead.
            if(TextUtils.isEmpty(userId))
            {
                Tool.Toast(getActivity(),""+getString(R.string.login_in_toast));
                return;
            }
            // Loads the page with the stored userId handed to webViewAll.
            webViewAll.initWebView(getActivity(),webView,"http://admin.service.example/hamburger/index?url=BioteChain",userId,"","");
            break;
            default:break;
        }
    }


    /**
     * Matches the broadcast's title extra against each row's VName and sends a play count for the
     * first match's VId; a null title or no match sends nothing.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.hbj.broadcast".equals(intent.getAction())) {
                Log.e("HBJ","收到广播");
                String title = (String) intent.getSerializableExtra("title");
                for (int i=0;i<data.size(); i++){
                    Map map = (Map) data.get(i);
                    String vName= (String) map.get("VName");
                    if (title != null && title.equals(vName)){
                        String vid= (String) map.get("VId");
                        setPlayNum(vid);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // userId is reread on each resume, defaulting to an empty string, and the list is
        // reloaded, so a login made elsewhere takes effect on return.
        userId = (String) SPUtils.get(getActivity(), "userId", "");
        getVideoInfo();
    }
}

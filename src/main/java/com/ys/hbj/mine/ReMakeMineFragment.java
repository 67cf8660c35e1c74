package com.ys.hbj.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.jauker.widget.BadgeView;
import com.ys.hbj.Base_Fragment;
import com.ys.hbj.Log.Log;
import com.ys.hbj.R;
import com.ys.hbj.https.Http;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.loginregister.LoginActivity;
import com.ys.hbj.obj.UserInfomationBean;
import com.ys.hbj.utils.CommonUtils;

import java.util.Map;

public class ReMakeMineFragment extends Base_Fragment implements View.OnClickListener {

    private Intent mIntent;

    public static final String ITEM_TAG = "item_tag";

    private LinearLayout mLlUserPhoto;
    private LinearLayout mLlbobaMoney;
    private LinearLayout mLlMineYHQ;
    private LinearLayout mLlMeOrder;
    private LinearLayout mLlPayRemark;
    private LinearLayout mLlMeCollection;
    private LinearLayout mLlMeInfoMation;
    private LinearLayout mLlMeQuestion;
    private LinearLayout mLlOnLineServers;
    private LinearLayout mLlMeSettings;
    private FrameLayout mFlMeMessage;
    private ImageView mIvMePhoto;
    private TextView mTvUserName;
    private TextView mTvUserInt;
    private ImageView mIvMeMessagCir;
    private SwipeRefreshLayout mRefreshLayout;

    private String mUserId;

    private TextView tvYhj;


    public ReMakeMineFragment() {
        super(R.layout.fragment_re_make_mine, false);
    }

    private void initSwipeRefeshLayout() {
        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white); //设置背景颜色

        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);

        //设置监听事件
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getUserInfoMation();
                        mRefreshLayout.setRefreshing(false);
                    }
                }, 1200);
            }
        });
    }

    private BadgeView badge = null;

    @Override
    public void onResume() {
        super.onResume();
        //获取用户id
        mUserId = (String) SPUtils.get(getActivity(), "userId", "");
        CommonUtils.setImageviewCirclePic(getActivity(), BASEURL + "", mIvMePhoto);

        getMessageCount();
        getUserInfoMation();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            getUserInfoMation();
        }
    }


    private void getUserInfoMation() {
        JsonObject jsonObject = new JsonObject();
        Http.requestPostPersionInfo(this, USER_INFO + mUserId, jsonObject);
    }


    private void getMessageCount() {
        if (!TextUtils.isEmpty(mUserId)) {
            JsonObject jsonObject = new JsonObject();
            Http.requestPost_news(this, GETNEWSCOUNT + mUserId, jsonObject);
        }
    }

    @Override
    protected void findView() {
        mFlMeMessage = (FrameLayout) findViewById(R.id.fl_me_message);
        mLlUserPhoto = (LinearLayout) findViewById(R.id.ll_user_photo);   //头像
        mLlbobaMoney = (LinearLayout) findViewById(R.id.ll_boda_money);  //波币
        mLlMineYHQ = (LinearLayout) findViewById(R.id.ll_mine_yhq);  //优惠券
        mLlMeOrder = (LinearLayout) findViewById(R.id.ll_me_order);
        mLlPayRemark = (LinearLayout) findViewById(R.id.ll_pay_remark);
        mLlMeCollection = (LinearLayout) findViewById(R.id.ll_my_collection);
        mLlMeInfoMation = (LinearLayout) findViewById(R.id.ll_me_infomation);
        mLlMeQuestion = (LinearLayout) findViewById(R.id.ll_me_qusetion);
        mLlOnLineServers = (LinearLayout) findViewById(R.id.ll_online_services);
        mLlMeSettings = (LinearLayout) findViewById(R.id.ll_settings);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mFlMeMessage.setOnClickListener(this);
        mLlUserPhoto.setOnClickListener(this);
        mLlbobaMoney.setOnClickListener(this);
        mLlMineYHQ.setOnClickListener(this);
        mLlMeOrder.setOnClickListener(this);
        mLlPayRemark.setOnClickListener(this);
        mLlMeCollection.setOnClickListener(this);
        mLlMeInfoMation.setOnClickListener(this);
        mLlMeQuestion.setOnClickListener(this);
        mLlOnLineServers.setOnClickListener(this);
        mLlMeSettings.setOnClickListener(this);
        mIvMePhoto = (ImageView) findViewById(R.id.iv_me_photo);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvUserInt = (TextView) findViewById(R.id.tv_user_integral);
        mIvMeMessagCir = (ImageView) findViewById(R.id.iv_me_message_circle);
        tvYhj = (TextView) findViewById(R.id.tv_yhj);

        initSwipeRefeshLayout();

    }

    @Override
    protected void getData() {

    }


    @Override
    public void onSuccess(Map<String, Object> paserJsonMap, String url) {
        switch (url) {
            case USER_INFO:
                UserInfomationBean infomation = (UserInfomationBean) paserJsonMap.get("data");

                com.ys.hbj.Log.Log.e("user", "" + infomation.getNickname());
                Message userInfoMsg = new Message();
                userInfoMsg.what = GET_USER_INFOMATION;
                userInfoMsg.obj = infomation;
                mhandler.sendMessage(userInfoMsg);
                break;
            case GETNEWSCOUNT: //获取消息数量
                String getNeWSCount = (String) paserJsonMap.get("data");
                if (getNeWSCount.equals("1")) {
                    Message msg = new Message();
                    msg.what = GETNEWSCOUNT_IS;
                    mhandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = GETNEWSCOUNT_NO;
                    mhandler.sendMessage(msg);
                }

                break;

        }
    }

    private static final String BASEURL = "http://server.example/Upload/FaceImg/";
    private static final String USER_INFO = "http://server.example/hamburger/GetUserInfoByID?uid=";
    private static final String GETNEWSCOUNT = "http://server.example/hamburger/UserCenterGetNewsNumIs?userid=";

    private static final int GET_USER_INFOMATION = 0;
    private static final int GETNEWSCOUNT_IS = 3;
    private static final int GETNEWSCOUNT_NO = 4;

    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_USER_INFOMATION:
                    UserInfomationBean info = (UserInfomationBean) msg.obj;

                    mTvUserName.setText("" + info.getNickname());
                    mTvUserInt.setText(getString(R.string.user_info_int) + info.getBonus());
                    com.ys.hbj.utils.CommonUtils.setImageviewCirclePic(getActivity(), BASEURL + info.getAvatar(), mIvMePhoto);
                    int count = Integer.valueOf(info.getCouponcount().equals("0") ? "0" : info.getCouponcount());
                    if (count != 0) {
                        if (badge == null) {
                            badge = new BadgeView(getActivity());
                            badge.setBackground(12, Color.parseColor("#FF9900"));

// 将BadgeView添加到View(如Button、TextView、ImageView等)
                            badge.setTargetView(tvYhj);
                        }

                        badge.setVisibility(View.VISIBLE);

// 显示
                        badge.setBadgeCount(Integer.valueOf(info.getCouponcount().equals("0") ? "0" : info.getCouponcount()));
                    } else if (badge != null) {
                        badge.setVisibility(View.GONE);
                    }
                    Log.e("user", "couponcount=>" + count);

                    break;
                case GETNEWSCOUNT_IS:
                    mIvMeMessagCir.setVisibility(View.VISIBLE);
                    break;
                case GETNEWSCOUNT_NO:
                    mIvMeMessagCir.setVisibility(View.GONE);
                    break;
                case 1001:
                    mTvUserName.setText("" + getString(R.string.user_login_account));
                    mTvUserInt.setText("" + getString(R.string.user_login_services));
                    CommonUtils.setImageviewCirclePic(getActivity(), "" + "", mIvMePhoto);
                    if (badge != null) {
                        badge.setVisibility(View.GONE);
                    }
                    Log.e("user&&&", "" + (String) msg.obj);
            }
        }
    };


    @Override
    public void onCancel(String url) {
        Log.e("user&&&", "" + url);
        if (getString(R.string.user_info_failer).equals(url)) {
            Message msg = new Message();
            msg.what = 1001;
            msg.obj = url;
            mhandler.sendMessage(msg);
        }

    }

    @Override
    public void onClick(View v) {
        if (Tool.isEmpty(mUserId)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.fl_me_message:    //我的消息
                mIntent = new Intent(getActivity(), ReMakeMineActivity.class);
                mIntent.putExtra(ITEM_TAG, "NewsList");
                startActivity(mIntent);
                break;

            case R.id.ll_user_photo:   //用户头像
                //跳转到个人信息界面
                mIntent = new Intent(getActivity(), ReMakeMineActivity.class);
                mIntent.putExtra(ITEM_TAG, "PersonInfo");
                startActivity(mIntent);
                break;
            case R.id.ll_boda_money:  //菠币
                //跳转到我的余额界面
                mIntent = new Intent(getActivity(), ReMakeMineActivity.class);
                mIntent.putExtra(ITEM_TAG, "WalletList");
                startActivity(mIntent);
                break;
            case R.id.ll_mine_yhq:    //优惠券
                mIntent = new Intent(getActivity(), ReMakeMineActivity.class);
                mIntent.putExtra(ITEM_TAG, "CouponList");
                startActivity(mIntent);
                break;
            case R.id.ll_me_order:      //我的订单
                //跳转到我的订单界面
                mIntent = new Intent(getActivity(), ReMakeMineActivity.class);
                mIntent.putExtra(ITEM_TAG, "MyOrder");
                startActivity(mIntent);
                break;
            case R.id.ll_pay_remark:     //充值记录
                mIntent = new Intent(getActivity(), ReMakeMineActivity.class);
                mIntent.putExtra(ITEM_TAG, "Record");
                startActivity(mIntent);
                break;
            case R.id.ll_my_collection:  //我的收藏
                mIntent = new Intent(getActivity(), ReMakeMineActivity.class);
                mIntent.putExtra(ITEM_TAG, "MyCollect");
                startActivity(mIntent);
                break;
            case R.id.ll_me_infomation:    //基本资料
                //跳转到个人信息界面
                mIntent = new Intent(getActivity(), ReMakeMineActivity.class);
                mIntent.putExtra(ITEM_TAG, "PersonInfo");
                startActivity(mIntent);
                break;
            case R.id.ll_me_qusetion:      //常见问题
                //跳转到常见问题界面
                mIntent = new Intent(getActivity(), ReMakeMineActivity.class);
                mIntent.putExtra(ITEM_TAG, "QuestionList");
                startActivity(mIntent);
                break;
            case R.id.ll_online_services:    //在线客服
                mIntent = new Intent(getActivity(), ReMakeMineActivity.class);
                mIntent.putExtra(ITEM_TAG, "ContectService");
                startActivity(mIntent);
                break;
            case R.id.ll_settings:      //设置
                //跳转到设置界面
                mIntent = new Intent(getActivity(), ReMakeMineActivity.class);
                mIntent.putExtra(ITEM_TAG, "Setting");
                startActivity(mIntent);
                break;
        }
    }
}

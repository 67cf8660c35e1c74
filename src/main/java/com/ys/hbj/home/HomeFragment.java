/*
 * Runs the home tab: it loads carousel images, new products and an unread-message flag from the
 * server, and shows the user's position and a nearby machine on a Baidu map. Requests start on
 * bare threads. Replies reach onSuccess or onCancel, which only build a Message; the main-thread
 * myHandler then updates views by what code: 0 banner, 1 machine, 2 products, 3 and 4 message dot,
 * 10 error. Location fixes go through MyLocationListenner. The first fix after isFirstLoc is set
 * centres the map, stops the client, stores the coordinates in SPUtils and asks for machines in
 * range "1000". Clicks open message, order, scan or coupon screens, or post TabSwitchEvent(1).
 */
package com.ys.hbj.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.ys.hbj.Base_Fragment;
import com.ys.hbj.Log.Log;
import com.ys.hbj.R;
import com.ys.hbj.TabSwitchEvent;
import com.ys.hbj.common.BaseRecyclerAdapter;
import com.ys.hbj.https.Http;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.https.http.HttpUtils;
import com.ys.hbj.https.http.model.HttpCallBack;
import com.ys.hbj.loginregister.LoginActivity;
import com.ys.hbj.message.MessageActivity;
import com.ys.hbj.obj.objAll;
import com.ys.hbj.obj.objHomeCarouselImg;
import com.ys.hbj.obj.objNewProductInfoNew;
import com.ys.hbj.qrcode.qrCodeActivity;
import com.ys.hbj.utils.GlideImageLoader;
import com.ys.hbj.utils.TextViewUtils;
import com.ys.hbj.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import y.com.mylibrary.utils.ActivityUtils;
import y.com.mylibrary.utils.DensityUtils;

/**
 * The fragment is its own click listener for every view wired in findView, and it is passed as
 * `this` to Http.requestPost, so server replies come back through its onSuccess and onCancel
 * overrides.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Base_Fragment implements View.OnClickListener {

    private static final String TAG = "HomeFragment";
    ImageView ivMessage;
    TextureMapView mMapView;
    ImageView ivMessageCircle;
    RecyclerView mRecyclerView;
    private FreshTasteAdapter mFreshTasteAdapter;
    private String userId;
    TextView mTvHomeTime;
    private LinearLayout ll_order_area;
    private LinearLayout ll_scavenging_pay_area;
    private LinearLayout ll_coupon_area;
    private RelativeLayout rl_layout;
    ScrollView scrollview;
    private TextView tv_go_discovery;
    Banner mBanner;
    TextView mTvNearbyUnmanShopAddress;
    TextView mTvNearbyUnmanShop;
    TextView mTvFreshTasteHint;

    // 定位相关
    private LocationClient mLocClient;// 定位客户端
    private float mCurrentAccracy;// 地图上自定义定位精准的显示半径
    private MyLocationData locData;// 定位图层显示方式
    private BaiduMap mBaiduMap;
    private int mCurrentDirection = 0;
    /**
     * Both stay 0.0 until a valid fix arrives; the order click treats values not above zero as no
     * location yet.
     */
    private double mCurrentLat = 0.0;// 当前所在位置的经纬度
    private double mCurrentLon = 0.0;
    /**
     * While true, the next accepted fix recentres the map, stops the client and queries machines;
     * onPause and onStop set it back to true.
     */
    private boolean isFirstLoc = true;// 是否首次定位

    /**
     * Carousel entries rebuilt by each GetShufflingPhoto reply in onSuccess, then sorted and
     * filtered by initBanner.
     */
    private ArrayList<objHomeCarouselImg> list = new ArrayList<>();
    /**
     * Set from a successful GetNewProduct reply; both the adapter and its item click listener
     * index into this same list.
     */
    private List<objNewProductInfoNew.DataBean> newProductInfo;

    private ArrayList<objHomeCarouselImg> mObjHomeCarouselImgArrayList;
    /**
     * Type strings compared in onMessageEvent(objAll).
     */
    private static final String HomeCarouseImg = "HomeCarouseImg";
    private static final String MachineInfo = "MachineInfo";

    /**
     * Registered with every new LocationClient that initLocation creates.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * One icon shared by every machine marker added in handler case 1.
     */
    BitmapDescriptor markerIcon = BitmapDescriptorFactory
            .fromResource(R.mipmap.map_location_normal);


    public HomeFragment() {
        super(R.layout.fragment_home, false);
    }

    @Override
    protected void getData() {
        // The carousel request always runs; new products are fetched only in portrait orientation.
        initData_();
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getNewProduct_();
        }
    }

    private void initData_() {
        // Each of these wrappers starts a new thread just to issue one request, so no view may be
        // touched inside; replies are passed to myHandler instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();
    }

    private void getNewProduct_() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getNewProduct();
            }
        }).start();
    }

    private void getMessageCount_() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getMessageCount();
            }
        }).start();
    }

    @Override
    protected void findView() {
        mMapView = (TextureMapView) findViewById(R.id.mapView);
        mTvFreshTasteHint = (TextView) findViewById(R.id.tv_fresh_taste_hint);
        mTvHomeTime = (TextView) findViewById(R.id.tv_home_time);
        mTvHomeTime.setOnClickListener(this);
        ivMessage = (ImageView) findViewById(R.id.iv_message);
        ivMessage.setOnClickListener(this);
        ivMessageCircle = (ImageView) findViewById(R.id.iv_message_circle);
        ivMessageCircle.setOnClickListener(this);
        ll_order_area = (LinearLayout) findViewById(R.id.ll_order_area);
        ll_order_area.setOnClickListener(this);
        ll_scavenging_pay_area = (LinearLayout) findViewById(R.id.ll_scavenging_pay_area);
        ll_scavenging_pay_area.setOnClickListener(this);
        ll_coupon_area = (LinearLayout) findViewById(R.id.ll_coupon_area);
        ll_coupon_area.setOnClickListener(this);
        tv_go_discovery = (TextView) findViewById(R.id.tv_go_discovery);
        tv_go_discovery.setOnClickListener(this);
        mTvNearbyUnmanShopAddress = (TextView) findViewById(R.id.tv_nearby_unman_shop_address);
        mTvNearbyUnmanShop = (TextView) findViewById(R.id.tv_nearby_unman_shop);
        mBanner = (Banner) findViewById(R.id.banner);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_fresh_taste);
        scrollview = (ScrollView) findViewById(R.id.scrollview);


        // mBaiduMap must be set before init, initLocation and the click listener below, all of
        // which rely on it.
        mBaiduMap = mMapView.getMap();

        // Needed for both @Subscribe methods; it is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // An empty default means not logged in, and getMessageCount then sends no request.
        userId = (String) SPUtils.get(getActivity(), "userId", "");
        // 装饰UI    鲜品品尝UI装饰
        init();

        // 开启定位图层
        initLocation();

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap anywhere on the map switches to tab 1 through the same event the discovery
                // link posts.
                EventBus.getDefault().post(new TabSwitchEvent(1));
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI taps to the map's default handling.
                return false;
            }
        });
    }

    protected void init() {
        String prState = getString(R.string.xxpc);
        SpannableString spannableString =
                TextViewUtils.getColorSpan(prState, 2, Color.parseColor("#19BC47"));
        mTvFreshTasteHint.setText(spannableString);

        // Tool.AM_PM returning 0 picks the AM label and any other value the PM label; init runs
        // again on every show, so the label follows the clock.
        if (Tool.AM_PM() == 0) {
            mTvHomeTime.setText(getString(R.string.AM));
        } else {
            mTvHomeTime.setText(getString(R.string.PM));
        }
    }

    @Override
    public void onSuccess(Map<String, Object> response, String tag) {
        // The tag is the exact path string the request was sent with, so each case must match the
        // string passed to Http.requestPost or requestPost_news character for character.
        switch (tag) {
            case "GetShufflingPhoto?a=1":
                // 轮播图片请求返回数据
                Log.e("responsedata", "data=" + response.get("Data"));
                // Despite the declared element type, each element is read below as a Map, with
                // numeric fields cast to Double.
                mObjHomeCarouselImgArrayList = (ArrayList<objHomeCarouselImg>) response.get("Data");
                // A null Data leaves the old list and the banner as they were.
                if (mObjHomeCarouselImgArrayList == null) {
                    return;
                }
                // Clearing first keeps repeated replies from piling up duplicate entries.
                list.clear();
                for (int i = 0; i < mObjHomeCarouselImgArrayList.size(); i++) {
                    objHomeCarouselImg objHomeCarouselImg = new objHomeCarouselImg();
                    Map object = (Map) mObjHomeCarouselImgArrayList.get(i);
                    // SPState goes through Tool.getLongValue to a string and back to Double at
                    // setSPState, while the other numbers are cast directly.
                    String SPState = Tool.getLongValue(object.get("SPState"));
                    Double SPID = (Double) object.get("SPID");
                    Double SPOrder = (Double) object.get("SPOrder");
                    String SPImgUrl = (String) object.get("SPImgUrl");
                    Double SPTime = (Double) object.get("SPTime");
                    String Url = (String) object.get("Url");
                    Double LinkMode = (Double) object.get("LinkMode");
                    objHomeCarouselImg.setLinkMode(LinkMode);
                    objHomeCarouselImg.setSPID(SPID);
                    objHomeCarouselImg.setSPOrder(SPOrder);
                    objHomeCarouselImg.setSPImgUrl(SPImgUrl);
                    objHomeCarouselImg.setSPTime(SPTime);
                    objHomeCarouselImg.setUrl(Url);
                    objHomeCarouselImg.setSPState(Double.valueOf(SPState));
                    list.add(objHomeCarouselImg);
                }
                // Views are not touched here; what 0 makes the handler build the banner from list.
                Message message = new Message();
                message.what = 0;
                myHandler.sendMessage(message);
                break;

            case "GetMachineInfo?str=":
                // The whole Data map travels to the handler as msg.obj.
                Map data = (Map) response.get("Data");
                Message machineMessage = new Message();
                machineMessage.what = 1;
                machineMessage.obj = data;
                myHandler.sendMessage(machineMessage);
                break;
            case "GetMessageCount?UNum=":
                // Data is read as a Boolean: true sends what 3 to show the dot, false sends what 4
                // to hide it.
                boolean mIsHavenMessage = (boolean) response.get("Data");
                if (mIsHavenMessage) {
                    Message showDotMessage = new Message();
                    showDotMessage.what = 3;
                    myHandler.sendMessage(showDotMessage);
                } else {
                    Message hideDotMessage = new Message();
                    hideDotMessage.what = 4;
                    myHandler.sendMessage(hideDotMessage);
                }
                break;
            case "http://server.example/hamburger/UserCenterGetNewsNumIs?userid=":
                // This endpoint uses the lowercase key "data" and a string; only "1" shows the
                // dot, and any other value hides it.
                String newsFlag = (String) response.get("data");
                if (newsFlag.equals("1")) {
                    Message showDotMessage = new Message();
                    showDotMessage.what = 3;
                    myHandler.sendMessage(showDotMessage);
                } else {
                    Message hideDotMessage = new Message();
                    hideDotMessage.what = 4;
                    myHandler.sendMessage(hideDotMessage);
                }
                break;
        }
    }

    @Override
    public void onCancel(final String e) {
        // The error text is forwarded as what 10 so the toast is shown from the handler.
        Message message = new Message();
        message.what = 10;
        message.obj = e;
        myHandler.sendMessage(message);
    }

    // 请求返回数据处理
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    initBanner();
                    break;
                case 1:
                    Map<String, Object> machineInfoData = (Map<String, Object>) msg.obj;
                    // String.valueOf turns a missing field into the text "null" on screen instead
                    // of throwing.
                    String MiAlias = String.valueOf(machineInfoData.get("MiAlias"));
                    String MiAddress = String.valueOf(machineInfoData.get("MiAddress"));
                    String MiNoline = Tool.getLongValue(machineInfoData.get("MiNoline"));
                    mTvNearbyUnmanShop.setText(MiAlias);
                    mTvNearbyUnmanShopAddress.setText(MiAddress);
                    double MiLlatitude = (double) machineInfoData.get("MiLlatitude");
                    double MILongitude = (double) machineInfoData.get("MILongitude");
                    // The name and address are always shown, but a marker is added only when
                    // MiNoline is not "0".
                    if (!"0".equals(MiNoline)) {
                        //在设定的经纬度上添加Marker覆盖物
                        LatLng point = new LatLng(MiLlatitude, MILongitude);
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(point).icon(markerIcon).zIndex(9).draggable(true);
                        mBaiduMap.addOverlay(markerOptions);
                    }
                    break;
                case 2:
                    initRecyclerView();
                    break;
                case 3:
                    ivMessageCircle.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ivMessageCircle.setVisibility(View.GONE);
                    break;
                case 10:
                    // The isAdded check guards getString and getActivity, which need an attached
                    // fragment; an error equal to req_null_data is never toasted.
                    if (isAdded() && !getString(R.string.req_null_data).equals(msg.obj.toString())) {
                        Tool.Toast(getActivity(), msg.obj.toString());
                    }
                    break;
            }
        }
    };

    private void initData() {
        JsonObject jsonObject = new JsonObject();
        // The body is empty, and the path string is also the key matched in onSuccess.
        Http.requestPost(this, "GetShufflingPhoto?a=1", jsonObject);
    }

    /**
     * Longitude comes first in the parameter list, and every caller passes it in that order;
     * SearchRange is sent as the Distance property.
     */
    private void getMachineInfo(String lng, String LAT, String SearchRange) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Lat", LAT);
        jsonObject.addProperty("Lng", lng);
        jsonObject.addProperty("Distance", SearchRange);
        Http.requestPost(this, "GetMachineInfo?str=", jsonObject);
    }

    private void getNewProduct() {
        HashMap<String, Object> stringObjectMap = new HashMap<>();
        // This uses a different client whose reply arrives typed as objNewProductInfoNew, not
        // through onSuccess(Map).
        HttpUtils.with(getActivity())
                .Url("http://server.example/hamburger/GetNewProduct")
                .post()
                .addParam(stringObjectMap)
                .execute(new HttpCallBack<objNewProductInfoNew>() {

                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(final objNewProductInfoNew response) {
                        String code = response.getCode();
                        // Only code "1" replaces the list; any other code, and the empty OnError,
                        // leave the shown products unchanged.
                        if ("1".equals(code)) {
                            newProductInfo = response.getData();
                            Message message = new Message();
                            message.what = 2;
                            myHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void OnError(Exception e) {
                    }
                });
    }

    private void getMessageCount() {
        // With no user id no request is sent, so the dot keeps its current state.
        if (!TextUtils.isEmpty(userId)) {
            JsonObject jsonObject = new JsonObject();
            Http.requestPost_news(this, "http://server.example/hamburger/UserCenterGetNewsNumIs?userid=" + userId, jsonObject);
        }
    }

    private void initBanner() {
        if (list == null) {
            return;
        }

        // Sorts in ascending SPOrder; Collections.sort is stable, so equal orders keep their reply
        // order. For example, orders 3, 1, 2 become 1, 2, 3.
        Collections.sort(list, new Comparator<objHomeCarouselImg>() {
            @Override
            public int compare(objHomeCarouselImg o1, objHomeCarouselImg o2) {
                if (o1.getSPOrder() > o2.getSPOrder()) {
                    return 1;
                } else if (o1.getSPOrder() < o2.getSPOrder()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        List<String> picList = new ArrayList<>();
        // 轮播中实际显示的图片，点击位置与此列表对应
        final List<objHomeCarouselImg> shownList = new ArrayList<>();
        for (objHomeCarouselImg appPhotoInfo : list) {
            String SPState = Tool.getLongValue(appPhotoInfo.getSPState());
            // Only entries whose SPState reads "0" are shown. With three sorted entries where the
            // middle one has SPState 1, picList gets two URLs and banner position 1 maps to the
            // third entry.
            if ("0".equals(SPState)) {
                String picUrl = appPhotoInfo.getSPImgUrl();
                Log.e("url", "url=>" + picUrl);
                picList.add(picUrl);
                shownList.add(appPhotoInfo);
            }
        }
        // The images are handed to GlideImageLoader, auto-play is on, and the indicator gravity
        // and banner style values are passed as they stand.
        mBanner.isAutoPlay(true)
                .setImageLoader(new GlideImageLoader())
                .setIndicatorGravity(6)
                .setBannerStyle(1)
                .setImages(picList)
                .start();
        // A new listener replaces the old one on every reply, capturing the shownList built just
        // above so that positions match the images.
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (list == null) {
                    return;
                }
                objHomeCarouselImg appPhotoInfo = shownList.get(position);
                String SPState = Tool.getLongValue(appPhotoInfo.getSPState());
                if ("0".equals(SPState)) {
                    String LinkMode = Tool.getLongValue(appPhotoInfo.getLinkMode());
                    String linkUrl = appPhotoInfo.getUrl();
                    Log.e(TAG, "linkUrl=>" + linkUrl);
                    // A LinkMode of "-1" or a null URL means no navigation; the URL goes to
                    // BannerWebViewActivity through SPUtils under "linkUrl", not as an Intent
                    // extra.
                    if (!"-1".equals(LinkMode) && linkUrl != null) {
                        SPUtils.put(getActivity(), "linkUrl", linkUrl);
                        ActivityUtils.startActivity(getActivity(), BannerWebViewActivity.class, "BannerWebViewActivity");
                    }
                }
            }
        });
    }

    private void initRecyclerView() {
        // A fresh adapter is built each time a product list arrives, bound to the current
        // newProductInfo.
        mFreshTasteAdapter = new FreshTasteAdapter(getActivity(), newProductInfo);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mFreshTasteAdapter);
        // isItemLine makes sure the 10dp spacing is added only once; without it, every refresh
        // would stack another decoration.
        if (isItemLine) {
            mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dip2px(getActivity(), 10)));
            isItemLine = false;
        }

        mFreshTasteAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                String currentUserId = (String) SPUtils.get(getActivity(), "userId", "");
                String prID = newProductInfo.get(position).getPrID();
                if (prID == null || TextUtils.isEmpty(prID)) {
                    Tool.Toast(getActivity(), "" + getString(R.string.home_goods_id_null));
                } else {
                    // The detail screen gets the coordinates and prID through SPUtils rather than
                    // Intent extras, so they are written before startActivity.
                    SPUtils.put(getActivity(), "latitude", String.valueOf(mCurrentLat));
                    SPUtils.put(getActivity(), "longitude", String.valueOf(mCurrentLon));
                    Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                    SPUtils.put(getActivity(), "prID", prID);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Starts true and is cleared after the first decoration is added in initRecyclerView.
     */
    private boolean isItemLine = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(objAll event) {
        String tag = event.getType();
        switch (tag) {
            case HomeCarouseImg:
                break;
            case MachineInfo:
                break;
        }
    }

    /**
     * Called from findView and for every String event. Any running client is stopped first so that
     * two clients never deliver fixes to the same listener.
     */
    public void initLocation() {
        // 开启定位图层
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(true);
            // 定位初始化
            if (mLocClient != null) {
                mLocClient.stop();
            }
            mLocClient = new LocationClient(getActivity());
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            // 打开gps
            option.setOpenGps(true);
            // 设置定位模式
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // bd09ll coordinates match the map's own system, and a scan span of 1000 ms asks for a
            // fix every second until the first accepted fix stops the client.
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(1000);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }

    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // Compares against the string form of Double.MIN_VALUE. A failed fix is not applied and
            // leaves the client running for the next one.
            if ("4.9E-324".equals(String.valueOf(location.getLatitude()))) {
                Tool.longToast(getActivity(), "" + getString(R.string.home_location_error));
                return;
            }

            // Every accepted fix updates the stored coordinates and the location layer, not only
            // the first one.
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAccracy = location.getRadius();
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(mCurrentDirection).latitude(mCurrentLat)
                    .longitude(mCurrentLon).build();
            mBaiduMap.setMyLocationData(locData);
            // The first fix zooms to level 13 on the user, stops further scans, and saves the
            // coordinates for other screens. It then queries machines, passing longitude first to
            // match getMachineInfo.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng latLng = new LatLng(mCurrentLat, mCurrentLon);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(13.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                mLocClient.stop();
                SPUtils.put(getActivity(), "latitude", String.valueOf(mCurrentLat));
                SPUtils.put(getActivity(), "longitude", String.valueOf(mCurrentLon));
                getMachineInfo(String.valueOf(mCurrentLon), String.valueOf(mCurrentLat), "1000");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //消息按钮
            case R.id.iv_message:
                // userId is read again here because a login may have happened since findView.
                // Without one, LoginActivity is opened and given the "MessageActivity" string.
                userId = (String) SPUtils.get(getActivity(), "userId", "");
                if (!TextUtils.isEmpty(userId)) {
                    ActivityUtils.startActivity(getActivity(), MessageActivity.class);
                } else {
                    ActivityUtils.startActivity(getActivity(), LoginActivity.class, "MessageActivity");
                }
                break;
            //订单
            case R.id.ll_order_area:
                userId = (String) SPUtils.get(getActivity(), "userId", "");
                // Both coordinates must be above zero, which the 0.0 defaults fail before the
                // first fix. They are passed both as extras and through SPUtils.
                if (0.00 < mCurrentLat && 0.00 < mCurrentLon) {
                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    intent.putExtra("lat", String.valueOf(mCurrentLat));
                    intent.putExtra("lon", String.valueOf(mCurrentLon));
                    intent.putExtra("itemTag", "OrderActivity");
                    SPUtils.put(getActivity(), "latitude", String.valueOf(mCurrentLat));
                    SPUtils.put(getActivity(), "longitude", String.valueOf(mCurrentLon));
                    startActivity(intent);
                } else {
                    Tool.Toast(getActivity(), "" + getString(R.string.first_location_success));
                }
                break;
            //扫码
            case R.id.ll_scavenging_pay_area:
                userId = (String) SPUtils.get(getActivity(), "userId", "");
                // 没有登录跳转登录，已登录打开扫码
                if (userId == null || TextUtils.isEmpty(userId)) {
                    ActivityUtils.startActivity(getActivity(), LoginActivity.class, "qrCodeActivity");
                    return;
                }
                QrConfig options = new QrConfig.Builder()
                        .setDesText("" + getString(R.string.rq_code_restart))//扫描框下文字
                        .setShowDes(false)//是否显示扫描框下面文字
                        .setShowLight(true)//显示手电筒按钮
                        .setShowTitle(true)//显示Title
                        .setShowAlbum(true)//显示从相册选择按钮
                        .setCornerColor(Color.WHITE)//设置扫描框颜色
                        .setLineColor(Color.WHITE)//设置扫描线颜色
                        .setLineSpeed(3000)//设置扫描线速度
                        .setScanType(1)//设置扫码类型
                        .setScanViewType(1)//设置扫描框类型
                        .setCustombarcodeformat(25)
                        .setPlaySound(true)//是否扫描成功后bi~的响一声
                        .setIsOnlyCenter(true)//是否只识别框中内容(默认为全屏识别)
                        .setTitleText("" + getString(R.string.rq_code_text))//设置Title文字
                        .setTitleBackgroudColor(R.color.t764c4c4c)//设置Title颜色
                        .setTitleTextColor(Color.WHITE)//设置Title文字颜色
                        .create();

                QrManager.getInstance().init(options).startScan(getActivity(), new QrManager.OnScanResultCallback() {
                    @Override
                    public void onScanSuccess(String result) {
                        Log.e("HBJ", result);
                        try {
                            // The raw scan text is passed to qrCodeActivity as the "result" extra,
                            // and any exception from starting it is only printed.
                            Intent intent = new Intent(getActivity(), qrCodeActivity.class);
                            intent.putExtra("result", result);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.ll_coupon_area:
                ActivityUtils.startActivity(getActivity(), CouponActivity.class);
                break;
            case R.id.tv_go_discovery:
                EventBus.getDefault().post(new TabSwitchEvent(1));
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tab switches hide and show this fragment without the normal lifecycle, so onPause and
        // onResume are called here to follow visibility.
        if (hidden) {
            onPause();
        } else {
            onResume();
            // 对UI的处理
            scrollview.scrollTo(0, 0);
            userId = (String) SPUtils.get(getActivity(), "userId", "");
            getMachineInfo(String.valueOf(mCurrentLon), String.valueOf(mCurrentLat), "1000");
            getNewProduct();
            getMessageCount();
            init();
        }
    }

    @Override
    public void onResume() {
        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
        //获取消息数量
        getMessageCount_();
        super.onResume();
    }

    @Override
    public void onPause() {
        // 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        isFirstLoc = true;
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The same reset as in onPause, for the case where the fragment stops without being
        // hidden.
        isFirstLoc = true;
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    @Override
    public void onDestroy() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // The order is: stop the client, turn off the location layer, clear overlays, then destroy
        // the map view.
        mBaiduMap.setMyLocationEnabled(false);
        if (mMapView != null) {
            mBaiduMap.clear();
        }
        // 在activity执行onDestroy时执行mMapView. onDestroy ()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Nulling mMapView makes MyLocationListenner ignore any fix that arrives after
        // destruction.
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the register in findView; after it, neither subscriber gets events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String something) {
        Log.e("定位", "" + something);
        initLocation();
    }
}

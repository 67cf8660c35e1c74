/*
 * Shows a Baidu map centred on the user's position and plots the online machines the server
 * returns around that point. From the map the user can open a machine's details, toggle its
 * favourite state, start an order, or pick a machine through search. Location fixes from
 * MyLocationListenner update mCurrentLat and mCurrentLon. The first fix after each show recentres
 * the map, stops the location client and requests all machines. Server replies reach onSuccess and
 * onCancel, which forward them as Messages to myHandler so the views are updated from the
 * handler's looper. Map setup starts only when the fragment is unhidden, because onHiddenChanged
 * is the only caller of initMapView.
 */
package com.ys.hbj.discovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.ys.hbj.Base_Fragment;
import com.ys.hbj.R;
import com.ys.hbj.TabSwitchEvent;
import com.ys.hbj.home.OrderActivity;
import com.ys.hbj.https.Http;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.loginregister.LoginActivity;
import com.ys.hbj.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import y.com.mylibrary.utils.ActivityUtils;

@SuppressLint("ValidFragment")
public class DiscoveryFragment extends Base_Fragment implements View.OnClickListener {

    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * One listener instance is registered with every LocationClient that initLocation creates, so
     * fixes from a recreated client land in the same fields.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Passed as the heading in each MyLocationData. Nothing in this class changes it, so the
     * reported direction stays 0.
     */
    private int mCurrentDirection = 0;
    /**
     * Holds the latest fix. 0.0 means no fix yet, and the order button treats it that way. These
     * values are also sent as the user position in detail requests and to search.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    private LocationClient mLocClient;
    /**
     * onPause, onStop, onDestroy and onHiddenChanged(false) each reset this to true, so the next
     * fix after the fragment is shown again recentres the map and reloads the markers.
     */
    boolean isFirstLoc = true; // 是否首次定位
    private TextView tvAddress;
    private RelativeLayout llCollection;
    private LinearLayout llInfoToastbox;
    private LinearLayout llInfoDetails;
    private TextView tvLocation;
    private LinearLayout llDiancan;
    private ImageView ivCollection;
    private TextView tvDistance;
    private float mCurrentAccracy;
    private TextView tvProduct;
    private TextView tvWorktime;
    private TextView tvDistanceDetails;
    private TextView tvWorktimeDetails;
    private double lat;
    private double lon;
    private ImageView ivLocation;
    private MyLocationData locData;
    /**
     * The server "Distance" string from the last short-panel reply, shown between the distance
     * prefix and unit strings.
     */
    private String distance;
    private TextView tvDetails;
    /**
     * Reassigned for each marker in initOverlay, so after a call it holds the options of the last
     * marker added.
     */
    public MarkerOptions markerOptions;
    BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromResource(R.mipmap.map_location_normal);
    /**
     * The "Mid" of the machine in the full info box, handed to OrderActivity as the "csmid" extra.
     * It stays null until a full detail reply arrives.
     */
    private String mCsmid;
    private String miLlatitude;
    private String mILongitude;
    /**
     * Logged-in user id from SPUtils, or an empty string when logged out. It is re-read on show
     * and before login-gated actions because it can change while the fragment lives.
     */
    private String userId;

    public DiscoveryFragment() {
        super(R.layout.fragment_discovery, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding or showing a fragment does not run its lifecycle pause and resume, so they
            // are called by hand here to pause and resume the map view.
            onPause();
        } else {
            onResume();
            isFirstLoc = true;
            userId = (String) SPUtils.get(getActivity(), "userId", "");
            // Rebuilds the location client and marker listener on every show, so with isFirstLoc
            // true the next fix recentres the map and refetches the markers.
            initMapView();
        }
    }

    @Override
    protected void getData() {

    }

    protected void init() {

        tv_title.setText("" + getString(R.string.discovery_shopping));
        tv_back.setOnClickListener(this);
        // Back is hidden here, though onClick still handles it by closing the panels and posting a
        // tab switch.
        tv_back.setVisibility(View.GONE);

        iv_serach = (ImageView) findViewById(R.id.iv_serach);
        iv_serach.setImageResource(R.mipmap.ic_search);
        iv_serach.setOnClickListener(this);

        // llInfoToastbox is the full info box and llInfoDetails is the short panel shown after a
        // marker tap. Tapping the short panel opens the full box.
        llInfoToastbox = (LinearLayout) findViewById(R.id.ll_info_toastbox);
        llInfoToastbox.setOnClickListener(this);
        llInfoDetails = (LinearLayout) findViewById(R.id.ll_info_details);
        llInfoDetails.setOnClickListener(this);

        ivCollection = (ImageView) findViewById(R.id.iv_collection);
        ivCollection.setOnClickListener(this);
        llDiancan = (LinearLayout) findViewById(R.id.ll_diancan);
        llDiancan.setOnClickListener(this);

        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvWorktime = (TextView) findViewById(R.id.tv_worktime);
        tvProduct = (TextView) findViewById(R.id.tv_product);

        tvWorktimeDetails = (TextView) findViewById(R.id.tv_worktime_details);

        llCollection = (RelativeLayout) findViewById(R.id.ll_collection);
        tvDistanceDetails = (TextView) findViewById(R.id.tv_distance_details);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvDetails = (TextView) findViewById(R.id.tv_details);

        ivLocation = (ImageView) findViewById(R.id.iv_location);
    }

    private boolean isMarkerOnclick = false; // 判断当前获取详情的Marker点击还是获取数据

    // 获取商户信息
    private void getMachineInfo(String lng, String lat, String s) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Lat", lat);
        jsonObject.addProperty("Lng", lng);
        jsonObject.addProperty("Distance", s);

        // The endpoint string also serves as the key that onSuccess switches on, so the reply is
        // routed by this exact text.
        Http.requestPost(this, "GetMachineInfo?str=", jsonObject);
    }

    // 获取所有商户
    private void getAllMachineInfo(String lng, String lat, String s) {

        // Callers pass longitude first, matching the parameter order. The location listener
        // supplies string forms of the doubles and the distance "1000".
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Lat", lat);
        jsonObject.addProperty("Lng", lng);
        jsonObject.addProperty("Distance", s);

        Http.requestPost(this, "GetAllMachineInfo?MStr=", jsonObject);
    }

    private String mid; // 设备id

    // 获取设备详情
    private void getMachineDetail(String mid, String user_id, String lat, String lng) {
        // user_id is "" for marker taps and the stored userId for panel taps and search results.
        // onSuccess uses isMarkerOnclick to decide which view the reply fills.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("MID", mid);
        jsonObject.addProperty("UserID", user_id);
        jsonObject.addProperty("Lat", lat);
        jsonObject.addProperty("Lng", lng);
        Http.requestPost(this, "GetMachineAllInfo?MAInfo=", jsonObject);
    }

    // 收藏 取消收藏
    private void setMachineCollect(String mid, String isCollection) {
        JsonObject jsonObject = new JsonObject();
        // Reads the userId field rather than a parameter, so callers must refresh it first, as
        // onClick does just before calling.
        jsonObject.addProperty("UserID", userId);

        jsonObject.addProperty("MID", mid);
        jsonObject.addProperty("State", isCollection);

        Http.requestPost(this, "SetIsCollect?UCInfo=", jsonObject);
    }

    @Override
    protected void findView() {
        // Pairs with the unregister call in onDestroy. EventBus requires the class to declare at
        // least one @Subscribe method, which onMessageEvent provides.
        EventBus.getDefault().register(this);
        userId = (String) SPUtils.get(getActivity(), "userId", "");
        mMapView = (TextureMapView) findViewById(R.id.mapView);
        // The map must be obtained here before initLocation, initOverlay or the listeners use it.
        mBaiduMap = mMapView.getMap();
        init();

    }

    @Override
    public void onSuccess(Map<String, Object> map, String funtionName) {
        // The cases match the endpoint strings passed to Http.requestPost, so renaming an endpoint
        // means changing both places.
        switch (funtionName) {
            case "GetMachineInfo?str="://获取商户信息
                break;
            case "GetAllMachineInfo?MStr="://获取所有商户
                // Each entry is one machine map. Coordinates are cast straight to double, so the
                // parsed JSON numbers must arrive as Double.
                ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) map.get("Data");
                ArrayList<LatLng> latLngs = new ArrayList<>();
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    Map<String, Object> machine = data.get(i);
                    double MCLatitude = (double) machine.get("MiLlatitude");
                    double MCLongitude = (double) machine.get("MILongitude");
                    // Only machines whose converted MiNoline is not "0" are kept. latLngs and
                    // strings grow together, so index i in both lists refers to the same machine.
                    String MCOnline = Tool.getLongValue(machine.get("MiNoline"));
                    String MCID = (String) machine.get("Mid");

                    LatLng latLng = new LatLng(MCLatitude, MCLongitude);
                    if (!"0".equals(MCOnline)) {
                        latLngs.add(latLng);
                        strings.add(MCID);
                    }

                }
                // When no machine is online, initOverlay is skipped and markers from an earlier
                // load stay on the map.
                if (latLngs.size() > 0) {

                    initOverlay(latLngs, strings);
                }
                break;
            case "GetMachineAllInfo?MAInfo="://获取设备详情
                Map<String, Object> machine = (Map<String, Object>) map.get("Data");
                // A marker tap sets the flag and this branch clears it, so the first detail reply
                // after a tap fills the short panel (what 1). Replies from panel taps and search
                // results fill the full box (what 3).
                if (isMarkerOnclick) {

                    Message message = new Message();
                    message.what = 1;
                    message.obj = machine;
                    myHandler.sendMessage(message);
                    isMarkerOnclick = false;
                } else {

                    Message message = new Message();
                    message.what = 3;
                    message.obj = machine;
                    myHandler.sendMessage(message);

                }
                break;
            case "SetIsCollect?UCInfo=": //收藏 取消收藏
                Boolean isSucces = (Boolean) map.get("Data");
                // Data is a Boolean. Only true sends what 4, which flips the icon, so a refused
                // change leaves the icon as it was.
                if (isSucces) {
                    Message message = new Message();
                    message.what = 4;
                    myHandler.sendMessage(message);
                }
                break;
        }


    }

    @Override
    public void onCancel(String s) {
        // Request failures are shown as a toast through what 10, with the message text as obj.
        Message message = new Message();
        message.what = 10;
        message.obj = s;
        myHandler.sendMessage(message);
    }

    private void initMapView() {
        // Starts location first, then installs the marker click listener.
        initLocation();
        initMarkerLister();
    }

    public void initLocation() {
        // Without a map, no location client is created and no map click listener is set.
        if (mBaiduMap != null) {
            // 开启定位图层
            mBaiduMap.setMyLocationEnabled(true);
            if (mLocClient != null) {
                // Without stopping the previous client, each show would leave another client
                // running and reporting into the same listener.
                mLocClient.stop(); // 先停掉上次显示时建的定位客户端
            }
            mLocClient = new LocationClient(getActivity());
            mLocClient.registerLocationListener(myListener); // 注册监听函数
            // 配置定位SDK参数
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps

            option.setCoorType("bd09ll"); // 设置坐标类型
            // 设置发起定位请求的间隔时间为1000ms

            option.setScanSpan(1000);
            // A 1000 ms scan span asks for repeated fixes, but the listener stops the client after
            // the first fix while isFirstLoc is true.
            mLocClient.setLocOption(option);

            mLocClient.start();
            // Tapping empty map closes both panels and shows the search icon again. onMapPoiClick
            // returns false, leaving POI taps unhandled.
            mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    llInfoDetails.setVisibility(View.GONE);
                    llInfoToastbox.setVisibility(View.GONE);
                    iv_serach.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean onMapPoiClick(MapPoi mapPoi) {
                    return false;
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_info_details:
                llInfoDetails.setVisibility(View.GONE);
                llInfoToastbox.setVisibility(View.VISIBLE);
                iv_serach.setVisibility(View.GONE);
                // Sends the user id this time so the reply can carry AttentionState. mid is the id
                // stored by the last marker tap.
                getMachineDetail(mid, userId, String.valueOf(mCurrentLat), String.valueOf(mCurrentLon));
                break;
            case R.id.iv_collection:
                userId = (String) SPUtils.get(getActivity(), "userId", "");
                if (TextUtils.isEmpty(userId)) {

                    // When logged out, the login screen opens with "DiscoveryFragment" as its tag
                    // and no favourite request is sent.
                    ActivityUtils.startActivity(getActivity(), LoginActivity.class, "DiscoveryFragment");

                } else {
                    // A selected icon means the machine is a favourite. State "1" is sent when
                    // selected and "0" otherwise, and the icon flips only after the server
                    // confirms through what 4.
                    if (ivCollection.isSelected()) {//取消收藏
                        setMachineCollect(mid, "1");
                    } else { //点亮收藏
                        setMachineCollect(mid, "0");
                    }
                }

                break;
            case R.id.ll_diancan: // 点餐
                userId = (String) SPUtils.get(getActivity(), "userId", "");
                if (TextUtils.isEmpty(userId)) {
                    // Zero means no fix yet, and only positive latitude and longitude pass. The
                    // coordinates are saved to SPUtils before login so the "OrderActivity" flow
                    // after login can read them.
                    if (0 < mCurrentLat && 0 < mCurrentLon) {
                        SPUtils.put(getActivity(), "latitude", String.valueOf(mCurrentLat));
                        SPUtils.put(getActivity(), "longitude", String.valueOf(mCurrentLon));
                        ActivityUtils.startActivity(getActivity(), LoginActivity.class, "OrderActivity");
                    } else {
                        Tool.Toast(getActivity(), "" + getString(R.string.first_location_success));
                    }
                } else {
                    // When logged in with no fix, nothing happens, with no toast, unlike the
                    // logged-out branch.
                    if (0 < mCurrentLat && 0 < mCurrentLon) {
                        Intent intent = new Intent(getActivity(), OrderActivity.class);
                        intent.putExtra("lat", String.valueOf(mCurrentLat));
                        intent.putExtra("lon", String.valueOf(mCurrentLon));
                        // mCsmid comes from the last full detail reply and is null if none has
                        // arrived.
                        intent.putExtra("csmid", mCsmid);
                        startActivity(intent);
                    }
                }

                break;

            case R.id.tv_back:
                llInfoDetails.setVisibility(View.GONE);
                llInfoToastbox.setVisibility(View.GONE);
                iv_serach.setVisibility(View.VISIBLE);
                // Posts TabSwitchEvent(0) through EventBus to request a switch to tab 0.
                EventBus.getDefault().post(new TabSwitchEvent(0));
                break;
            case R.id.iv_serach:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("lat", mCurrentLat);
                // Search receives the coordinates as doubles, while OrderActivity receives them as
                // strings.
                intent.putExtra("lng", mCurrentLon);
                // The chosen machine returns in onActivityResult under RESULTTAG.
                startActivityForResult(intent, RESULTTAG);
                break;
        }
    }

    public void initOverlay(ArrayList<LatLng> latLngs, ArrayList<String> strings) {

        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        for (int i = 0; i < latLngs.size(); i++) {
            // The title carries the machine id, which the marker click listener reads back as mid.
            // Every marker shares locationIcon and zIndex 9.
            markerOptions = new MarkerOptions().position(latLngs.get(i)).icon(locationIcon)
                    .zIndex(9).draggable(true).title(strings.get(i));

            options.add(markerOptions);
        }
        // 在地图上批量添加（先清掉上次加的标注）
        mBaiduMap.clear();
        mBaiduMap.addOverlays(options);
        // The drag callbacks are empty, so moving a marker changes neither mid nor any request.
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            //当拖拽开始时，回调此方法
            public void onMarkerDragStart(Marker marker) {
            }

            //当拖拽中时，回调此方法
            public void onMarkerDrag(Marker marker) {
            }

            //当拖拽结束后，回调此方法
            public void onMarkerDragEnd(Marker marker) {


            }
        });

    }

    public void initMarkerLister() {
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {


                // 获取marker的位置
                LatLng point = marker.getPosition();
                double la = point.latitude;
                double lo = point.longitude;
                // The title set in initOverlay is the machine id. It is kept in mid for the later
                // panel tap and favourite requests.
                mid = marker.getTitle();
                // Marks the next detail reply for the short panel, and onSuccess clears the flag.
                isMarkerOnclick = true;


                // Sends an empty user id because the short panel shows no favourite state.
                getMachineDetail(mid, "", String.valueOf(mCurrentLat), String.valueOf(mCurrentLon));
                // Returning true consumes the tap.
                return true;
            }
        });
    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {


        @Override
        public void onReceiveLocation(BDLocation location) {
            // 如果MapView为空（已调用OnDestroy方法），就不处理回调。
            if (location == null || mMapView == null) {
                return;
            }

            // Every fix updates the position, not only the first, for as long as the client runs.
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAccracy = location.getRadius();

            locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(mCurrentLat)
                    .longitude(mCurrentLon).build();
            // Moves the location marker to the new fix with its accuracy radius.
            mBaiduMap.setMyLocationData(locData);

            // On the first fix only: centre at zoom 16, stop the client and load the machines.
            // Later fixes are then not delivered until initLocation starts a new client.
            if (isFirstLoc) {
                isFirstLoc = false;

                LatLng ll = new LatLng(mCurrentLat, mCurrentLon);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(16.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
                // 停止定位
                mLocClient.stop();
                // Arguments go in longitude, latitude, distance order, matching getAllMachineInfo.
                getAllMachineInfo(String.valueOf(mCurrentLon), String.valueOf(mCurrentLat), "1000");
            }

        }
    }

    /**
     * Also compared against resultCode in onActivityResult, so either code equal to 1 is accepted.
     */
    private final static int RESULTTAG = 1;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is null before findView runs, for example if onHiddenChanged fires early.
        if (mMapView != null) {
            mMapView.onResume();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        // Resetting here makes the next fix after returning recentre the map and refetch the
        // machines.
        isFirstLoc = true;

    }

    @Override
    public void onStop() {
        super.onStop();
        isFirstLoc = true;


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears overlays, destroys the map view, then stops location. The listener also returns
        // early if mMapView becomes null.
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mLocClient != null) {
            mLocClient.stop();
        }

        isFirstLoc = true;
        if (llInfoDetails != null) {
            llInfoDetails.setVisibility(View.GONE);
        }
        if (llInfoToastbox != null) {
            llInfoToastbox.setVisibility(View.GONE);
        }
        // Matches the register call in findView.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data means no machine was picked, and the panels stay unchanged.
        if (requestCode == RESULTTAG || resultCode == RESULTTAG) {
            if (data == null) {
                return;
            }
            llInfoDetails.setVisibility(View.GONE);
            llInfoToastbox.setVisibility(View.VISIBLE);
            iv_serach.setVisibility(View.GONE);

            // The picked machine arrives as a serialized map under the "machince" key.
            Map<String, Object> map = (Map<String, Object>) data.getSerializableExtra("machince");
            // String.valueOf gives "null" when Mid is missing, and that text is then sent as MID.
            mid = String.valueOf(map.get("Mid"));
            getMachineDetail(mid, userId, String.valueOf(mCurrentLat)
                    , String.valueOf(mCurrentLon));
        }
    }

    //handler处理返回的数据
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Short-panel reply: alias, address, distance and business hours.
                case 1: //获取设备详情
                    Map<String, Object> machine = (Map<String, Object>) msg.obj;
                    // tvAddress shows "MiAddress" and tvLocation shows "MiAlias".
                    String miAlias = (String) machine.get("MiAlias");
                    String miAddress = (String) machine.get("MiAddress");
                    String BusinessHours = (String) machine.get("BusinessHours");

                    llInfoDetails.setVisibility(View.VISIBLE);
                    distance = (String) machine.get("Distance");
                    tvAddress.setText(miAddress);
                    tvLocation.setText(miAlias);
                    // Example: a Distance of "1.2" shows as the distance prefix, then 1.2, then
                    // the unit string.
                    tvDistanceDetails.setText(getString(R.string.map_select_distanse)
                            + distance + getString(R.string.map_select_kile));
                    tvWorktimeDetails.setText("  " + BusinessHours + getString(R.string.map_time_shopping));

                    break;
                case 3:
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    String MCAdrds = (String) map.get("MiAddress");
                    String BusinessHours2 = (String) map.get("BusinessHours");
                    String Mpname = (String) map.get("PrName");
                    // AttentionState is converted to a string, and any value other than "0" lights
                    // the favourite icon.
                    String CollectState = Tool.getLongValue(map.get("AttentionState"));
                    String CSDistance = (String) map.get("Distance");
                    String city = (String) map.get("city");
                    tvDetails.setText(MCAdrds);
                    tvWorktime.setText(BusinessHours2);
                    tvProduct.setText(Mpname);
                    // Stores the Mid that the order button later passes as "csmid".
                    mCsmid = (String) map.get("Mid");
                    tvDistance.setText(getString(R.string.map_select_distanse) + CSDistance
                            + getString(R.string.map_select_kile));
                    if (!CollectState.equals("0")) {
                        ivCollection.setSelected(true);
                        ivCollection.setBackgroundResource(R.mipmap.map_collection_normal);
                    } else {
                        ivCollection.setSelected(false);
                        ivCollection.setBackgroundResource(R.mipmap.map_collection_def);
                    }

                    break;
                case 4: //切换收藏状态

                    // Flips the icon after the server confirms a favourite change. The selected
                    // state is what onClick reads to choose the next State value.
                    if (ivCollection.isSelected()) {
                        ivCollection.setSelected(false);
                        ivCollection.setBackgroundResource(R.mipmap.map_collection_def);
                    } else {
                        ivCollection.setSelected(true);
                        ivCollection.setBackgroundResource(R.mipmap.map_collection_normal);
                    }
                    break;
                case 10:
                    // msg.obj is the failure text passed by onCancel.
                    Tool.Toast(getActivity(), msg.obj.toString());

                    break;
            }
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Map<String, String> map) {

    }


}

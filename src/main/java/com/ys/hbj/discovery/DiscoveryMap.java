/*
 * Shows a Baidu map centred on the user's first location fix, loads the machines near that point
 * and drops a marker for each online one, then shows a machine's details when its marker is tapped
 * or when one is picked on the search screen. Server calls go through Http.requestPost, and the
 * replies come back to onSuccess or onCancel keyed by the same endpoint string. onSuccess hands
 * the results to myHandler as numbered messages, and myHandler fills the two info panels or
 * toggles the favourite icon. The mid field holds the machine currently in focus and is shared by
 * the detail, favourite and in-app ordering actions.
 */
package com.ys.hbj.discovery;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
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
import com.ys.hbj.Base_Activity;
import com.ys.hbj.R;
import com.ys.hbj.home.OrderActivity;
import com.ys.hbj.https.Http;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.search.SearchActivity;
import com.ys.hbj.view.webViewAll;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 发现地图
 */
public class DiscoveryMap extends Base_Activity implements View.OnClickListener {
    /**
     * One bitmap descriptor is shared by every marker that initOverlay draws.
     */
    BitmapDescriptor locationIcon = BitmapDescriptorFactory.
            fromResource(R.mipmap.map_location_normal);
    private TextureMapView mMapView;
    private BaiduMap mBaiduMap;
    public MyLocationListenner myListener = new MyLocationListenner();
    private LocationClient mLocClient;
    /**
     * Both coordinates stay 0.0 until the first fix arrives, so requests sent before then carry
     * "0.0" and the ordering button does nothing.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    private MyLocationData locData;
    /**
     * Set to false by the first fix; onResume reloads the markers only after that.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Request code for SearchActivity; onActivityResult also accepts it when it comes back as the
     * result code.
     */
    private static final int RESULTTAG = 5;
    private LinearLayout llInfoToastbox;
    private RelativeLayout llInfoDetails;
    private TextView tv_address;
    private TextView tv_location;
    private TextView tvWorktimeDetails;
    private TextView tvDetailsdistance;
    private TextView tvChoose;
    private TextView tvCheckDetails;
    private TextView tvDistance;

    private TextView tvDetails;
    private ImageView ivLocation;
    private TextView tvWorktime;
    private TextView tvProduct;
    private RelativeLayout rl_layout;
    private String distance;
    private String userId;
    /**
     * Id of the machine in focus: set from a marker title or from the search result, then reused
     * by the detail, favourite and in-app ordering actions.
     */
    private String mid;
    LinearLayout rlLayout;
    /**
     * Never changed in the code shown, so the location dot is always given direction 0.
     */
    private int mCurrentDirection = 0;
    /**
     * Set by a marker tap and cleared when the next detail reply arrives; it decides which panel
     * that reply fills.
     */
    private boolean isMarkerOnclick = false;
    private LinearLayout llDiscoveryMap;
    private LinearLayout llDiancan;
    private String url;
    WebView webView;
    private LinearLayout llTitle;
    private ImageView ivCollection;
    /**
     * Position of the last tapped marker as "longitude|latitude", e.g. "116.40|39.91", passed on
     * to the web view.
     */
    private String mPosionLatLng;

    /**
     * The base activity receives the layout resource to inflate.
     */
    public DiscoveryMap() {
        super(R.layout.activity_order_map);
    }

    protected void init() {
        mMapView = (TextureMapView) findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();

        llInfoDetails = (RelativeLayout) findViewById(R.id.ll_info_details);
        llInfoDetails.setOnClickListener(this);
        llInfoToastbox = (LinearLayout) findViewById(R.id.ll_info_toastbox);
        llInfoToastbox.setOnClickListener(this);
        tv_address = (TextView) findViewById(R.id.tv_address);//地址
        tv_location = (TextView) findViewById(R.id.tv_location);// 机器位置
        tvDetailsdistance = (TextView) findViewById(R.id.tv_detailsdistance);// 距离

        tvWorktimeDetails = (TextView) findViewById(R.id.tv_worktime_details);// 营业时间

        // tv_back, iv_serach and tv_title are not declared here, so they come from the base class.
        tv_back.setOnClickListener(this);
        iv_serach.setOnClickListener(this);

        tvChoose = (TextView) findViewById(R.id.tv_choose);
        tvChoose.setOnClickListener(this);
        tvCheckDetails = (TextView) findViewById(R.id.tv_check_details);
        tvCheckDetails.setOnClickListener(this);

        tvDistance = (TextView) findViewById(R.id.tv_distance);//距离
        tvDetails = (TextView) findViewById(R.id.tv_details);// 地址
        ivLocation = (ImageView) findViewById(R.id.iv_location);//定位小图标
        tvWorktime = (TextView) findViewById(R.id.tv_worktime);// 营业时间
        rlLayout = (LinearLayout)findViewById(R.id.rlLayout);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        tvProduct = (TextView)findViewById(R.id.tv_product);// 产品名称
        webView = (WebView)findViewById(R.id.web_view);

        //title
        llTitle = (LinearLayout)findViewById(R.id.ll_title);
        //收藏
        ivCollection = (ImageView)findViewById(R.id.iv_collection);
        ivCollection.setOnClickListener(this);
        //点餐
        llDiancan = (LinearLayout)findViewById(R.id.ll_diancan);
        llDiancan.setOnClickListener(this);
        // Both calls rely on mBaiduMap, which is assigned above.
        initLocation();
        initMarkerLister();
        tv_title.setText(""+getString(R.string.app_select_no_shop));
        iv_serach.setVisibility(View.VISIBLE);
        iv_serach.setImageResource(R.mipmap.ic_search);
    }


    @Override
    protected void getData() {

    }

    @Override
    protected void findView() {
        // userId and url are read before init, because the click handlers use them.
        userId = (String) SPUtils.get(this, "userId", "");
        url = (String) getIntent().getSerializableExtra("url");
        init();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                llInfoDetails.setVisibility(View.GONE);
                llInfoToastbox.setVisibility(View.GONE);
                finish();
                break;

            // Swaps the map screen for an in-app web page that gets the focused machine id and the
            // incoming url as percent-encoded query parameters. For example, a mid of "A 1" is
            // sent as "A%201".
            case R.id.tv_choose:
                llInfoToastbox.setVisibility(View.GONE);
                llInfoDetails.setVisibility(View.GONE);
                rl_layout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                String webUrl = "http://admin.example/hamburger/index?csmid=" + Uri.encode(mid) + "&csurl=" + Uri.encode(url);
                llTitle.setVisibility(View.GONE);
                webViewAll.initWebView(this, webView, webUrl, userId, mPosionLatLng, "");
                break;

            // isMarkerOnclick is false on this path, so the detail reply becomes message 3 and
            // fills the toast box rather than the small details panel.
            case R.id.tv_check_details:
                llInfoToastbox.setVisibility(View.VISIBLE);
                llInfoDetails.setVisibility(View.GONE);
                getMachineDetail(mid, userId, String.valueOf(mCurrentLat), String.valueOf(mCurrentLon));// 机器详细信息
                break;

            case R.id.iv_serach:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("lat", mCurrentLat);
                intent.putExtra("lng", mCurrentLon);
                startActivityForResult(intent, RESULTTAG);
                break;
            case R.id.iv_collection:
                // userId is read again here so that a login made after the screen opened is seen.
                userId= (String) SPUtils.get(this,"userId","");
                if(! TextUtils.isEmpty(userId)){
                    // The icon's selected state stands for "collected". The request sends "1"
                    // while it is selected and "0" while it is not, and the icon flips only when
                    // the server reports success (message 4).
                    if(ivCollection.isSelected()){
                        setMachineCollect(mid,"1");
                    }else{
                        setMachineCollect(mid,"0");
                    }
                }else {
                    Tool.Toast(this,""+getString(R.string.login_in_toast));
                }

                break;
            case R.id.ll_diancan:
                // Both coordinates must be above zero. With no fix yet they are 0.0, so the tap is
                // ignored.
                if(  0 < mCurrentLat  &&  0 < mCurrentLon){
                    Intent orderIntent = new Intent(this, OrderActivity.class);
                    orderIntent.putExtra("lat", String.valueOf(mCurrentLat));
                    orderIntent.putExtra("lon", String.valueOf(mCurrentLon));
                    startActivity(orderIntent);
                    finish();
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either code matching is enough. A null data intent, such as from a cancelled search, is
        // ignored.
        if (requestCode == RESULTTAG || resultCode == RESULTTAG) {
            if (data == null) {
                return;
            }
            llInfoDetails.setVisibility(View.GONE);
            llInfoToastbox.setVisibility(View.VISIBLE);
            // The "machince" extra holds a Map. Its "Mid" value goes through String.valueOf, so a
            // missing key becomes the text "null".
            Map map = (Map) data.getSerializableExtra("machince");
            mid = String.valueOf(map.get("Mid"));
            getMachineDetail(mid, userId, String.valueOf(mCurrentLat), String.valueOf(mCurrentLon));// 机器详细信息
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null)
            mMapView.onResume();
        // onPause cleared the markers: once there is a fix, the machines are loaded again.
        if (!isFirstLoc) {
            getAllMachineInfo(String.valueOf(mCurrentLat), String.valueOf(mCurrentLon), "1000");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This removes every marker; onResume loads the machines again.
        if (mMapView != null) {
            //清空覆盖物
            mBaiduMap.clear();
        }
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            //清空覆盖物
            mBaiduMap.clear();
        }
        if (mMapView != null)
            mMapView.onDestroy();
        // Stops the location client in case no fix arrived, since the listener stops it only after
        // the first fix.
        if (mLocClient != null)
            mLocClient.stop();
    }

    @Override
    public void onSuccess(Map<String, Object> map, String type) {
        switch (type) {
            case "GetAllMachineInfo?MStr=":
                List<Map> list = (List<Map>) map.get("Data");
                ArrayList<LatLng> latLngs = new ArrayList<>();
                ArrayList<String> mids = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Map machine = list.get(i);
                    // The casts unbox Double values, so the parsed reply must hold the coordinates
                    // as Double.
                    double miLlatitude = (double) machine.get("MiLlatitude");
                    double miLongitude = (double) machine.get("MILongitude");
                    String miNoline = Tool.getLongValue(machine.get("MiNoline"));
                    String Mid = (String) machine.get("Mid");
                    LatLng latLng = new LatLng(miLlatitude, miLongitude);
                    //在线机器显示，离线机器不显示
                    if(!"0".equals(miNoline)){
                        latLngs.add(latLng);
                        // latLngs and mids grow together, so index i in both lists describes the
                        // same machine, as initOverlay expects.
                        mids.add(Mid);
                    }

                }
                // When nothing is online, no overlay call is made and the map keeps its current
                // state.
                if (latLngs.size() > 0) {
                    initOverlay(latLngs, mids);
                }
                break;
            case "GetMachineInfo?str=":
                Map data = (Map) map.get("Data");
                break;
            case "GetMachineAllInfo?MAInfo=":
                Map machine = (Map) map.get("Data");
                // A marker tap becomes message 1 (details panel), and any other caller becomes
                // message 3 (toast box). The flag is reset so that the next non-marker request
                // goes to 3.
                if (isMarkerOnclick) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = machine;
                    myHandler.sendMessage(msg);
                    isMarkerOnclick = false;
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = machine;
                    myHandler.sendMessage(msg);
                }

                break;
            case "SetIsCollect?UCInfo=":
                // Data is unboxed as a Boolean. Only true sends message 4, so a failed change
                // leaves the icon as it is.
                boolean success = (boolean) map.get("Data");
                if(success){
                    Message msg = new Message();
                    msg.what = 4;
                    myHandler.sendMessage(msg);
                }
                break;
        }
    }

    @Override
    public void onCancel(String data) {
        // Failures become message 10, which shows the text of data as a toast.
        Message msg = new Message();
        msg.what = 10;
        msg.obj = data;
        myHandler.sendMessage(msg);
    }


    /**
     * Built with the no-argument constructor, so its messages are handled on the looper of the
     * thread that created the activity; all view changes from server replies go through it.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 3:
                    Map machine = (Map) message.obj;
                    String miAddress = (String) machine.get("MiAddress");
                    String businessHours = (String) machine.get("BusinessHours");
                    String prName = (String) machine.get("PrName");
                    String attentionState = Tool.getLongValue(machine.get("AttentionState"));
                    String machineDistance = (String) machine.get("Distance");
                    String city = (String) machine.get("city");

                    tvDetails.setText(miAddress);
                    tvWorktime.setText(businessHours);
                    tvProduct.setText(prName);
                    tvDistance.setText(getString(R.string.map_select_distanse)+machineDistance+getString(R.string.map_select_kile));
                    // Any AttentionState other than "0" marks the machine as collected, and the
                    // icon's selected state is set to match so that the next favourite tap sends
                    // the right value.
                    if(!attentionState.equals("0")){
                        ivCollection.setSelected(true);
                        ivCollection.setBackgroundResource(R.mipmap.map_collection_normal);
                    }else {
                        ivCollection.setSelected(false);
                        ivCollection.setBackgroundResource(R.mipmap.map_collection_def);
                    }

                    break;
                case 1:
                    Map map = (Map) message.obj;
                    String MiAlias = (String) map.get("MiAlias");
                    String miAddress1 = (String) map.get("MiAddress");
                    String businessHours1 = (String) map.get("BusinessHours");
                    llInfoDetails.setVisibility(View.VISIBLE);
                    // distance is saved in a field as well as shown.
                    distance = (String) map.get("Distance");
                    tv_address.setText(miAddress1);
                    tv_location.setText(MiAlias);
                    tvDetailsdistance.setText(getString(R.string.map_select_distanse) + distance + getString(R.string.map_select_kile));//距离
                    // Business hours are shown with two leading spaces and a fixed suffix.
                    tvWorktimeDetails.setText("  "+businessHours1 + "小时营业");
                    break;
                case 4:
                    // Reached only after a successful favourite change, and it inverts whatever
                    // state the icon had before the tap.
                    if(ivCollection.isSelected()){
                        ivCollection.setSelected(false);
                        ivCollection.setBackgroundResource(R.mipmap.map_collection_def);
                    }else {
                        ivCollection.setSelected(true);
                        ivCollection.setBackgroundResource(R.mipmap.map_collection_normal);
                    }
                    break;

                case 10:
                    Tool.Toast(DiscoveryMap.this, message.obj.toString());
                    break;
            }

        }

    };

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores empty callbacks and callbacks that arrive when no map view is set.
            if (location == null || mMapView == null) {
                return;
            }
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(mCurrentDirection)//设置当前位置方向
                    .latitude(mCurrentLat)
                    .longitude(mCurrentLon)
                    .build();
            mBaiduMap.setMyLocationData(locData);

            // Only the first fix moves the camera (to zoom 16), stops the client and loads the
            // machines within "1000" of that point. Later updates, if any are delivered, only move
            // the location dot.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(mCurrentLat, mCurrentLon);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(16.0f);
                //设置地图中心点以及缩放级别
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // After this, mCurrentLat and mCurrentLon stay at the first fix, and every later
                // request uses those values.
                mLocClient.stop();
                getAllMachineInfo(String.valueOf(mCurrentLat),String.valueOf(mCurrentLon),"1000");
            }
        }
    }

    public void initLocation() {
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(true);
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            // Asks for repeated fixes every 1000 ms, but the listener stops the client after the
            // first fix.
            option.setScanSpan(1000);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
        // Called even when mBaiduMap is null, so init depends on getMap returning a map.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            /**
             * 地图单击事件回调函数
             * @param latLng 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map area closes both info panels and shows the search button
                // again.
                llInfoDetails.setVisibility(View.GONE);
                llInfoToastbox.setVisibility(View.GONE);
                iv_serach.setVisibility(View.VISIBLE);
            }

            /**
             * 地图内 Poi 单击事件回调函数
             * @param mapPoi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI taps unhandled here.
                return false;
            }

        });
    }

    public void initMarkerLister() {
        //添加标点监听
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            //覆盖物被点击的回调
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tapped marker's title holds the machine id set in initOverlay, and its
                // position is stored as "longitude|latitude".
                LatLng position = marker.getPosition();
                double latitude = position.latitude;
                double longitude = position.longitude;
                mid = marker.getTitle();
                isMarkerOnclick = true;
                mPosionLatLng = longitude + "|" + latitude;
                getMachineDetail(mid, userId, String.valueOf(mCurrentLat), String.valueOf(mCurrentLon));

                // Returning true marks the tap as handled by this listener.
                return true;
            }
        });
    }


    //获取半径以内的机器信息
    private void getAllMachineInfo(String lat,String lng,String distance){
        // All values, including the radius, are sent as strings. The reply comes back to onSuccess
        // under the same endpoint key.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Lat",lat);
        jsonObject.addProperty("Lng",lng);
        jsonObject.addProperty("Distance",distance);
        Http.requestPost(this,"GetAllMachineInfo?MStr=",jsonObject);
    }

    //收藏
    private void setMachineCollect(String mid,String state){
        // Uses the userId field rather than a parameter, so the caller refreshes it first.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("UserID",userId);
        jsonObject.addProperty("MID",mid);
        jsonObject.addProperty("State",state);
        Http.requestPost(this,"SetIsCollect?UCInfo=",jsonObject);
    }
    //获取最近的机器信息
    private void getMachineInfo(String lat,String lng,String distance){
        // The reply goes to the "GetMachineInfo?str=" case of onSuccess.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Lat",lat);
        jsonObject.addProperty("Lng",lng);
        jsonObject.addProperty("Distance",distance);
        Http.requestPost(this,"GetMachineInfo?str=",jsonObject);
    }
    //获取机器详细信息
    private void getMachineDetail(String mid,String userid,String lat,String lng){
        // The user's position is sent along with the id, which lets the reply include a Distance
        // value for display.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("MID",mid);
        jsonObject.addProperty("UserID",userid);
        jsonObject.addProperty("Lat",lat);
        jsonObject.addProperty("Lng",lng);
        Http.requestPost(this,"GetMachineAllInfo?MAInfo=",jsonObject);
    }

    /**
     * 绘制标点覆盖物
     *
     * @param latLngs 机器坐标
     * @param mids 机器编号，作为标点标题
     */
    public void initOverlay(ArrayList<LatLng> latLngs, ArrayList<String> mids) {
        // mids must be at least as long as latLngs. Each marker takes its machine id as its title,
        // which onMarkerClick reads back.
        List<OverlayOptions> list = new ArrayList<>();
        for(int i =0;i<latLngs.size();i++){
            //构建MarkerOption，用于在地图上添加Marker
            list.add(new MarkerOptions()
                    .position(latLngs.get(i)).icon(locationIcon).zIndex(9).draggable(true)
                    .title(mids.get(i))
            );
        }
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlays(list);
    }



}

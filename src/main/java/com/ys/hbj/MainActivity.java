/*
 * Hosts the main screen with three tabs (home, discovery and mine). Their fragments are added once
 * to the tab_main container and switched by hiding and showing them, with tab icons and text
 * colours tracked by one shared index. Bottom-bar clicks and TabSwitchEvent messages from the
 * EventBus both go through switchTab, while the category and biologic buttons open separate
 * activities instead. When data loads, it checks for an app update through UpdateManager, whose
 * callback drives an update prompt and a download progress dialog. It then requests storage, phone
 * and location permissions and posts a "loacation" event once they are granted.
 */
package com.ys.hbj;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ys.hbj.biologic.BiologicActivity;
import com.ys.hbj.category.CategoryActivity;
import com.ys.hbj.discovery.DiscoveryFragment;
import com.ys.hbj.home.HomeFragment;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.mine.ReMakeMineFragment;
import com.ys.hbj.obj.UpdateInfo;
import com.ys.hbj.obj.objHomeCarouselImg;
import com.ys.hbj.thirdLibrary.map.LocationListenerImpl;
import com.ys.hbj.version.UpdateManager;
import com.ys.hbj.view.MaterialDialog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import y.com.mylibrary.utils.ActivityUtils;

public class MainActivity extends Base_Activity implements View.OnClickListener{

    /**
     * Fragments in tab order, filled by initFragments. Index i here matches mIvTabIcons,
     * mTvTabTexts and both icon arrays at i.
     */
    private ArrayList<Fragment> fragments;
    List<ImageView> mIvTabIcons=new ArrayList<>();
    List<TextView> mTvTabTexts=new ArrayList<>();
    /**
     * Must start at 0 because initFragments leaves only fragment 0 visible and switchTab hides
     * whatever this index points to.
     */
    private int mCurrentTabBarIndex=0;//默认显示首页

    /**
     * Indexed by tab position 0 to 2. A new tab needs an entry in both arrays, both view lists and
     * fragments, all in the same order.
     */
    private int[] mArrPressIcons=new int[]{R.mipmap.ic_home_press,R.mipmap.ic_discovery_press,R.mipmap.ic_mine_press};
    private int[] mArrNormalIcons=new int[]{R.mipmap.ic_home_normal,R.mipmap.ic_discovery_normal,R.mipmap.ic_mine_normal};

    private LocationListenerImpl listener;
    private static final String HomeCarouseImg = "HomeCarouseImg";
    private static final String MachineInfo = "MachineInfo";
    private ArrayList<objHomeCarouselImg> mObjHomeCarouselImgArrayList;
    private RelativeLayout rlHome;
    private RelativeLayout rlCategory;
    private RelativeLayout rlDiscovery;
    private RelativeLayout rlBiologic;
    private RelativeLayout rlMine;
    private MaterialDialog mPermissionDialog;
    private boolean mHasPermission = false;
    private UpdateManager updateMan;
    private ProgressDialog progressDialog;
    private RxPermissions rxPermissions;
    private String userId;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;//定位权限请求

    public MainActivity() {
        super(R.layout.activity_main, false);

        listener = new LocationListenerImpl();
    }

    /**
     * Builds the three tab fragments in the index order used by switchTab and adds them all in a
     * single transaction. Only index 0 is left visible.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new DiscoveryFragment());
        fragments.add(new ReMakeMineFragment());
        //开启事务
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        //添加各页面
        for (int i = 0, size = fragments.size(); i < size; i++) {
            ft.add(R.id.tab_main, fragments.get(i));
            //隐藏非首页
            if (i != 0) {
                // Hidden fragments stay added, so a later switch only toggles visibility and each
                // fragment keeps its views and state.
                ft.hide(fragments.get(i));
            }
        }
        //提交事务
        ft.commit();
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, which the fragment transaction and view updates
     * in switchTab need. Events only arrive after the register call in findView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  onMessageEvent(TabSwitchEvent event){
        switchTab(event.getTabIndex());
    }

    /**
     * Needs findView and initFragments to have run, and tabIndex must be 0, 1 or 2. For example,
     * with current index 0 and tabIndex 2, home is hidden and mine shown, mine gets its pressed
     * icon and main_color, home gets its normal icon and black text, and the index becomes 2. The
     * same index returns early, so a tab is never hidden and shown in one transaction.
     */
    private void switchTab(int tabIndex) {
        if (tabIndex == mCurrentTabBarIndex) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, instead of throwing.
        ft.hide(fragments.get(mCurrentTabBarIndex)).show(fragments.get(tabIndex)).commitAllowingStateLoss();
        mIvTabIcons.get(tabIndex).setImageResource(mArrPressIcons[tabIndex]);
        mTvTabTexts.get(tabIndex).setTextColor(getResources().getColor(R.color.main_color));
        mIvTabIcons.get(mCurrentTabBarIndex).setImageResource(mArrNormalIcons[mCurrentTabBarIndex]);
        mTvTabTexts.get(mCurrentTabBarIndex).setTextColor(getResources().getColor(R.color.color_black));
        mCurrentTabBarIndex = tabIndex;
    }

    /**
     * Runs the update check first, then the permission request.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void getData(){
        updateVersion();
        onCheckSelfPermission();
    }

    /**
     * Creates the UpdateManager once and reuses it on later calls. appUpdateCb is a field
     * initialiser, so it is already set by the time this runs.
     */
    private void updateVersion() {
        if (updateMan == null) {
            updateMan = new UpdateManager(this, "botast-v1.0.4.apk",
                    "http://updates.example:4103/Android/HanBaoji/update.xml",
                    appUpdateCb);
        }
        updateMan.checkUpdate();
    }

    /**
     * 运行时权限
     */
    private void onCheckSelfPermission() {
        rxPermissions = new RxPermissions(this);
        // The RxPermissions request emits a single Boolean, which is true only when all four
        // permissions are granted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                // On denial nothing is posted, so "loacation" subscribers are not triggered.
                if(granted) {
                    EventBus.getDefault().post("loacation");
                }
            }
        });
    }

    @Override
    protected void findView(){
        // Defaults to an empty string when no userId has been stored.
        userId = (String)SPUtils.get(MainActivity.this,"userId","");
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        ImageView ivHome=(ImageView)findViewById(R.id.ivHome);
        ImageView ivDiscovery=(ImageView)findViewById(R.id.ivDiscovery);
        ImageView ivMine=(ImageView)findViewById(R.id.ivMine);
        TextView tvHome=(TextView)findViewById(R.id.tvHome);
        TextView tvDiscovery=(TextView)findViewById(R.id.tvDiscovery);
        TextView tvMine=(TextView)findViewById(R.id.tvMine);
        // Cleared before filling so a repeated call does not duplicate entries. The add order
        // below defines each tab's index.
        mIvTabIcons.clear();
        mIvTabIcons.add(ivHome);
        mIvTabIcons.add(ivDiscovery);
        mIvTabIcons.add(ivMine);
        mTvTabTexts.clear();
        mTvTabTexts.add(tvHome);
        mTvTabTexts.add(tvDiscovery);
        mTvTabTexts.add(tvMine);
        rlHome=(RelativeLayout) findViewById(R.id.rlHome);
        rlHome.setOnClickListener(this);
        rlCategory=(RelativeLayout)findViewById(R.id.rlCategory);
        rlCategory.setOnClickListener(this);
        rlDiscovery=(RelativeLayout)findViewById(R.id.rlDiscovery);
        rlDiscovery.setOnClickListener(this);
        rlBiologic=(RelativeLayout)findViewById(R.id.rlBiologic);
        rlBiologic.setOnClickListener(this);
        rlMine=(RelativeLayout)findViewById(R.id.rlMine);
        rlMine.setOnClickListener(this);
        initFragments();

    }

    @Override
    public void onSuccess(Map<String, Object> data, String apiFunction) {

    }

    @Override
    public void onCancel(String apiFunction) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here (returns true) and only finishes the activity through the
        // confirmation dialog.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.exit_reminder));
        builder.setMessage(getString(R.string.exit_messge_content));
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rlHome:{
                switchTab(0);
                break;
            }
            case R.id.rlCategory:{

                // Both coordinates are read as strings with an empty default. The category screen
                // opens only when both are non-empty; otherwise a toast asks for a location first.
                String latitude = (String)SPUtils.get(this,"latitude","");
                String longitude = (String)SPUtils.get(this,"longitude","");

                if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    Intent intent = new Intent(this, CategoryActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("itemTag", "CategoryActivity");
                    startActivity(intent);
                }else{
                    Tool.Toast(MainActivity.this,getString(R.string.first_location_success));
                }
                break;
            }
            case R.id.rlDiscovery:{
                switchTab(1);
                break;
            }
            case R.id.rlBiologic:{
                ActivityUtils.startActivity(this,BiologicActivity.class);
                break;
            }
            case R.id.rlMine:{
                switchTab(2);
                break;
            }
        }
    }

    /**
     * Receives UpdateManager results. It shows the update prompt, updates progressDialog while a
     * download runs, and calls update once the download succeeds.
     */
    private UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
        @Override
        public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
            UpdateInfo info = updateMan.getUpdataInfo();
            // A null UpdateInfo means there is nothing to describe in the prompt, so no dialog is
            // shown even if hasUpdate is true.
            if (info == null) {
                return;
            }
            if (hasUpdate) {
                showMultiBtnDialog(info);
            }
        }

        @Override
        public void downloadProgressChanged(int progress) {
            // Progress only reaches the dialog while it is showing. The value is measured against
            // the max of 100 set in showMultiBtnDialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(progress);
            }
        }

        @Override
        public void downloadCanceled() {

        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (sucess) {
                // update runs only on success; on failure the dialog is simply dismissed.
                updateMan.update();
            }
        }
    };

    private void showMultiBtnDialog(final UpdateInfo info) {
        info.getVersionName();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(""+getString(R.string.version_update_hint)).setMessage(getString(R.string.version_update_content)+info.getVersionName()+"\n"+info.getContent());
        // "Next" and "ignore" both just close the prompt. Only the neutral button starts a
        // download.
        builder.setPositiveButton("" +getString(R.string.version_update_next), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("" +getString(R.string.version_update_hint), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new progress dialog is created on each download, and the callback writes into
                // it through the progressDialog field.
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage(""+getString(R.string.version_update_download));
                progressDialog.setIndeterminate(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.show();
                if (updateMan != null) {
                    updateMan.downloadPackage();
                }
            }
        });
        builder.setNegativeButton("" +getString(R.string.version_update_ignore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Not cancelable, so back or an outside tap cannot dismiss the prompt and one of the three
        // buttons must be chosen.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateMan != null) {
            // Stops any running download before the manager reference is dropped.
            updateMan.cancelDownload();
            updateMan = null;
        }
        if(mPermissionDialog != null){
            mPermissionDialog = null;
        }
        // Balances the register in findView so the bus no longer holds this destroyed activity.
        EventBus.getDefault().unregister(this);
        if(null != rxPermissions){
            rxPermissions = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For this request code, "loacation" is posted without checking grantResults.
        if(requestCode == BAIDU_READ_PHONE_STATE) {
            EventBus.getDefault().post("loacation");
        }
    }

    public static void reStart(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK removes the task's
        // existing activities so MainActivity becomes its only root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}

/*
 * Activity skeleton that fixes the startup order for every page: the locale-wrapped context is
 * attached first, then onCreate registers the page with Tool, sets the layout, binds the optional
 * title views and calls the two abstract hooks. The protected title fields are shared with
 * subclasses and stay null when the layout lacks those ids. Registration in onCreate is paired
 * with removal in onDestroy, so Tool's page list holds only pages not yet destroyed.
 */
package com.ys.hbj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ys.hbj.https.Tool;
import com.ys.hbj.utils.LocalManageUtil;

import java.util.Map;

/**
 * 页面基类
 * 构造时给出布局；onCreate 里加载布局，绑定标题栏（tv_back 返回、tv_title 标题、iv_serach 搜索，
 * 布局里有才绑定），然后先 getData() 再 findView()。
 * 第二个参数 hasTitleBar：页面带标题栏时为 true（单参数构造即为 true），标题栏的返回键默认关闭本页面，
 * 子类可另设点击事件；为 false 时不设默认返回（标题栏控件仍照常绑定）。
 * 语言按 LocalManageUtil 的设置；所有页面登记在 Tool 的页面栈里，Tool.finishAllActivity() 一并关闭。
 */
public abstract class Base_Activity extends Activity {

    private final int layoutId;
    private final boolean hasTitleBar;

    protected ImageView tv_back;
    protected TextView tv_title;
    protected ImageView iv_serach;

    public Base_Activity(int layoutId) {
        this(layoutId, true);
    }

    public Base_Activity(int layoutId, boolean hasTitleBar) {
        this.layoutId = layoutId;
        this.hasTitleBar = hasTitleBar;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here, before any resource lookup, means the layout set in onCreate
        // already uses the chosen language.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so Tool.finishAllActivity can close this page from this point on.
        Tool.addActivity(this);
        setContentView(layoutId);
        // findViewById gives null when the layout has no such id; if the id belongs to a view of
        // another type, the cast throws ClassCastException.
        tv_back = (ImageView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_serach = (ImageView) findViewById(R.id.iv_serach);
        // The default listener is set before findView runs, so a subclass calling
        // tv_back.setOnClickListener there replaces it instead of being overwritten.
        if (hasTitleBar && tv_back != null) {
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // getData runs before findView so the values it reads are ready when the views are filled.
        getData();
        findView();
    }

    @Override
    protected void onDestroy() {
        Tool.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 读取数据（页面参数、保存的用户信息等），在 findView 之前执行
     */
    protected abstract void getData();

    /**
     * 查找控件、设置事件
     */
    protected abstract void findView();

    /**
     * 接口请求成功（Http 在网络线程回调）
     */
    public abstract void onSuccess(Map<String, Object> map, String url);

    /**
     * 接口请求失败，参数为提示信息（Http 在网络线程回调）
     */
    public abstract void onCancel(String message);
}

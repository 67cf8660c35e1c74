/*
 * Fragment skeleton with the same startup order as Base_Activity: onCreateView inflates the layout
 * into mRootView, binds the optional title views through the local findViewById helper, then calls
 * getData() and findView() before handing the root back. The fragment is not registered in Tool's
 * page list; closing by the back view finishes the host activity instead.
 */
package com.ys.hbj;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

/**
 * Fragment 基类
 * 构造时给出布局；onCreateView 里加载布局，绑定标题栏（tv_back 返回、tv_title 标题、iv_serach 搜索，
 * 布局里有才绑定），然后先 getData() 再 findView()。
 * hasTitleBar 为 true 时标题栏的返回键默认关闭所在页面，子类可另设点击事件。
 */
public abstract class Base_Fragment extends Fragment {

    private final int layoutId;
    private final boolean hasTitleBar;
    /**
     * Set by onCreateView; findViewById depends on it, so lookups must come after inflation.
     */
    private View mRootView;

    protected ImageView tv_back;
    protected TextView tv_title;
    protected ImageView iv_serach;

    public Base_Fragment(int layoutId, boolean hasTitleBar) {
        this.layoutId = layoutId;
        this.hasTitleBar = hasTitleBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the framework adds
        // the returned root itself.
        mRootView = inflater.inflate(layoutId, container, false);
        tv_back = (ImageView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_serach = (ImageView) findViewById(R.id.iv_serach);
        if (hasTitleBar && tv_back != null) {
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the whole host activity, not only this fragment.
                    getActivity().finish();
                }
            });
        }
        // Both hooks run after mRootView is set, so subclasses can call findViewById inside them.
        getData();
        findView();
        return mRootView;
    }

    /**
     * 在本 Fragment 的布局里查找控件
     */
    public <T extends View> T findViewById(int id) {
        // Searches only this fragment's root view, not the host activity.
        return mRootView.findViewById(id);
    }

    /**
     * 读取数据，在 findView 之前执行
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

/*
 * Page base class that only forwards the layout id, so it always gets the title-bar setup of
 * Base_Activity.
 */
package com.ys.hbj;

/**
 * 页面基类（视频等页面用），行为同带标题栏的 Base_Activity：标题栏的返回键默认关闭本页面，子类可另设点击事件。
 */
public abstract class Base_ACActivity extends Base_Activity {

    public Base_ACActivity(int layoutId) {
        super(layoutId);
    }
}

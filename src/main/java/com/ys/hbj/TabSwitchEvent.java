/*
 * Event carrying the tab index that MainActivity passes to switchTab.
 */
package com.ys.hbj;

import com.ys.hbj.common.BaseInfo;

public class TabSwitchEvent extends BaseInfo {

    private int tabIndex;

    public TabSwitchEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }

}

// Stand-in for the com.youth.banner library's OnBannerListener: told which banner page was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}

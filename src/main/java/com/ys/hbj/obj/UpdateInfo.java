/*
 * Plain data holder for one available update, filled through its setters.
 */
package com.ys.hbj.obj;

/**
 * 新版本信息（更新地址上的 update.xml）：版本号、版本名、下载地址、更新说明
 */
public class UpdateInfo {

    /**
     * A higher value than the installed version code means a newer build.
     */
    private int versionCode;
    private String versionName;
    /**
     * Where the new package is downloaded from.
     */
    private String url;
    /**
     * The release notes shown to the user.
     */
    private String content;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

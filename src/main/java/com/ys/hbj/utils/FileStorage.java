package com.ys.hbj.utils;

import android.os.Environment;

import com.ys.hbj.MyApplication;

import java.io.File;

/**
 * 头像裁剪结果的存放位置（应用专属的图片目录，不需要存储权限）。
 */
public class FileStorage {

    private final File cropDir;

    public FileStorage() {
        cropDir = new File(MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "crop");
        cropDir.mkdirs();
    }

    public File createCropFile() {
        return new File(cropDir, "crop_" + System.currentTimeMillis() + ".jpg");
    }
}

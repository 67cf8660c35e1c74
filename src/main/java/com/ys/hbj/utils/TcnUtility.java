/*
 * Finds a storage directory and works on the files directly inside it whose names contain a given
 * substring. getExternalStorageDirectory returns /mnt/sdcard when that directory exists. Otherwise
 * it returns the mount point it parses from the output of the mount command. deleteApk and
 * getInstallApkPath both call it first and then scan only the top level of that directory, not its
 * subfolders. deleteApk deletes every file whose name matches, while getInstallApkPath returns the
 * full path of the first match.
 */
package com.ys.hbj.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TcnUtility {

    public static boolean deleteApk(String app) {
        // Becomes true as soon as any matching name is seen; the boolean returned by delete() is
        // not consulted.
        boolean flag = false;
        try {
            String externalStorage = getExternalStorageDirectory();
            File path = new File(externalStorage);
            if (!path.exists()) return false;//判断是否存在此文件夹
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // Plain case-sensitive substring test, so "app" also matches "myapp_v2.apk".
                    if (files[i].getName().contains(app)) {//判读规则！
                        files[i].delete();
                        flag = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static String getExternalStorageDirectory() {
        String storage = new String();
        try {
            File file = new File("/mnt/sdcard");
            if (file.exists() && file.isDirectory()){
                return "/mnt/sdcard";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Process process = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            // Reads every mount line in turn, and later matches overwrite storage. The result
            // therefore comes from the last line that contains "fat" and neither "secure" nor
            // "asec".
            process = runtime.exec("mount");//运行命令
            InputStream inputStream = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("secure")) continue;
                if (line.contains("asec")) continue;
                if (line.contains("fat")) {
                    // Splits on single spaces and keeps the second field, the mount point in the
                    // "device mountpoint type options" layout. For example, "/dev/block/vold/179:1
                    // /mnt/extsd vfat rw" yields "/mnt/extsd".
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        storage = columns[1];
                    }
                }
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Ends the child process, which also closes the stream the reader wraps.
            if (process != null) {
                process.destroy();
            }
        }
        return storage;
    }

    public static String getInstallApkPath(String app) {
        String appFilePath = null;
        try {
            String externalStorage = getExternalStorageDirectory();//获取存储卡路径
            File path = new File(externalStorage);//定义路径
            if (!path.exists()) return null;//判断是否存在此文件夹
            File[] files = path.listFiles();
            // The first match in listFiles order wins, and that order is not sorted, so with
            // several matching files the chosen one can vary.
            for (int i = 0; i < files.length; i++) {
                if(files[i].isFile()) {
                    String appFileName = files[i].getName();
                    if (appFileName.contains(app)) {//判读规则！
                        // Adds a separator only when the directory path lacks a trailing slash, so
                        // the joined path never has a doubled "//".
                        if (externalStorage.endsWith("/")) {
                            appFilePath = externalStorage + appFileName;
                        } else {
                            appFilePath = externalStorage + "/" + appFileName;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appFilePath;
    }
}

/*
 * Holds app-wide settings as mutable static fields: feature switches, download folders, the server
 * base URL and BLE service and characteristic UUIDs. The folder and URL values are computed once
 * when the class is first loaded, so the App instance must already exist by then.
 */
package com.mimevan.handring.constant;

import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.base.config.RunConstant;

public class AppConstants {

    public static String appKey = "eastnb";
    public static String urlKey = "url";

    /**
     * 自定义路径分隔符
     */
    public static String pathSeparator = "/";

    public static boolean isMockEnabled = false;
    public static boolean isLogEnabled = false;
    public static boolean isUploadEnabled = false;

    /**
     * 下载根路径
     */
    public static String downloadDir = App.getInstance().getFilesDir().getAbsolutePath() + "/download/";
    /**
     * Where the band-style skins are downloaded.
     */
    public static String SKIN_PATH = downloadDir + "skin/";
    /**
     * 基础url
     */
    public static String baseUrl = RunConstant.buildBaseUrl();

    /**
     * Every UUID here shares the same suffix and differs only in its fourth hex digit.
     */
    public static String bleServiceUuid = "F000EFE0-0451-4000-0000-00000000B000";
    public static String bleWriteUuid = "F000EFE1-0451-4000-0000-00000000B000";
    public static String bleNotifyUuid = "F000EFE3-0451-4000-0000-00000000B000";
}

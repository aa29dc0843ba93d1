package com.mimevan.handring.constant;

/**
 * Holds the process-wide debug flag, run mode and environment as mutable statics.
 */
public class RunConstants {

    public static boolean debugEnabled=false;


    /**
     * Null until some code assigns it.
     */
    public static RunMode runMode;
    public static Environment environment;

    /**
     * 运行模式
     */
    public enum RunMode {
        APP,
        LOCAL,
        REMOTE,
        SERVICE
    }

    /**
     * 环境
     */
    public enum Environment {
        DEV, UAT, PRO
    }


}

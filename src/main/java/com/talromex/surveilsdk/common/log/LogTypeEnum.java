/*
 * Each constant's toString gives the name LogFactory uses both as logger name and as log file path
 * under logs.
 */
package com.talromex.surveilsdk.common.log;

public enum LogTypeEnum {
    SurveilSdkInfo("surveilSdk/sdkInfo"),
    SurveilSdkError("surveilSdk/sdkError");

    private String handle;

    private LogTypeEnum(String handle) {
        this.handle = handle;
    }

    @Override
    public String toString() {
        return handle;
    }
}

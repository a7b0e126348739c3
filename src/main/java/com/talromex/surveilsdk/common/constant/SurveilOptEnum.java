/*
 * Maps each database change kind to the one-letter act value that ZkUtil.notifySurveilInfo writes
 * into a ZooKeeper notice.
 */
package com.talromex.surveilsdk.common.constant;

/**
 * 报警布控数据库操作类型
 */
public enum SurveilOptEnum {

    INSERT("A"),
    UPDATE("U"),
    DELETE("D");

    private String operateType;

    SurveilOptEnum(String operateType)
    {
        this.operateType = operateType;
    }

    public String getOperateType()
    {
        return operateType;
    }
}

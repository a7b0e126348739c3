/*
 * Fixed result codes and messages for SDK outcomes; SurveilSdkException takes a constant from
 * here, and code 1 means success.
 */
package com.talromex.surveilsdk.common.constant;

/**
 * 状态码通过包装处理后统一为成功 code=1,失败为code=异常码
 * 具体的异常原因通过message表述
 */
public enum ReturnCodeEnum
{

    SUCCESS(1,"处理成功"),

    REQUEST_FORMAT_INLEGAL(1001,"请求格式不合法"),
    PARAMETER_INLEGAL(1004,"请求参数不合法"),
    /**
     * Codes are not unique: 1004 and 1007 each map to several constants, so only the message tells
     * them apart.
     */
    PARAMETER_OVER_LIMIT(1004,"请求参数超过限制"),
    SQL_OPERATE_ERROR(1007,"数据库操作异常"),
    SDK_PROCESS_ERROR(1007,"SDK处理异常"),
    ENGINE_STATUS_ERROR(1007,"引擎状态异常"),
    ENGINE_PROCESS_ERROR(1007,"引擎处理异常");

    private Integer code;
    private String message;

    ReturnCodeEnum(Integer code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public Integer getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }
}

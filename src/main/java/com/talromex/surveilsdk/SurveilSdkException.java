package com.talromex.surveilsdk;

import com.talromex.surveilsdk.common.constant.ReturnCodeEnum;
import com.talromex.surveilsdk.common.log.LogFactory;

import org.apache.log4j.Logger;

/**
 * 布控SDK异常类.
 */
public class SurveilSdkException extends RuntimeException {

    /**
     * 错误代码.
     */
    private Integer errorCode;

    /**
     * 错误信息.
     */
    private String errorMessage;

    /**
     * 日志记录器.
     */
    private Logger log = LogFactory.SDK_ERROR;

    /**
     * 构造方法.
     *
     * @param errorCode 错误代码.
     * @param errorMsg  错误信息.
     */
    public SurveilSdkException(Integer errorCode, String errorMsg) {
        // The constructor itself logs to SDK_ERROR, so every instance is logged once when created,
        // even if a caller later catches it.
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMessage = errorMsg;

        log.error("SurveilSdkException->" + this.toString());
    }

    /**
     * 构造方法.
     *
     * @param returnCodeEnum 错误代码和信息枚举.
     */
    public SurveilSdkException(ReturnCodeEnum returnCodeEnum) {
        this(returnCodeEnum.getCode(), returnCodeEnum.getMessage());
    }

    /**
     * 构造方法.
     *
     * @param returnCodeEnum 错误代码和信息枚举.
     * @param additionalMsg  额外的错误信息.
     */
    public SurveilSdkException(ReturnCodeEnum returnCodeEnum, String additionalMsg) {
        // Extra text is joined after the enum message with a comma: enum message "A" plus
        // additionalMsg "B" gives "A,B", which becomes both getMessage() and getErrorMessage().
        this(returnCodeEnum.getCode(), returnCodeEnum.getMessage() + "," + additionalMsg);
    }

    /**
     * 构造方法.
     *
     * @param errorCode 错误代码.
     * @param errorMsg  错误信息.
     * @param cause     异常.
     */
    public SurveilSdkException(Integer errorCode, String errorMsg, Throwable cause) {
        super(errorMsg, cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMsg;
        // The cause is passed to the logger so its stack trace is logged along with the message.
        log.error("SurveilSdkException->" + this.toString(), cause);
    }

    /**
     * 构造方法.
     *
     * @param returnCodeEnum 错误代码和信息枚举.
     * @param cause          异常.
     */
    public SurveilSdkException(ReturnCodeEnum returnCodeEnum, Throwable cause) {
        this(returnCodeEnum.getCode(), returnCodeEnum.getMessage(), cause);
    }

    /**
     * 构造方法.
     *
     * @param returnCodeEnum 错误代码和信息枚举.
     * @param additionalMsg  额外的错误信息.
     * @param cause          异常.
     */
    public SurveilSdkException(ReturnCodeEnum returnCodeEnum, String additionalMsg, Throwable cause) {
        this(returnCodeEnum.getCode(), returnCodeEnum.getMessage() + "," + additionalMsg, cause);
    }

    /**
     * 获取错误信息.
     *
     * @return 错误信息.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 获取错误代码.
     *
     * @return 错误代码.
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // The constructors use this format when they log, so the log line shows both the code and
        // the message.
        return "SurveilSdkException{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}

package com.talromex.surveilsdk.common.utils;

import com.talromex.eap.util.StringUtil;
import com.talromex.surveilsdk.SurveilSdkException;
import com.talromex.surveilsdk.common.constant.ReturnCodeEnum;

/**
 * @Title: ParamAssert.java
 * @Description: 参数断言工具类
 */
public class ParamAssert {


    /**
     * 断言参数不为null
     *
     * @Title: assertParameterNotNull
     * @param param
     * @param paramName
     * @throws SurveilSdkException
     */
    public static void assertParameterNotNull(Object param, String paramName) throws SurveilSdkException {
        // Only null is rejected. Empty strings and empty collections pass.
        if (null == param) {
            throw new SurveilSdkException(ReturnCodeEnum.PARAMETER_INLEGAL,paramName + "不可为空");
        }
    }

    /**
     * 断言字符串不为空串
     *
     * @Title: assertStringNotNullOrEmpty
     * @param param
     * @param paramName
     * @throws SurveilSdkException
     */
    public static void assertStringNotNullOrEmpty(String param,String paramName) throws SurveilSdkException {
        if(StringUtil.isEmpty(param)){
            // This uses the same code and message as assertParameterNotNull, so callers cannot
            // tell which check failed.
            throw new SurveilSdkException(ReturnCodeEnum.PARAMETER_INLEGAL, paramName + "不可为空");
        }
    }
}

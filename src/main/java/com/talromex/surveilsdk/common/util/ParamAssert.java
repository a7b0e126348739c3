/*
 * Guard checks that throw SurveilSdkException with PARAMETER_INLEGAL when a value is null or
 * empty, or a condition is false; the message names the parameter or is passed in.
 */
package com.talromex.surveilsdk.common.util;

import com.talromex.eap.util.StringUtil;
import com.talromex.surveilsdk.SurveilSdkException;
import com.talromex.surveilsdk.common.constant.ReturnCodeEnum;

public class ParamAssert {


    public static void assertParameterNotNull(Object param, String paramName) throws SurveilSdkException {
        if (null == param) {
            throw new SurveilSdkException(ReturnCodeEnum.PARAMETER_INLEGAL,paramName + "不可为空");
        }
    }

    public static void assertStringNotNullOrEmpty(String param , String paramName) throws SurveilSdkException {

        if (StringUtil.isEmpty(param)) {
            throw new SurveilSdkException(ReturnCodeEnum.PARAMETER_INLEGAL,paramName + "不可为空");
        }
    }

    /**
     * The caller's message is used as is, with nothing added.
     */
    public static void assertTrue(boolean condition,String errorMsg) {
        if (!condition) {
            throw new SurveilSdkException(ReturnCodeEnum.PARAMETER_INLEGAL,errorMsg);
        }
    }
}

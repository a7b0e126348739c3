/*
 * Sends a JSON object as an HTTP POST body and parses the reply body back into a JSON object. Each
 * call builds its own client with the shared timeout config and closes it in the finally block, so
 * no connection state carries over between calls. Every failure, whether connect timeout, read
 * timeout, protocol or I/O error, bad reply JSON or close error, is logged and rethrown as a
 * SurveilSdkException carrying a return code.
 */
package com.talromex.surveilsdk.common.utils;

import com.talromex.surveilsdk.SurveilSdkException;
import com.talromex.surveilsdk.common.constant.ReturnCodeEnum;
import com.talromex.surveilsdk.common.log.LogFactory;
import com.talromex.surveilsdk.common.log.LogTypeEnum;

import java.io.IOException;
import java.net.SocketTimeoutException;

import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

class HttpClientUtil {

    private static final int CONNECT_TIMEOUT = 10000;

    private static final int CONNECT_REQUEST_TIMEOUT = 10000;

    private static final int SOCKET_TIMEOUT = 15000;

    private static Logger infoLogger = LogFactory.getLog(LogTypeEnum.SurveilSdkInfo);

    private static Logger errorLogger = LogFactory.getLog(LogTypeEnum.SurveilSdkError);

    /**
     * Built once and reused by every request. Values are milliseconds, so a connect may wait 10 s,
     * leasing a connection may wait 10 s, and a silent server may stall a read for 15 s.
     */
    private static final RequestConfig REQUEST_CONFIG = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT).setConnectionRequestTimeout(CONNECT_REQUEST_TIMEOUT).setSocketTimeout(SOCKET_TIMEOUT).build();

    public static JSONObject sendHttpPost(String apiUrl, JSONObject reqJson) throws SurveilSdkException {
        CloseableHttpClient httpclient = HttpClients.createDefault();
        HttpPost httppost = new HttpPost(apiUrl);
        httppost.setConfig(REQUEST_CONFIG);
        // The body is encoded as UTF-8 and labelled application/json with a UTF-8 content
        // encoding.
        StringEntity stringEntity = new StringEntity(reqJson.toString(), "UTF-8");
        stringEntity.setContentEncoding("UTF-8");
        stringEntity.setContentType("application/json");
        httppost.setEntity(stringEntity);
        infoLogger.info("HttpClientUtil->executing request " + httppost.getURI() + " reqJson= " + reqJson);
        try {
            // Try-with-resources closes the response before the outer finally closes the client.
            try (CloseableHttpResponse response = httpclient.execute(httppost)) {
                HttpEntity entity = response.getEntity();
                // The whole body is read as a UTF-8 string before parsing, so a body that is not
                // valid JSON fails below with SDK_PROCESS_ERROR.
                String entityStr = EntityUtils.toString(entity, "UTF-8");
                infoLogger.info("HttpClientUtil->Response content" + entityStr);
                try {
                    return JSONObject.fromObject(entityStr);
                } catch (Exception e) {
                    errorLogger.error("HttpClientUtil-> 请求返回的json转换异常");
                    throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, "HttpClientUtil返回json转换异常", e);
                }
            } catch (ConnectTimeoutException e) {
                // ConnectTimeoutException and SocketTimeoutException are IOException subclasses,
                // so they must be caught before the IOException branch. Only timeouts map to
                // ENGINE_STATUS_ERROR; other failures map to SDK_PROCESS_ERROR.
                errorLogger.error("HttpClientUtil->连接服务端超时");
                throw new SurveilSdkException(ReturnCodeEnum.ENGINE_STATUS_ERROR, "连接服务端超时,url=" + apiUrl, e);
            } catch (SocketTimeoutException e) {
                errorLogger.error("HttpClientUtil->服务端超时未响应");
                throw new SurveilSdkException(ReturnCodeEnum.ENGINE_STATUS_ERROR, "服务端超时未响应,url=" + apiUrl, e);
            } catch (ClientProtocolException e) {
                errorLogger.error("HttpClientUtil->SDK发送http请求异常");
                throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, e);
            } catch (IOException e) {
                errorLogger.error("HttpClientUtil->SDK发送http请求异常");
                throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, e);
            }
        } finally {
            try {
                // If close throws, its exception replaces the try block's return value or
                // exception.
                httpclient.close();
            } catch (Exception e) {
                errorLogger.error("HttpClientUtil->关闭httpclient异常");
                throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, e);
            }
        }
    }

}

/*
 * Talks to ZooKeeper through EAP.zkClient to write change notices to table nodes and to find the
 * engine address for a face library. A notice is JSON text with the change kind and update time,
 * written after createZkPath has built any missing nodes. Engine lookups list the children of the
 * engines node, where each engine's own children are library ids. They turn the chosen engine
 * node's comma-separated value into host:port.
 */
package com.talromex.surveilsdk.common.util;

import com.talromex.eap.EAP;
import com.talromex.eap.zookeeper.ZkClient;
import com.talromex.surveilsdk.SurveilSdkException;
import com.talromex.surveilsdk.common.constant.ReturnCodeEnum;
import com.talromex.surveilsdk.common.constant.SurveilOptEnum;
import com.talromex.surveilsdk.common.log.LogFactory;

import java.io.IOException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.zookeeper.KeeperException;

public class ZkUtil
{

    private static final String DEFAULT_ENGINE_PORT = "9040";

    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final String ENGINE_URL_ZK_BASE_PATH = "/bigdata/face/engines";

    public static void notifySurveilInfo(String nodeName, SurveilOptEnum surveilOptEnum,Timestamp updateTime) throws SurveilSdkException {

        // The timestamp is shown in the JVM's default time zone, formatted as yyyy-MM-dd HH:mm:ss.
        LocalDateTime localDateTime = LocalDateTime.ofInstant(updateTime.toInstant(), ZoneId.systemDefault());
        String timeStr = localDateTime.format(DATE_TIME_FORMATTER);

        Map<String, String> notifyMap = new HashMap<String,String>(){{
            put("act",surveilOptEnum.getOperateType());
            put("updateTime", timeStr);
        }};
        // For an insert this yields JSON with act A and the formatted updateTime.
        String notifyStr = JSONObject.fromObject(notifyMap).toString();

        ZkClient zkClient = EAP.zkClient;

        try
        {
            // A missing node is created by createZkPath, then gets the notice, then returns. An
            // existing node just has its data overwritten.
            if (!EAP.zkClient.exists(nodeName)) {
                createZkPath(nodeName);
                zkClient.set(nodeName,notifyStr);
                return;
            }
            zkClient.set(nodeName, notifyStr);
        }catch (Exception e) {
            LogFactory.SDK_ERROR.error("ZkUtil.notifySurveilInfo->写zk出错",e);
            throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR,"发送zookeeper通知信息异常,请检查zookeeper配置",e);
        }

    }


    /**
     * 根据名单库id从zk上查询对应的引擎url
     * @param dbId
     * @return
     */
    public static String findEngineUrl(String dbId)
    {
        try
        {
            // Engines are scanned in the order ZooKeeper returns them, and the first whose
            // children include dbId is used.
            List<String> engineNodeList = EAP.zkClient.getChildren(ENGINE_URL_ZK_BASE_PATH);
            for (String engineNode : engineNodeList)
            {
                List<String> dbIdList = EAP.zkClient.getChildren(ENGINE_URL_ZK_BASE_PATH + "/" + engineNode);
                if(dbIdList.contains(dbId)){
                   return ZkUtil.getEngineUrlFromPath(ENGINE_URL_ZK_BASE_PATH + "/" + engineNode, DEFAULT_ENGINE_PORT);
                }
            }
        } catch(Exception e) {
            LogFactory.SDK_ERROR.error("ZkUtil.findEngineUrl->zk根据库ID 获取引擎url配置失败");
            throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, "zk获取引擎url配置失败",e);
        }
        // Reached when no engine lists dbId, including when there are no engines at all.
        LogFactory.SDK_ERROR.error("ZkUtil.findEngineUrl->zk根据库ID 获取引擎url配置失败,找不到引擎,dbId = " + dbId);
        throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, "zk获取引擎url配置失败,找不到引擎,dbId = " + dbId);
    }


    /**
     * 获取第一个引擎的url
     * @return
     */
    public static String getEngineUrl() {
        try {
            List<String> engineNodeList = EAP.zkClient.getChildren(ENGINE_URL_ZK_BASE_PATH);
            // With no engine nodes, get(0) throws and the catch reports it as SDK_PROCESS_ERROR.
            return ZkUtil.getEngineUrlFromPath(ENGINE_URL_ZK_BASE_PATH + "/" + engineNodeList.get(0), DEFAULT_ENGINE_PORT);
        } catch (Exception e) {
            LogFactory.SDK_ERROR.error("ZkUtil.getEngineUrl->zk获取引擎url配置失败",e);
            throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, "zk获取引擎url配置失败",e);
        }
    }


    private static String getEngineUrlFromPath(String zkPath, String defaultPort) {
        String zkNodeValue;
        try {
            zkNodeValue = EAP.zkClient.get(zkPath);
        } catch (Exception e) {
            LogFactory.SDK_ERROR.error("ZkUtil.getEngineUrlFromPath->zk获取引擎url配置失败");
            throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, "zk获取引擎url配置失败",e);
        }
        // Field 0 is the host and field 6, when present, the port: h,a,b,c,d,e,9050 gives h:9050,
        // while a value with fewer than seven fields gives h:9040.
        String[] valueArray = zkNodeValue.split(",");
        String ip = valueArray[0];
        if (valueArray.length >= 7)
        {
            return ip + ":" + valueArray[6];
        }
        return ip + ":" + defaultPort;
    }


    public static void createZkPath(String path) throws InterruptedException,
            IOException, KeeperException {
        ZkClient zkClient = EAP.zkClient;

        // The added slash makes the loop also create the last segment, and starting at 1 skips the
        // root slash. For /a/b the loop creates /a, then /a/b, each persistent with empty data.
        path = path + '/';
        for (int i = 1; i < path.length(); i++) {
            if (path.charAt(i) == '/') {
                String pathToCreate = path.substring(0, i);
                if (!EAP.zkClient.exists(pathToCreate)) {
                    zkClient.createPersistent(pathToCreate, "");
                }
            }
        }
    }


    public static void main(String[] args) {


    }

}

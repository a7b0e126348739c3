/*
 * Publishes surveillance change notices to ZooKeeper and looks up face engine addresses registered
 * there, through the shared EAP.zkClient. notifySurveilInfo writes a small JSON message to a node,
 * creating the node and its parents first when missing. Engine lookup lists the children of the
 * engines path. Each child is an engine node whose own children are library ids and whose value is
 * a comma-separated record that getEngineUrlFromPath turns into "ip:port". Failures in the public
 * lookup and notify methods are logged and rethrown as SDK_PROCESS_ERROR.
 */
package com.talromex.surveilsdk.common.utils;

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

public class ZkUtil {

    /** 默认的引擎的端口号 */
    private static final String DEFAULT_ENGINE_PORT = "9040";

    /**
     * Second-precision pattern with no zone; the zone is fixed by the conversion in
     * notifySurveilInfo.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** 引擎url获取路径 */
    private static final String ENGINE_URL_ZK_BASE_PATH = "/bigdata/face/engines";

    /**
     * 发送通知信息到zk
     *
     * @Title: notifySurveilInfo
     * @param nodeName
     * @param surveilOptEnum
     * @param updateTime
     * @throws SurveilSdkException
     */
    public static void notifySurveilInfo(String nodeName, SurveilOptEnum surveilOptEnum, Timestamp updateTime)
            throws SurveilSdkException {
        // 格式化时间为特定格式
        LocalDateTime localDateTime = LocalDateTime.ofInstant(updateTime.toInstant(), ZoneId.systemDefault());
        // The timestamp is read in the JVM's default zone, so the written string depends on the
        // host's time zone setting.
        String timeStr = localDateTime.format(DATE_TIME_FORMATTER);
        // 拼装消息字符串
        Map<String, String> notifyMap = new HashMap<String, String>() {
            {
                put("act", surveilOptEnum.getOperateType());
                put("updateTime", timeStr);
            }
        };
        // Serialises the two entries as a JSON object with the keys "act" and "updateTime".
        String notifyStr = JSONObject.fromObject(notifyMap).toString();
        ZkClient zkClient = EAP.zkClient;
        try {
            // 如果节点信息不存在，创建节点信息并写入消息
            if (!EAP.zkClient.exists(nodeName)) {
                createZkPath(nodeName);
                zkClient.set(nodeName, notifyStr);
            } else {
                zkClient.set(nodeName, notifyStr);
            }
        } catch (Exception e) {
            LogFactory.SDK_ERROR.error("ZkUtil.notifySurveilInfo->写zk出错", e);
            throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR,
                    "发送zookeeper通知信息异常,请检查zookeeper配置", e);
        }
    }

    /**
     * 根据库id找到引擎的url
     *
     * @Title: findEngineUrl
     * @param dbId
     * @return
     * @throws SurveilSdkException
     */
    public static String findEngineUrl(String dbId) {
        try {
            List<String> engineNodeList = EAP.zkClient.getChildren(ENGINE_URL_ZK_BASE_PATH);
            // The first engine in child order whose children include dbId wins; later engines are
            // not checked.
            for (String engineNode : engineNodeList) {
                List<String> dbIdList = EAP.zkClient.getChildren(ENGINE_URL_ZK_BASE_PATH + "/" + engineNode);
                if (dbIdList.contains(dbId)) {
                    return getEngineUrlFromPath(ENGINE_URL_ZK_BASE_PATH + "/" + engineNode, DEFAULT_ENGINE_PORT);
                }
            }
        } catch (Exception e) {
            LogFactory.SDK_ERROR.error("ZkUtil.findEngineUrl->zk根据库ID 获取引擎url配置失败");
            // A SurveilSdkException thrown inside the loop is also caught here and rewrapped, so
            // callers see this message whatever step failed.
            throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, "zk获取引擎url配置失败", e);
        }
        // Reached only when the listing succeeds but no engine holds dbId, which includes the case
        // of no engine nodes at all.
        LogFactory.SDK_ERROR.error("ZkUtil.findEngineUrl->zk根据库ID 获取引擎url配置失败,找不到引擎,dbId = " + dbId);
        throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, "zk获取引擎url配置失败,找不到引擎,dbId = " + dbId);
    }

    /**
     * 获取引擎url地址
     *
     * @Title: getEngineUrl
     * @return
     * @throws SurveilSdkException
     */
    public static String getEngineUrl() {
        try {
            List<String> engineNodeList = EAP.zkClient.getChildren(ENGINE_URL_ZK_BASE_PATH);
            // Takes whichever engine is listed first; with no engine nodes get(0) throws, and that
            // is reported as SDK_PROCESS_ERROR.
            return getEngineUrlFromPath(ENGINE_URL_ZK_BASE_PATH + "/" + engineNodeList.get(0), DEFAULT_ENGINE_PORT);
        } catch (Exception e) {
            LogFactory.SDK_ERROR.error("ZkUtil.getEngineUrl->zk获取引擎url配置失败", e);
            throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, "zk获取引擎url配置失败", e);
        }

    }

    /**
     * 根据路径获取url地址
     *
     * @Title: getEngineUrlFromPath
     * @param zkPath
     * @param defaultPort
     * @return
     * @throws SurveilSdkException
     */
    private static String getEngineUrlFromPath(String zkPath, String defaultPort) {
        String zkNodeValue = null;
        try {
            zkNodeValue = EAP.zkClient.get(zkPath);
        } catch (Exception e) {
            LogFactory.SDK_ERROR.error("ZkUtil.getEngineUrlFromPath->zk获取引擎url配置失败");
            throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, "zk获取引擎url配置失败", e);
        }
        // The first field is the host, e.g. "h1,a,b,c,d,e,9100" gives "h1:9100" while "h1,a" gives
        // "h1:9040". Since split drops trailing empty fields, an empty seventh field also falls
        // back to the default port.
        String[] valueArray = zkNodeValue.split(",");
        String ip = valueArray[0];
        // 节点值的第7项为端口，缺省时使用默认端口
        if (valueArray.length >= 7) {
            return ip + ":" + valueArray[6];
        }
        return ip + ":" + defaultPort;
    }

    /**
     * 创建节点
     *
     * @Title: createZkPath
     * @param path
     * @throws InterruptedException
     * @throws IOException
     * @throws KeeperException
     */
    public static void createZkPath(String path) throws InterruptedException,
            IOException,
            KeeperException {
        ZkClient zkClient = EAP.zkClient;
        // The appended slash lets the loop treat the last segment like the others: "/a/b" becomes
        // "/a/b/", and the slashes at indexes 2 and 4 create "/a" and then "/a/b" if absent.
        // Starting at index 1 skips the root slash.
        path += "/";
        String pathToCreate;
        for (int i = 1; i < path.length(); i++) {
            if (path.charAt(i) == '/') {
                pathToCreate = path.substring(0, i);
                if (!EAP.zkClient.exists(pathToCreate)) {
                    zkClient.createPersistent(pathToCreate, "");
                }
            }
        }
    }

    public static void main(String[] args) {
    }
}

/*
 * Holds the ZooKeeper node paths that carry change notices, one per surveillance table, each built
 * by appending a table name to one shared base path.
 */
package com.talromex.surveilsdk.common.constant;

public class ZkNodeConst
{
    /**
     * The trailing slash lets each table name be appended directly, so SURVEIL_TASK_NODE ends in
     * surveillancetask/VPLUS_SURVEILLANCE_TASK.
     */
    private static final String BASE_NODE_PATH = "/bigdata/config/surveillancetask/";

    /**
     * 报警布控信息表
     */
    public static final String SURVEIL_TASK_NODE = BASE_NODE_PATH
            + "VPLUS_SURVEILLANCE_TASK";

    /**
     * 布控名单人脸信息
     */
    public static final String SURVEIL_TASK_LIB_NODE = BASE_NODE_PATH
            + "VPLUS_SURVEILLANCE_TASK_LIB";

    /**
     * 布控设备表
     */
    public static final String SURVEIL_TASK_DEVICE_NODE = BASE_NODE_PATH
            + "VPLUS_SURVEILLANCE_TASK_DEVICE";

    /**
     * 库表
     */
    public static final String SURVEIL_LIB = BASE_NODE_PATH
            + "VPLUS_SURVEILLANCE_LIBRARY";

    /**
     * 名单表
     */
    public static final String SURVEIL_LIB_OBJ = BASE_NODE_PATH
            + "VPLUS_SURVEILLANCE_OBJECT";
}

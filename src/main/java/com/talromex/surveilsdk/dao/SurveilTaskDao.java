/*
 * Data access for surveillance tasks and their links to libraries and devices, held in a task
 * table plus two link tables keyed by TASK_ID. Multi-row changes are built as two lists kept in
 * step, statement i pairing with parameter row i, and handed to
 * JdbcUtil.transactionJdbcBatchUpdate; the stop, begin and read methods use single-statement
 * helpers. Deletes are logical, setting DEL_FLAG = 1 with a new UPDATE_TIME, and every query
 * filters DEL_FLAG = 0. Start and stop flip the task's STATUS between 1 and 0 rather than touching
 * the link rows.
 */
package com.talromex.surveilsdk.dao;

import com.talromex.eap.EAP;
import com.talromex.surveilsdk.common.util.JdbcUtil;
import com.talromex.surveilsdk.model.SurveilTask;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SurveilTaskDao {

    private static final String INSERT_TASK_SQL =
            "insert into VPLUS_SURVEILLANCE_TASK (TASK_ID , TASK_NAME , SCENE_ID , TASK_TYPE , THRESHOLD , " +
                    "CREATE_TIME , UPDATE_TIME) values(? , ? , ? , ? , ? , ? , ? )";
    /**
     * DB_PRIORITY is fixed at 1 in the SQL, so only five parameters are bound, matching the five
     * values from getAddLibSqlObj.
     */
    private static final String INSERT_TASK_LIB_SQL = "insert VPLUS_SURVEILLANCE_TASK_LIB(ASSOCIATION_ID , TASK_ID , DB_ID , " +
            "DB_PRIORITY , CREATE_TIME , UPDATE_TIME) values(? , ? , ? , 1 , ? , ? )";
    /**
     * Five placeholders, matching the five-element array built by getAddDeviceSqlObj.
     */
    private static final String INSERT_TASK_DEVICE_SQL =
            "insert VPLUS_SURVEILLANCE_TASK_DEVICE(ASSOCIATION_ID , TASK_ID , DEVICE_ID , CREATE_TIME , UPDATE_TIME) values(? , ?" +
                    " , ? , ? , ? )";

    private static final String DEL_TASK_SQL =
            "update VPLUS_SURVEILLANCE_TASK set DEL_FLAG = 1, UPDATE_TIME = ? where TASK_ID = ?";

    private static final String DEL_ALL_LIB_SQL =
            "update VPLUS_SURVEILLANCE_TASK_LIB set DEL_FLAG = 1, UPDATE_TIME = ? where TASK_ID = ?";

    private static final String DEL_ALL_DEVICE_SQL =
            "update VPLUS_SURVEILLANCE_TASK_DEVICE set DEL_FLAG = 1, UPDATE_TIME = ? where TASK_ID = ?";

    /**
     * Narrows the mark to one library of one task; delTaskLib repeats it per library id.
     */
    private static final String DEL_SOME_LIB_SQL =
            "update VPLUS_SURVEILLANCE_TASK_LIB set DEL_FLAG = 1, UPDATE_TIME = ? where TASK_ID = ? and DB_ID = ? ";

    private static final String DEL_SOME_DEVICE_SQL =
            "update VPLUS_SURVEILLANCE_TASK_DEVICE set DEL_FLAG = 1, UPDATE_TIME = ?  where TASK_ID = ? and DEVICE_ID = ? ";

    private static final String QUERY_TASK_BY_ID_SQL =
            "select TASK_ID , TASK_NAME , SCENE_ID , TASK_TYPE , THRESHOLD , CREATE_TIME , UPDATE_TIME from " +
                    "VPLUS_SURVEILLANCE_TASK where DEL_FLAG = 0 and TASK_ID = ? ";

    private static final String QUERY_ALL_TASK_SQL =
            "select TASK_ID , TASK_NAME , SCENE_ID , TASK_TYPE , THRESHOLD , CREATE_TIME , UPDATE_TIME from " +
                    "VPLUS_SURVEILLANCE_TASK where DEL_FLAG = 0";

    private static final String QUERY_TASK_LIB_BY_ID_SQL = "select TASK_ID , DB_ID , CREATE_TIME , UPDATE_TIME from " +
            "VPLUS_SURVEILLANCE_TASK_LIB where  DEL_FLAG = 0 and TASK_ID = ?";

    private static final String QUERY_TASK_DEVICE_BY_ID_SQL =
            "select TASK_ID , DEVICE_ID , CREATE_TIME , UPDATE_TIME from VPLUS_SURVEILLANCE_TASK_DEVICE where DEL_FLAG " +
                    "= 0 and TASK_ID = ?";

    /**
     * STATUS 0 means stopped and BEGIN_TASK_SQL's 1 means running; neither checks DEL_FLAG, so a
     * deleted task can still have its STATUS changed.
     */
    private static final String STOP_TASK_SQL = "update VPLUS_SURVEILLANCE_TASK set STATUS = 0, UPDATE_TIME = ? where TASK_ID = ?";

    private static final String BEGIN_TASK_SQL = "update VPLUS_SURVEILLANCE_TASK set STATUS = 1, UPDATE_TIME = ? where TASK_ID = ?";

    /**
     * A task whose row is marked deleted counts as missing, so its TASK_ID reads as free.
     */
    public boolean isTaskIdExist(String taskId) {
        String querySql =
                "select count(1) result  from VPLUS_SURVEILLANCE_TASK where DEL_FLAG = 0 and TASK_ID=? ";
        int count = JdbcUtil.jdbcQueryForInt(querySql, taskId);
        if (count == 0) {
            return false;
        }
        return true;
    }

    /**
     * The task row goes first, then one link row per library, then one per device; for example two
     * libraries and one device give four statements and four parameter rows. Unlike the library
     * inserts, the TASK_ID is supplied by the caller.
     */
    public void addTask(String taskId, SurveilTask surveilTask, List<String> libIdList,
                        List<String> deviceIdList, Timestamp updateTime) {
        List<String> sqlList = new ArrayList<>();
        List<Object[]> objectsList = new ArrayList<>();
        sqlList.add(INSERT_TASK_SQL);
        objectsList.add(new Object[]{
                taskId, surveilTask.getTaskName(), surveilTask.getSceneId(), surveilTask.getTaskType(),
                surveilTask.getThreshold(), updateTime, updateTime
        });

        // Each link row gets a fresh UUID as its ASSOCIATION_ID from the helper.
        libIdList.forEach((String libId) -> {
            sqlList.add(INSERT_TASK_LIB_SQL);
            objectsList.add(getAddLibSqlObj(taskId, libId, updateTime));
        });

        deviceIdList.forEach((String deviceId) -> {
            sqlList.add(INSERT_TASK_DEVICE_SQL);
            objectsList.add(getAddDeviceSqlObj(taskId, deviceId, updateTime));
        });
        // The two lists are passed in matching order, so their sizes and positions must stay
        // aligned.
        JdbcUtil.transactionJdbcBatchUpdate(sqlList.toArray(new String[sqlList.size()]), objectsList);

    }

    /**
     * Marks the library links, then the device links, then the task itself, all with the same
     * timestamp and task id.
     */
    public void delTask(String taskId, Timestamp updateTime) {

        String[] sqls = {DEL_ALL_LIB_SQL, DEL_ALL_DEVICE_SQL, DEL_TASK_SQL};
        List<Object[]> objectsList = Arrays.asList(new Object[][]{
                {updateTime, taskId}, {updateTime, taskId}, {updateTime, taskId}
        });
        JdbcUtil.transactionJdbcBatchUpdate(sqls, objectsList);
    }

    /**
     * The anonymous ArrayList subclass just builds a one-row parameter list for the batch helper.
     */
    public void stopTask(String taskId, Timestamp updateTime) {
        JdbcUtil.jdbcBatchUpdate(STOP_TASK_SQL, new ArrayList<Object[]>() {
            {
                add(new Object[]{updateTime, taskId});
            }
        });
    }

    public void beginTask(String taskId, Timestamp updateTime) {
        JdbcUtil.jdbcBatchUpdate(BEGIN_TASK_SQL, new ArrayList<Object[]>() {
            {
                add(new Object[]{updateTime, taskId});
            }
        });
    }

    /**
     * Adds links only; an empty list yields zero statements, and no check stops a library already
     * linked from getting a second link row.
     */
    public void addTaskLib(String taskId, List<String> libIdList, Timestamp updateTime) {
        List<String> sqlList = new ArrayList<>();
        List<Object[]> objectsList = new ArrayList<>();
        libIdList.forEach((String libId) -> {
            sqlList.add(INSERT_TASK_LIB_SQL);
            objectsList.add(getAddLibSqlObj(taskId, libId, updateTime));
        });
        JdbcUtil.transactionJdbcBatchUpdate(sqlList.toArray(new String[sqlList.size()]), objectsList);

    }

    /**
     * One statement per library id, each marking only that task's link to it.
     */
    public void delTaskLib(String taskId, List<String> libIdList, Timestamp updateTime) {
        List<String> sqlList = new ArrayList<>();
        List<Object[]> objectsList = new ArrayList<>();
        libIdList.forEach((String libId) -> {
            sqlList.add(DEL_SOME_LIB_SQL);
            objectsList.add(new Object[]{updateTime, taskId, libId});
        });
        JdbcUtil.transactionJdbcBatchUpdate(sqlList.toArray(new String[sqlList.size()]), objectsList);

    }

    /**
     * Marks every library link of the task in one statement, unlike delTaskLib which needs the
     * ids.
     */
    public void cleanTaskLib(String taskId, Timestamp updateTime) {
        String[] sqls = {DEL_ALL_LIB_SQL};
        List<Object[]> objectsList = Arrays.asList(new Object[][]{
                {updateTime, taskId}
        });
        JdbcUtil.transactionJdbcBatchUpdate(sqls, objectsList);
    }

    /**
     * Device counterpart of addTaskLib, one insert with a new ASSOCIATION_ID per device id.
     */
    public void addTaskDevice(String taskId, List<String> deviceIdList, Timestamp updateTime) {
        List<String> sqlList = new ArrayList<>();
        List<Object[]> objectsList = new ArrayList<>();
        deviceIdList.forEach((String deviceId) -> {
            sqlList.add(INSERT_TASK_DEVICE_SQL);
            objectsList.add(getAddDeviceSqlObj(taskId, deviceId, updateTime));
        });
        JdbcUtil.transactionJdbcBatchUpdate(sqlList.toArray(new String[sqlList.size()]), objectsList);

    }

    /**
     * One statement per device id, marking only that task's link to it.
     */
    public void delTaskDevice(String taskId, List<String> deviceIdList, Timestamp updateTime) {
        List<String> sqlList = new ArrayList<>();
        List<Object[]> objectsList = new ArrayList<>();
        deviceIdList.forEach((String deviceId) -> {
            sqlList.add(DEL_SOME_DEVICE_SQL);
            objectsList.add(new Object[]{updateTime, taskId, deviceId});
        });
        JdbcUtil.transactionJdbcBatchUpdate(sqlList.toArray(new String[sqlList.size()]), objectsList);

    }

    /**
     * Marks every device link of the task at once.
     */
    public void cleanTaskDevice(String taskId, Timestamp updateTime) {
        String[] sqls = {DEL_ALL_DEVICE_SQL};
        List<Object[]> objectsList = Arrays.asList(new Object[][]{
                {updateTime, taskId}
        });
        JdbcUtil.transactionJdbcBatchUpdate(sqls, objectsList);
    }

    /**
     * Returns an empty list when the task is missing or marked deleted.
     */
    public List<Map<String, Object>> queryTaskById(String taskId) {
        return JdbcUtil.jdbcQueryForList(QUERY_TASK_BY_ID_SQL, taskId);

    }

    public List<Map<String, Object>> queryAllTask() {
        return JdbcUtil.jdbcQueryForList(QUERY_ALL_TASK_SQL);
    }

    /**
     * Lists only undeleted library links, so ids removed by delTaskLib or cleanTaskLib do not
     * appear.
     */
    public List<Map<String, Object>> queryTaskLibById(String taskId) {
        return JdbcUtil.jdbcQueryForList(QUERY_TASK_LIB_BY_ID_SQL, taskId);

    }

    public List<Map<String, Object>> queryTaskDeviceById(String taskId) {
        return JdbcUtil.jdbcQueryForList(QUERY_TASK_DEVICE_BY_ID_SQL, taskId);

    }

    /**
     * Builds the five INSERT_TASK_LIB_SQL parameters in placeholder order: ASSOCIATION_ID,
     * TASK_ID, DB_ID, then the timestamp for CREATE_TIME and UPDATE_TIME.
     */
    private Object[] getAddLibSqlObj(String taskId, String libId, Timestamp updateTime) {
        Object[] objects = new Object[5];
        objects[0] = EAP.keyTool.getUUID();
        objects[1] = taskId;
        objects[2] = libId;
        objects[3] = updateTime;
        objects[4] = updateTime;
        return objects;
    }

    /**
     * Same layout as getAddLibSqlObj with DEVICE_ID in the third slot, matching
     * INSERT_TASK_DEVICE_SQL.
     */
    private Object[] getAddDeviceSqlObj(String taskId, String deviceId, Timestamp updateTime) {
        Object[] objects = new Object[5];
        objects[0] = EAP.keyTool.getUUID();
        objects[1] = taskId;
        objects[2] = deviceId;
        objects[3] = updateTime;
        objects[4] = updateTime;
        return objects;
    }

}

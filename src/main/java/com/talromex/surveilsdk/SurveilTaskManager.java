/*
 * Manages surveillance tasks and the libraries and devices bound to them, pairing each write with
 * change notifications. Each write builds one Timestamp, passes it to ZkUtil.notifySurveilInfo for
 * every node it touches (the task node, the task-library node and the task-device node), then
 * hands the same timestamp to SurveilTaskDao. Delete and unbind methods return silently for an
 * unknown taskId, while stop, begin and the add-binding methods throw through assertTaskIdExist.
 * Queries return raw column maps from the DAO.
 */
package com.talromex.surveilsdk;

import com.talromex.eap.EAP;
import com.talromex.eap.util.StringUtil;
import com.talromex.surveilsdk.common.constant.ReturnCodeEnum;
import com.talromex.surveilsdk.common.constant.SurveilOptEnum;
import com.talromex.surveilsdk.common.constant.ZkNodeConst;
import com.talromex.surveilsdk.common.log.LogFactory;
import com.talromex.surveilsdk.common.util.ParamAssert;
import com.talromex.surveilsdk.common.util.ZkUtil;
import com.talromex.surveilsdk.dao.SurveilTaskDao;
import com.talromex.surveilsdk.model.SurveilTask;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SurveilTaskManager {

    /**
     * DAO created per manager instance and used by every method.
     */
    SurveilTaskDao surveilTaskDao = new SurveilTaskDao();

    /**
     * 日志
     */
    private static final Logger log = LogFactory.SDK_INFO;

    /**
     * 新建布控任务
     *
     * @param surveilTask 布控任务
     * @param libIdList   布控库ID列表
     * @return 布控任务ID
     */
    public String addTask(SurveilTask surveilTask, List<String> libIdList, List<String> deviceIdList) throws SurveilSdkException {
        //1. 校验参数
        ParamAssert.assertParameterNotNull(libIdList, "libIdList");
        // Only null lists are rejected; empty lists pass, and the library and device ids are not
        // checked for existence here.
        ParamAssert.assertParameterNotNull(deviceIdList, "deviceIdList");

        //2. 入库
        String taskId = EAP.keyTool.getUUID();
        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        // 2.1 通知变更
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_NODE, SurveilOptEnum.INSERT, updateTime);
        // All three nodes are notified because one addTask writes the task together with its
        // library and device bindings.
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_LIB_NODE, SurveilOptEnum.INSERT, updateTime);
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_DEVICE_NODE, SurveilOptEnum.INSERT, updateTime);

        // 2.2 入库
        surveilTaskDao.addTask(taskId, surveilTask, libIdList, deviceIdList, updateTime);

        log.info("SurveilTaskManager->addTask 新建布控任务 " + surveilTask);
        // Returns the generated UUID, which is the id every later call on this task takes.
        return taskId;
    }

    public String addTask(SurveilTask surveilTask, List<String> libIdList) throws SurveilSdkException {
        // Without a device list, the task is bound to a single fixed device id, so its device
        // binding is not empty.
        return addTask(surveilTask, libIdList, Collections.singletonList("00000000000000000000"));
    }

    /**
     * 删除布控任务
     *
     * @param taskId 布控任务ID
     */
    public void delTask(String taskId) throws SurveilSdkException {
        // An unknown taskId is a no-op, so repeating a delete does not fail.
        if (!surveilTaskDao.isTaskIdExist(taskId)) {
            return;
        }

        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        // All three nodes get a DELETE notification with the same timestamp, covering the task and
        // its library and device bindings.
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_NODE, SurveilOptEnum.DELETE, updateTime);
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_LIB_NODE, SurveilOptEnum.DELETE, updateTime);
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_DEVICE_NODE, SurveilOptEnum.DELETE, updateTime);

        surveilTaskDao.delTask(taskId, updateTime);
    }

    /**
     * 停止布控任务
     *
     * @param taskId 布控任务ID
     */
    public void stopTask(String taskId) throws SurveilSdkException {
        // Unlike delTask, stopping an unknown task throws PARAMETER_INLEGAL.
        assertTaskIdExist(taskId);

        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        // Stop and begin notify only the task node, with UPDATE; the binding nodes are not
        // notified.
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_NODE, SurveilOptEnum.UPDATE, updateTime);

        surveilTaskDao.stopTask(taskId, updateTime);
    }

    /**
     * 开始布控任务
     *
     * @param taskId 布控任务ID
     */
    public void beginTask(String taskId) throws SurveilSdkException {
        assertTaskIdExist(taskId);

        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_NODE, SurveilOptEnum.UPDATE, updateTime);

        surveilTaskDao.beginTask(taskId, updateTime);
    }

    /**
     * 添加布控任务布控库
     *
     * @param taskId    布控任务ID
     * @param libIdList 布控库ID列表
     */
    public void addTaskLib(String taskId, List<String> libIdList) throws SurveilSdkException {
        // The task must exist before bindings are added; the library ids themselves are not
        // checked here.
        assertTaskIdExist(taskId);
        ParamAssert.assertParameterNotNull(libIdList, "libIdList");

        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_LIB_NODE, SurveilOptEnum.INSERT, updateTime);

        surveilTaskDao.addTaskLib(taskId, libIdList, updateTime);
    }

    /**
     * 删除布控任务布控库
     *
     * @param taskId    布控任务ID
     * @param libIdList 布控库ID列表
     */
    public void delTaskLib(String taskId, List<String> libIdList) throws SurveilSdkException {
        // Unbinding from an unknown task returns before the null check, so a null libIdList only
        // fails for an existing task.
        if (!surveilTaskDao.isTaskIdExist(taskId)) {
            return;
        }
        ParamAssert.assertParameterNotNull(libIdList, "libIdList");

        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_LIB_NODE, SurveilOptEnum.DELETE, updateTime);

        surveilTaskDao.delTaskLib(taskId, libIdList, updateTime);
    }

    /**
     * 清空布控任务布控库
     *
     * @param taskId 布控任务ID
     */
    public void cleanTaskLib(String taskId) throws SurveilSdkException {
        if (!surveilTaskDao.isTaskIdExist(taskId)) {
            return;
        }

        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_LIB_NODE, SurveilOptEnum.DELETE, updateTime);

        // Clears every library binding of the task in one DAO call, with a single DELETE
        // notification.
        surveilTaskDao.cleanTaskLib(taskId, updateTime);
    }

    /**
     * 添加布控任务布控设备
     *
     * @param taskId       布控任务ID
     * @param deviceIdList 布控设备ID列表
     */
    public void addTaskDevice(String taskId, List<String> deviceIdList) throws SurveilSdkException {
        // Same order as addTaskLib: the task must exist, then the device list must be non-null.
        assertTaskIdExist(taskId);
        ParamAssert.assertParameterNotNull(deviceIdList, "deviceIdList");

        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_DEVICE_NODE, SurveilOptEnum.INSERT, updateTime);

        surveilTaskDao.addTaskDevice(taskId, deviceIdList, updateTime);
    }

    /**
     * 删除布控任务布控设备
     *
     * @param taskId       布控任务ID
     * @param deviceIdList 布控设备ID列表
     */
    public void delTaskDevice(String taskId, List<String> deviceIdList) throws SurveilSdkException {
        // As in delTaskLib, an unknown task returns before the list is checked.
        if (!surveilTaskDao.isTaskIdExist(taskId)) {
            return;
        }
        ParamAssert.assertParameterNotNull(deviceIdList, "deviceIdList");

        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_DEVICE_NODE, SurveilOptEnum.DELETE, updateTime);

        surveilTaskDao.delTaskDevice(taskId, deviceIdList, updateTime);
    }

    /**
     * 清空布控任务布控设备
     *
     * @param taskId 布控任务ID
     */
    public void cleanTaskDevice(String taskId) throws SurveilSdkException {
        if (!surveilTaskDao.isTaskIdExist(taskId)) {
            return;
        }

        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_TASK_DEVICE_NODE, SurveilOptEnum.DELETE, updateTime);

        surveilTaskDao.cleanTaskDevice(taskId, updateTime);
    }

    /**
     * 查询布控任务，taskId 为空时查询全部
     *
     * @param taskId 布控任务ID
     * @return 任务列表
     */
    public List<Map<String, Object>> queryTask(String taskId) {
        // A null or empty taskId returns every task.
        if (StringUtil.isEmpty(taskId)) {
            return surveilTaskDao.queryAllTask();
        }
        return surveilTaskDao.queryTaskById(taskId);
    }

    /**
     * 查询布控任务所绑定的布控库
     *
     * @param taskId 布控任务ID
     * @return 该布控任务所绑定的布控库
     */
    public List<Map<String, Object>> queryTaskLib(String taskId) {
        // Unlike queryTask, an empty taskId is an error here rather than meaning all tasks.
        ParamAssert.assertStringNotNullOrEmpty(taskId, "taskId");

        return surveilTaskDao.queryTaskLibById(taskId);
    }

    /**
     * 查询布控任务所绑定的布控设备列表
     *
     * @param taskId 布控任务ID
     * @return 布控设备列表
     */
    public List<Map<String, Object>> queryTaskDevice(String taskId) {
        ParamAssert.assertStringNotNullOrEmpty(taskId, "taskId");

        return surveilTaskDao.queryTaskDeviceById(taskId);
    }

    /**
     * 校验布控任务不存在
     */
    private void assertTaskIdNotExist(String taskId) throws SurveilSdkException {
        // Throws PARAMETER_INLEGAL when the id is already taken.
        if (surveilTaskDao.isTaskIdExist(taskId)) {
            throw new SurveilSdkException(ReturnCodeEnum.PARAMETER_INLEGAL, "布控任务ID " + taskId + " 已存在");
        }
    }

    /**
     * 校验布控任务存在
     */
    private void assertTaskIdExist(String taskId) throws SurveilSdkException {
        // Shared guard for stopTask, beginTask, addTaskLib and addTaskDevice.
        if (!surveilTaskDao.isTaskIdExist(taskId)) {
            throw new SurveilSdkException(ReturnCodeEnum.PARAMETER_INLEGAL, "布控任务ID " + taskId + " 不存在");
        }
    }

}

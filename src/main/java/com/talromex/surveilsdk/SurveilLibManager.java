/*
 * Manages surveillance libraries and the objects registered in them, keeping the database, change
 * notifications and, for face libraries, an algorithm engine in step. Each add and delete follows
 * the same path: check parameters against SurveilLibDao, call EngineServiceCaller when the face
 * variant needs it, build one Timestamp, pass it to ZkUtil.notifySurveilInfo for each affected
 * node, then write through the DAO with that same timestamp. Face and non-face work is split: the
 * generic methods reject a taskType of 1, and the face methods take an algorithm type list
 * instead. Queries return raw column maps keyed by names such as DB_NAME and DB_ID.
 */
package com.talromex.surveilsdk;

import com.talromex.eap.EAP;
import com.talromex.eap.util.StringUtil;
import com.talromex.surveilsdk.common.constant.ReturnCodeEnum;
import com.talromex.surveilsdk.common.constant.SurveilOptEnum;
import com.talromex.surveilsdk.common.constant.ZkNodeConst;
import com.talromex.surveilsdk.common.log.LogFactory;
import com.talromex.surveilsdk.common.util.EngineServiceCaller;
import com.talromex.surveilsdk.common.util.ParamAssert;
import com.talromex.surveilsdk.common.util.ZkUtil;
import com.talromex.surveilsdk.dao.SurveilLibDao;
import com.talromex.surveilsdk.model.SurveilFaceLibObject;
import com.talromex.surveilsdk.model.SurveilLib;
import com.talromex.surveilsdk.model.SurveilLibObject;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SurveilLibManager {

    /**
     * 人脸 任务类型是1
     */
    private static final int FACE_TASK_TYPE = 1;

    /**
     * 日志
     */
    private static final Logger log = LogFactory.SDK_INFO;

    /**
     * Single DAO used by every method of this manager; each manager instance creates its own when
     * it is constructed.
     */
    SurveilLibDao surveilLibDao = new SurveilLibDao();

    /**
     * 新增布控库
     *
     * @return 布控库ID
     */
    public String addLib(SurveilLib surveilLib, int taskType) throws SurveilSdkException {
        // When the caller leaves dbId empty, a fresh UUID is generated and written back into the
        // passed SurveilLib, so the caller's object carries the same id that is returned.
        if (StringUtil.isEmpty(surveilLib.getDbId())) {
            surveilLib.setDbId(EAP.keyTool.getUUID());
        }
        String dbId = surveilLib.getDbId();

        //1. 校验参数
        assertDbIdNotExist(dbId);
        ParamAssert.assertParameterNotNull(surveilLib.getType(), "type");
        ParamAssert.assertParameterNotNull(surveilLib.getCapacity(), "capacity");
        // Face libraries must go through addFaceLib, which also creates the library in the
        // algorithm engine, so a taskType of 1 is refused here. The duplicate-id check runs first,
        // so an existing dbId is reported before this check.
        ParamAssert.assertTrue(taskType != FACE_TASK_TYPE, "本接口不支持人脸库建库");

        //2. 入库
        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        // The notification and the row share one timestamp, so a consumer can match the change it
        // is told about with the row's update time.
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_LIB, SurveilOptEnum.INSERT, updateTime);
        surveilLibDao.addLib(surveilLib, updateTime);
        log.info("SurveilLibManager新增布控库成功 " + surveilLib);

        // The id is either the caller's own dbId or the UUID generated above.
        return surveilLib.getDbId();
    }

    /**
     * 新增人脸布控库
     *
     * @param surveilLib 人脸布控库
     * @return 布控库ID
     */
    public String addFaceLib(SurveilLib surveilLib, List<Integer> algoTypeList)
            throws SurveilSdkException {
        if (StringUtil.isEmpty(surveilLib.getDbId())) {
            surveilLib.setDbId(EAP.keyTool.getUUID());
        }
        String dbId = surveilLib.getDbId();

        //1. 校验参数
        assertDbIdNotExist(dbId);
        ParamAssert.assertParameterNotNull(surveilLib.getType(), "type");
        ParamAssert.assertParameterNotNull(surveilLib.getCapacity(), "capacity");
        // An empty list fails here through ParamAssert, but a null list would throw from size()
        // instead.
        ParamAssert.assertTrue(algoTypeList.size() > 0, "算法类型不可为空");

        //2. 调用算法引擎新增算法库
        EngineServiceCaller.createLib(dbId, algoTypeList);

        //3. 入库
        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        // The engine library is created before anything below runs; if createLib throws, no
        // notification is sent and no row is written.
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_LIB, SurveilOptEnum.INSERT, updateTime);
        surveilLibDao.addLib(surveilLib, updateTime);
        log.info("SurveilLibManager新增布控库成功 " + surveilLib);
        return surveilLib.getDbId();
    }

    /**
     * 删除布控库
     *
     * @param dbId 布控库ID
     */
    public void delLib(String dbId, int taskType) throws SurveilSdkException {
        /* 1. 校验参数 *********************************************************************************************************/
        if (!surveilLibDao.isDbIdExist(dbId)) {
            // A missing library is treated as already deleted and the call returns without error.
            // Because the taskType check comes after this, even taskType 1 returns quietly when
            // the library does not exist.
            return;
        }
        ParamAssert.assertTrue(taskType != FACE_TASK_TYPE, "本接口不支持人脸库删库");

        /* 2. 执行删除 *********************************************************************************************************/
        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        // 2.1 删除布控库
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_LIB, SurveilOptEnum.DELETE, updateTime);
        // 2.2 删除布控库下的布控对象
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_LIB_OBJ, SurveilOptEnum.DELETE, updateTime);

        // Both the library node and the object node were notified above because the library row
        // and all of its object rows are removed here with the same timestamp.
        surveilLibDao.delLib(dbId, updateTime);
        surveilLibDao.deLibAllObject(dbId, updateTime);
    }

    /**
     * 删除人脸布控库
     *
     * @param dbId 布控库ID
     */
    public void delFaceLib(String dbId, List<Integer> algoTypeList) throws SurveilSdkException {
        /* 1. 校验参数 *********************************************************************************************************/
        if (!surveilLibDao.isDbIdExist(dbId)) {
            // A missing library returns silently, before the engine is called.
            return;
        }

        // 调用算法引擎删除算法库
        EngineServiceCaller.delLib(dbId, algoTypeList);

        // Engine deletion runs before the notifications and row deletions; if delLib throws, the
        // database rows stay in place.
        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        // 2.1 删除布控库
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_LIB, SurveilOptEnum.DELETE, updateTime);
        // 2.2 删除布控库下的布控对象
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_LIB_OBJ, SurveilOptEnum.DELETE, updateTime);

        // 2.3 入库
        surveilLibDao.delLib(dbId, updateTime);
        surveilLibDao.deLibAllObject(dbId, updateTime);
    }

    /**
     * 新增布控库人员
     *
     * @param surveilLibObject 布控对象
     * @return objId 布控对象ID
     */
    public long addLibObject(SurveilLibObject surveilLibObject, int taskType) throws SurveilSdkException {
        /* 1. 校验参数 *********************************************************************************************************/
        ParamAssert.assertParameterNotNull(surveilLibObject, "surveilLibObject");
        ParamAssert.assertStringNotNullOrEmpty(surveilLibObject.getDbId(), "dbId");
        ParamAssert.assertStringNotNullOrEmpty(surveilLibObject.getObjFeature(), "objFeature");

        String dbId = surveilLibObject.getDbId();
        assertDbIdExist(dbId);
        // Rejects the insert when the stored object count has already reached the library's
        // capacity.
        checkDbCapacity(dbId);

        // With a non-empty dbId, queryLib goes to queryLibById, and assertDbIdExist has already
        // confirmed the id, so the first row is taken as this library's record. Its DB_NAME is
        // copied onto the object before it is stored.
        Map<String, Object> libInfoMap = queryLib(dbId).get(0);
        String dbName = StringUtil.toString(libInfoMap.get("DB_NAME"));
        surveilLibObject.setDbName(dbName);

        // The face check comes after the lookups, so a taskType of 1 still runs the existence and
        // capacity queries before it fails.
        ParamAssert.assertTrue(taskType != FACE_TASK_TYPE, "本接口不支持人脸库注册");

        /* 2. 入库作为人员信息 *********************************************************************************************************/
        long objId = EAP.keyTool.getIDGenerator();
        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        // 2.1 新增布控对象
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_LIB_OBJ, SurveilOptEnum.INSERT, updateTime);

        // 2.2 入库
        surveilLibDao.addLibObject(objId, surveilLibObject, updateTime);

        // The returned id comes from EAP.keyTool.getIDGenerator, not from the database insert.
        return objId;
    }

    /**
     * 配置人脸布控库对象
     *
     * @param surveilFaceLibObject 人脸布控对象
     * @return objId 布控对象ID
     */
    public long addFaceLibObject(SurveilFaceLibObject surveilFaceLibObject) throws SurveilSdkException {
        /* 1. 校验参数 *********************************************************************************************************/
        ParamAssert.assertParameterNotNull(surveilFaceLibObject, "surveilFaceLibObject");
        ParamAssert.assertStringNotNullOrEmpty(surveilFaceLibObject.getDbId(), "dbId");
        // The null check must run before size() on the next line; together the two checks require
        // at least one feature entry.
        ParamAssert.assertTrue(surveilFaceLibObject.getObjFeature() != null, "人脸特征信息不可为空");
        ParamAssert.assertTrue(surveilFaceLibObject.getObjFeature().size()>0, "人脸特征信息不可为空");

        String dbId = surveilFaceLibObject.getDbId();
        assertDbIdExist(dbId);
        checkDbCapacity(dbId);

        Map<String, Object> libInfoMap = queryLib(dbId).get(0);
        String dbName = StringUtil.toString(libInfoMap.get("DB_NAME"));
        surveilFaceLibObject.setDbName(dbName);


        /* 2. 调用算法引擎注册人脸到算法库中 *********************************************************************************************************/
        long objId = EAP.keyTool.getIDGenerator();
        // The id is generated before registration, so the engine entry and the database row are
        // keyed by the same objId. If registerFace throws, nothing is stored.
        EngineServiceCaller.registerFace(dbId, objId, surveilFaceLibObject.getObjFeature());

        /* 3. 入库作为人员信息 *********************************************************************************************************/
        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        // 2.1 新增布控对象
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_LIB_OBJ, SurveilOptEnum.INSERT, updateTime);

        // 2.2 入库
        surveilLibDao.addFaceLibObject(objId, surveilFaceLibObject, updateTime);

        return objId;
    }

    /**
     * 删除布控对象
     *
     * @param objId 布控对象ID
     */
    public void delLibObject(long objId, int taskType) throws SurveilSdkException {
        /* 1. 校验参数 *********************************************************************************************************/
        List<Map<String, Object>> objInfoList = surveilLibDao.queryObjInfoById(objId);
        // An unknown objId is a no-op; the taskType check below only applies to objects that
        // exist.
        if (objInfoList.size() == 0) {
            return;
        }
        ParamAssert.assertTrue(taskType != FACE_TASK_TYPE, "本接口不支持人脸注销");

        Timestamp updateTime = new Timestamp(System.currentTimeMillis());

        /* 2. 删除布控对象 ************************************************************************************************/
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_LIB_OBJ, SurveilOptEnum.DELETE, updateTime);
        // Only the object node gets a DELETE notification; the library node is left alone.
        surveilLibDao.delLibObject(objId, updateTime);

    }

    /**
     * 删除布控对象
     *
     * @param objId       布控对象ID
     * @param algoTypeList 算法类型
     */
    public void delFaceLibObject(long objId, List<Integer> algoTypeList) throws SurveilSdkException {
        /* 1. 校验参数 *********************************************************************************************************/
        List<Map<String, Object>> objInfoList = surveilLibDao.queryObjInfoById(objId);
        // An unknown objId returns before the engine is called.
        if (objInfoList.size() == 0) {
            return;
        }
        // The owning library id is read from the stored object row, because the engine call needs
        // it to unregister the face.
        String dbId = String.valueOf(objInfoList.get(0).get("DB_ID"));

        /* 2. 调用算法引擎注销人脸 */
        EngineServiceCaller.unregisterFace(dbId, objId, algoTypeList);

        /* 3. 删除布控对象 ************************************************************************************************/
        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_LIB_OBJ, SurveilOptEnum.DELETE, updateTime);
        surveilLibDao.delLibObject(objId, updateTime);
    }

    /**
     * 更新库名称和阈值
     *
     * @param dbId      布控库ID
     * @param dbName    布控库名称
     * @param threshold 布控库阈值
     */
    public void updateLibNameAndThreshold(String dbId, String dbName, int threshold) {
        // An empty dbId makes the update a silent no-op; other values are not checked against
        // existing libraries here.
        if (StringUtil.isEmpty(dbId)) {
            return;
        }
        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_LIB, SurveilOptEnum.UPDATE, updateTime);
        surveilLibDao.updateLibNameAndThreshold(dbId, dbName, threshold);
    }

    /**
     * 更新库名称
     *
     * @param dbId   布控库ID
     * @param dbName 布控库名称
     */
    public void updateLibName(String dbId, String dbName) {
        // Same guard as updateLibNameAndThreshold: an empty dbId returns before any notification.
        if (StringUtil.isEmpty(dbId)) {
            return;
        }

        Timestamp updateTime = new Timestamp(System.currentTimeMillis());
        ZkUtil.notifySurveilInfo(ZkNodeConst.SURVEIL_LIB, SurveilOptEnum.UPDATE, updateTime);
        surveilLibDao.updateLibName(dbId, dbName);

    }

    /**
     * 查询布控库，dbId 为空时查询全部
     *
     * @param dbId 布控库ID
     * @return 布控库信息
     */
    public List<Map<String, Object>> queryLib(String dbId) {
        // A null or empty dbId returns every library; otherwise only the rows for that id are
        // returned.
        if (StringUtil.isEmpty(dbId)) {
            return surveilLibDao.queryAllLib();
        }
        return surveilLibDao.queryLibById(dbId);
    }

    /**
     * 查询库绑定的任务
     *
     * @param dbId 布控库ID
     * @return 所绑定的任务列表
     */
    public List<Map<String, Object>> queryLibTask(String dbId) {
        // Passes dbId straight to the DAO with no empty check.
        return surveilLibDao.queryLibTask(dbId);
    }

    /**
     * 查询已注册的布控对象列表
     *
     * @param dbId 布控库ID
     * @return 布控对象列表
     */
    public List<Map<String, Object>> queryLibObject(String dbId) throws SurveilSdkException {
        // Unlike queryLib, an empty dbId is rejected here instead of meaning all libraries.
        ParamAssert.assertStringNotNullOrEmpty(dbId, "dbId");
        return surveilLibDao.queryLibObject(dbId);
    }

    /**
     * 根据布控库ID查询布控库类型
     *
     * @param dbId 布控库ID
     * @return 布控库类型
     */
    private int getSdbType(String dbId) {
        // Takes the first row for dbId. DB_TYPE is converted through its string form, so a stored
        // 3, whether numeric or text, yields 3.
        List<Map<String, Object>> mapList = surveilLibDao.queryLibById(dbId);

        Object type = mapList.get(0).get("DB_TYPE");
        return Integer.parseInt(String.valueOf(type));
    }

    /**
     * 校验布控库ID不存在
     */
    private void assertDbIdNotExist(String dbId) throws SurveilSdkException {
        // Thrown with PARAMETER_INLEGAL, so a duplicate caller-supplied dbId is reported as a
        // parameter error.
        if (surveilLibDao.isDbIdExist(dbId)) {
            throw new SurveilSdkException(ReturnCodeEnum.PARAMETER_INLEGAL, "布控库 dbId " + dbId + " 已存在");
        }
    }

    /**
     * 校验布控库ID存在
     */
    private void assertDbIdExist(String dbId) throws SurveilSdkException {
        // Guards addLibObject and addFaceLibObject; the message includes the missing dbId.
        if (!surveilLibDao.isDbIdExist(dbId)) {
            throw new SurveilSdkException(ReturnCodeEnum.PARAMETER_INLEGAL, "布控库dbId:" + dbId + " 不存在");
        }
    }

    /**
     * 检查布控库容量，已满则抛出异常
     */
    private void checkDbCapacity(String dbId) {
        Integer dbCapacity = surveilLibDao.queryLibCapacity(dbId);
        Integer objCount = surveilLibDao.queryLibObjCount(dbId);
        // The library is full when the count reaches capacity. With capacity 100, a count of 99
        // passes and the insert makes 100; a count of 100 throws PARAMETER_OVER_LIMIT.
        if (objCount >= dbCapacity) {
            throw new SurveilSdkException(ReturnCodeEnum.PARAMETER_OVER_LIMIT,
                    "布控库dbId:" + dbId + "容量超过最大限制:" + dbCapacity);
        }
    }

}

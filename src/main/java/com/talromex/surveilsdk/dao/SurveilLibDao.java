/*
 * Data access for surveillance libraries and the objects stored in them, built on SQL run through
 * JdbcUtil against the VPLUS_SURVEILLANCE_LIBRARY and VPLUS_SURVEILLANCE_OBJECT tables. Removal is
 * logical: deletes set DEL_FLAG = 1 and stamp UPDATE_TIME, and each read filters on DEL_FLAG = 0,
 * so removed rows vanish from queries but stay in the tables. Libraries and their objects are
 * linked only through DB_ID, and delLib marks just the library row, so its objects are marked
 * separately through deLibAllObject. Inserts generate their own UUID key and write the caller's
 * timestamp into both CREATE_TIME and UPDATE_TIME.
 */
package com.talromex.surveilsdk.dao;

import com.talromex.eap.EAP;
import com.talromex.surveilsdk.common.util.JdbcUtil;
import com.talromex.surveilsdk.model.SurveilFaceLibObject;
import com.talromex.surveilsdk.model.SurveilLib;
import com.talromex.surveilsdk.model.SurveilLibObject;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SurveilLibDao {
    /**
     * Shared by addLibObject and addFaceLibObject; both parameter rows must keep these nine
     * columns in this exact order.
     */
    private static final String INSERT_LIB_OBJ_SQL =
            "insert into VPLUS_SURVEILLANCE_OBJECT (UUID , OBJECT_ID , DB_ID , DB_NAME , OBJECT_FEATURE " +
                    ", OBJECT_PICTURE , OBJECT_EXTEND_INFO , CREATE_TIME , UPDATE_TIME) values(? , ? , ? , ? , ? , " +
                    "? , ? ,? , ?)";

    /**
     * Counts only rows with DEL_FLAG = 0, so a library that was logically deleted reports as
     * absent.
     */
    public boolean isDbIdExist(String dbId) {
        String querySql =
                "select count(1) result  from VPLUS_SURVEILLANCE_LIBRARY where DEL_FLAG = 0 and DB_ID=? ";
        int count = JdbcUtil.jdbcQueryForInt(querySql, dbId);
        if (count == 0) {
            return false;
        }
        return true;
    }

    /**
     * The single-row list is passed to the batch helper; the same timestamp fills CREATE_TIME and
     * UPDATE_TIME.
     */
    public void addLib(SurveilLib surveilLib, Timestamp updateTime) {
        List<Object[]> sqlObjList = Arrays.asList(new Object[][]{
                {EAP.keyTool.getUUID(), surveilLib.getDbId(), surveilLib.getName(), surveilLib.getType(),
                        surveilLib.getCapacity(), surveilLib.getThreshold(), updateTime, updateTime}
        });

        String insertLibSql = "insert into VPLUS_SURVEILLANCE_LIBRARY (UUID , DB_ID , DB_NAME , DB_TYPE , DB_CAPACITY , " +
                "THRESHOLD, CREATE_TIME , UPDATE_TIME) values(? , ? , ? , ? , ? , ? , ? , ?)";

        JdbcUtil.jdbcBatchUpdate(insertLibSql, sqlObjList);
    }

    /**
     * Marks only the library row; objects with this DB_ID stay visible to object queries until
     * deLibAllObject marks them too.
     */
    public void delLib(String dbId, Timestamp updateTime) {
        List<Object[]> sqlObjList = Arrays.asList(new Object[][]{
                {updateTime, dbId,}
        });
        String delSql = "update VPLUS_SURVEILLANCE_LIBRARY set DEL_FLAG = 1, UPDATE_TIME = ? where DB_ID = ?";
        JdbcUtil.jdbcBatchUpdate(delSql, sqlObjList);
    }

    /**
     * The caller supplies the OBJECT_ID, while the row's UUID is generated here.
     */
    public void addLibObject(long objId, SurveilLibObject surveilLibObject, Timestamp updateTime) {
        List<Object[]> sqlObjList = Arrays.asList(new Object[][]{
                {EAP.keyTool.getUUID(), objId, surveilLibObject.getDbId(), surveilLibObject.getDbName(), surveilLibObject.getObjFeature(),
                        surveilLibObject.getObjPic(), surveilLibObject.getObjExtendInfo(), updateTime, updateTime}
        });
        JdbcUtil.jdbcBatchUpdate(INSERT_LIB_OBJ_SQL, sqlObjList);
    }

    /**
     * Writes the literal "no_face_feature" into OBJECT_FEATURE in place of a feature value, so
     * face objects can be told apart by that column.
     */
    public void addFaceLibObject(long objId, SurveilFaceLibObject surveilFaceLibObject, Timestamp updateTime) {
        List<Object[]> sqlObjList = Arrays.asList(new Object[][]{
                {EAP.keyTool.getUUID(), objId, surveilFaceLibObject.getDbId(), surveilFaceLibObject.getDbName(),
                        "no_face_feature", surveilFaceLibObject.getObjPic(), surveilFaceLibObject.getObjExtendInfo()
                        , updateTime, updateTime}
        });
        JdbcUtil.jdbcBatchUpdate(INSERT_LIB_OBJ_SQL, sqlObjList);
    }

    /**
     * Matches on OBJECT_ID alone, so every object row with this id is marked, whatever its
     * library.
     */
    public void delLibObject(long objId, Timestamp updateTime) {
        List<Object[]> sqlObjList = Arrays.asList(new Object[][]{
                {updateTime, objId}
        });
        String delSql = "update VPLUS_SURVEILLANCE_OBJECT set DEL_FLAG = 1, UPDATE_TIME = ? where OBJECT_ID = ?";
        JdbcUtil.jdbcBatchUpdate(delSql, sqlObjList);
    }

    /**
     * Marks every object of the library by DB_ID, including ones already marked, which only
     * refreshes their UPDATE_TIME.
     */
    public void deLibAllObject(String dbId, Timestamp updateTime) {
        String delAllLibObjSql = "update VPLUS_SURVEILLANCE_OBJECT set DEL_FLAG = 1, UPDATE_TIME = ? where DB_ID = ?";
        JdbcUtil.jdbcBatchUpdate(delAllLibObjSql, Arrays.asList(new Object[][]{
                {updateTime, dbId}
        }));

    }

    /**
     * Returns a list of column maps, so an absent or deleted library yields an empty list rather
     * than null from this code.
     */
    public List<Map<String, Object>> queryLibById(String dbId) {
        String queryLibByIdSql = " select  DB_ID , DB_NAME, DB_TYPE, DB_CAPACITY, CREATE_TIME," +
                " UPDATE_TIME  from VPLUS_SURVEILLANCE_LIBRARY where DEL_FLAG = 0 and DB_ID = ? ";
        return JdbcUtil.jdbcQueryForList(queryLibByIdSql, dbId);
    }

    public List<Map<String, Object>> queryAllLib() {
        String queryAllLibSql = " select  DB_ID , DB_NAME, DB_TYPE, DB_CAPACITY, CREATE_TIME, UPDATE_TIME  from " +
                "VPLUS_SURVEILLANCE_LIBRARY where DEL_FLAG = 0  ";
        return JdbcUtil.jdbcQueryForList(queryAllLibSql);
    }

    /**
     * Reads the task-to-library link table, giving the tasks still bound to this library.
     */
    public List<Map<String, Object>> queryLibTask(String dbId) {
        String queryLibTaskByIdSql = " select  TASK_ID , CREATE_TIME, UPDATE_TIME  from " +
                "VPLUS_SURVEILLANCE_TASK_LIB where DEL_FLAG = 0 and DB_ID = ? ";
        return JdbcUtil.jdbcQueryForList(queryLibTaskByIdSql, dbId);
    }

    /**
     * The join needs both the object and its owning library to be undeleted; if either is marked,
     * the list is empty.
     */
    public List<Map<String, Object>> queryObjInfoById(long objId) {
        String queryObjByObjIdSql = " select  lib.DB_TYPE , lib.DB_ID FROM VPLUS_SURVEILLANCE_LIBRARY lib,VPLUS_SURVEILLANCE_OBJECT obj  " +
                "where lib.DB_ID = obj.DB_ID and obj.OBJECT_ID = ? and lib.DEL_FLAG = 0 and obj.DEL_FLAG = 0";
        return JdbcUtil.jdbcQueryForList(queryObjByObjIdSql, objId);
    }

    public List<Map<String, Object>> queryLibObject(String dbId) {
        String queryObjByDbIdSql = " select  OBJECT_ID , DB_ID , OBJECT_FEATURE, OBJECT_PICTURE , " +
                "OBJECT_EXTEND_INFO,CREATE_TIME, UPDATE_TIME  from VPLUS_SURVEILLANCE_OBJECT where DEL_FLAG = 0 and " +
                "DB_ID = ? ";
        return JdbcUtil.jdbcQueryForList(queryObjByDbIdSql, dbId);
    }

    /**
     * Capacity is read alongside queryLibObjCount so callers can compare the stored limit with the
     * live object count.
     */
    public Integer queryLibCapacity(String dbId) {
        String queryLibCapacity = " select  DB_CAPACITY from VPLUS_SURVEILLANCE_LIBRARY  where " +
                "DEL_FLAG = 0 and DB_ID = ? ";
        return JdbcUtil.jdbcQueryForInt(queryLibCapacity, dbId);
    }

    /**
     * Counts only undeleted objects, so logically removed objects free up capacity.
     */
    public Integer queryLibObjCount(String dbId) {
        String queryLibObjCount = " select  count(1) objCount from VPLUS_SURVEILLANCE_OBJECT where " +
                "DEL_FLAG = 0 and DB_ID = ? ";
        return JdbcUtil.jdbcQueryForInt(queryLibObjCount, dbId);
    }

    /**
     * Changes the name and THRESHOLD by DB_ID without touching UPDATE_TIME or checking DEL_FLAG.
     */
    public void updateLibNameAndThreshold(String dbId, String dbName, int threshold) {
        String updateLibSql =
                "update  VPLUS_SURVEILLANCE_LIBRARY  set DB_NAME = ?, THRESHOLD = ? where DB_ID = ?";
        JdbcUtil.jdbcUpdate(updateLibSql, new Object[]{dbName, threshold, dbId});
    }

    public void updateLibName(String dbId, String dbName) {
        String updateLibSql =
                "update  VPLUS_SURVEILLANCE_LIBRARY  set DB_NAME=? where DB_ID = ?";
        JdbcUtil.jdbcUpdate(updateLibSql, new Object[]{dbName, dbId});
    }

}

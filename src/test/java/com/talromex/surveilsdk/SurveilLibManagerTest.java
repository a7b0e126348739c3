/*
 * Tests SurveilLibManager against the database, face engine and ZooKeeper the SDK is configured
 * with. Each test builds its own libraries with random names or IDs, calls the manager, and then
 * checks three things: the rows, through the manager's queries or direct SQL; the change notice on
 * the table's ZooKeeper node; and, for face libraries, how the engine answers a repeated create or
 * logout. Plain libraries use type and taskType 2, face libraries use 1, and rejections are
 * checked through assertFails with the expected code. No test cleans up, so no test assumes the
 * tables hold only its own rows.
 */
package com.talromex.surveilsdk;

import com.talromex.face.compare.sdk.common.constant.operation.FaceOperationEnum;
import com.talromex.face.compare.sdk.service.manage.FaceOperationManager;
import com.talromex.surveilsdk.common.constant.ReturnCodeEnum;
import com.talromex.surveilsdk.common.util.JdbcUtil;
import com.talromex.surveilsdk.model.SurveilFaceLibObject;
import com.talromex.surveilsdk.model.SurveilLib;
import com.talromex.surveilsdk.model.SurveilLibObject;
import com.talromex.surveilsdk.model.SurveilTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;

import static com.talromex.surveilsdk.SdkAssert.assertFails;
import static com.talromex.surveilsdk.SdkAssert.assertNotice;
import static com.talromex.surveilsdk.SdkAssert.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A new instance, and so a new manager, is made for each test method, so tests share nothing but
 * the external stores.
 */
public class SurveilLibManagerTest {

    /**
     * Table names are used both in direct SQL and as the ZooKeeper node names that assertNotice
     * reads.
     */
    private static final String LIBRARY = "VPLUS_SURVEILLANCE_LIBRARY";

    private static final String OBJECT = "VPLUS_SURVEILLANCE_OBJECT";

    /**
     * Used both as a library type and as the taskType argument. Passing FACE to a plain method on
     * an existing row must fail.
     */
    private static final int PLAIN = 2;

    private static final int FACE = 1;

    /**
     * The engine's own success code comes from the face compare SDK. It is named in full because
     * the surveil ReturnCodeEnum is imported under the same simple name.
     */
    private static final int ENGINE_SUCCESS = com.talromex.face.compare.sdk.common.constant.ReturnCodeEnum.SUCCESS.getCode();

    private final SurveilLibManager manager = new SurveilLibManager();

    /**
     * A random suffix keeps names distinct across tests and runs. The threshold is fixed at 75 so
     * tests can read it back. Pass a null or empty dbId to let addLib generate one.
     */
    private static SurveilLib lib(String dbId, Integer type, Integer capacity) {
        SurveilLib lib = new SurveilLib();
        lib.setDbId(dbId);
        lib.setName("名单库-" + UUID.randomUUID());
        lib.setType(type);
        lib.setCapacity(capacity);
        lib.setThreshold(75);
        return lib;
    }

    private String addLib(int capacity) {
        return manager.addLib(lib(null, PLAIN, capacity), PLAIN);
    }

    /**
     * The fixed feature, picture and info values are read back by the object test. Returns the
     * generated objId.
     */
    private long addObject(String dbId) {
        return manager.addLibObject(SurveilLibObject.newSurveilLibObject().dbId(dbId).objFeature("feature")
                .objPic("pic").objExtendInfo("info").build(), PLAIN);
    }

    /**
     * Maps each algorithm type to its own feature string. With no types the map is empty, which
     * addFaceLibObject must reject.
     */
    private long addFace(String dbId, Integer... algoTypes) {
        Map<Integer, String> features = new HashMap<>();
        for (Integer algoType : algoTypes) {
            features.put(algoType, "feature-" + algoType);
        }
        return manager.addFaceLibObject(SurveilFaceLibObject.newSurveilFaceLibObject().dbId(dbId)
                .objFeature(features).build());
    }

    /**
     * Calls the face engine directly, bypassing the manager, and returns its code. It serves as a
     * probe. Creating a library that already exists, or logging out an ID that is not registered,
     * gives a non-success code. A successful probe changes the engine's state, so each probe is
     * used at most once per library and type.
     */
    private static int engine(FaceOperationEnum operation, String dbId, int algoType, Object ids) {
        Map<String, Object> request = new HashMap<>();
        request.put("libraryId", dbId);
        request.put("algoType", algoType);
        request.put("ids", ids);
        return FaceOperationManager.runOperation(request, operation).getCode();
    }

    /**
     * Reads one int by direct SQL. This is needed for deleted rows, which queryLib and
     * queryLibObject no longer return.
     */
    private static int column(String sql, Object id) {
        return JdbcUtil.jdbcQueryForInt(sql, id);
    }

    /**
     * Keeps row order and duplicates, so comparing with a list also checks the count of rows.
     */
    private static List<Object> values(List<Map<String, Object>> rows, String column) {
        return rows.stream().map(row -> row.get(column)).collect(Collectors.toList());
    }

    @Test
    public void addLibStoresTheLibraryUnderAGeneratedDbId() throws Exception {
        // Taken before the call: the notice's updateTime must lie between this and the moment of
        // the check, to the second.
        String since = now();
        // An empty dbId is treated like null. A new ID is generated and also set on the passed
        // object.
        SurveilLib lib = lib("", PLAIN, 10);
        String dbId = manager.addLib(lib, PLAIN);

        assertFalse(dbId.isEmpty());
        assertEquals(dbId, lib.getDbId());
        Map<String, Object> row = manager.queryLib(dbId).get(0);
        assertEquals(lib.getName(), row.get("DB_NAME"));
        // PLAIN autoboxes to Integer, so this passes only if the driver returns DB_TYPE as an
        // Integer and not as a Long or BigDecimal.
        assertEquals(PLAIN, row.get("DB_TYPE"));
        assertEquals(10, row.get("DB_CAPACITY"));
        assertEquals(75, column("select THRESHOLD from " + LIBRARY + " where DB_ID = ?", dbId));
        assertNotice(LIBRARY, "A", since);
    }

    @Test
    public void addFaceLibCreatesOneEngineLibraryPerAlgorithmType() throws Exception {
        String since = now();
        String dbId = manager.addFaceLib(lib(null, FACE, 10), Arrays.asList(1, 2));

        assertEquals(1, manager.queryLib(dbId).size());
        assertNotice(LIBRARY, "A", since);
        // The create probe fails because addFaceLib has already made the engine library for that
        // type.
        assertTrue(engine(FaceOperationEnum.FACEDB_CREATE, dbId, 1, null) != ENGINE_SUCCESS);
        assertTrue(engine(FaceOperationEnum.FACEDB_CREATE, dbId, 2, null) != ENGINE_SUCCESS);
    }

    @Test
    public void delLibFlagsTheLibraryAndItsObjects() throws Exception {
        String dbId = addLib(10);
        addObject(dbId);
        addObject(dbId);
        String since = now();
        manager.delLib(dbId, PLAIN);

        assertTrue(manager.queryLib(dbId).isEmpty());
        assertTrue(manager.queryLibObject(dbId).isEmpty());
        assertEquals(1, column("select DEL_FLAG from " + LIBRARY + " where DB_ID = ?", dbId));
        // min(DEL_FLAG) of 1 means every object of the library was flagged, not just one.
        assertEquals(1, column("select min(DEL_FLAG) from " + OBJECT + " where DB_ID = ?", dbId));
        assertNotice(LIBRARY, "D", since);
        assertNotice(OBJECT, "D", since);
    }

    @Test
    public void delFaceLibDeletesTheEngineLibrariesThenTheRows() throws Exception {
        String dbId = manager.addFaceLib(lib(null, FACE, 10), Arrays.asList(1, 2));
        addFace(dbId, 1, 2);
        String since = now();
        manager.delFaceLib(dbId, Arrays.asList(1, 2));

        assertTrue(manager.queryLib(dbId).isEmpty());
        assertTrue(manager.queryLibObject(dbId).isEmpty());
        assertNotice(LIBRARY, "D", since);
        assertNotice(OBJECT, "D", since);
        // The create probe succeeds only if delFaceLib removed the engine library. The probe
        // leaves a new one behind.
        assertEquals(ENGINE_SUCCESS, engine(FaceOperationEnum.FACEDB_CREATE, dbId, 1, null));
        assertEquals(ENGINE_SUCCESS, engine(FaceOperationEnum.FACEDB_CREATE, dbId, 2, null));
    }

    @Test
    public void addLibObjectStoresTheObjectWithItsLibraryName() throws Exception {
        String dbId = addLib(10);
        String since = now();
        long objId = addObject(dbId);

        Map<String, Object> row = manager.queryLibObject(dbId).get(0);
        // objId autoboxes to Long, so OBJECT_ID must come back as a Long for this to pass.
        assertEquals(objId, row.get("OBJECT_ID"));
        assertEquals("feature", row.get("OBJECT_FEATURE"));
        assertEquals("pic", row.get("OBJECT_PICTURE"));
        assertEquals("info", row.get("OBJECT_EXTEND_INFO"));
        // The object row carries its own copy of the library's name, compared here with the
        // library row.
        assertEquals(manager.queryLib(dbId).get(0).get("DB_NAME"), JdbcUtil.jdbcQueryForList(
                "select DB_NAME from " + OBJECT + " where OBJECT_ID = ?", objId).get(0).get("DB_NAME"));
        assertNotice(OBJECT, "A", since);
    }

    @Test
    public void addFaceLibObjectRegistersTheFaceUnderItsObjIdPerAlgorithmType() throws Exception {
        String dbId = manager.addFaceLib(lib(null, FACE, 10), Arrays.asList(1, 2));
        String since = now();
        long objId = addFace(dbId, 1, 2);

        Map<String, Object> row = manager.queryLibObject(dbId).get(0);
        assertEquals(objId, row.get("OBJECT_ID"));
        // A face object's row holds this fixed text, not the features. The features go only to the
        // engine.
        assertEquals("no_face_feature", row.get("OBJECT_FEATURE"));
        assertNotice(OBJECT, "A", since);
        // The logout probe succeeds only if the face was registered under its objId for that type.
        assertEquals(ENGINE_SUCCESS, engine(FaceOperationEnum.FACEDB_LOGOUT, dbId, 1, objId));
        assertEquals(ENGINE_SUCCESS, engine(FaceOperationEnum.FACEDB_LOGOUT, dbId, 2, objId));
    }

    @Test
    public void delLibObjectFlagsOnlyThatObject() throws Exception {
        String dbId = addLib(10);
        long objId = addObject(dbId);
        long kept = addObject(dbId);
        String since = now();
        manager.delLibObject(objId, PLAIN);

        // Only the named object is flagged. The kept one is still listed, and is the only one.
        assertEquals(Collections.singletonList(kept), values(manager.queryLibObject(dbId), "OBJECT_ID"));
        assertEquals(1, column("select DEL_FLAG from " + OBJECT + " where OBJECT_ID = ?", objId));
        assertNotice(OBJECT, "D", since);
    }

    @Test
    public void delFaceLibObjectLogsTheFaceOutOfTheEngine() throws Exception {
        String dbId = manager.addFaceLib(lib(null, FACE, 10), Arrays.asList(1, 2));
        long objId = addFace(dbId, 1, 2);
        String since = now();
        manager.delFaceLibObject(objId, Arrays.asList(1, 2));

        assertTrue(manager.queryLibObject(dbId).isEmpty());
        assertNotice(OBJECT, "D", since);
        // Logout fails because delFaceLibObject has already logged the face out for both types.
        assertTrue(engine(FaceOperationEnum.FACEDB_LOGOUT, dbId, 1, objId) != ENGINE_SUCCESS);
        assertTrue(engine(FaceOperationEnum.FACEDB_LOGOUT, dbId, 2, objId) != ENGINE_SUCCESS);
    }

    @Test
    public void updateLibNameAndThresholdRenameTheLibrary() throws Exception {
        String dbId = addLib(10);
        String since = now();
        manager.updateLibName(dbId, "新名称");

        assertEquals("新名称", manager.queryLib(dbId).get(0).get("DB_NAME"));
        assertEquals(75, column("select THRESHOLD from " + LIBRARY + " where DB_ID = ?", dbId));
        assertNotice(LIBRARY, "U", since);

        manager.updateLibNameAndThreshold(dbId, "再改名", 90);
        assertEquals("再改名", manager.queryLib(dbId).get(0).get("DB_NAME"));
        assertEquals(90, column("select THRESHOLD from " + LIBRARY + " where DB_ID = ?", dbId));
        // The same since is reused. The node now holds the second update's notice, also with act
        // U.
        assertNotice(LIBRARY, "U", since);
    }

    @Test
    public void queryLibReturnsOneLibraryOrAllWhenDbIdIsEmpty() {
        String first = addLib(10);
        String second = addLib(10);

        assertEquals(Collections.singletonList(first), values(manager.queryLib(first), "DB_ID"));
        List<Object> all = values(manager.queryLib(""), "DB_ID");
        assertTrue(all.contains(first) && all.contains(second));
        assertEquals(all.size(), manager.queryLib(null).size());
    }

    @Test
    public void queryLibTaskListsTheTasksBoundToTheLibrary() {
        String dbId = addLib(10);
        // The task is bound to the library through the two-argument addTask. queryLibTask finds it
        // from the library side.
        String taskId = new SurveilTaskManager().addTask(SurveilTask.newSurveilTask().taskName("task").build(),
                Collections.singletonList(dbId));

        assertEquals(Collections.singletonList(taskId), values(manager.queryLibTask(dbId), "TASK_ID"));
    }

    @Test
    public void queryLibObjectListsOnlyTheObjectsOfThatLibrary() {
        String dbId = addLib(10);
        long first = addObject(dbId);
        long second = addObject(dbId);
        // The object in a second library must not appear. Sets are compared so that order does not
        // matter.
        addObject(addLib(10));

        assertEquals(new HashSet<>(Arrays.asList(first, second)),
                new HashSet<>(values(manager.queryLibObject(dbId), "OBJECT_ID")));
    }

    @Test
    public void addLibRejectsAnExistingDbIdMissingFieldsAndFaceTaskType() {
        String dbId = addLib(10);
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addLib(lib(dbId, PLAIN, 10), PLAIN));

        String newId = UUID.randomUUID().toString();
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addLib(lib(newId, null, 10), PLAIN));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addLib(lib(newId, PLAIN, null), PLAIN));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addLib(lib(newId, FACE, 10), FACE));
        assertTrue(manager.queryLib(newId).isEmpty());
    }

    @Test
    public void plainMethodsRejectFaceTaskTypeAndKeepTheRows() {
        String dbId = addLib(10);
        long objId = addObject(dbId);

        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.delLib(dbId, FACE));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addLibObject(SurveilLibObject
                .newSurveilLibObject().dbId(dbId).objFeature("feature").build(), FACE));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.delLibObject(objId, FACE));
        assertEquals(1, manager.queryLib(dbId).size());
        assertEquals(Collections.singletonList(objId), values(manager.queryLibObject(dbId), "OBJECT_ID"));
    }

    @Test
    public void addLibObjectNeedsAnExistingLibraryWithRoomLeft() {
        String dbId = addLib(1);
        addObject(dbId);

        assertFails(ReturnCodeEnum.PARAMETER_OVER_LIMIT, () -> addObject(dbId));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> addObject(UUID.randomUUID().toString()));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addLibObject(SurveilLibObject
                .newSurveilLibObject().dbId(dbId).build(), PLAIN));
        assertEquals(1, manager.queryLibObject(dbId).size());
    }

    @Test
    public void faceMethodsRejectMissingAlgorithmTypesAndFeatures() {
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addFaceLib(lib(null, FACE, 10),
                Collections.emptyList()));

        String dbId = manager.addFaceLib(lib(null, FACE, 10), Collections.singletonList(1));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addFaceLibObject(SurveilFaceLibObject
                .newSurveilFaceLibObject().dbId(dbId).build()));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> addFace(dbId));
        assertTrue(manager.queryLibObject(dbId).isEmpty());
    }

    @Test
    public void addFaceLibReportsAnEngineFailureAndWritesNoRow() {
        // Creates the engine library first, then creates it again to capture the code the engine
        // gives for one that already exists.
        String dbId = UUID.randomUUID().toString();
        engine(FaceOperationEnum.FACEDB_CREATE, dbId, 1, null);
        int engineCode = engine(FaceOperationEnum.FACEDB_CREATE, dbId, 1, null);

        SurveilSdkException e = assertFails(ReturnCodeEnum.PARAMETER_INLEGAL,
                () -> manager.addFaceLib(lib(dbId, FACE, 10), Collections.singletonList(1)));
        // The manager passes the engine's code through, after a full-width colon, at the end of
        // its own message.
        assertTrue(e.getMessage(), e.getMessage().endsWith("：" + engineCode));
        // The engine failure stops addFaceLib before it writes the library row.
        assertTrue(manager.queryLib(dbId).isEmpty());
    }

    @Test
    public void deletesOfUnknownIdsDoNothing() {
        String unknown = UUID.randomUUID().toString();
        manager.delLib(unknown, FACE);
        manager.delFaceLib(unknown, Collections.singletonList(1));
        manager.delLibObject(-1L, FACE);
        manager.delFaceLibObject(-1L, Collections.singletonList(1));
    }

    @Test
    public void queryLibObjectRejectsAnEmptyDbId() {
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.queryLibObject(""));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.queryLibObject(null));
    }
}

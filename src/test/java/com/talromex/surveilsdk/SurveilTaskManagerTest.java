/*
 * Tests SurveilTaskManager over three tables: the task, its library bindings and its device
 * bindings. It covers soft deletion through DEL_FLAG, status changes, the queries, and the
 * ZooKeeper notice each change leaves on the node of every table it writes. The library and device
 * IDs are random strings that never become libraries, so binding a task needs no existing library.
 * Tests do no cleanup, and compare sets of IDs rather than whole tables.
 */
package com.talromex.surveilsdk;

import com.talromex.surveilsdk.common.constant.ReturnCodeEnum;
import com.talromex.surveilsdk.common.util.JdbcUtil;
import com.talromex.surveilsdk.model.SurveilTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;

import static com.talromex.surveilsdk.SdkAssert.assertFails;
import static com.talromex.surveilsdk.SdkAssert.assertNotice;
import static com.talromex.surveilsdk.SdkAssert.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SurveilTaskManagerTest {

    private static final String TASK = "VPLUS_SURVEILLANCE_TASK";

    private static final String TASK_LIB = "VPLUS_SURVEILLANCE_TASK_LIB";

    private static final String TASK_DEVICE = "VPLUS_SURVEILLANCE_TASK_DEVICE";

    private final SurveilTaskManager manager = new SurveilTaskManager();

    /**
     * Fixed fields that the first test reads back from the task row.
     */
    private static SurveilTask task() {
        return SurveilTask.newSurveilTask().taskName("布控任务").sceneId("scene").taskType(2).threshold(80).build();
    }

    /**
     * Each ID is the prefix, a hyphen and a random UUID. For example, ids("lib", 2) gives two
     * distinct "lib-" strings that no other test or run uses.
     */
    private static List<String> ids(String prefix, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = prefix + "-" + UUID.randomUUID();
        }
        return Arrays.asList(ids);
    }

    /**
     * Collects into a set, so row order and duplicates are ignored.
     */
    private static Set<Object> values(List<Map<String, Object>> rows, String column) {
        return rows.stream().map(row -> row.get(column)).collect(Collectors.toSet());
    }

    /**
     * Goes through the manager's query, so deleted bindings are not counted.
     */
    private Set<Object> libs(String taskId) {
        return values(manager.queryTaskLib(taskId), "DB_ID");
    }

    private Set<Object> devices(String taskId) {
        return values(manager.queryTaskDevice(taskId), "DEVICE_ID");
    }

    private static Set<Object> setOf(List<String> first, List<String> second) {
        Set<Object> all = new HashSet<>(first);
        all.addAll(second);
        return all;
    }

    /**
     * Checks the same act and since on the node of each listed table.
     */
    private static void assertNotices(String act, String since, String... tables) throws Exception {
        for (String table : tables) {
            assertNotice(table, act, since);
        }
    }

    @Test
    public void addTaskStoresTheTaskWithItsLibrariesAndDevices() throws Exception {
        List<String> libIds = ids("lib", 2);
        List<String> deviceIds = ids("device", 2);
        String since = now();
        String taskId = manager.addTask(task(), libIds, deviceIds);

        Map<String, Object> row = manager.queryTask(taskId).get(0);
        assertEquals("布控任务", row.get("TASK_NAME"));
        assertEquals("scene", row.get("SCENE_ID"));
        // TASK_TYPE and THRESHOLD must come back as Integer to equal the autoboxed ints.
        assertEquals(2, row.get("TASK_TYPE"));
        assertEquals(80, row.get("THRESHOLD"));
        assertEquals(new HashSet<Object>(libIds), libs(taskId));
        assertEquals(new HashSet<Object>(deviceIds), devices(taskId));
        assertNotices("A", since, TASK, TASK_LIB, TASK_DEVICE);
    }

    @Test
    public void addTaskWithoutDevicesBindsTheZeroDevice() {
        String taskId = manager.addTask(task(), ids("lib", 1));

        assertEquals(Collections.singleton("00000000000000000000"), devices(taskId));
    }

    @Test
    public void delTaskFlagsTheTaskAndItsBindings() throws Exception {
        String taskId = manager.addTask(task(), ids("lib", 2), ids("device", 2));
        String since = now();
        manager.delTask(taskId);

        assertTrue(manager.queryTask(taskId).isEmpty());
        assertTrue(libs(taskId).isEmpty());
        assertTrue(devices(taskId).isEmpty());
        for (String table : new String[]{TASK, TASK_LIB, TASK_DEVICE}) {
            // min(DEL_FLAG) of 1 in each table means the task row and every binding row were
            // flagged.
            assertEquals(1, JdbcUtil.jdbcQueryForInt("select min(DEL_FLAG) from " + table + " where TASK_ID = ?", taskId));
        }
        assertNotices("D", since, TASK, TASK_LIB, TASK_DEVICE);
    }

    @Test
    public void stopTaskAndBeginTaskSetTheStatus() throws Exception {
        String taskId = manager.addTask(task(), ids("lib", 1));
        String since = now();
        String status = "select STATUS from " + TASK + " where TASK_ID = ?";

        // stopTask sets STATUS to 0 and beginTask sets it to 1. Both leave a U notice on the task
        // table.
        manager.stopTask(taskId);
        assertEquals(0, JdbcUtil.jdbcQueryForInt(status, taskId));
        assertNotice(TASK, "U", since);

        manager.beginTask(taskId);
        assertEquals(1, JdbcUtil.jdbcQueryForInt(status, taskId));
        assertNotice(TASK, "U", since);
    }

    @Test
    public void addDelAndCleanTaskLibChangeOnlyTheNamedBindings() throws Exception {
        List<String> first = ids("lib", 2);
        List<String> added = ids("lib", 2);
        String taskId = manager.addTask(task(), first);
        String since = now();

        manager.addTaskLib(taskId, added);
        assertEquals(setOf(first, added), libs(taskId));
        assertNotice(TASK_LIB, "A", since);

        // One old and one newly added binding are removed. Of the four, exactly the other two
        // remain.
        manager.delTaskLib(taskId, Arrays.asList(first.get(0), added.get(0)));
        assertEquals(setOf(first.subList(1, 2), added.subList(1, 2)), libs(taskId));
        assertNotice(TASK_LIB, "D", since);

        // Re-adds a binding so that cleanTaskLib has a row to remove.
        manager.addTaskLib(taskId, first.subList(0, 1));
        // Reset after the re-add: the D notice must come from cleanTaskLib or later, not from
        // before the re-add's A notice.
        since = now();
        manager.cleanTaskLib(taskId);
        assertTrue(libs(taskId).isEmpty());
        assertNotice(TASK_LIB, "D", since);
    }

    @Test
    public void addDelAndCleanTaskDeviceChangeOnlyTheNamedBindings() throws Exception {
        List<String> first = ids("device", 2);
        List<String> added = ids("device", 2);
        // Uses the three-argument addTask, so the zero device is not bound and only the listed
        // devices are counted.
        String taskId = manager.addTask(task(), ids("lib", 1), first);
        String since = now();

        manager.addTaskDevice(taskId, added);
        assertEquals(setOf(first, added), devices(taskId));
        assertNotice(TASK_DEVICE, "A", since);

        manager.delTaskDevice(taskId, Arrays.asList(first.get(0), added.get(0)));
        assertEquals(setOf(first.subList(1, 2), added.subList(1, 2)), devices(taskId));
        assertNotice(TASK_DEVICE, "D", since);

        manager.addTaskDevice(taskId, first.subList(0, 1));
        since = now();
        manager.cleanTaskDevice(taskId);
        assertTrue(devices(taskId).isEmpty());
        assertNotice(TASK_DEVICE, "D", since);
    }

    @Test
    public void queryTaskReturnsOneTaskOrAllWhenTaskIdIsEmpty() {
        String first = manager.addTask(task(), ids("lib", 1));
        String second = manager.addTask(task(), ids("lib", 1));

        assertEquals(Collections.singleton(first), values(manager.queryTask(first), "TASK_ID"));
        Set<Object> all = values(manager.queryTask(""), "TASK_ID");
        assertTrue(all.contains(first) && all.contains(second));
        assertEquals(all.size(), manager.queryTask(null).size());
    }

    @Test
    public void queryTaskLibAndQueryTaskDeviceListOnlyThatTasksBindings() {
        List<String> libIds = ids("lib", 2);
        List<String> deviceIds = ids("device", 2);
        String taskId = manager.addTask(task(), libIds, deviceIds);
        // A second task with its own bindings checks that the queries filter by taskId.
        manager.addTask(task(), ids("lib", 1), ids("device", 1));

        assertEquals(new HashSet<Object>(libIds), libs(taskId));
        assertEquals(new HashSet<Object>(deviceIds), devices(taskId));
    }

    @Test
    public void changesOfAnUnknownTaskAreRejected() {
        String unknown = UUID.randomUUID().toString();
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.stopTask(unknown));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.beginTask(unknown));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addTaskLib(unknown, ids("lib", 1)));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addTaskDevice(unknown, ids("device", 1)));
        assertTrue(libs(unknown).isEmpty());
        assertTrue(devices(unknown).isEmpty());
    }

    @Test
    public void nullIdListsAreRejectedBeforeAnyWrite() {
        // Counts tasks first. An unchanged count afterwards shows that null lists are rejected
        // before the task row is written.
        int tasks = manager.queryTask(null).size();
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addTask(task(), null, ids("device", 1)));
        SurveilSdkException e = assertFails(ReturnCodeEnum.PARAMETER_INLEGAL,
                () -> manager.addTask(task(), ids("lib", 1), null));
        // The message names deviceIdList as the argument that may not be empty.
        assertTrue(e.getMessage(), e.getMessage().endsWith("deviceIdList不可为空"));
        assertEquals(tasks, manager.queryTask(null).size());

        String taskId = manager.addTask(task(), ids("lib", 1));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addTaskLib(taskId, null));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.addTaskDevice(taskId, null));
    }

    @Test
    public void removalsOfAnUnknownTaskDoNothing() {
        String unknown = UUID.randomUUID().toString();
        manager.delTask(unknown);
        manager.delTaskLib(unknown, null);
        manager.delTaskDevice(unknown, null);
        manager.cleanTaskLib(unknown);
        manager.cleanTaskDevice(unknown);
    }

    @Test
    public void bindingQueriesRejectAnEmptyTaskId() {
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.queryTaskLib(""));
        assertFails(ReturnCodeEnum.PARAMETER_INLEGAL, () -> manager.queryTaskDevice(null));
    }
}

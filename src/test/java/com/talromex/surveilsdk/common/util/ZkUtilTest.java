package com.talromex.surveilsdk.common.util;

import com.talromex.eap.EAP;
import com.talromex.surveilsdk.common.constant.ReturnCodeEnum;
import com.talromex.surveilsdk.common.constant.SurveilOptEnum;

import java.sql.Timestamp;
import java.util.UUID;

import org.apache.zookeeper.ZKUtil;
import org.apache.zookeeper.ZooKeeper;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.talromex.surveilsdk.SdkAssert.NODE_BASE;
import static com.talromex.surveilsdk.SdkAssert.assertFails;
import static com.talromex.surveilsdk.SdkAssert.assertNotice;
import static com.talromex.surveilsdk.SdkAssert.now;
import static org.junit.Assert.assertEquals;

public class ZkUtilTest {

    private static final String ENGINES = "/bigdata/face/engines";

    private static ZooKeeper zooKeeper;

    @BeforeClass
    public static void connect() throws Exception {
        // Session timeout is 30000 ms. The watcher ignores every event.
        zooKeeper = new ZooKeeper("127.0.0.1:2181", 30000, event -> { });
    }

    @AfterClass
    public static void close() throws Exception {
        zooKeeper.close();
    }

    /**
     * Leaves /bigdata/face/engines empty, so the engines each test makes are the only ones.
     */
    @Before
    public void clearEngines() throws Exception {
        // Makes sure the engines node exists, since getChildren throws on a missing node.
        ZkUtil.createZkPath(ENGINES);
        for (String engine : zooKeeper.getChildren(ENGINES, false)) {
            ZKUtil.deleteRecursive(zooKeeper, ENGINES + "/" + engine);
        }
    }

    /**
     * An engine is a node whose data is its address line. Each dbId it serves is an empty child
     * node.
     */
    private static void engine(String name, String value, String... dbIds) throws Exception {
        EAP.zkClient.createPersistent(ENGINES + "/" + name, value);
        for (String dbId : dbIds) {
            EAP.zkClient.createPersistent(ENGINES + "/" + name + "/" + dbId, "");
        }
    }

    @Test
    public void notifySurveilInfoCreatesAMissingNodeWithTheNotice() throws Exception {
        // The random prefix makes a nested path whose parent does not exist, so notifySurveilInfo
        // must create the missing nodes.
        String table = "TEST_" + UUID.randomUUID() + "/VPLUS_SURVEILLANCE_TASK";
        String since = now();
        ZkUtil.notifySurveilInfo(NODE_BASE + table, SurveilOptEnum.INSERT, new Timestamp(System.currentTimeMillis()));

        assertNotice(table, "A", since);
    }

    @Test
    public void findEngineUrlReturnsTheEngineThatListsTheDbId() throws Exception {
        // "host1,a,b,c,d,e,9050" is read as host1 and port 9050. A bare "host2" gives port 9040.
        engine("engine1", "host1,a,b,c,d,e,9050", "db1");
        engine("engine2", "host2", "db2", "db3");

        assertEquals("host1:9050", ZkUtil.findEngineUrl("db1"));
        assertEquals("host2:9040", ZkUtil.findEngineUrl("db3"));
        // A dbId that no engine lists fails with SDK_PROCESS_ERROR.
        assertFails(ReturnCodeEnum.SDK_PROCESS_ERROR, () -> ZkUtil.findEngineUrl("db4"));
    }

    @Test
    public void getEngineUrlReturnsTheFirstEngineAndFailsWithoutOne() throws Exception {
        // Fails while no engine exists, then returns the address of the only one.
        assertFails(ReturnCodeEnum.SDK_PROCESS_ERROR, ZkUtil::getEngineUrl);

        engine("engine1", "host1,a,b,c,d,e,9050");
        assertEquals("host1:9050", ZkUtil.getEngineUrl());
    }
}

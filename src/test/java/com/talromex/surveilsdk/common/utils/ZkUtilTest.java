/*
 * Checks that ZkUtil in the common.utils package, given UPDATE, creates a missing nested node
 * under the notice base and writes act U with a time from the moment before the call up to now.
 */
package com.talromex.surveilsdk.common.utils;

import com.talromex.surveilsdk.common.constant.SurveilOptEnum;

import java.sql.Timestamp;
import java.util.UUID;

import org.junit.Test;

import static com.talromex.surveilsdk.SdkAssert.NODE_BASE;
import static com.talromex.surveilsdk.SdkAssert.assertNotice;
import static com.talromex.surveilsdk.SdkAssert.now;

public class ZkUtilTest {

    @Test
    public void notifySurveilInfoCreatesAMissingNodeWithTheNotice() throws Exception {
        String table = "TEST_" + UUID.randomUUID() + "/VPLUS_SURVEILLANCE_TASK";
        String since = now();
        ZkUtil.notifySurveilInfo(NODE_BASE + table, SurveilOptEnum.UPDATE, new Timestamp(System.currentTimeMillis()));

        assertNotice(table, "U", since);
    }
}

package com.talromex.surveilsdk;

import com.talromex.eap.EAP;
import com.talromex.surveilsdk.common.constant.ReturnCodeEnum;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.sf.json.JSONObject;

import org.junit.function.ThrowingRunnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Checks shared by the tests: the change notice on a ZooKeeper node and the code of a
 * SurveilSdkException.
 */
public final class SdkAssert {

    public static final String NODE_BASE = "/bigdata/config/surveillancetask/";

    private SdkAssert() {
    }

    /**
     * The current time as the notices write it, to pass as {@code since} before a change.
     */
    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Asserts that the node of the table holds {"act":act,"updateTime":t}, t from since to now.
     */
    public static void assertNotice(String table, String act, String since) throws Exception {
        JSONObject notice = JSONObject.fromObject(EAP.zkClient.get(NODE_BASE + table));
        assertEquals(act, notice.getString("act"));
        String updateTime = notice.getString("updateTime");
        assertTrue(updateTime + " not from " + since + " to now",
                updateTime.compareTo(since) >= 0 && updateTime.compareTo(now()) <= 0);
    }

    public static SurveilSdkException assertFails(ReturnCodeEnum code, ThrowingRunnable call) {
        SurveilSdkException e = assertThrows(SurveilSdkException.class, call);
        assertEquals(code.getCode(), e.getErrorCode());
        assertTrue(e.getMessage(), e.getMessage().startsWith(code.getMessage() + ","));
        return e;
    }
}

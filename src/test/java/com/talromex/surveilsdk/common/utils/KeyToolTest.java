/*
 * Checks that KeyTool.get9LengthLongId returns the millisecond clock's last nine digits.
 */
package com.talromex.surveilsdk.common.utils;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class KeyToolTest {

    @Test
    public void get9LengthLongIdIsTheClockLessItsFirstFourDigits() {
        // For example, 1234567890123 % 1_000_000_000 gives 567890123. The two readings bracket the
        // call, unless the clock wraps past a multiple of 10^9 between them.
        long before = System.currentTimeMillis() % 1_000_000_000L;
        long id = KeyTool.get9LengthLongId();
        long after = System.currentTimeMillis() % 1_000_000_000L;

        assertTrue(before + " <= " + id + " <= " + after, before <= id && id <= after);
    }
}

/*
 * Derives a numeric id from the system clock; main prints one id and the raw timestamp.
 */
package com.talromex.surveilsdk.common.utils;

public class KeyTool {

    // Drops the first four digits of the current millisecond timestamp.
    public static long get9LengthLongId() {
        Long currentTime = System.currentTimeMillis();
        String currentTimeStr = currentTime.toString();
        // A 13-digit timestamp leaves 9 digits, and calls within one millisecond return equal ids.
        currentTimeStr = currentTimeStr.substring(4, currentTimeStr.length());
        return Long.valueOf(currentTimeStr);
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(get9LengthLongId());
        Thread.sleep(2);
        System.out.println(System.currentTimeMillis());
    }

}

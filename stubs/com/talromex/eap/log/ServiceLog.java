/*
 * Stand-in for the company framework's service log (com.talromex.eap, not served): writes to
 * standard error.
 */
package com.talromex.eap.log;

public final class ServiceLog {

    private ServiceLog() {
    }

    public static void error(String message) {
        System.err.println("ServiceLog ERROR " + message);
    }

    public static void error(String message, Throwable cause) {
        error(message);
        cause.printStackTrace();
    }
}

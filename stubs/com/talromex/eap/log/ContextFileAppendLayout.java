/*
 * Stand-in for the company framework's log4j layout (com.talromex.eap, not served): time, thread,
 * level and message on one line.
 */
package com.talromex.eap.log;

import org.apache.log4j.PatternLayout;

public class ContextFileAppendLayout extends PatternLayout {

    public ContextFileAppendLayout() {
        super("%d{yyyy-MM-dd HH:mm:ss,SSS} [%t] %-5p %m%n");
    }
}

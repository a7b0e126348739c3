/*
 * Stand-in for the company framework's entry point (com.talromex.eap, not served): only the
 * members this SDK calls. The ZooKeeper address is the system property eap.zookeeper, by default
 * this machine's 127.0.0.1:2181.
 */
package com.talromex.eap;

import com.talromex.eap.jdbc.EAPDataSource;
import com.talromex.eap.jdbc.aop.TransactionJdbcTemplate;
import com.talromex.eap.zookeeper.ZkClient;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class EAP {

    public static final KeyTool keyTool = new KeyTool();

    public static final Jdbc jdbc = new Jdbc();

    public static final ZkClient zkClient = new ZkClient(System.getProperty("eap.zookeeper", "127.0.0.1:2181"));

    private EAP() {
    }

    public static final class KeyTool {

        private final AtomicLong lastId = new AtomicLong();

        public String getUUID() {
            return UUID.randomUUID().toString();
        }

        /**
         * Microseconds since the epoch, raised by one where the clock has not moved on, so ids
         * stay unique in this JVM and grow from one run to the next.
         */
        public long getIDGenerator() {
            return lastId.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() * 1000));
        }
    }

    public static final class Jdbc {

        public TransactionJdbcTemplate getTransactionTemplate(EAPDataSource dataSource) {
            return new TransactionJdbcTemplate(dataSource);
        }
    }
}

/*
 * Stand-in for the company framework's transactional JDBC template (com.talromex.eap, not
 * served): runs statement i with arguments i, all in one transaction that is rolled back whole
 * when one of them fails.
 */
package com.talromex.eap.jdbc.aop;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class TransactionJdbcTemplate {

    private final JdbcTemplate jdbc;

    private final TransactionTemplate transaction;

    public TransactionJdbcTemplate(DataSource dataSource) {
        jdbc = new JdbcTemplate(dataSource);
        transaction = new TransactionTemplate(new DataSourceTransactionManager(dataSource));
    }

    public void batchUpdate(String[] sqls, List<Object[]> batchArgs) {
        transaction.executeWithoutResult(status -> {
            for (int i = 0; i < sqls.length; i++) {
                jdbc.update(sqls[i], batchArgs.get(i));
            }
        });
    }
}

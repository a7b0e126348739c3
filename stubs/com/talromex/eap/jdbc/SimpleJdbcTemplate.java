/*
 * Stand-in for the company framework's JDBC template (com.talromex.eap, not served): Spring's
 * JdbcTemplate on the given data source.
 */
package com.talromex.eap.jdbc;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class SimpleJdbcTemplate extends JdbcTemplate {

    public SimpleJdbcTemplate(DataSource dataSource) {
        super(dataSource);
    }
}

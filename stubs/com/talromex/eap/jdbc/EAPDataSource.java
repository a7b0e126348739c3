/*
 * Stand-in for the company framework's named data source (com.talromex.eap, not served): a
 * MariaDB connection pool set by the system properties eap.NAME.url, eap.NAME.user and
 * eap.NAME.password, by default jdbc:mariadb://127.0.0.1:3306/NAME with user and password NAME.
 */
package com.talromex.eap.jdbc;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbPoolDataSource;
import org.springframework.jdbc.datasource.DelegatingDataSource;

public class EAPDataSource extends DelegatingDataSource {

    public EAPDataSource(String name) throws SQLException {
        super(pool(name));
    }

    private static DataSource pool(String name) throws SQLException {
        String prefix = "eap." + name + ".";
        MariaDbPoolDataSource pool = new MariaDbPoolDataSource(
                System.getProperty(prefix + "url", "jdbc:mariadb://127.0.0.1:3306/" + name));
        pool.setUser(System.getProperty(prefix + "user", name));
        pool.setPassword(System.getProperty(prefix + "password", name));
        return pool;
    }
}

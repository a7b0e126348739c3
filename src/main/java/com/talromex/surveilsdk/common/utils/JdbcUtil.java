/*
 * Holds two process-wide JDBC templates built over the same named data source, and wraps each
 * query and update so that failures are logged and rethrown as SurveilSdkException with
 * SQL_OPERATE_ERROR. The static block builds both templates when the class loads, probes them with
 * a count query, and rebuilds them once if that step fails. Plain calls use the JdbcTemplate
 * field, while transactionJdbcBatchUpdate goes through the transaction template.
 */
package com.talromex.surveilsdk.common.utils;

import com.talromex.eap.EAP;
import com.talromex.eap.jdbc.EAPDataSource;
import com.talromex.eap.jdbc.SimpleJdbcTemplate;
import com.talromex.eap.jdbc.aop.TransactionJdbcTemplate;
import com.talromex.eap.log.ServiceLog;
import com.talromex.surveilsdk.SurveilSdkException;
import com.talromex.surveilsdk.common.constant.ReturnCodeEnum;
import com.talromex.surveilsdk.common.log.LogFactory;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcUtil {

    /** 默认数据源名称 */
    private static final String DEFAULT_DS_NAME = "videoweb";

    /** 事务jdbc */
    private static TransactionJdbcTemplate transactionJdbc;
    /** jdbc */
    private static JdbcTemplate jdbc;

    static {
        // Runs once at class load; if the retry inside initDataSource also throws, the exception
        // escapes the static initializer and the class fails to load, so no method here can run.
        initDataSource();
    }

    /** 初始化数据源，如果数据源失效，进行第二次初始化 */
    private static void initDataSource() throws SurveilSdkException {
        try {
            initJdbcConnect(DEFAULT_DS_NAME);
            // Probe query that proves the new templates can reach the database and read this
            // table; any error, including the wrapped SQL error from jdbcQueryForInt, leads to the
            // single rebuild below.
            JdbcUtil.jdbcQueryForInt("select count(1) from VPLUS_SURVEILLANCE_TASK ");
        } catch (Exception e) {
            ServiceLog.error("JdbcUtil.initDataSource-> 处理异常", e);
            // Second and last attempt; it is not probed again, and its failures are not caught
            // here.
            initJdbcConnect(DEFAULT_DS_NAME);
        }
    }

    /**
     * 批量执行sql
     */
    public static void jdbcBatchUpdate(String sql, List<Object[]> batchArgs) throws SurveilSdkException{
        try {
            jdbc.batchUpdate(sql, batchArgs);
        } catch (Exception e) {
            ServiceLog.error("JdbcUtil.jdbcBatchUpdate-> 处理异常", e);
            throw new SurveilSdkException(ReturnCodeEnum.SQL_OPERATE_ERROR,e);
        }
    }

    /**
     * 执行sql
     * @param sql
     * @param args
     * @throws SurveilSdkException
     */
    public static void jdbcUpdate(String sql,Object[] args) throws SurveilSdkException{
        try {
            jdbc.update(sql,args);
        } catch (Exception e) {
            ServiceLog.error("JdbcUtil.jdbcUpdate-> 处理异常", e);
            throw new SurveilSdkException(ReturnCodeEnum.SQL_OPERATE_ERROR,e);
        }
    }

    /**
     * 执行查询sql
     *
     * @param sql
     * @return
     */
    public static List<Map<String, Object>> jdbcQueryForList(String sql, Object... args) {
        try {
            // Calls that pass only a SQL string resolve to the single-argument overload below, so
            // this one handles calls with bind arguments.
            return jdbc.queryForList(sql, args);
        } catch (Exception e) {
            ServiceLog.error("JdbcUtil.jdbcQueryForList-> 处理异常", e);
            throw new SurveilSdkException(ReturnCodeEnum.SQL_OPERATE_ERROR, e);
        }

    }

    /**
     * 执行查询sql
     *
     * @param sql
     * @return
     */
    public static List<Map<String, Object>> jdbcQueryForList(String sql) {
        try {
            return jdbc.queryForList(sql);
        } catch (Exception e) {
            ServiceLog.error("JdbcUtil.jdbcQueryForList-> 处理异常", e);
            throw new SurveilSdkException(ReturnCodeEnum.SQL_OPERATE_ERROR, e);
        }

    }
    /**
     * 批量执行sql
     */
    public static void transactionJdbcBatchUpdate(String[] sqls, List<Object[]> batchArgs) throws SurveilSdkException {
        try {
            transactionJdbc.batchUpdate(sqls, batchArgs);
        } catch (Exception e) {
            ServiceLog.error("JdbcUtil.transactionJdbcBatchUpdate-> 处理异常", e);
            throw new SurveilSdkException(ReturnCodeEnum.SQL_OPERATE_ERROR, e);
        }
    }

    public static int jdbcQueryForInt(String sql, Object... args) throws SurveilSdkException {
        try {
            // Spring's queryForObject expects exactly one row, and a null value fails when unboxed
            // to int inside the try, so both cases come back as SQL_OPERATE_ERROR.
            return jdbc.queryForObject(sql, args, Integer.class);
        } catch (Exception e) {
            ServiceLog.error("JdbcUtil.jdbcQueryForInt-> 处理异常", e);
            throw new SurveilSdkException(ReturnCodeEnum.SQL_OPERATE_ERROR, e);
        }
    }

    /**
     * 初始化数据库连接
     */
    private static void initJdbcConnect(String dataSourceName) throws SurveilSdkException {
        LogFactory.SDK_INFO.debug("JdbcUtil->开始初始化transactionJdbc");
        // 初始化transactionJdbc
        EAPDataSource eapDataSource;
        try {
            eapDataSource = new EAPDataSource(dataSourceName);
            transactionJdbc = EAP.jdbc.getTransactionTemplate(eapDataSource);
        } catch (SQLException e) {
            ServiceLog.error("JdbcUtil->初始化transactionJdbc失败");
            throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, "JdbcUtil->初始化transactionJdbc失败", e);
        }
        LogFactory.SDK_INFO.debug("JdbcUtil->开始初始化jdbc");
        try {
            // Both templates wrap the same EAPDataSource instance, so plain and transactional
            // calls use one data source.
            jdbc = new SimpleJdbcTemplate(eapDataSource);
        } catch (Exception e) {
            ServiceLog.error("JdbcUtil->初始化jdbc失败");
            throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR, "JdbcUtil->初始化jdbc失败", e);
        }
    }

}

/*
 * Holds one shared pair of JDBC templates on the videoweb data source and wraps queries and
 * updates, so any failure is logged and rethrown as SurveilSdkException with SQL_OPERATE_ERROR.
 * The static initialiser runs when the class is first used. It builds both templates, probes the
 * connection with a count query, and on any failure builds them once more.
 */
package com.talromex.surveilsdk.common.util;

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

    /**
     * 首次默认链接videoweb数据库
     */
    private static final String DEFAULT_DS_NAME = "videoweb";

    /**
     * Both templates are assigned only by initJdbcConnect and share one EAPDataSource.
     */
    private static TransactionJdbcTemplate transactionJdbc ;

    private static JdbcTemplate jdbc ;

    static {
        // SurveilSdkException escapes unchecked here, so a failed second connect makes class
        // loading fail with ExceptionInInitializerError, and later uses of the class fail too.
        initDataSource();
    }

    private static void initDataSource() throws SurveilSdkException {
        try
        {
            initJdbcConnect(DEFAULT_DS_NAME);


            //这里验证一下数据库链接状态
            String validSql = "select count(1) from VPLUS_SURVEILLANCE_TASK ";
            // The probe runs through jdbcQueryForInt, so a failure arrives already logged and
            // wrapped before the catch below sees it.
            jdbcQueryForInt(validSql);

        } catch (Exception e)
        {
            ServiceLog.error("JdbcUtil.initDataSource-> 处理异常",e);
            // A retry builds new templates; if this also throws, nothing catches it here.
            initJdbcConnect(DEFAULT_DS_NAME);
        }
    }


    public static void jdbcBatchUpdate(String sql,List<Object[]> batchArgs) throws SurveilSdkException {
        try{
            jdbc.batchUpdate(sql, batchArgs);
        }catch ( Exception e){
            ServiceLog.error("JdbcUtil.jdbcBatchUpdate-> 处理异常",e);
            throw new SurveilSdkException(ReturnCodeEnum.SQL_OPERATE_ERROR, e);
        }
    }


    public static void jdbcUpdate(String sql,Object[] args) throws SurveilSdkException {
        try{
            jdbc.update(sql, args);
        }catch ( Exception e){
            ServiceLog.error("JdbcUtil.jdbcUpdate-> 处理异常",e);
            throw new SurveilSdkException(ReturnCodeEnum.SQL_OPERATE_ERROR, e);
        }

    }

    public static List<Map<String, Object>> jdbcQueryForList(String sql,Object... args) {
        try{
            return  jdbc.queryForList(sql, args);
        }catch ( Exception e){
            ServiceLog.error("JdbcUtil.jdbcQueryForList-> 处理异常",e);
            throw new SurveilSdkException(ReturnCodeEnum.SQL_OPERATE_ERROR, e);
        }
    }

    public static List<Map<String, Object>> jdbcQueryForList(String sql) {
        try{
            return  jdbc.queryForList(sql);
        }catch ( Exception e){
            ServiceLog.error("JdbcUtil.jdbcQueryForList-> 处理异常",e);
            throw new SurveilSdkException(ReturnCodeEnum.SQL_OPERATE_ERROR, e);
        }
    }


    /**
     * Passes the statement array and argument list straight to the EAP transactional template; how
     * they pair up is decided by that template.
     */
    public static void transactionJdbcBatchUpdate(String[] sqls,List<Object[]> batchArgs) throws SurveilSdkException {
        try{
            transactionJdbc.batchUpdate(sqls, batchArgs);
        }catch ( Exception e){
            ServiceLog.error("JdbcUtil.transactionJdbcBatchUpdate-> 处理异常",e);
            throw new SurveilSdkException(ReturnCodeEnum.SQL_OPERATE_ERROR, e);
        }
    }

    public static int jdbcQueryForInt(String sql,Object... args) throws SurveilSdkException {
        try{
            // Spring's queryForObject fails unless exactly one row comes back, and a null count
            // fails on unboxing; both end up wrapped by the catch.
            return  jdbc.queryForObject(sql, args, Integer.class);
        }catch ( Exception e){
            ServiceLog.error("JdbcUtil.jdbcQueryForInt-> 处理异常",e);
            throw new SurveilSdkException(ReturnCodeEnum.SQL_OPERATE_ERROR,e);
        }

    }



    /**
     * The transactional template is built first. If the data source cannot be made,
     * SDK_PROCESS_ERROR is thrown and neither template is reassigned. A failure in the plain
     * template leaves transactionJdbc already reassigned.
     */
    private static void initJdbcConnect(String dataSourceName) throws SurveilSdkException {
        LogFactory.SDK_INFO.debug("JdbcUtil->开始初始化transactionJdbc");
        EAPDataSource eapdataSource;
        try
        {
            eapdataSource = new EAPDataSource(dataSourceName);
            transactionJdbc = EAP.jdbc.getTransactionTemplate(eapdataSource);
        } catch (SQLException e)
        {
            ServiceLog.error("JdbcUtil->初始化transactionJdbc失败");
            throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR,"JdbcUtil->初始化transactionJdbc失败",e);
        }
        LogFactory.SDK_INFO.debug("JdbcUtil->开始初始化jdbc");
        try
        {
            jdbc = new SimpleJdbcTemplate(eapdataSource);
        } catch (Exception e)
        {
            ServiceLog.error("JdbcUtil->初始化jdbc失败");
            throw new SurveilSdkException(ReturnCodeEnum.SDK_PROCESS_ERROR,"JdbcUtil->初始化jdbc失败",e);
        }
    }
}

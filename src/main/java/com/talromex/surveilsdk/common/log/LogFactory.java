/*
 * Builds and caches log4j loggers, one per LogTypeEnum value, each writing to its own rolling
 * file. getLog checks a static map and, on a miss, creates the logger under a class lock through
 * initLog. initLog replaces all appenders with a single rolling file appender and turns off
 * additivity, so lines do not also reach parent loggers.
 */
package com.talromex.surveilsdk.common.log;

import com.talromex.eap.log.ContextFileAppendLayout;
import com.talromex.eap.log.ServiceLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

public class LogFactory
{


    private static final Map<String, Logger> logs = new HashMap<>();

    /**
     * These constants are initialised in declaration order, after logs, so getLog already has its
     * map when they run.
     */
    public static final Logger SDK_INFO = getLog(LogTypeEnum.SurveilSdkInfo);

    public static final Logger SDK_ERROR = getLog(LogTypeEnum.SurveilSdkError);

    public static Logger getLog(LogTypeEnum handler) {

        String logName = handler.toString();
        if (logs.containsKey(logName)) {
            return logs.get(logName);
        }
        synchronized (LogFactory.class) {
            // Checked again under the lock so two threads that both missed above do not each build
            // the logger.
            if (logs.containsKey(logName)) {
                return logs.get(logName);
            }
            // Keeps 3 backups of at most 50 * 1024 * 1024 = 52,428,800 bytes each, logging DEBUG
            // and above.
            Logger log = initLog(logName, 3, 50 * 1024 * 1024, Level.DEBUG);
            logs.put(logName, log);
            return log;
        }
    }

    /**
     * 初始化记录log
     *
     * @param logPath      日志文件路径
     * @param backup       保留日志文件数
     * @param maxFileSize  单个日志文件大小
     * @param level        记录日志等级
     */
    private static Logger initLog(String logPath, int backup, long maxFileSize,
                                  Level level) {
        Logger serviceLog = null;
        try {
            serviceLog = Logger.getLogger(logPath);
            serviceLog.removeAllAppenders();
            Layout layout = new ContextFileAppendLayout();
            // With EAP_HOME unset and the SurveilSdkInfo name, this resolves to
            // ../logs/surveilSdk/sdkInfo.log on a system using / as separator.
            String logFilePath = System.getProperty("EAP_HOME", "..")
                    + File.separator + "logs" + File.separator + logPath
                    + ".log";
            RollingFileAppender appender = new RollingFileAppender(layout,
                    logFilePath, true);
            appender.setMaxBackupIndex(backup);
            appender.setMaximumFileSize(maxFileSize);
            serviceLog.addAppender(appender);
            serviceLog.setLevel(level);
            serviceLog.setAdditivity(false);
        } catch (Exception e) {
            ServiceLog.error("LogFactory.initLog >> 创建日志文件失败 error:"
                    + e.getMessage(), e);
        }
        return serviceLog;
    }


}

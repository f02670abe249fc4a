package com.obtaren.ark.util;

import com.obtaren.ark.config.ConfigUtil;
import com.obtaren.ark.mysql.MysqlUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * presto工具类. The queries name their catalogs in full, so the URL names none.
 */
public class PrestoUtil {
    private static Logger logger = Logger.getLogger(PrestoUtil.class);

    /**
     * Shared by executeQuery(String), created on first use.
     */
    private static Connection connection = null;

    /**
     * Connection errors are logged, and the caller gets null.
     */
    public static Connection createConnection() {
        String url = "jdbc:presto://" + ConfigUtil.getBaseConfig().getPrestoHost();
        try {
            return DriverManager.getConnection(url, System.getProperty("user.name"), null);
        } catch (SQLException e) {
            logger.error("presto 连接失败:" + url, e);
        }
        return null;
    }

    /**
     * Same contract as MysqlUtil.executeQuery: one map per row keyed by column label, null on any
     * failure.
     */
    public static List<Map<String, Object>> executeQuery(Connection conn, String sql) {
        return MysqlUtil.executeQuery(conn, sql);
    }

    public static List<Map<String, Object>> executeQuery(String sql) {
        if (connection == null) {
            connection = createConnection();
        }
        return executeQuery(connection, sql);
    }
}

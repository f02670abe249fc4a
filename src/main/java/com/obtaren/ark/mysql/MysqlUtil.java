/*
 * Runs SQL through one lazily opened JDBC connection whose driver, URL and login come from
 * ToolConstant, and turns result rows into maps or JSON. executeQuery(String) takes the shared
 * connection from getConnection and passes it to executeQuery(Connection, String), which reads
 * every row into a list of column-label maps. closeConnection closes that shared connection so
 * that a later query opens a fresh one. getOrDefault and getJson work on a ResultSet row the
 * caller has already positioned. Errors are printed and reported to the caller as null, or as an
 * empty string in getOrDefault.
 */
package com.obtaren.ark.mysql;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.ark.util.ToolConstant;
import com.facebook.presto.jdbc.PrestoArray;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * mysql工具类
 */
public class MysqlUtil {
    private static Logger logger = Logger.getLogger(MysqlUtil.class);
    /**
     * The "sql" logger gets the text of each query and its row count, apart from the class logger.
     */
    private static Logger sqlLogger = Logger.getLogger("sql");

    /**
     * One connection shared by every caller. getConnection creates it lazily, executeQuery reuses
     * it, and closeConnection closes it, so that the next call creates a new one.
     */
    private static Connection connection = null;


    public static Connection getConnection() throws Exception {

        if (connection == null) {
            // If createConnection returns null, the field stays null and the next call tries
            // again.
            connection = createConnection();
        }

        return connection;
    }


    /**
     * 创建链接
     *
     * @return
     */
    public static Connection createConnection() {
        try {
            // Loads the driver class so that DriverManager can find a driver for the URL.
            Class.forName(ToolConstant.MYSQL_DRIVER_CLASS_NAME);
            return DriverManager.getConnection(ToolConstant.MYSQL_URL, ToolConstant.MYSQL_USERNAME, ToolConstant.MYSQL_PASSWORD);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after a driver or connection error has been printed, so callers get null.
        return null;
    }


    /**
     * 执行查询操作返回结果集
     *
     * @param conn 数据库链接
     * @param sql  查询sql
     * @return 符合结果的结果集
     */
    public static List<Map<String, Object>> executeQuery(Connection conn, String sql) {
        // Closing the statement also closes its result set.
        try (Statement statement = conn.createStatement()) {
            sqlLogger.info("开始执行sql:" + sql);
            // Exceptions from createStatement, including the NullPointerException from a null
            // conn, are also caught below because the statement is a resource of this try.
            ResultSet rs = statement.executeQuery(sql);
            List<Map<String, Object>> list = new ArrayList<>();
            ResultSetMetaData metaData = rs.getMetaData();
            int count = metaData.getColumnCount();
            while (rs.next()) {
                Map<String, Object> map = new HashMap<>();
                for (int i = 1; i <= count; i++) {
                    // The label is the AS alias if the query gives one. With two columns sharing a
                    // label, both lookups return the first such column and the map keeps one
                    // entry.
                    String key = metaData.getColumnLabel(i);
                    map.put(key, rs.getObject(key));
                }
                list.add(map);
            }

            sqlLogger.info("sql:" + sql + "执行结束，结果集:" + list.size());
            return list;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the query failed. A query with no rows returns an empty list instead.
        return null;
    }


    /**
     * 执行查询操作返回结果集
     *
     * @param sql 查询sql
     * @return 符合结果的结果集
     */
    public static List<Map<String, Object>> executeQuery(String sql) {
        try {
            // When no connection could be opened, the inner call catches the failure and returns
            // null.
            return executeQuery(getConnection(), sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static void closeConnection() throws SQLException {
        if (connection != null) {
            connection.close();
            // If close throws, the field keeps the old connection.
            connection = null;
        }
    }


    /**
     * 获取数据库记录，若记录为空则返回默认值
     *
     * @param result 结果集
     * @param key    字段名
     * @return 字段对应的值
     */
    public static String getOrDefault(ResultSet result, String key) {
        if (result == null) {
            // A SQL NULL value is different: getString returns null for it, not an empty string.
            return "";
        }
        try {
            return result.getString(key);
        } catch (SQLException e) {
            return "";
        }
    }


    /**
     * 获取json，包括预取值详情
     *
     * @param rs 结果集
     * @return json数据
     */
    public static String getJson(ResultSet rs) {

        // Reads only the row the cursor is on, so the caller must have called next first.
        if (rs != null) {
            try {
                JSONObject json = new JSONObject();
                JSONObject xContext = new JSONObject();
                ResultSetMetaData metaData = rs.getMetaData();
                int count = metaData.getColumnCount();

                for (int i = 1; i <= count; i++) {
                    String key = metaData.getColumnLabel(i);
                    // These four columns go at the top level as strings. Every other column goes
                    // under "xcontext", so a row with xwho "u1" and city "x" gives
                    // {"xwho":"u1","xcontext":{"city":"x"}}.
                    if (key.equals("xwhen") || key.equals("xwhat") || key.equals("xwho") || key.equals("appid")) {

                        String value = rs.getString(key);
                        json.put(key, value);

                    } else {
                        Object obj = rs.getObject(key);

                        if (obj instanceof PrestoArray) {
                            PrestoArray prestoArray = (PrestoArray) obj;
                            // The Presto array value is serialised to JSON and parsed back as a
                            // String array, so each element ends up as text.
                            String[] values = JSONObject.parseObject(JSONObject.toJSONString(prestoArray.getArray()), String[].class);

                            xContext.put(key, values);
                        } else {
                            xContext.put(key, rs.getString(key));
                        }

                    }

                }

                // Added even when every column is a top-level one, in which case it is an empty
                // object.
                json.put("xcontext", xContext);

                return json.toJSONString();

            } catch (SQLException e) {
                e.printStackTrace();

            }
        }

        return null;
    }
}

package com.obtaren.ark.util;

/**
 * Constants and MySQL settings. The mysql.* values come from the config file, so PropertiesUtil
 * must have loaded it before this class is first used.
 */
public class ToolConstant {

    /**
     * Set by Application to the logs folder beside the config folder.
     */
    public static final String LOG_DIR = System.getProperty("LOG_DIR");

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final String MYSQL_DRIVER_CLASS_NAME = "com.mysql.cj.jdbc.Driver";

    public static final String MYSQL_URL = PropertiesUtil.getProperties().getProperty("mysql.url");

    public static final String MYSQL_USERNAME = PropertiesUtil.getProperties().getProperty("mysql.username");

    public static final String MYSQL_PASSWORD = PropertiesUtil.getProperties().getProperty("mysql.password");
}

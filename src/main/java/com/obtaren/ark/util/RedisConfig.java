package com.obtaren.ark.util;

import com.obtaren.ark.config.ConfigUtil;

/**
 * Connection and pool settings for JedisPoolUtil.
 */
public class RedisConfig {

    private String host;
    private int port = 6379;
    private String password;
    private int maxActive = 8;
    private int maxIdle = 8;
    private long maxWait = 10000;
    private boolean testOnBorrow = true;
    private boolean testOnReturn;

    /**
     * The redis.host of the config file, on the default port, with no password.
     */
    public static RedisConfig getDefaultConfig() {
        RedisConfig config = new RedisConfig();
        config.host = ConfigUtil.getBaseConfig().getRedisHost();
        return config;
    }

    /**
     * Reads go to the same server as writes.
     */
    public static RedisConfig getReadConfig() {
        return getDefaultConfig();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPassword() {
        return password;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    public long getMaxWait() {
        return maxWait;
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    public boolean isTestOnReturn() {
        return testOnReturn;
    }
}

/*
 * Holds the global job settings that ConfigUtil parses, together with the list of per-app-key sink
 * configs. ConfigUtil keeps a single static instance and fills it in place during init.
 * Application then reads it to start one export per sink. Fluent setters return this for chaining.
 */
package com.obtaren.ark.config;

import java.io.Serializable;
import java.util.List;

public class BaseConfig implements Serializable{

    /**
     *配置文件配置类存储在此类
     */
    private static final long serialVersionUID = 6833081905394028124L;
    /**
     * ConfigUtil overwrites this with the raw jobId property, so it becomes null when that key is
     * absent.
     */
    private String jobId = "";
    /**
     * This default and the presto default survive only when the matching property is absent or
     * empty, because ConfigUtil skips the setter then.
     */
    private String redisHost = "redis.example";
    private String prestoHost = "presto.example:8285";
    private boolean debug;
    /**
     * Set to the number of app keys. A list-valued property must have either one entry or exactly
     * this many.
     */
    private Integer projectCount = 1;
    private List<Integer> runList;
    /**
     * Comes from threadcount, defaulting to 1, and is copied into every SingleConfig.
     */
    private int threadCount;
    /**
     * Comes from limit, defaulting to 5000.
     */
    private int limit;
    /**
     * Holds one entry per app key, in the order the keys appear in the appkey property.
     */
    private List<SingleSinkConfig> singleSinkConfigList;

    public int getLimit() {
        return limit;
    }

    public BaseConfig setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public BaseConfig setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public String getJobId() {
        return jobId;
    }

    public BaseConfig setJobId(String jobId) {
        this.jobId = jobId;
        return this;
    }

    public String getRedisHost() {
        return redisHost;
    }

    public BaseConfig setRedisHost(String redisHost) {
        this.redisHost = redisHost;
        return this;
    }

    public String getPrestoHost() {
        return prestoHost;
    }

    public BaseConfig setPrestoHost(String prestoHost) {
        this.prestoHost = prestoHost;
        return this;
    }

    public List<Integer> getRunList() {
        return runList;
    }

    public BaseConfig setRunList(List<Integer> runList) {
        this.runList = runList;
        return this;
    }

    public List<SingleSinkConfig> getSingleSinkConfigList() {
        return singleSinkConfigList;
    }

    public BaseConfig setSingleSinkConfigList(List<SingleSinkConfig> singleSinkConfigList) {
        this.singleSinkConfigList = singleSinkConfigList;
        return this;
    }

    public Integer getProjectCount() {
        return projectCount;
    }

    public BaseConfig setProjectCount(Integer projectCount) {
        this.projectCount = projectCount;
        return this;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public boolean isDebug() {
        return debug;
    }

    public BaseConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
}

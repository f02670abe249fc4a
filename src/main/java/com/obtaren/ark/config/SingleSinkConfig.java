/*
 * Holds one app key's sink settings as ConfigUtil parses them: target directory and file prefix,
 * batch size, retention days, the start and end days from source.day, table and modeling key.
 * ConfigUtil creates one instance per app key in appkey order and fills one property at a time
 * across all instances. ExportTool later copies most fields into a SingleConfig.
 */
package com.obtaren.ark.config;

import java.io.Serializable;

public class SingleSinkConfig implements Serializable{
    /**
     * sink配置类
     */
    private static final long serialVersionUID = 1483041874584028726L;
    private String type;
    /**
     * A trimmed directory path. When only one path is configured, every entry gets the same
     * string.
     */
    private String jsonPath;
    private String jsonPrefix;
    /**
     * Boxed, but ConfigUtil always fills it, with 1000 when sink.json.batchInput is empty, and
     * ExportTool unboxes it.
     */
    private Integer jsonBatchInput;
    /**
     * ConfigUtil does not set type or threadCount. ExportTool reads the thread count
     * from BaseConfig instead.
     */
    private Integer validityDay;
    /**
     * One raw piece of the appkey property, untrimmed.
     */
    private String appKey;
    /**
     * The first yyyyMMdd half of this key's source.day range; endTime is the second half.
     */
    private String startTime;
    private String endTime;
    /**
     * Untrimmed piece of the table property; modelingKey is taken from modelingkey the same way.
     */
    private String table;
    private String modelingKey;
    private Integer threadCount;
    /**
     * ConfigUtil reads no property for this, so this default is the value ExportTool copies.
     */
    private long flushTime=10000;

    public Integer getThreadCount() {
        return threadCount;
    }

    public SingleSinkConfig setThreadCount(Integer threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public String getModelingKey() {
        return modelingKey;
    }

    public SingleSinkConfig setModelingKey(String modelingKey) {
        this.modelingKey = modelingKey;
        return this;
    }

    public long getFlushTime() {
        return flushTime;
    }

    public String getTable() {
        return table;
    }

    public SingleSinkConfig setTable(String table) {
        this.table = table;
        return this;
    }

    public SingleSinkConfig setFlushTime(long flushTime) {
        this.flushTime = flushTime;
        return this;
    }

    public String getStartTime() {
        return startTime;
    }

    public SingleSinkConfig setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public String getEndTime() {
        return endTime;
    }

    public SingleSinkConfig setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public SingleSinkConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    /**
     * Null when sink.json.validityDay is absent or empty.
     */
    public Integer getValidityDay() {
        return validityDay;
    }

    public SingleSinkConfig setValidityDay(Integer validityDay) {
        this.validityDay = validityDay;
        return this;
    }

    public Integer getJsonBatchInput() {
        return jsonBatchInput;
    }

    public SingleSinkConfig setJsonBatchInput(Integer jsonBatchInput) {
        this.jsonBatchInput = jsonBatchInput;
        return this;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getType() {
        return type;
    }

    public SingleSinkConfig setType(String type) {
        this.type = type;
        return this;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public SingleSinkConfig setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
        return this;
    }

    public String getJsonPrefix() {
        return jsonPrefix;
    }

    public SingleSinkConfig setJsonPrefix(String jsonPrefix) {
        this.jsonPrefix = jsonPrefix;
        return this;
    }
}

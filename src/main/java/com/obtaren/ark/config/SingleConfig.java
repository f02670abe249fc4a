/*
 * Holds the settings for one app key's export run. ExportTool builds it from a SingleSinkConfig
 * plus the global thread count and hands it to SingleExporter. Setters return this, so ExportTool
 * fills every field in one chained expression. The initial flushTime and batchSize values are
 * replaced by ExportTool, so they matter only for instances built some other way.
 */
package com.obtaren.ark.config;

import java.io.Serializable;

public class SingleConfig implements Serializable{

        /**
         * Takes the part of a source.day entry before the hyphen as yyyyMMdd text; endTime takes
         * the part after it.
         */
        private String startTime;
        private String endTime;
        private String appKey;
        /**
         * ExportTool copies SingleSinkConfig's flushTime here, which has the same 10000 default.
         */
        private long flushTime=10000;
        private int batchSize=ConfigUtil.DEFAULT_BATCH_INPUT;
        /**
         * Null when sink.json.prefix is absent.
         */
        private String  jsonPrefix;
        /**
         * The sink.json.path directory, which ConfigUtil creates if it does not exist.
         */
        private String dir;
        private String table;
        private String modelingKey;
        /**
         * The global threadcount from BaseConfig, boxed here where BaseConfig holds an int.
         */
        private Integer threadCount;
        public static final String EVENT_VD = "event_vd";
        public static final String PROFILE = "profile";
        public Integer getThreadCount() {
                return threadCount;
        }

        public SingleConfig setThreadCount(Integer threadCount) {
                this.threadCount = threadCount;
                return this;
        }

        public static String getEventVd(){
                return EVENT_VD;
        }
        public static String getPROFILE(){
                return PROFILE;
        }
        public String getTable() {
                return table;
        }

        public SingleConfig setTable(String table) {
                this.table = table;
                return this;
        }

        public String getModelingKey() {
                return modelingKey;
        }

        public SingleConfig setModelingKey(String modelingKey) {
                this.modelingKey = modelingKey;
                return this;
        }

        public String getJsonPrefix() {
                return jsonPrefix;
        }

        public SingleConfig setJsonPrefix(String jsonPrefix) {
                this.jsonPrefix = jsonPrefix;
                return this;
        }

        public String getDir() {
                return dir;
        }

        public SingleConfig setDir(String dir) {
                this.dir = dir;
                return this;
        }

        public int getBatchSize() {
                return batchSize;
        }

        public SingleConfig setBatchSize(int batchSize) {
                this.batchSize = batchSize;
                return this;
        }

        public long getFlushTime() {
                return flushTime;
        }

        public SingleConfig setFlushTime(long flushTime) {
                this.flushTime = flushTime;
                return this;
        }

        public String getStartTime() {
                return startTime;
        }

        public SingleConfig setStartTime(String startTime) {
                this.startTime = startTime;
                return this;
        }

        public String getEndTime() {
                return endTime;
        }

        public SingleConfig setEndTime(String endTime) {
                this.endTime = endTime;
                return this;
        }

        public String getAppKey() {
                return appKey;
        }

        public SingleConfig setAppKey(String appKey) {
                this.appKey = appKey;
                return this;
        }
}

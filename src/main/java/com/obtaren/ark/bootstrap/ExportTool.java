/*
 * Copies one sink's settings into a SingleConfig and runs SingleExporter.export on a new thread.
 * runSingle returns as soon as the thread starts, so the app keys export concurrently.
 */
package com.obtaren.ark.bootstrap;

import com.obtaren.ark.config.BaseConfig;
import com.obtaren.ark.config.SingleConfig;
import com.obtaren.ark.config.SingleSinkConfig;
import com.obtaren.ark.export.SingleExporter;

public class ExportTool {

    public static void runSingle(BaseConfig baseConfig, SingleSinkConfig singleSinkConfig) {
        new Thread(() -> {
            SingleConfig singleConfig = new SingleConfig();
            // The thread count comes from BaseConfig and is shared by every sink. flushTime is the
            // SingleSinkConfig default of 10000, because ConfigUtil sets no value for it.
            // jsonBatchInput is unboxed, and initSinkConfig fills it for every entry.
            singleConfig.setAppKey(singleSinkConfig.getAppKey())
                    .setBatchSize(singleSinkConfig.getJsonBatchInput())
                    .setDir(singleSinkConfig.getJsonPath())
                    .setJsonPrefix(singleSinkConfig.getJsonPrefix())
                    .setStartTime(singleSinkConfig.getStartTime())
                    .setEndTime(singleSinkConfig.getEndTime())
                    .setThreadCount(baseConfig.getThreadCount())
                    .setFlushTime(singleSinkConfig.getFlushTime())
                    .setTable(singleSinkConfig.getTable())
                    .setModelingKey(singleSinkConfig.getModelingKey())
            ;
            SingleExporter singleExporter = new SingleExporter(singleConfig);
            singleExporter.export();
        }).start();
    }
}

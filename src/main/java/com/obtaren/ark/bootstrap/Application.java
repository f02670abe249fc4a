/*
 * Entry point that loads the properties file, starts one export thread per configured app key, and
 * then calls MonitorUtil.monitorFile on the main thread.
 */
package com.obtaren.ark.bootstrap;

import com.obtaren.ark.config.BaseConfig;
import com.obtaren.ark.config.ConfigUtil;
import com.obtaren.ark.monitor.MonitorUtil;

import java.io.File;

public class Application {

    public static void main(String[] args) {
        String configFilePath ="/Users/exampleuser/work/work-project/data-exporter/src/main/resources/dataMigration.properties";
        // Only an explicit path sets LOG_DIR, to a logs directory beside the config file's parent,
        // before ConfigUtil is first used. Without arguments, the built-in path is used and
        // LOG_DIR stays unset.
        if (args.length >= 1) {
            configFilePath = args[0];
            String logDir = new File(configFilePath).getAbsoluteFile().getParent() + "/../logs";
            System.setProperty("LOG_DIR", logDir);
        }
        ConfigUtil.init(configFilePath);
        BaseConfig baseConfig = ConfigUtil.getBaseConfig();
        baseConfig.getSingleSinkConfigList().forEach(sinkConfig -> ExportTool.runSingle(baseConfig, sinkConfig));

        MonitorUtil.monitorFile();
    }
}

/*
 * Reads the properties file once and fills the static BaseConfig that the rest of the program
 * shares. init must run first. initBaseConfig splits appkey on semicolons and creates one
 * SingleSinkConfig per key. initSinkConfig then uses that list to assign paths, prefixes, batch
 * sizes, validity days, day ranges, tables and modeling keys. Each list-valued property takes one
 * value for every key, or exactly one value per key by position. Any other count, a missing
 * required key or a bad value logs an error and calls System.exit.
 */
package com.obtaren.ark.config;

import com.obtaren.ark.util.CommonUtil;
import com.obtaren.ark.util.PropertiesUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;

public class ConfigUtil {
    private static Logger log = Logger.getLogger(ConfigUtil.class);
    /**
     * Shared instance returned by getBaseConfig. init mutates it rather than replacing it.
     */
    private static BaseConfig baseConfig = new BaseConfig();
    /**
     * 分割符
     */
    private static final String SPLIT = ";";
    /**
     * Used when sink.json.batchInput is absent or empty; it is also SingleConfig's initial
     * batchSize.
     */
    public static final int DEFAULT_BATCH_INPUT = 1000;

    private static void initBaseConfig(Properties properties) {

        String appkeys = properties.getProperty("appkey");
        // A missing or empty appkey ends the process with status 0 before any other property is
        // read.
        if (CommonUtil.isEmpty(appkeys)) {
            log.error("appkey 未配置");
            System.exit(0);
        }
        // String.split drops trailing empty pieces, so "a;b;" yields the two keys a and b. Keys
        // are not trimmed, unlike paths.
        List<String> appKeyList = Arrays.asList(appkeys.split(SPLIT));
        List<SingleSinkConfig> configList = appKeyList.stream()
                .map(key -> new SingleSinkConfig().setAppKey(key))
                .collect(Collectors.toList());
        baseConfig.setSingleSinkConfigList(configList);
        String debug= properties.getProperty("debug","false");
        baseConfig.setProjectCount(appKeyList.size());
        // Only the text true, ignoring case and surrounding spaces, reaches the else branch. For
        // example, " TRUE " becomes true, while "yes" or "1" becomes false.
        if(!debug.trim().toLowerCase().equals("true")||debug.trim().toLowerCase().equals("false")){
            debug="false";
        }else {
            debug=debug.trim().toLowerCase();
        }
        String prestoHost =properties.getProperty("presto.host");
        if(CommonUtil.isNotEmpty(prestoHost)){
            baseConfig.setPrestoHost(prestoHost);
        }
        String redisHost = properties.getProperty("redis.host");
        if(CommonUtil.isNotEmpty(redisHost)){
            baseConfig.setRedisHost(redisHost);
        }
        String jobId = properties.getProperty("jobId");
        baseConfig.setJobId(jobId);
        // Integer.valueOf throws NumberFormatException for non-numeric threadcount or limit text,
        // and the exception propagates out of init.
        String threadCount = properties.getProperty("threadcount", "1");
        baseConfig.setThreadCount(Integer.valueOf(threadCount));
        String limit = properties.getProperty("limit","5000");
        baseConfig.setLimit(Integer.valueOf(limit));
        baseConfig.setDebug(Boolean.valueOf(debug.trim()));
    }

    private static void initSinkConfig(Properties properties) {
        //一定要判空//

        List<SingleSinkConfig> configList = baseConfig.getSingleSinkConfigList();
        String path = properties.getProperty("sink.json.path");
        // sink.json.path is required.
        if (CommonUtil.isEmpty(path)) {
            log.error("sink.json.path 未配置");
            System.exit(0);
        }
        List<String> sinkPathList = Arrays.stream(path.split(SPLIT))
                .map(String::trim)
                .collect(Collectors.toList());
        // With appkey a;b;c, the path /d1 gives all three entries /d1, /d1;/d2;/d3 assigns by
        // position, and /d1;/d2 exits.
        if (sinkPathList.size() == 1) {
            configList.forEach(c -> {
                c.setJsonPath(sinkPathList.get(0));
            });
        } else if (sinkPathList.size() != baseConfig.getProjectCount()) {
            log.error("sink.json.path 数目与项目数不等");
            System.exit(0);
        } else {
            IntStream.range(0, configList.size())
                    .boxed()
                    .forEach(i -> {
                        configList.get(i).setJsonPath(sinkPathList.get(i));
                    });
        }
        // Each listed path must be a directory or must be creatable. Missing ones are created with
        // their parents here, before any export thread starts.
        sinkPathList.forEach(p -> {
            File file = new File(p);
            if (file.exists() && !file.isDirectory()) {
                log.error("sink.json.path 配置错误，" + p + "不是目录");
                System.exit(0);
            }
            if (!file.exists()) {
                boolean success = file.mkdirs();
                if (!success) {
                    log.error("无法创建目录:" + p);
                    System.exit(0);
                }
            }
        });
        String prefix = properties.getProperty("sink.json.prefix");
        // The prefix is optional, and when it is absent every entry keeps a null jsonPrefix.
        if (!CommonUtil.isEmpty(prefix)) {
            List<String> sinkPrefixList = Arrays.stream(prefix.split(SPLIT))
                    .map(String::trim)
                    .collect(Collectors.toList());
            if (sinkPrefixList.size() == 1) {
                configList.forEach(c -> {
                    c.setJsonPrefix(sinkPrefixList.get(0));
                });
            } else if (sinkPrefixList.size() != baseConfig.getProjectCount()) {
                log.error("sink.json.prefix 数目与项目数不等");
                System.exit(0);
            } else {
                IntStream.range(0, configList.size())
                        .boxed()
                        .forEach(i -> configList.get(i).setJsonPrefix(sinkPrefixList.get(i)));
            }
        }
        String batchInput = properties.getProperty("sink.json.batchInput");
        // Every entry ends up with a batch size, either the default 1000 or the parsed value or
        // values.
        if (CommonUtil.isEmpty(batchInput)) {
            IntStream.range(0, configList.size())
                    .boxed()
                    .forEach(i -> configList.get(i).setJsonBatchInput(DEFAULT_BATCH_INPUT));
        } else {
            initIntegers(configList, "sink.json.batchInput", batchInput, SingleSinkConfig::setJsonBatchInput);
        }
        // Absent leaves validityDay null, so MonitorUtil.clearFile keeps the files.
        String validityDay = properties.getProperty("sink.json.validityDay");
        if (!CommonUtil.isEmpty(validityDay)) {
            initIntegers(configList, "sink.json.validityDay", validityDay, SingleSinkConfig::setValidityDay);
        }
        String day = properties.getProperty("source.day");
        // source.day is required. Each entry is two yyyyMMdd values joined by a hyphen: the first
        // becomes startTime and the second endTime. Entries are not trimmed.
        if(CommonUtil.isEmpty(day)||CommonUtil.isEmpty(day.trim())){
            log.error("source.day未配置");
            System.exit(0);
        }
        String[] days = day.split(SPLIT);
        if(days.length==1){
            if(!isRightDate(days[0])){
                log.error("source.day 配置错误");
                System.exit(0);
            }
            String[] times = days[0].split("-");
            configList.forEach(c->{
                c.setStartTime(times[0])
                        .setEndTime(times[1]);
            });
        }else if (days.length==configList.size()){
            // All entries are validated before any is assigned, so one malformed range exits with
            // nothing set.
            Optional<String> optional = Arrays.asList(days).stream().filter(d -> !isRightDate(d)).findAny();
            if(optional.isPresent()){
                log.error("source.day 配置错误");
                System.exit(0);
            }
            IntStream.range(0,configList.size())
                    .boxed()
                    .forEach(i->{
                        configList.get(i).setStartTime(days[i].split("-")[0])
                                .setEndTime(days[i].split("-")[1]);
                    });
        }else {
            log.error("source.day 数目与项目数不等");
            System.exit(0);
        }
        // table and modelingkey follow the same one-or-per-key rule without trimming. The count is
        // compared with configList.size(), which equals projectCount.
        String table = properties.getProperty("table");
        if(CommonUtil.isEmpty(table)){
            log.error("table未配置");
            System.exit(0);
        }
        String[] tables = table.split(SPLIT);
        if(tables.length==1){
            configList.forEach(c->{
                c.setTable(tables[0]);
            });
        }else if(tables.length==configList.size()){
            IntStream.range(0,configList.size())
                    .boxed()
                    .forEach(i->{
                        configList.get(i).setTable(tables[i]);
                    });
        }else {
            log.error("table数目配置与项目数不同");
            System.exit(0);
        }
        String modelingKey = properties.getProperty("modelingkey");
        if(CommonUtil.isEmpty(modelingKey)){
            log.error("modelingkey未配置");
            System.exit(0);
        }
        String[] modelingKeys = modelingKey.split(SPLIT);
        if(modelingKeys.length==1){
            configList.forEach(c->{
                c.setModelingKey(modelingKeys[0]);
            });
        }else if(modelingKeys.length==configList.size()){
            IntStream.range(0,configList.size())
                    .boxed()
                    .forEach(i->{
                        configList.get(i).setModelingKey(modelingKeys[i]);
                    });
        }else {
            log.error("modelingkey数目配置与项目数不同");
            System.exit(0);
        }

        log.info("sink构建类");
    }
    /**
     * One integer for every project, or one per project by position.
     */
    private static void initIntegers(List<SingleSinkConfig> configList, String key, String value,
                                     BiConsumer<SingleSinkConfig, Integer> setter) {
        // Every trimmed piece must pass CommonUtil.isInteger before any piece is parsed, so input
        // such as 7;x exits without setting anything.
        boolean notAllNumber = Arrays.stream(value.split(SPLIT))
                .map(String::trim)
                .anyMatch(s -> !CommonUtil.isInteger(s));
        if (notAllNumber) {
            log.error(key + " 存在非数字");
            System.exit(0);
        }
        List<Integer> valueList = Arrays.stream(value.split(SPLIT))
                .map(String::trim)
                .map(Integer::valueOf)
                .collect(Collectors.toList());

        // With three keys, 7 sets 7 on all of them, 7;8;9 sets the values in order, and 7;8 exits.
        if (valueList.size() == 1) {

            configList.forEach(c -> {
                setter.accept(c, valueList.get(0));
            });
        } else if (valueList.size() != baseConfig.getProjectCount()) {
            log.error(key + " 数目与项目数不等");
            System.exit(0);
        } else {
            IntStream.range(0, configList.size())
                    .boxed()
                    .forEach(i -> {
                        setter.accept(configList.get(i), valueList.get(i));
                    });
        }
    }
    /**
     * Text with more or fewer than one hyphen, such as a-b-c, fails. Otherwise both halves must
     * pass isFormat.
     */
    private static boolean isRightDate(String day){
        String[] days = day.split("-");
        if(days.length!=2){
            return false;
        }
        else if(isFormat(days[0])&&isFormat(days[1])){
            return true;
        }
        return false;

    }
    private static boolean isFormat(String day){
        if(!CommonUtil.isInteger(day)){
            return false;
        }
        // SimpleDateFormat is lenient by default, so a month such as 13 rolls into the next year
        // instead of failing. The check mainly rejects text that the parser cannot read at all.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            sdf.parse(day);

            return true;
        } catch (Throwable e) {
            // A parse failure prints a stack trace and returns false. Exiting is left to the
            // caller.
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 读取配置文件并初始化配置
     */
    public static void init(String configFilePath) {

        // A read failure exits with status 1, unlike the validation failures, which exit with 0.
        // initBaseConfig must run before initSinkConfig, because initSinkConfig reads the sink
        // list and projectCount that initBaseConfig sets.
        Properties properties = null;
        try {
            PropertiesUtil.initProperties(configFilePath);
            properties = PropertiesUtil.getProperties();
        } catch (Exception e) {
            log.error("读取配置文件失败！" + configFilePath);
            log.error(e.toString());
            System.exit(1);
        }
        initBaseConfig(properties);
        initSinkConfig(properties);
    }

    public static BaseConfig getBaseConfig() {
        return baseConfig;
    }

    public static void main(String[] args) {
        String test = "ss;ss;ss;";
        // split drops the trailing empty piece, so this prints three lines.
        Arrays.asList(test.split(";")).forEach(System.out::println);
    }
}

/*
 * Tracks export progress in two ways. In memory, totalCount sums the written records, and
 * monitor() logs it with an average speed every 5 seconds. In Redis, one WriteRecord per job and
 * appKey holds per-day counts and finish flags, all under the key PREFIX + jobId + appKey. get()
 * reads that record, set() saves it and updateCount() changes it. monitorFile() starts a thread
 * that runs clearFile() every 10 seconds to delete expired JSON files.
 */
package com.obtaren.ark.monitor;

import com.obtaren.ark.config.ConfigUtil;
import com.obtaren.ark.config.SingleSinkConfig;
import com.obtaren.ark.util.CommonUtil;
import com.obtaren.ark.util.RedisUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class MonitorUtil {
    static Logger logger = Logger.getLogger("monitor");
    static final String PREFIX = "WRITE_RECORD_";

    /**
     * Shared by all exporters in the process. add() writes it under the class lock, while the
     * monitor thread reads it without the lock.
     */
    static long totalCount = 0L;

    public static synchronized void add(int count) {
        MonitorUtil.totalCount += count;
    }

    public static void monitor() {
        new Thread(() -> {
            long start = System.currentTimeMillis();
            while (true) {
                try {
                    long end = System.currentTimeMillis();
                    // Example: 50000 records over 10000 ms gives 50000*1000/10000 = 5000 /S. A
                    // zero elapsed time shows 0.
                    logger.info("totalTime:" + (end - start) / 1000 + " seconds; totalCount:" + totalCount + "; avgSpeed:" + (end - start == 0 ? 0 : totalCount * 1000 / (end - start)) + " /S");
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static WriteRecord get(String appKey) {
        // This must build the same key as set() and updateCount(), or saved progress is not found.
        String key = PREFIX + ConfigUtil.getBaseConfig().getJobId() + appKey;
        return RedisUtils.getValue(key, WriteRecord.class);
    }

    public static void set(String appKey, WriteRecord writeRecord) {
        String key = PREFIX + ConfigUtil.getBaseConfig().getJobId() + appKey;
        //七天
        RedisUtils.setValue(key, writeRecord, 3600 * 24 * 7);
    }


    /**
     * Adds count to the day's total. The first report of a new day marks every day already in the
     * record finished. Only the latest day then stays unfinished, and that is the day init()
     * redoes after a restart. Synchronized so that the reader threads' read and write-back of the
     * record do not overlap.
     */
    public static synchronized void updateCount(String appKey, String day, Integer count) {
        String key = PREFIX + ConfigUtil.getBaseConfig().getJobId() + appKey;
        WriteRecord writeRecord = RedisUtils.getValue(key, WriteRecord.class);
        if (writeRecord == null) {
            // This is the first report for this job and appKey, so it starts a new record holding
            // one unfinished day.
            writeRecord = new WriteRecord().setAppKey(appKey);
            SingleWriteRecord singleWriteRecord = new SingleWriteRecord().setAppKey(appKey)
                    .setCount(count)
                    .setDay(day).setFinish(false);
            // day must be a numeric string, because Integer.valueOf throws NumberFormatException
            // otherwise.
            writeRecord.getMap().put(Integer.valueOf(day), singleWriteRecord);
            RedisUtils.setValue(key, writeRecord, 3600 * 24 * 7);
        } else {
            SingleWriteRecord old = writeRecord.getMap().get(Integer.valueOf(day));
            if (old == null) {
                writeRecord.getMap().forEach((k, v) -> v.setFinish(true));
                SingleWriteRecord singleWriteRecord = new SingleWriteRecord().setAppKey(appKey)
                        .setCount(count)
                        .setDay(day).setFinish(false);
                writeRecord.getMap().put(Integer.valueOf(day), singleWriteRecord);
            } else {
                // A repeated day adds to its count, and its finish flag is left as it is. Example:
                // 300 stored plus 200 reported gives 500.
                old.setCount(old.getCount() + count);
            }
            RedisUtils.setValue(key, writeRecord, 3600 * 24 * 7);
        }
    }

    /**
     * Deletes JSON files older than validityDay days. null or -1 turns cleanup off for that sink.
     * Only files named as the exporter names them are taken. Any exception is logged and ends the
     * whole pass.
     */
    public static void clearFile() {
        try {
            List<SingleSinkConfig> singleSinkConfigList = ConfigUtil.getBaseConfig().getSingleSinkConfigList();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            for (SingleSinkConfig config : singleSinkConfigList) {
                Integer validityDay = config.getValidityDay();
                if (validityDay == null || validityDay == -1) {
                    continue;
                }


                File dir = new File(config.getJsonPath());
                if (!dir.exists()) {
                    continue;
                }
                // The filter keeps only names matching the exporter's patterns, so no other file
                // in the directory is deleted.
                File[] files = dir.listFiles((dir1, name) -> {
                    if (config.getJsonPrefix() == null) return name.matches("\\d{8}\\.json");
                    if (name.matches(Pattern.quote(config.getJsonPrefix()) + "_\\d{8}\\.json")) return true;
                    return false;
                });
                if (CommonUtil.isEmptyArray(files)) {
                    continue;
                }
                for (File file : files) {
                    String fileName = file.getName();
                    String day = fileName.replace(config.getJsonPrefix() + "_", "").replace(".json", "");
                    Date date = sdf.parse(day);
                    // Formatting and then parsing truncates today to midnight, so both dates are
                    // whole days.
                    Date today = sdf.parse(sdf.format(new Date()));
                    // A file is deleted only when it is strictly older than validityDay days.
                    // Example: with validityDay 7, a file 8 days old is deleted and one 7 days old
                    // is kept.
                    if (today.getTime() - date.getTime() > 3600L * 24 * 1000 * config.getValidityDay()) {
                        boolean delete = file.delete();
                        logger.info("删除文件:" + file.getAbsolutePath() + ", 删除结果:" + delete);
                    }
                }

            }
        } catch (Throwable throwable) {
            logger.error("清理文件失败", throwable);
        }
    }

    public static void monitorFile() {
        // An interruption only ends the current sleep and is logged, and the loop keeps running.
        new Thread(() -> {
            while (true) {
                try {
                    clearFile();
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


}

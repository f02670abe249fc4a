/*
 * Exports rows from Presto queries to per-day JSON files. export() loads the metadata, then queues
 * the pending SQL through init(), then starts several reader threads and one writer thread. Each
 * reader takes SQL from sqlQueue, turns each row into a JSON record and puts it on recordQueue.
 * The writer batches those records and appends them to the file for their day. Progress per day is
 * kept through MonitorUtil, so init() can skip finished days and redo an unfinished one after a
 * restart.
 */
package com.obtaren.ark.export;

import com.obtaren.ark.app.BaseRecord;
import com.obtaren.ark.app.Processor;
import com.obtaren.ark.app.StandardProcessor;
import com.obtaren.ark.config.SingleConfig;
import com.obtaren.ark.monitor.MonitorUtil;
import com.obtaren.ark.monitor.SingleWriteRecord;
import com.obtaren.ark.monitor.WriteRecord;
import com.obtaren.ark.pojo.MetaData;
import com.obtaren.ark.pojo.SingleSql;
import com.obtaren.ark.prepare.PrepareUtil;
import com.obtaren.ark.util.ColumnUtil;
import com.obtaren.ark.util.CommonUtil;
import com.obtaren.ark.util.EventTransferUtil;
import com.obtaren.ark.util.PrestoUtil;
import com.obtaren.ark.util.ProfileTransferUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class SingleExporter {
    /**
     * Reader threads fill this queue and the single writer thread drains it. Poll order follows
     * BaseRecord's natural ordering, and poll returns null when the queue is empty.
     */
    private final PriorityBlockingQueue<BaseRecord> recordQueue = new PriorityBlockingQueue<>();

    public boolean add(BaseRecord baseRecord) {
        recordQueue.add(baseRecord);
        return true;
    }

    public BaseRecord poll() {
        return recordQueue.poll();
    }

    public Integer size() {
        return recordQueue.size();
    }

    /**
     * init() fills this once, before any reader starts. Readers stop as soon as it is empty, so
     * nothing polls it once every reader has finished.
     */
    private final PriorityBlockingQueue<SingleSql> sqlQueue = new PriorityBlockingQueue<>();
    private SingleConfig singleConfig;
    private MetaData metaData;

    public boolean addSql(SingleSql singleSql) {
        sqlQueue.add(singleSql);
        return true;
    }

    public SingleSql pollSql() {
        return sqlQueue.poll();
    }

    static Logger monitorLogger = Logger.getLogger("monitor");
    static Logger sqlLogger = Logger.getLogger("sql");
    static Logger logger = Logger.getLogger(SingleExporter.class);
    Processor processor = new StandardProcessor();

    public SingleExporter(SingleConfig singleConfig) {
        this.singleConfig = singleConfig;
    }

    /**
     * Counts the records appended by write(List). Only the writer thread updates it.
     */
    long totalCount = 0L;

    /**
     * 初始化meta
     */
    private void initMetaData() {
        // Must run before the readers start, because read() passes the profile or event metadata
        // to the JSON transfer.
        this.metaData = ColumnUtil.getMetaData(singleConfig.getAppKey());
    }

    /**
     * Builds the SQL list and reconciles it with the saved progress record. Unfinished days are
     * dropped from the record and their files deleted. This is needed because write(List) appends,
     * and a redone day would otherwise repeat rows. Finished days are then filtered out of the
     * list, and the trimmed record is saved back. Whatever remains goes onto sqlQueue. Any failure
     * exits the process.
     */
    private void init() {
        try {
            sqlLogger.info(singleConfig.getTable() + "--初始化待执行sql:" + singleConfig.getAppKey());
            List<SingleSql> sqlList = PrepareUtil.prepareSql(singleConfig);

            WriteRecord writeRecord = MonitorUtil.get(singleConfig.getAppKey());
            if (writeRecord != null) {
                Iterator<Map.Entry<Integer, SingleWriteRecord>> it = writeRecord.getMap().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, SingleWriteRecord> entry = it.next();
                    SingleWriteRecord singleWriteRecord = entry.getValue();
                    if (!singleWriteRecord.isFinish()) {
                        it.remove();
                        //删除文件
                        String filePath = generateFilePath(singleWriteRecord.getDay());
                        try {
                            File file = new File(filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The lookup key is the SingleSql's ds parsed as an Integer, matching how
                // updateCount stores days. A day that is missing from the map stays in the list.
                sqlList = sqlList.stream().filter(s -> {
                    Map<Integer, SingleWriteRecord> map = writeRecord.getMap();
                    SingleWriteRecord singleWriteRecord = map.get(Integer.valueOf(s.getDs()));
                    if (singleWriteRecord != null && singleWriteRecord.isFinish()) {
                        if (singleWriteRecord.isFinish()) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }).collect(Collectors.toList());
                // Saves the record without the removed unfinished days, so updateCount starts
                // their counts fresh.
                MonitorUtil.set(singleConfig.getAppKey(), writeRecord);
            }
            if (sqlList == null || sqlList.size() == 0) {
                sqlLogger.info("table:" + singleConfig.getTable() + " 无待执行sql");
            } else {
                sqlList.forEach(this::addSql);
                sqlLogger.info("table:" + singleConfig.getTable() + " 待执行sql：\r\n" + sqlList.stream().map(SingleSql::getSql).collect(Collectors.joining("\r\n")));
            }
        } catch (Throwable throwable) {
            sqlLogger.error("初始化sql失败", throwable);
            System.exit(0);
        }

    }

    /**
     * Gives each reader thread its own formatter, because SimpleDateFormat is not thread-safe.
     */
    private ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMdd"));

    /**
     * The order matters here. read() needs metaData, and init() must fill sqlQueue before the
     * readers start, because a reader ends as soon as pollSql() returns null.
     */
    public void export() {
        //初始化元数据
        this.initMetaData();
        //初始化任务
        this.init();
        //开始监控数据量
        MonitorUtil.monitor();
        /**
         * 开启读取器
         */
        for (int i = 0; i < singleConfig.getThreadCount(); i++) {
            /**
             * 读取
             */
            new Thread(() -> this.read()).start();
        }
        //写入
        new Thread(() -> this.write()).start();
    }

    /**
     * readCount sums the rows read by all readers through the synchronized add(int). start is the
     * time this exporter was created.
     */
    long readCount = 0L;
    long start = System.currentTimeMillis();

    /**
     * This is distinct from add(BaseRecord): this overload adds to readCount, while the other
     * enqueues a record.
     */
    private synchronized void add(int count) {
        this.readCount += count;
    }

    /**
     * Runs on each reader thread, with its own Presto connection, until sqlQueue is empty. Each
     * row becomes a JSON string through the profile or event transfer and then goes through the
     * processor. Non-empty results are queued for the writer. dayCount counts only queued records,
     * while readCount counts every row returned, including skipped ones.
     */
    public void read() {
        Connection connection = PrestoUtil.createConnection();
        if (connection == null) {
            logger.error(singleConfig.getTable() + "--" + singleConfig.getTable() + "presto 连接失败");
            System.exit(0);
        }
        while (true) {
            SingleSql singleSql = pollSql();
            if (singleSql == null) {
                logger.info(singleConfig.getTable() + "--" + Thread.currentThread().getName() + "-- sql执行完毕");
                break;
            }
            logger.info(Thread.currentThread().getName() + "-- " + singleSql.getSql());
            List<Map<String, Object>> list = PrestoUtil.executeQuery(connection, singleSql.getSql());
            int dayCount = 0;
            if (CommonUtil.isNotEmptyList(list)) {
                for (Map<String, Object> map : list) {
                    String jsonStr;
                    if (singleConfig.getTable().equalsIgnoreCase(SingleConfig.PROFILE)) {
                        jsonStr = ProfileTransferUtil.transfer2JsonStr(singleConfig, map, metaData.getProfileMetaData());
                    } else {
                        jsonStr = EventTransferUtil.transfer2JsonStr(singleConfig, map, metaData.getEventMetaData());
                    }
                    if (!CommonUtil.isNotEmpty(jsonStr)) {
                        continue;
                    }
                    BaseRecord result;
                    try {
                        result = processor.processData(jsonStr);
                        if (result != null && CommonUtil.isNotEmpty(result.getJsonStr())) {
                            //TODO hardcode
                            if (singleConfig.getTable().equals(SingleConfig.PROFILE)) {
                                // Profile records get today's day and the current time.
                                // write(List) later files records by eventTime, so profiles land
                                // in today's file.
                                result.setDs(sdf.get().format(new Date())).setEventTime(new Date());
                            }
                            dayCount++;
                            add(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Example: 120000 rows read in 60 seconds gives an avgSpeed of 2000. Under one
                // second, the raw readCount is shown instead.
                this.add(list.size());
                long interval = (System.currentTimeMillis() - this.start) / 1000;
                long avgSpeed = interval == 0 ? readCount : readCount / interval;
                monitorLogger.info(singleConfig.getTable() + "--" + Thread.currentThread().getName() + "-- totalReadCount:" + readCount + "; totalTime:" + interval + "秒, avgSpeed:" + avgSpeed + " queueSize:" + size());
            }
            // Runs even when the query returns nothing, so the day is still recorded with a count
            // of 0.
            MonitorUtil.updateCount(singleConfig.getAppKey(), singleSql.getDs(), dayCount);
        }
        try {
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs forever on the writer thread. A batch is flushed when it is non-empty and either
     * flushTime milliseconds have passed since the last flush or it holds batchSize records.
     * Example: with batchSize 1000, the loop pass after the 1000th record is added flushes. When
     * the queue is empty the thread sleeps 2 seconds, so a flush can come up to that much later
     * than flushTime.
     */
    public void write() {
        List<BaseRecord> resultList = new ArrayList<>();
        long start = System.currentTimeMillis();
        while (true) {
            long end = System.currentTimeMillis();
            long interval = end - start;
            if (CommonUtil.isNotEmptyList(resultList) && (interval >= singleConfig.getFlushTime() || resultList.size() >= singleConfig.getBatchSize())) {
                // Counted first: write(list) clears the list.
                MonitorUtil.add(resultList.size());
                write(resultList);
                resultList.clear();
                start = System.currentTimeMillis();
            }

            BaseRecord baseRecord = poll();
            if (baseRecord != null) {
                resultList.add(baseRecord);
            } else {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns dir/<ds>.json, or dir/<prefix>_<ds>.json when a prefix is set. MonitorUtil.clearFile
     * matches these same name shapes when it deletes old files.
     */
    private String generateFilePath(String ds) {

        if (singleConfig.getJsonPrefix() == null) {
            return singleConfig.getDir() + "/" + ds + ".json";
        } else {
            return singleConfig.getDir() + "/" + singleConfig.getJsonPrefix() + "_" + ds + ".json";
        }
    }

    /**
     * Regroups the batch by day, re-deriving each record's ds from its eventTime as yyyyMMdd. It
     * then appends each group's JSON strings to that day's file, one per line. If one day fails to
     * write, the error is logged and the other days still go ahead. totalCount counts only the
     * groups that were written.
     */
    private void write(List<BaseRecord> list) {
        // A local formatter, used only by this thread.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        if (list.size() > 0) {
            try {
                Map<String, List<BaseRecord>> map = list.stream().map(r -> r.setDs(sdf.format(r.getEventTime())))
                        .collect(Collectors.groupingBy(BaseRecord::getDs));
                map.keySet().forEach(ds -> {
                    String filePath = this.generateFilePath(ds);
                    try {
                        // APPEND alone does not create a missing file, so the file is created
                        // first.
                        if (Files.notExists(Paths.get(filePath))) {
                            Files.createFile(Paths.get(filePath));
                        }
                        Files.write(Paths.get(filePath), map.get(ds).stream().map(BaseRecord::getJsonStr).collect(Collectors.toList()), Charset.forName("UTF-8"), StandardOpenOption.APPEND);
                        totalCount += map.get(ds).size();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        monitorLogger.error(singleConfig.getTable() + "--写入json数据错误:" + ex.toString());
                    }
                });
                monitorLogger.debug(singleConfig.getTable() + "--写入文本成功，本次写入" + list.size() + "条,总计写入:" + totalCount);
                list.clear();
            } catch (Throwable e) {
                logger.error(singleConfig.getTable() + "--" + singleConfig.getAppKey() + "写入文件错误", e);
            }
        }
    }

    public SingleConfig getSingleConfig() {
        return singleConfig;
    }

    public SingleExporter setSingleConfig(SingleConfig singleConfig) {
        this.singleConfig = singleConfig;
        return this;
    }

    public static Logger getLogger() {
        return monitorLogger;
    }

    public static void setLogger(Logger logger) {
        SingleExporter.monitorLogger = logger;
    }
}

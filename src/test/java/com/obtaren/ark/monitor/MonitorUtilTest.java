/*
 * Checks MonitorUtil's write counts per app key and per day, where a day is an int such as
 * 20260101 holding a running count and a finish flag. Counting a later day marks the earlier days
 * finished. A SingleExporter's writer adds to the static totalCount as it writes records, and
 * clearFile deletes day files with the configured prefix once they are older than validityDay.
 */
package com.obtaren.ark.monitor;

import com.obtaren.ark.TestConfig;
import com.obtaren.ark.app.BaseRecord;
import com.obtaren.ark.config.SingleConfig;
import com.obtaren.ark.export.SingleExporter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MonitorUtilTest {

    @Test
    void aNewDayFinishesTheDaysBeforeIt(@TempDir Path dir) throws Exception {
        TestConfig.init(dir);
        // Calls for the same day add up, 2 + 3 = 5, and the day stays open.
        MonitorUtil.updateCount("app9", "20260101", 2);
        MonitorUtil.updateCount("app9", "20260101", 3);
        assertFalse(MonitorUtil.get("app9").getMap().get(20260101).isFinish());
        assertEquals(5, MonitorUtil.get("app9").getMap().get(20260101).getCount());

        // Counting 20260102 closes 20260101, and the new day starts from its own count of 1.
        MonitorUtil.updateCount("app9", "20260102", 1);
        Map<Integer, SingleWriteRecord> map = MonitorUtil.get("app9").getMap();
        assertTrue(map.get(20260101).isFinish());
        assertFalse(map.get(20260102).isFinish());
        assertEquals(1, map.get(20260102).getCount());
    }

    @Test
    void readerThreadsReportingAtOnceKeepEveryCount(@TempDir Path dir) throws Exception {
        TestConfig.init(dir);
        ExecutorService readers = Executors.newFixedThreadPool(8);
        // 400 updates of 1 from eight threads alternate between two days, so each day must end at
        // exactly 200; a lost update under concurrent calls would show as a smaller count.
        for (int i = 0; i < 400; i++) {
            String day = "2026010" + (1 + i % 2);
            readers.submit(() -> MonitorUtil.updateCount("app9", day, 1));
        }
        readers.shutdown();
        assertTrue(readers.awaitTermination(60, TimeUnit.SECONDS));
        Map<Integer, SingleWriteRecord> map = MonitorUtil.get("app9").getMap();
        assertEquals(200, map.get(20260101).getCount());
        assertEquals(200, map.get(20260102).getCount());
    }

    @Test
    void theMonitorCountsWrittenRecords(@TempDir Path dir) throws Exception {
        // Built without TestConfig. A batch size of 2 leaves the third record in a second, partial
        // batch, and with a flush time of 0 that batch still has to reach the file.
        SingleExporter exporter = new SingleExporter(new SingleConfig().setDir(dir.toString()).setJsonPrefix("w").setBatchSize(2).setFlushTime(0));
        for (int i = 0; i < 3; i++) {
            exporter.add(new BaseRecord().setEventTime(new Date(1796126400000L)).setJsonStr("{}"));
        }
        // totalCount is static and shared with the other tests, so only the increase is compared.
        long before = MonitorUtil.totalCount;
        // write is never joined; as a daemon thread it cannot hold the JVM open after the test.
        Thread writer = new Thread(exporter::write);
        writer.setDaemon(true);
        writer.start();
        TestConfig.waitForLines(dir.resolve("w_20261201.json"), 3);
        assertEquals(3, MonitorUtil.totalCount - before);
    }

    @Test
    void filesOlderThanValidityDayAreDeleted(@TempDir Path dir) throws Exception {
        TestConfig.init(dir, "sink.json.prefix", "old", "sink.json.validityDay", "3");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String today = sdf.format(new Date());
        // 10 * 24 * 3600 * 1000L is 864,000,000 ms, which is ten days; the long factor keeps the
        // product from overflowing an int.
        String tenDaysAgo = sdf.format(new Date(System.currentTimeMillis() - 10 * 24 * 3600 * 1000L));
        Path expired = Files.createFile(dir.resolve("old_" + tenDaysAgo + ".json"));
        Path recent = Files.createFile(dir.resolve("old_" + today + ".json"));
        Path other = Files.createFile(dir.resolve("other_" + tenDaysAgo + ".json"));
        // With validityDay 3, the ten-day-old file with the configured prefix is deleted, today's
        // file stays, and a file with another prefix is left alone.
        MonitorUtil.clearFile();
        assertFalse(Files.exists(expired));
        assertTrue(Files.exists(recent));
        assertTrue(Files.exists(other));

        // With an empty prefix, the day files are bare yyyyMMdd.json names. The old one must still
        // be matched and deleted, while other_... stays untouched.
        TestConfig.init(dir, "sink.json.prefix", "", "sink.json.validityDay", "3");
        Path expiredDay = Files.createFile(dir.resolve(tenDaysAgo + ".json"));
        Path recentDay = Files.createFile(dir.resolve(today + ".json"));
        MonitorUtil.clearFile();
        assertFalse(Files.exists(expiredDay));
        assertTrue(Files.exists(recentDay));
        assertTrue(Files.exists(other));
    }
}

/*
 * Runs the export end to end. Each test writes a config, starts ExportTool.runSingle for every
 * sink config as Application does, and then polls the JSON files named prefix_yyyyMMdd.json.
 * Output is read through TestConfig.waitForLines, and tests that must show nothing more gets
 * written sleep a few seconds before the final read. Other tests reach into PrepareUtil,
 * SingleExporter's SQL queue, MysqlUtil and MonitorUtil to check slicing, ordering, reconnection
 * and restart bookkeeping.
 */
package com.obtaren.ark.export;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.ark.TestConfig;
import com.obtaren.ark.bootstrap.Application;
import com.obtaren.ark.bootstrap.ExportTool;
import com.obtaren.ark.config.BaseConfig;
import com.obtaren.ark.config.ConfigUtil;
import com.obtaren.ark.config.SingleConfig;
import com.obtaren.ark.monitor.MonitorUtil;
import com.obtaren.ark.monitor.WriteRecord;
import com.obtaren.ark.mysql.MysqlUtil;
import com.obtaren.ark.pojo.SingleSql;
import com.obtaren.ark.prepare.PrepareUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The export jobs against the seeded MariaDB, Redis and Presto (stubs/services.sh), started as
 * Application starts them.
 */
class ExportJobsTest {

    /**
     * Mirrors Application's start: one runSingle per sink config, all sharing the one BaseConfig.
     */
    private static void runAll() {
        BaseConfig baseConfig = ConfigUtil.getBaseConfig();
        baseConfig.getSingleSinkConfigList().forEach(sinkConfig -> ExportTool.runSingle(baseConfig, sinkConfig));
    }

    /**
     * Sorted, so the assertions don't depend on the order in which rows were written.
     */
    private static List<String> xwhos(List<String> lines) {
        return lines.stream().map(l -> JSONObject.parseObject(l).getString("xwho")).sorted().collect(Collectors.toList());
    }

    @Test
    void eventsAreWrittenOneFilePerDay(@TempDir Path dir) throws Exception {
        // A limit of 100 is well above the three and seven rows of the first two days, so neither
        // day is split.
        TestConfig.init(dir, "limit", "100");
        runAll();
        assertEquals(Arrays.asList("u1", "u2", "u3"), xwhos(TestConfig.waitForLines(dir.resolve("app1_20261201.json"), 3)));
        List<String> day2 = TestConfig.waitForLines(dir.resolve("app1_20261202.json"), 7);
        // Picks u5's pay row to see how each column type comes out: a bigint as a number, a
        // decimal, a boolean, a string, and a datetime as formatted text.
        JSONObject pay = day2.stream().map(JSONObject::parseObject).filter(j -> j.getString("xwho").equals("u5")).findFirst().get();
        assertEquals("app1", pay.getString("appid"));
        assertEquals("pay", pay.getString("xwhat"));
        assertEquals(1796213040000L, pay.getLongValue("xwhen"));
        JSONObject xcontext = pay.getJSONObject("xcontext");
        assertEquals(3L, xcontext.getLongValue("item_count"));
        assertEquals(99.9, xcontext.getDoubleValue("amount"));
        assertFalse(xcontext.getBoolean("is_vip"));
        assertEquals("/cart", xcontext.getString("page"));
        assertTrue(xcontext.getString("pay_time").startsWith("2026-12-02"));
        // Running an export also writes MetaData.log under the folder in the LOG_DIR system
        // property.
        assertTrue(Files.exists(Paths.get(System.getProperty("LOG_DIR"), "MetaData.log")));
    }

    @Test
    void profilesAreWrittenUnderToday(@TempDir Path dir) throws Exception {
        // For the profile table the source day does not date the output: ProfileTransferUtil
        // stamps xwhen with the current time, so the rows land in today's file.
        TestConfig.init(dir, "table", "profile", "source.day", "20261201-20261201");
        runAll();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        List<String> lines = TestConfig.waitForLines(dir.resolve("app1_" + today + ".json"), 3);
        assertEquals(Arrays.asList("u1", "u2", "u3"), xwhos(lines));
        JSONObject u1 = lines.stream().map(JSONObject::parseObject).filter(j -> j.getString("xwho").equals("u1")).findFirst().get();
        assertEquals("$profile_set", u1.getString("xwhat"));
        assertEquals("Hangzhou", u1.getJSONObject("xcontext").getString("city"));
        assertEquals(30L, u1.getJSONObject("xcontext").getLongValue("age"));
    }

    @Test
    void aDayAboveTheLimitIsReadInSlicesEachRowOnce(@TempDir Path dir) throws Exception {
        // With a limit of 3 and two threads, the seven rows of 20261202 and the four rows of
        // 20261203 are each read in several slices; every row must still appear exactly once.
        TestConfig.init(dir, "limit", "3", "threadcount", "2", "source.day", "20261202-20261203");
        runAll();
        Path file = dir.resolve("app1_20261202.json");
        TestConfig.waitForLines(file, 7);
        Path withoutKey = dir.resolve("app1_20261203.json");
        TestConfig.waitForLines(withoutKey, 4);
        // Waits past the first full count, so that a duplicate row written by an overlapping slice
        // would show up in the final read.
        Thread.sleep(3000);
        assertEquals(Arrays.asList("u1", "u2", "u3", "u4", "u5", "u6", "u7"), xwhos(Files.readAllLines(file)));
        // Sorted as strings, so "u10" and "u11" come before "u8".
        assertEquals(Arrays.asList("u10", "u11", "u8", "u9"), xwhos(Files.readAllLines(withoutKey)));
    }

    @Test
    void theStartTakesAConfigNamedWithoutItsFolder(@TempDir Path dir) throws Exception {
        // The config sits in its own conf folder, and the child JVM is started there with just the
        // file name, so Application has to resolve the bare name against its working directory.
        // Its log is expected in logs beside conf.
        Path conf = Files.createDirectory(dir.resolve("conf"));
        TestConfig.init(conf);
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Application.class.getName(), "config.properties")
                .directory(conf.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
        try {
            assertEquals(3, TestConfig.waitForLines(conf.resolve("app1_20261201.json"), 3).size());
            assertTrue(Files.exists(dir.resolve("logs/data-exporter.log")));
        } finally {
            // Killed and awaited in finally, so a failed assertion does not leave the child JVM
            // running.
            process.destroyForcibly().waitFor();
        }
    }

    @Test
    void theMetadataIsReadAgainAfterItsConnectionIsClosed(@TempDir Path dir) throws Exception {
        TestConfig.init(dir);
        String sql = "select code from db_app1.tw_base_attr_info";
        // Closing the shared connection must not break later calls: the next executeQuery has to
        // return the same rows again.
        int count = MysqlUtil.executeQuery(sql).size();
        MysqlUtil.closeConnection();
        assertEquals(count, MysqlUtil.executeQuery(sql).size());
    }

    @Test
    void slicesFollowTheLimitAndModelingKey(@TempDir Path dir) throws Exception {
        TestConfig.init(dir, "limit", "5");
        // Built directly, so PrepareUtil sees a two-day range without any export being run.
        SingleConfig config = new SingleConfig().setAppKey("app1").setTable("event_vd").setModelingKey("distinct_id")
                .setStartTime("20261201").setEndTime("20261202");
        List<String> sqls = PrepareUtil.prepareSql(config).stream().map(SingleSql::getSql).collect(Collectors.toList());
        // Day 20261201 stays under the limit of 5 and gets one unfiltered query. Day 20261202,
        // with seven rows, is split into two modulo slices on abs(distinct_id), and coalesce sends
        // a null key to slice 0. Event tables are read through the hive catalog.
        assertEquals(Arrays.asList("select * from hive.db_app1.event_vd where ds='20261201'",
                "select * from hive.db_app1.event_vd where ds='20261202' and coalesce(abs(distinct_id), 0) % 2 = 0",
                "select * from hive.db_app1.event_vd where ds='20261202' and coalesce(abs(distinct_id), 0) % 2 = 1"), sqls);

        // Lowering the limit to 2 on the shared BaseConfig makes the profile table split too.
        // Profile is read from chbase with no ds filter, and the second slice's ds is "2" rather
        // than a day.
        ConfigUtil.getBaseConfig().setLimit(2);
        List<SingleSql> profile = PrepareUtil.prepareSql(config.setTable("profile"));
        assertEquals("select * from chbase.db_app1.profile where coalesce(abs(distinct_id), 0) % 2 = 1", profile.get(1).getSql());
        assertEquals("2", profile.get(1).getDs());
        // A table that is neither event_vd nor profile gets no query list at all, just null.
        assertNull(PrepareUtil.prepareSql(config.setTable("other")));
    }

    @Test
    void theSqlQueueGivesOneDaysSlicesTogether() {
        SingleExporter exporter = new SingleExporter(new SingleConfig());
        // The slices are queued out of order. pollSql must return them sorted by day and then by
        // index, so one day's slices come out together, and it returns null once the queue is
        // empty.
        String[][] slices = {{"20261211", "1"}, {"20261210", "2"}, {"20261212", "1"}, {"20261210", "1"}, {"20261211", "2"}};
        for (String[] slice : slices) {
            exporter.addSql(new SingleSql().setDs(slice[0]).setIndex(Integer.parseInt(slice[1])));
        }
        List<String> order = new ArrayList<>();
        for (SingleSql sql = exporter.pollSql(); sql != null; sql = exporter.pollSql()) {
            order.add(sql.getDs() + "/" + sql.getIndex());
        }
        assertEquals(Arrays.asList("20261210/1", "20261210/2", "20261211/1", "20261211/2", "20261212/1"), order);
    }

    @Test
    void aRestartSkipsFinishedDaysAndRedoesTheLast(@TempDir Path dir) throws Exception {
        // One reader thread. MonitorUtil marks a day finished once a later day is counted, so
        // 20261202, the last day, stays open with its count of 7.
        TestConfig.init(dir, "limit", "100", "threadcount", "1");
        runAll();
        Path day1 = dir.resolve("app1_20261201.json");
        Path day2 = dir.resolve("app1_20261202.json");
        TestConfig.waitForLines(day1, 3);
        TestConfig.waitForLines(day2, 7);
        WriteRecord record = MonitorUtil.get("app1");
        assertTrue(record.getMap().get(20261201).isFinish());
        assertFalse(record.getMap().get(20261202).isFinish());
        assertEquals(7, record.getMap().get(20261202).getCount());

        // The appended lines show what a rerun touches: the finished day must keep its extra
        // "kept" line, while the open last day is rewritten without "stale" and holds its seven
        // rows again.
        Files.write(day1, Arrays.asList("kept"), StandardOpenOption.APPEND);
        Files.write(day2, Arrays.asList("stale"), StandardOpenOption.APPEND);
        runAll();
        assertEquals(7, TestConfig.waitForLines(day2, 7, "stale").size());
        // Sleeps, then re-reads, to show that the rewrite does not add a second copy of the rows.
        Thread.sleep(3000);
        assertEquals(7, Files.readAllLines(day2).size());
        List<String> lines = Files.readAllLines(day1);
        assertEquals(4, lines.size());
        assertEquals("kept", lines.get(3));
    }

    @Test
    void eachAppKeyGetsItsOwnExporter(@TempDir Path dir) throws Exception {
        // Two app keys with their own prefixes; app2's rows must go to m2 files and carry appid
        // app2 and app2's own data.
        TestConfig.init(dir, "appkey", "app1;app2", "sink.json.prefix", "m1;m2");
        runAll();
        TestConfig.waitForLines(dir.resolve("m1_20261202.json"), 7);
        List<String> app2 = TestConfig.waitForLines(dir.resolve("m2_20261201.json"), 1);
        assertEquals("app2", JSONObject.parseObject(app2.get(0)).getString("appid"));
        assertEquals("/a", JSONObject.parseObject(app2.get(0)).getJSONObject("xcontext").getString("page"));
        assertEquals(1, TestConfig.waitForLines(dir.resolve("m2_20261202.json"), 1).size());
    }
}

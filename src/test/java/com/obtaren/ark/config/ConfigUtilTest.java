/*
 * Checks how ConfigUtil.init spreads the semicolon-separated values of the config file over the
 * app keys listed under appkey. A single value applies to every key, several values go by
 * position, and blank values fall back to defaults. Each test writes its own file through
 * TestConfig, which points sink.json.path at the temp folder.
 */
package com.obtaren.ark.config;

import com.obtaren.ark.TestConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ConfigUtilTest {

    @Test
    void oneValueAppliesToEveryAppKey(@TempDir Path dir) throws Exception {
        // The empty batchInput overrides TestConfig's "1", so it must fall back to
        // DEFAULT_BATCH_INPUT; source.day is a start-end range split at the dash.
        TestConfig.init(dir, "appkey", "a;b", "sink.json.batchInput", "", "sink.json.validityDay", "5",
                "source.day", "20261201-20261205", "threadcount", "3");
        BaseConfig baseConfig = ConfigUtil.getBaseConfig();
        // "a;b" gives two projects, even though every other setting names just one value.
        assertEquals(2, baseConfig.getProjectCount());
        assertEquals(3, baseConfig.getThreadCount());
        for (SingleSinkConfig c : baseConfig.getSingleSinkConfigList()) {
            assertEquals(dir.toString(), c.getJsonPath());
            // The prefix "app1", the table event_vd and the modeling key distinct_id come from the
            // sample config, not from the overrides.
            assertEquals("app1", c.getJsonPrefix());
            assertEquals(ConfigUtil.DEFAULT_BATCH_INPUT, c.getJsonBatchInput());
            assertEquals(5, c.getValidityDay());
            assertEquals("20261201", c.getStartTime());
            assertEquals("20261205", c.getEndTime());
            assertEquals("event_vd", c.getTable());
            assertEquals("distinct_id", c.getModelingKey());
        }
    }

    @Test
    void valuesPerAppKeyGoByPosition(@TempDir Path dir) throws Exception {
        // The space in "pa; pb" is trimmed, as the assertion for "pb" shows; both ranges and
        // tables are matched to keys by position.
        TestConfig.init(dir, "appkey", "a;b", "sink.json.prefix", "pa; pb", "sink.json.batchInput", "10;20",
                "sink.json.validityDay", "3;7", "source.day", "20261201-20261202;20261203-20261204",
                "table", "event_vd;profile", "modelingkey", "k1;k2");
        List<SingleSinkConfig> list = ConfigUtil.getBaseConfig().getSingleSinkConfigList();
        assertEquals("a", list.get(0).getAppKey());
        assertEquals("pa", list.get(0).getJsonPrefix());
        assertEquals(10, list.get(0).getJsonBatchInput());
        assertEquals(3, list.get(0).getValidityDay());
        assertEquals("20261201", list.get(0).getStartTime());
        assertEquals("event_vd", list.get(0).getTable());
        assertEquals("k1", list.get(0).getModelingKey());
        assertEquals("b", list.get(1).getAppKey());
        assertEquals("pb", list.get(1).getJsonPrefix());
        assertEquals(20, list.get(1).getJsonBatchInput());
        assertEquals(7, list.get(1).getValidityDay());
        assertEquals("20261203", list.get(1).getStartTime());
        assertEquals("20261204", list.get(1).getEndTime());
        assertEquals("profile", list.get(1).getTable());
        assertEquals("k2", list.get(1).getModelingKey());
    }

    @Test
    void absentValidityDayLeavesCleanUpOff(@TempDir Path dir) throws Exception {
        TestConfig.init(dir, "sink.json.validityDay", "");
        // A blank validityDay gives null rather than a number.
        assertNull(ConfigUtil.getBaseConfig().getSingleSinkConfigList().get(0).getValidityDay());
    }
}

/*
 * Checks how one query row becomes output JSON. ColumnUtil.transferXcontext converts a single
 * column by its data type name, ignoring case, and leaves out the base columns. EventTransferUtil
 * and ProfileTransferUtil wrap the converted columns into an object with appid, xwho, xwhat, xwhen
 * and xcontext. An event keeps the row's own xwhat and xwhen, while a profile gets $profile_set
 * and the current time.
 */
package com.obtaren.ark.util;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.ark.config.SingleConfig;
import com.obtaren.ark.pojo.DataTypeInfo;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransferUtilTest {

    /**
     * distinct_id is listed as a column, but the event test shows that it never reaches xcontext.
     */
    private static final List<DataTypeInfo> COLUMNS = Arrays.asList(
            new DataTypeInfo("amount", "number"), new DataTypeInfo("pay_time", "DateTime"),
            new DataTypeInfo("is_vip", "boolean"), new DataTypeInfo("distinct_id", "bigint"));

    /**
     * A row as a query would return it: the base fields xwho, xwhat and xwhen plus the columns
     * named in COLUMNS.
     */
    private static Map<String, Object> row() {
        Map<String, Object> row = new HashMap<>();
        row.put("xwho", "u1");
        row.put("xwhat", "pay");
        row.put("xwhen", 1796126400000L);
        row.put("amount", 12.5);
        row.put("pay_time", 1796126400000L);
        row.put("is_vip", true);
        row.put("distinct_id", 101L);
        return row;
    }

    @Test
    void columnsAreConvertedByDataType() {
        JSONObject json = new JSONObject();
        // Values are stored as types other than their target to exercise coercion: text to a
        // decimal or a long, 1 and 0 to booleans, a number to a string, and epoch milliseconds to
        // date text.
        json.put("n", "12.50");
        json.put("b", "42");
        json.put("t", 1);
        json.put("f", 0);
        json.put("x", 2);
        json.put("s", 7);
        json.put("d", 1796126400000L);
        // number gives a BigDecimal that keeps the scale of "12.50"; the upper-case "BIGINT" still
        // matches.
        assertEquals(new BigDecimal("12.50"), ColumnUtil.transferXcontext(new DataTypeInfo("n", "number"), json));
        assertEquals(42L, ColumnUtil.transferXcontext(new DataTypeInfo("b", "BIGINT"), json));
        assertEquals(true, ColumnUtil.transferXcontext(new DataTypeInfo("t", "boolean"), json));
        assertEquals(false, ColumnUtil.transferXcontext(new DataTypeInfo("f", "boolean"), json));
        // Only 1 and 0 map to booleans; 2 gives null, not true.
        assertNull(ColumnUtil.transferXcontext(new DataTypeInfo("x", "boolean"), json));
        assertEquals("7", ColumnUtil.transferXcontext(new DataTypeInfo("s", "string"), json));
        // Datetimes are formatted as yyyy-MM-dd HH:mm:ss.SSS in the local zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(1796126400000L)),
                ColumnUtil.transferXcontext(new DataTypeInfo("d", "datetime"), json));
        // An unrecognised type such as map gives null, and so does a column that is absent from
        // the row.
        assertNull(ColumnUtil.transferXcontext(new DataTypeInfo("s", "map"), json));
        assertNull(ColumnUtil.transferXcontext(new DataTypeInfo("missing", "string"), json));
    }

    @Test
    void datetimesConvertedOnSeveralReaderThreadsAtOnceStayRight() throws Exception {
        // 8000 conversions of distinct times run on four threads, and each is checked against text
        // formatted on the test thread, so any conversion that mixes up state between threads
        // fails a result.
        ExecutorService readers = Executors.newFixedThreadPool(4);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        List<Future<Boolean>> results = new ArrayList<>();
        for (int i = 0; i < 8000; i++) {
            // Each task moves one hour further, so the 8000 times spread over many different days.
            long time = 1796126400000L + i * 3600000L;
            String expected = sdf.format(new Date(time));
            JSONObject json = new JSONObject();
            json.put("d", time);
            results.add(readers.submit(() -> expected.equals(ColumnUtil.transferXcontext(new DataTypeInfo("d", "datetime"), json))));
        }
        readers.shutdown();
        for (Future<Boolean> result : results) {
            assertTrue(result.get());
        }
    }

    @Test
    void ignoredColumnsStayOutOfXcontext() {
        JSONObject json = new JSONObject();
        json.put("distinct_id", 5L);
        json.put("xwho", "u1");
        // distinct_id and xwho are kept out of xcontext even when present; xwho is reached only
        // through transferBase.
        assertNull(ColumnUtil.transferXcontext(new DataTypeInfo("distinct_id", "bigint"), json));
        assertNull(ColumnUtil.transferXcontext(new DataTypeInfo("xwho", "string"), json));
        assertEquals("u1", ColumnUtil.transferBase(ColumnUtil.XWHO, json));
    }

    @Test
    void eventHasItsFieldsAtTheTopAndColumnsInXcontext() {
        JSONObject event = JSONObject.parseObject(EventTransferUtil.transfer2JsonStr(new SingleConfig().setAppKey("app1"), row(), COLUMNS));
        assertEquals("app1", event.getString("appid"));
        assertEquals("pay", event.getString("xwhat"));
        assertEquals(1796126400000L, event.getLongValue("xwhen"));
        assertEquals("u1", event.getString("xwho"));
        JSONObject xcontext = event.getJSONObject("xcontext");
        assertEquals(new BigDecimal("12.5"), xcontext.getBigDecimal("amount"));
        assertTrue(xcontext.getBoolean("is_vip"));
        assertTrue(xcontext.getString("pay_time").startsWith("2026-12-"));
        // distinct_id, although it is in COLUMNS, is not in xcontext, and the event has exactly
        // five top-level keys.
        assertFalse(xcontext.containsKey("distinct_id"));
        assertEquals(5, event.size());
        // An empty row map gives null instead of an event.
        assertNull(EventTransferUtil.transfer2JsonStr(new SingleConfig(), Collections.emptyMap(), COLUMNS));
    }

    @Test
    void profileIsAProfileSetStampedNow() {
        long before = System.currentTimeMillis();
        JSONObject profile = JSONObject.parseObject(ProfileTransferUtil.transfer2JsonStr(new SingleConfig().setAppKey("app1"), row(), COLUMNS));
        assertEquals("app1", profile.getString("appid"));
        assertEquals("$profile_set", profile.getString("xwhat"));
        assertEquals("u1", profile.getString("xwho"));
        // xwhen must fall between the times read before and after the call, since it is stamped
        // with the current time.
        assertTrue(profile.getLongValue("xwhen") >= before && profile.getLongValue("xwhen") <= System.currentTimeMillis());
        assertEquals(new BigDecimal("12.5"), profile.getJSONObject("xcontext").getBigDecimal("amount"));
        assertEquals(5, profile.size());
        assertNull(ProfileTransferUtil.transfer2JsonStr(new SingleConfig(), Collections.emptyMap(), COLUMNS));
    }
}

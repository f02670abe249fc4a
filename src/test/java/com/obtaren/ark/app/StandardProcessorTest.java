/*
 * Checks that StandardProcessor.processData turns one JSON text into a BaseRecord dated by its
 * xwhen, and returns null for input it cannot date. The expected day string comes from the same
 * yyyyMMdd pattern in the JVM's own time zone, so the assertions hold in any zone.
 */
package com.obtaren.ark.app;

import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class StandardProcessorTest {

    private final StandardProcessor processor = new StandardProcessor();

    /**
     * Uses the default time zone, the same zone the record's ds is compared against.
     */
    private static String day(long millis) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
    }

    @Test
    void objectIsDatedByItsXwhen() throws Exception {
        String json = "{\"xwho\":\"u1\",\"xwhen\":1796126400000}";
        BaseRecord record = processor.processData(json);
        assertEquals(1796126400000L, record.getEventTime().getTime());
        assertEquals(day(1796126400000L), record.getDs());
        assertEquals(json, record.getJsonStr());
    }

    @Test
    void arrayIsDatedByItsFirstElement() throws Exception {
        // Only the first element's xwhen counts: the second, earlier time is ignored, so ds is the
        // first element's day.
        BaseRecord record = processor.processData("[{\"xwhen\":1796212800000},{\"xwhen\":1796126400000}]");
        assertEquals(day(1796212800000L), record.getDs());
    }

    @Test
    void recordsWithoutXwhenOrJsonAreDropped() throws Exception {
        // A missing xwhen, text that is not JSON, an empty string and null all give null rather
        // than an exception.
        assertNull(processor.processData("{\"xwho\":\"u1\"}"));
        assertNull(processor.processData("not json"));
        assertNull(processor.processData(""));
        assertNull(processor.processData(null));
    }
}

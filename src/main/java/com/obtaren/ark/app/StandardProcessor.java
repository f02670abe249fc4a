/*
 * Turns one JSON text, either an array or an object, into a BaseRecord stamped with its xwhen
 * time. It returns null for empty input, unparseable text or a missing xwhen.
 */
package com.obtaren.ark.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtaren.ark.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StandardProcessor implements Processor {

    /**
     * Formats in the JVM default time zone. One formatter per thread, since the reader threads
     * share the processor.
     */
    ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMdd"));

    @Override
    public BaseRecord processData(String originData) throws Exception {
        BaseRecord result = new BaseRecord();
        if (CommonUtil.isNotEmpty(originData)) {
            JSONArray array = getJsonArray(originData);
            Long xwhen;
            if (array == null) {
                JSONObject json = getJsonObject(originData);
                if (json == null) {
                    return null;
                }
                xwhen = json.getLong("xwhen");
            }else {
                xwhen = array.isEmpty() ? null : array.getJSONObject(0).getLong("xwhen");
            }
            if (xwhen == null) {
                return null;
            }
            // xwhen is read as epoch milliseconds. With a UTC default zone, xwhen 0 gives ds
            // 19700101.
            result.setEventTime(new Date(xwhen));
            // getEventTime cannot fall back to the current time here, because the event time was
            // set just above.
            result.setDs(sdf.get().format(result.getEventTime()));
            result.setJsonStr(originData);
        } else {
            return null;
        }
        return result;
    }
    private static JSONArray getJsonArray(String originalData) {
        // Any Throwable from parsing, for example object text given to the array parser, is turned
        // into null so the caller can try the other form.
        try {
            return JSONArray.parseArray(originalData);
        } catch (Throwable e) {
            return null;
        }
    }

    private static JSONObject getJsonObject(String originalData) {
        try {
            return JSONObject.parseObject(originalData);
        } catch (Throwable e) {
            return null;
        }
    }
}

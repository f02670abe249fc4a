/*
 * Groups one appKey's per-day SingleWriteRecords, keyed by the day parsed as an Integer.
 * MonitorUtil loads, changes and saves the whole object through Redis.
 */
package com.obtaren.ark.monitor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WriteRecord implements Serializable {

    private static final long serialVersionUID = 3334703992278321139L;
    private String appKey;
    /**
     * Starts empty so callers can put into getMap() directly. getMap returns this live map, not a
     * copy.
     */
    private Map<Integer, SingleWriteRecord> map = new HashMap<>();


    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getAppKey() {
        return appKey;
    }

    public WriteRecord setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public Map<Integer, SingleWriteRecord> getMap() {
        return map;
    }

    public WriteRecord setMap(Map<Integer, SingleWriteRecord> map) {
        this.map = map;
        return this;
    }

}

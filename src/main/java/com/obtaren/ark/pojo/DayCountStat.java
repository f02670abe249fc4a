/*
 * A row count for one ds and appKey. PrepareUtil builds it by converting a query row map through
 * JSON, so count and ds are filled from the columns labelled "count" and "ds", and appKey is set
 * afterwards.
 */
package com.obtaren.ark.pojo;

import java.io.Serializable;

public class DayCountStat implements Serializable {
    private static final long serialVersionUID = 1116190017225790944L;

    private Integer count;

    private String ds;

    private String appKey;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Integer getCount() {
        return count;
    }

    public DayCountStat setCount(Integer count) {
        this.count = count;
        return this;
    }

    public String getDs() {
        return ds;
    }

    public DayCountStat setDs(String ds) {
        this.ds = ds;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public DayCountStat setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }
}

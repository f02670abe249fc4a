/*
 * Holds one day's export progress for an appKey: the day string, the number of records queued for
 * it and whether the day is finished. MonitorUtil stores these inside a WriteRecord in Redis, and
 * the setters return this so calls can be chained.
 */
package com.obtaren.ark.monitor;

import java.io.Serializable;

public class SingleWriteRecord implements Serializable {
    private static final long serialVersionUID = 3334703992278321139L;
    private String appKey;
    private String day;
    private Integer count;
    //是否完成
    private boolean finish;

    public boolean isFinish() {
        return finish;
    }

    public SingleWriteRecord setFinish(boolean finish) {
        this.finish = finish;
        return this;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getAppKey() {
        return appKey;
    }

    public SingleWriteRecord setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getDay() {
        return day;
    }

    public SingleWriteRecord setDay(String day) {
        this.day = day;
        return this;
    }

    public Integer getCount() {
        return count;
    }

    public SingleWriteRecord setCount(Integer count) {
        this.count = count;
        return this;
    }
}

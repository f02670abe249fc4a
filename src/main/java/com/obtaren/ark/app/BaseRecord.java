/*
 * Carries one input record: its original JSON text, the event time, a day string ds and an integer
 * index used for ordering. Setters return this, so calls can be chained.
 */
package com.obtaren.ark.app;

import java.io.Serializable;
import java.util.Date;

public class BaseRecord implements Serializable, Comparable{

    private static final long serialVersionUID = 4725401015293802242L;
    private String ds;
    private int index;
    private Date eventTime;
    private String jsonStr;

    public String getDs() {
        return ds;
    }

    public int getIndex() {
        return index;
    }

    public BaseRecord setIndex(int index) {
        this.index = index;
        return this;
    }

    public BaseRecord setDs(String ds) {
        this.ds = ds;
        return this;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * A missing event time yields a fresh current-time Date on every call, so two reads of an
     * unset record can differ.
     */
    public Date getEventTime() {
        if(eventTime==null){
            return new Date();
        }
        return eventTime;
    }

    public BaseRecord setEventTime(Date eventTime) {
        this.eventTime = eventTime;
        return this;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public BaseRecord setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
        return this;
    }

    @Override
    public int compareTo(Object o) {
        BaseRecord baseRecord=(BaseRecord)o;
        return this.index-baseRecord.index ;
    }
}

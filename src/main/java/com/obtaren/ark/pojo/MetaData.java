/*
 * Holds two lists of DataTypeInfo, one for profile columns and one for event columns. The setters
 * store the given list reference and return this for chaining.
 */
package com.obtaren.ark.pojo;

import java.io.Serializable;
import java.util.List;

public class MetaData implements Serializable {
    private static final long serialVersionUID = 5314924939895628795L;


    private List<DataTypeInfo> profileMetaData;

    private List<DataTypeInfo> eventMetaData;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public List<DataTypeInfo> getProfileMetaData() {
        return profileMetaData;
    }

    public MetaData setProfileMetaData(List<DataTypeInfo> profileMetaData) {
        this.profileMetaData = profileMetaData;
        return this;
    }

    public List<DataTypeInfo> getEventMetaData() {
        return eventMetaData;
    }

    public MetaData setEventMetaData(List<DataTypeInfo> eventMetaData) {
        this.eventMetaData = eventMetaData;
        return this;
    }
}

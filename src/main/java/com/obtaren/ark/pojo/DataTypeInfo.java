/*
 * A serializable description of one column: its column, dataType, attrType and name. The setters
 * return this so calls can be chained. The two-argument constructor fills only column and dataType
 * and leaves attrType and name null until set. MetaData keeps lists of these.
 */
package com.obtaren.ark.pojo;

import java.io.Serializable;

public class DataTypeInfo implements Serializable {
    private static final long serialVersionUID = 2477371368181227797L;


    private String column;

    private String dataType;

    private String attrType;

    private String name;


    public DataTypeInfo() {
    }

    public DataTypeInfo(String column, String dataType) {
        this.column = column;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public DataTypeInfo setName(String name) {
        this.name = name;
        return this;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getColumn() {
        return column;
    }

    public DataTypeInfo setColumn(String column) {
        this.column = column;
        return this;
    }

    public String getDataType() {
        return dataType;
    }

    public DataTypeInfo setDataType(String dataType) {
        this.dataType = dataType;
        return this;
    }

    public String getAttrType() {
        return attrType;
    }

    public DataTypeInfo setAttrType(String attrType) {
        this.attrType = attrType;
        return this;
    }
}

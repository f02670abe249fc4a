/*
 * One slice of an export: the query text, the ds it covers, its 1-based index and the number of
 * slices totalCount that ds was split into. PrepareUtil creates these, and the setters return this
 * so it can build each one in a chain.
 */
package com.obtaren.ark.pojo;

import java.io.Serializable;

public class SingleSql implements Serializable, Comparable {
    private static final long serialVersionUID = -424393998898135026L;


    private String sql;

    private String ds;

    private int index;

    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }

    public SingleSql setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        return this;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getSql() {
        return sql;
    }

    public SingleSql setSql(String sql) {
        this.sql = sql;
        return this;
    }

    public String getDs() {
        return ds;
    }

    public SingleSql setDs(String ds) {
        this.ds = ds;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public SingleSql setIndex(int index) {
        this.index = index;
        return this;
    }


    /**
     * @see Comparable#compareTo(Object)
     */
    @Override
    public int compareTo(Object o) {
        // Orders by ds, then by index, so one day's slices come out together. Throws
        // ClassCastException for any type other than SingleSql.
        SingleSql singleSql = (SingleSql) o;

        // ds is compared as a string. Profile slices use ds "1" to "n", so with ten slices "10"
        // sorts before "2".
        int byDs = this.ds.compareTo(singleSql.ds);
        // Subtracting the indexes gives the index order. They are small positive numbers here.
        return byDs != 0 ? byDs : this.index - singleSql.index;
    }
}

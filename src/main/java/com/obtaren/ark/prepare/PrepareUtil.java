/*
 * Splits the export of one configured table into SQL queries sized by the base config limit. It
 * first counts rows through PrestoUtil. For event_vd it counts per ds between the start and end
 * times. For profile it counts the whole table. A count within the limit gives one query. A larger
 * count gives ceil(count / limit) queries that divide the rows by the remainder of
 * abs(modelingKey). The result is null when the count query returns nothing, when the table is
 * neither of the two handled ones, or when any step throws.
 */
package com.obtaren.ark.prepare;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.ark.config.ConfigUtil;
import com.obtaren.ark.config.SingleConfig;
import com.obtaren.ark.pojo.DayCountStat;
import com.obtaren.ark.pojo.SingleSql;
import com.obtaren.ark.util.CommonUtil;
import com.obtaren.ark.util.PrestoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PrepareUtil {


    /**
     * 生成执行sql
     */
    public static List<SingleSql> prepareSql(SingleConfig singleConfig) {

        // A limit of zero makes the division below throw, and the catch then returns null.
        int limit = ConfigUtil.getBaseConfig().getLimit();
        try {
            String table = singleConfig.getTable();

            String modelingKey = singleConfig.getModelingKey();

            /*
             * 预处理表 event_vd
             */
            if (table.equals(SingleConfig.EVENT_VD)) {
                // between includes both ends, so the start and end days are each counted.
                String statDayCountSql = "select count(1) as count,ds from hive.db_" + singleConfig.getAppKey() + "." + table + " a " +
                        "where a.ds between '" + singleConfig.getStartTime() + "' and '" + singleConfig.getEndTime() + "'  " +
                        "group by ds order by ds";

                List<Map<String, Object>> list = PrestoUtil.executeQuery(statDayCountSql);

                if (!CommonUtil.isNotEmptyList(list)) {
                    return null;
                }


                // Each row map is converted through JSON into a DayCountStat by matching the
                // "count" and "ds" labels. The app key is then copied onto each one.
                List<DayCountStat> dayCountStatList = list.stream()
                        .map(
                                map -> JSONObject.parseObject(JSONObject.toJSONString(map), DayCountStat.class)
                        ).map(a -> a.setAppKey(singleConfig.getAppKey())).collect(Collectors.toList());

                List<SingleSql> sqlList = new ArrayList<>();

                for (DayCountStat dayCountStat : dayCountStatList) {
                    if (dayCountStat.getCount() == 0) {
                        continue;
                    }
                    if (dayCountStat.getCount() <= limit) {
                        // One slice covers the whole day, so both its index and its totalCount are
                        // 1.
                        SingleSql singleSql = new SingleSql().setDs(dayCountStat.getDs()).setIndex(1).setTotalCount(1);
                        String sql = "select * from hive.db_" + dayCountStat.getAppKey() + "." + table + " where ds='" + dayCountStat.getDs() + "'";
                        singleSql.setSql(sql);
                        sqlList.add(singleSql);
                    } else {
                        // Rounds up: with a count of 2500 and a limit of 1000, num is 2, and 2000
                        // is less than 2500, so num becomes 3.
                        int num = dayCountStat.getCount() / limit;
                        if (num * limit < dayCountStat.getCount()) {
                            num++;
                        }

                        for (int i = 0; i < num; i++) {
                            SingleSql singleSql = new SingleSql().setDs(dayCountStat.getDs()).setTotalCount(num);

                            // Each row lands in the slice matching abs(modelingKey) % num. Rows
                            // whose modelingKey is null land in the first slice. Slice sizes follow
                            // the key distribution, not the limit.
                            String sql = "select * from hive.db_" + dayCountStat.getAppKey() + "." + table + " where ds='" + dayCountStat.getDs() + "' and coalesce(abs(" + modelingKey + "), 0) % " + num + " = " + i;
                            // The index is 1-based while the remainder i is 0-based, so remainder
                            // 0 is slice 1.
                            singleSql.setIndex(i + 1).setSql(sql);
                            sqlList.add(singleSql);
                        }

                    }
                }
                return sqlList;

            }

            /*
             * 预处理表 profile
             */
            else if (table.equals(SingleConfig.PROFILE)) {
                // No date filter: the whole profile table is counted, from the chbase catalog
                // instead of hive.
                String statDayCountSql = "select count(1) as count from chbase.db_" + singleConfig.getAppKey() + "." + table + " ";

                List<Map<String, Object>> list = PrestoUtil.executeQuery(statDayCountSql);

                if (!CommonUtil.isNotEmptyList(list)) {
                    return null;
                }

                List<SingleSql> sqlList = new ArrayList<>();
                // The first row's "count" value is read through a JSON round trip of the row map.
                int count = JSONObject.parseObject(JSONObject.toJSONString(list.get(0))).getInteger("count");
                if (count <= limit) {
                    SingleSql singleSql = new SingleSql().setDs("1").setIndex(1).setTotalCount(1);
                    String sql = "select * from chbase.db_" + singleConfig.getAppKey() + "." + table;
                    singleSql.setSql(sql);
                    sqlList.add(singleSql);
                } else {
                    int num = count / limit;
                    if (num * limit < count) {
                        num++;
                    }

                    for (int i = 0; i < num; i++) {
                        // Profile has no day partition, so ds holds the slice number and equals
                        // the index.
                        SingleSql singleSql = new SingleSql().setDs((i + 1) + "").setTotalCount(num);

                        // Uses the same remainder split as event_vd. A count of 2500 with a limit
                        // of 1000 gives three queries for remainders 0, 1 and 2.
                        String sql = "select * from chbase.db_" + singleConfig.getAppKey() + "." + table + " where coalesce(abs(" + modelingKey + "), 0) % " + num + " = " + i;
                        singleSql.setIndex(i + 1).setSql(sql);
                        sqlList.add(singleSql);
                    }
                }

                return sqlList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }



    public static void main(String[] args) {

        System.out.println(0);
        System.out.println(1);
        System.out.println(2);
        System.out.println(2 );

    }
}

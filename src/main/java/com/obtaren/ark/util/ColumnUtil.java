/*
 * Loads per-app attribute metadata from MySQL and turns raw row values into typed values for JSON
 * event records. getMetaData reads the attribute table through getDataTypeInfo, writes a local
 * copy once, and splits the entries into profile and event lists. For each row, transfer2Json
 * first builds a JSONObject from the column map. transferXcontext and transferBase then pick each
 * described column out of it and convert it by its declared data type through transfer.
 */
package com.obtaren.ark.util;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.ark.mysql.MysqlUtil;
import com.obtaren.ark.pojo.DataTypeInfo;
import com.obtaren.ark.pojo.MetaData;
import com.facebook.presto.jdbc.PrestoArray;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ColumnUtil {

    static Logger logger = LogManager.getLogger(ColumnUtil.class);

    /**
     * Compared case-insensitively against the type column of the attribute table to split metadata
     * into event and profile lists.
     */
    public static final String ATTR_TYPE_EVENT = "event";

    public static final String ATTR_TYPE_PROFILE = "profile";

    /**
     * Declared data_type values that transfer recognises; any other value converts to null.
     */
    public static final String DATA_TYPE_NUMBER = "number";
    public static final String DATA_TYPE_STRING = "string";
    public static final String DATA_TYPE_BOOLEAN = "boolean";
    public static final String DATA_TYPE_DATETIME = "datetime";
    public static final String DATA_TYPE_BIGINT = "bigint";
    /**
     * Used as a set, since only the keys are looked up; listed columns are skipped by
     * transferXcontext, which keeps xwho, xwhat and xwhen out of xcontext.
     */
    public static final Map<String, String> ignoreMap = new HashMap<>();
    public static final DataTypeInfo XWHO = new DataTypeInfo("xwho", DATA_TYPE_STRING);
    public static final DataTypeInfo XWHAT = new DataTypeInfo("xwhat", DATA_TYPE_STRING);
    public static final DataTypeInfo XWHEN = new DataTypeInfo("xwhen", DATA_TYPE_BIGINT);
    /**
     * Fixed columns that EventTransferUtil writes at the top level of each record through
     * transferBase.
     */
    public static final List<DataTypeInfo> base = Arrays.asList(XWHAT, XWHEN, XWHO);

    /**
     * One formatter per thread, since SimpleDateFormat keeps mutable state and is not safe to
     * share.
     */
    static ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));



    static {
        ignoreMap.put("$utm_campaign_id", "$utm_campaign_id");
        ignoreMap.put("$utm_campaign", "$utm_campaign");
        ignoreMap.put("$utm_medium", "$utm_medium");
        ignoreMap.put("$utm_source", "$utm_source");
        ignoreMap.put("$utm_content", "$utm_content");
        ignoreMap.put("$utm_term", "$utm_term");
        ignoreMap.put("distinct_id", "distinct_id");
        ignoreMap.put("hrk", "hrk");
        ignoreMap.put("xwho", "xwho");
        ignoreMap.put("xwhat", "xwhat");
        ignoreMap.put("xwhen", "xwhen");
    }


    public static List<DataTypeInfo> getDataTypeInfo(String appKey) {
        try {
            // The app key is concatenated into the database name, so key abc reads
            // db_abc.tw_base_attr_info.
            List<Map<String, Object>> list =  MysqlUtil.executeQuery("select code,data_type,type,name FROM db_" + appKey + ".tw_base_attr_info");
            return list.stream().map(row -> {
                DataTypeInfo info = new DataTypeInfo();
                // Rows missing type, code or data_type are dropped and name is optional, so every
                // returned entry has a non-null attribute type.
                if (row.get("type") != null && row.get("code") != null && row.get("data_type") != null) {
                    info.setAttrType(row.get("type").toString());
                    info.setColumn(row.get("code").toString());
                    info.setDataType(row.get("data_type").toString());
                    if(row.get("name") != null){
                        info.setName(row.get("name").toString());
                    }
                    return info;
                }
                return null;
            }).filter(info -> info != null).collect(Collectors.toList());
        } catch (Exception e) {
            logger.info("appKey:" + appKey + "  初始化元数据失败,", e);
            // Any query failure logs and ends the JVM with exit status 0, so the null return is
            // never reached.
            System.exit(0);
            return null;
        }
    }



    public static MetaData getMetaData(String appKey) {
        List<DataTypeInfo> list = getDataTypeInfo(appKey);// get meta data from mysql table.

        saveMetaDataInfoToLocal(list);

        MetaData metaData = new MetaData();
        // Entries with any other attribute type land in neither list.
        metaData.setProfileMetaData(list.stream().filter(info -> info.getAttrType().equalsIgnoreCase(ATTR_TYPE_PROFILE)).collect(Collectors.toList()));
        metaData.setEventMetaData(list.stream().filter(info -> info.getAttrType().equalsIgnoreCase(ATTR_TYPE_EVENT)).collect(Collectors.toList()));
        return metaData;
    }

    /**
     * 将获取到的 Mysql中的元数据信息 写入到本地文件中（文件已存在时不写）
     */
    public static void saveMetaDataInfoToLocal( List<DataTypeInfo> dataTypeInfoList ) {
        try{
            File metaDataFile = new File(ToolConstant.LOG_DIR + "/MetaData.log");
            // An existing file is left as it is, so only the first call writes one JSON line per
            // entry.
            if(!metaDataFile.exists()){
                FileWriter fw = new FileWriter(metaDataFile);

                for(DataTypeInfo dataTypeInfo : dataTypeInfoList){
                    String metaData = JSONObject.toJSONString(dataTypeInfo);
                    fw.write(metaData + ToolConstant.LINE_SEPARATOR);
                }

                fw.flush();
                fw.close();
                logger.info("Mysql元数据字段记录，同步到本地完成！");
            }
        } catch (IOException e) {
            logger.error("Mysql元数据字段记录，同步到本地失败！" + e);
        }

    }



    public static Object transferXcontext(DataTypeInfo dataTypeInfo, JSONObject json) {
        try{
            if(ignoreMap.get(dataTypeInfo.getColumn()) != null){
                return null;
            }

            // A missing key or an explicit JSON null returns null, so transfer never sees an
            // absent value.
            if(json.get(dataTypeInfo.getColumn()) == null){
                return null;
            }
            return transfer(dataTypeInfo, json);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static Object transferBase(DataTypeInfo dataTypeInfo, JSONObject json) {
        try{
            if(json.get(dataTypeInfo.getColumn()) == null)
                return null;
            return transfer(dataTypeInfo, json);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    private static Object transfer(DataTypeInfo dataTypeInfo, JSONObject json){
        if(dataTypeInfo.getDataType().equalsIgnoreCase(DATA_TYPE_NUMBER)){
            return json.getBigDecimal(dataTypeInfo.getColumn());
        }else if(dataTypeInfo.getDataType().equalsIgnoreCase(DATA_TYPE_BIGINT)){
            return json.getLong(dataTypeInfo.getColumn());
        }else if(dataTypeInfo.getDataType().equalsIgnoreCase(DATA_TYPE_BOOLEAN)){
            // getIntValue yields an int, so 1 maps to true, 0 to false and any other number, such
            // as 2, to null.
            int value= json.getIntValue(dataTypeInfo.getColumn());
            if(value == 1){
                return true;
            }
            if(value == 0){
                return false;
            }
            return null;
        }else if(dataTypeInfo.getDataType().equalsIgnoreCase(DATA_TYPE_STRING)){
            return json.getString(dataTypeInfo.getColumn());
        }else if(dataTypeInfo.getDataType().equalsIgnoreCase(DATA_TYPE_DATETIME)){
            // The value is read as epoch milliseconds and formatted in the JVM time zone; 0 under
            // UTC gives 1970-01-01 00:00:00.000.
            return sdf.get().format(new Date(json.getLong(dataTypeInfo.getColumn())));
        }
        return null;
    }

    /**
     * Demo that converts the string 1234 as a number column and stores the resulting BigDecimal
     * under test2 before printing.
     */
    public static void  main(String args[]){
        JSONObject json = new JSONObject();
        json.put("test", "1234");
        json.put("test2", transferXcontext( new DataTypeInfo().setDataType("number").setColumn("test"), json));
        System.out.println(json.toJSONString());
    }


    public static JSONObject transfer2Json(Map<String, Object> map){
        if(CommonUtil.isEmptyMap(map))
            return null;
        JSONObject json = new JSONObject();
        map.forEach((key, value) -> {
            if (value instanceof PrestoArray) {
                PrestoArray prestoArray = (PrestoArray) value;
                // Array contents are round-tripped through JSON into String[], so numeric elements
                // such as 1 and 2 become the strings 1 and 2.
                String[] values = JSONObject.parseObject(JSONObject.toJSONString(prestoArray.getArray()), String[].class);
                json.put(key, values);
            }else if(value instanceof Serializable) {
                json.put(key, value);
            }
        });
        return json;
    }

}

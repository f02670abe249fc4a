/*
 * Turns one query row into the JSON string of an event record, with the configured attributes
 * nested under xcontext and the base columns at the top level.
 */
package com.obtaren.ark.util;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.ark.config.SingleConfig;
import com.obtaren.ark.pojo.DataTypeInfo;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class EventTransferUtil {
    static Logger logger = Logger.getLogger(EventTransferUtil.class);

    /**
     * Builds an object of the form {appid, xwhat, xwhen, xwho, xcontext}. Returns null when the
     * row map is empty or a value fails to convert.
     */
    public static String transfer2JsonStr(SingleConfig singleConfig, Map<String, Object> map, List<DataTypeInfo> columnList){
            String appKey = singleConfig.getAppKey();

            // The map becomes a JSONObject first; an empty row yields null here, and the record is
            // skipped.
            JSONObject json = ColumnUtil.transfer2Json(map);
            if(json == null)
                return null;
            JSONObject result = new JSONObject();
            JSONObject xcontext = new JSONObject();
            result.put("appid", appKey);
            try {
                columnList.forEach(a->{
                    // Null conversions are still put, but by default fastjson leaves null-valued
                    // keys out when serialising.
                    xcontext.put( a.getColumn(), ColumnUtil.transferXcontext(a, json));
                });
                ColumnUtil.base.forEach(a->{
                    result.put( a.getColumn(), ColumnUtil.transferBase(a, json));
                });
            }catch (Exception e){
                logger.error("数据转换失败" + json.toJSONString());
                return null;
            }
            result.put("xcontext", xcontext);
            return result.toJSONString();
    }




}

package com.obtaren.ark.util;

import com.alibaba.fastjson.JSONObject;
import com.obtaren.ark.config.SingleConfig;
import com.obtaren.ark.pojo.DataTypeInfo;

import java.util.List;
import java.util.Map;

public class ProfileTransferUtil {

    public static final String PROFILE_SET = "$profile_set";

    /**
     * Builds an object of the form {appid, xwho, xwhat, xwhen, xcontext}. xwhat is $profile_set
     * and xwhen the current time, since a profile row has no event time. Returns null when the
     * row map is empty.
     */
    public static String transfer2JsonStr(SingleConfig singleConfig, Map<String, Object> map, List<DataTypeInfo> columnList) {
        JSONObject json = ColumnUtil.transfer2Json(map);
        if (json == null)
            return null;
        JSONObject result = new JSONObject();
        JSONObject xcontext = new JSONObject();
        result.put("appid", singleConfig.getAppKey());
        result.put("xwho", ColumnUtil.transferBase(ColumnUtil.XWHO, json));
        result.put("xwhat", PROFILE_SET);
        result.put("xwhen", System.currentTimeMillis());
        columnList.forEach(a -> xcontext.put(a.getColumn(), ColumnUtil.transferXcontext(a, json)));
        result.put("xcontext", xcontext);
        return result.toJSONString();
    }
}

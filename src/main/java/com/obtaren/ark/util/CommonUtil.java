package com.obtaren.ark.util;

import java.util.List;
import java.util.Map;

/**
 * Null-safe emptiness and number checks shared by the config, export and Redis code.
 */
public class CommonUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * An optional minus sign followed by one or more digits.
     */
    public static boolean isInteger(String str) {
        return isNotEmpty(str) && str.matches("-?\\d+");
    }

    public static boolean isNotEmptyList(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }
}

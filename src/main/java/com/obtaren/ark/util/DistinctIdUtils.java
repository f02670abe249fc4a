/*
 * Hashes a string to a 64-bit value with Hive's Murmur3, taking its bytes in the platform default
 * charset.
 */
package com.obtaren.ark.util;

import org.apache.hive.common.util.Murmur3;

public class DistinctIdUtils {

    public static Long getDistinctId(String xwho){
        return  Murmur3.hash64(xwho.getBytes());
    }

    public static Long murMurKey(String indata){
        return Murmur3.hash64(indata.getBytes());
    }

    public static void main(String[] args) {
        System.out.println(murMurKey("BC5FBE9C-84A5-470B-B48F-978CC4F4D77E"));
    }
}

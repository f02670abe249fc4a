package com.obtaren.ark.util;

import com.alibaba.fastjson.JSON;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Stores values in Redis as fastjson JSON text.
 */
public class RedisUtils {

    /**
     * JedisPoolUtil builds a new pool on every call, so the first one is kept here.
     */
    private static JedisPool pool;

    private static synchronized JedisPool getPool() {
        if (pool == null) {
            pool = JedisPoolUtil.getDefaultJedisPool();
        }
        return pool;
    }

    private static <T> T execute(JedisCallback<T> callback) {
        try (Jedis jedis = getPool().getResource()) {
            return callback.doInRedis(jedis);
        }
    }

    /**
     * Returns null when the key is absent.
     */
    public static <T> T getValue(String key, Class<T> clazz) {
        String value = execute(jedis -> jedis.get(key));
        return value == null ? null : JSON.parseObject(value, clazz);
    }

    public static void setValue(String key, Object value, int seconds) {
        execute(jedis -> jedis.setex(key, seconds, JSON.toJSONString(value)));
    }
}

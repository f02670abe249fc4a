/*
 * Callback that runs caller code against a Jedis connection and returns its result.
 */
package com.obtaren.ark.util;

import redis.clients.jedis.Jedis;

public interface JedisCallback<T> { 
	T doInRedis(Jedis jedis);
}

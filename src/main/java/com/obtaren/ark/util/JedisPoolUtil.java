/*
 * Builds Jedis connection pools from a write-side or a read-side RedisConfig. Each default config
 * is loaded lazily on first use unless a setter supplied one first.
 */
package com.obtaren.ark.util;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class JedisPoolUtil {
	static RedisConfig defaultRedisConfig = null;
	static RedisConfig defaultRedisReadConfig = null;
	
	/**
	 * Each call builds a fresh pool rather than returning a cached one, so the caller owns each
	 * pool it receives.
	 */
	public synchronized static JedisPool getDefaultJedisPool(){
		return getJedisPool(getDefaultRedisConfig());
	}
	
	public synchronized static void setDefaultRedisConfig(RedisConfig redisConfig){
		defaultRedisConfig = redisConfig;
	}
	
	public synchronized static JedisPool getReadJedisPool(){
		return getJedisPool(getDefaultRedisReadConfig());
	}
	
	public synchronized static void setDefaultRedisReadConfig(RedisConfig redisConfig){
		defaultRedisReadConfig = redisConfig;
	}
	
	/**
	 * Not synchronized itself; the synchronized pool getters are what serialise this lazy
	 * initialisation when they call it.
	 */
	public static RedisConfig getDefaultRedisConfig() {
		if (defaultRedisConfig == null) {
			defaultRedisConfig = RedisConfig.getDefaultConfig();
		}
		return defaultRedisConfig;
	}
	
	public static RedisConfig getDefaultRedisReadConfig() {
		if (defaultRedisReadConfig == null) {
			defaultRedisReadConfig = RedisConfig.getReadConfig();
		}
		return defaultRedisReadConfig;
	}
	
	public static JedisPool getJedisPool(RedisConfig redisConfig) {
		JedisPool pool = null;
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(redisConfig.getMaxActive());
		config.setMaxIdle(redisConfig.getMaxIdle());
		config.setMaxWaitMillis(redisConfig.getMaxWait());
		config.setTestOnBorrow(redisConfig.isTestOnBorrow());
		config.setTestOnReturn(redisConfig.isTestOnReturn());

		String password = redisConfig.getPassword();
		String host = redisConfig.getHost();
		int port = redisConfig.getPort();

		if(!CommonUtil.isEmpty(password)){
			// With a password the pool uses a 10000 ms timeout; without one, the library's default
			// timeout applies.
			pool = new JedisPool(config, host, port, 10000, password);
		}else{
			pool = new JedisPool(config, host, port);
		}

			return pool;
	}
}

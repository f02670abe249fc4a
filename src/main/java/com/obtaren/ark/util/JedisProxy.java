/*
 * Declares a Redis access contract over string, byte-array, set, hash and list values plus key
 * management, with method names that follow the matching Redis commands. Writes and key deletions
 * declare throws Exception, while several reads such as get, hget and smembers declare none, so
 * only the former force callers to handle failures.
 */
package com.obtaren.ark.util;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface JedisProxy {
    /**
     * The String and byte[] overloads let the same operation store either text or raw bytes, each
     * with a keepTime argument.
     */
    public String set(final String key, final String value, final int keepTime)  throws Exception ;
    public String set(final String key, final byte[] value, final int keepTime)  throws Exception ;
    public Long setnx(final String key, final String value, final int keepTime) throws Exception;
    public Long setnx(final String key, final byte[] value, final int keepTime) throws Exception;
    public String get(final String key);
    public byte[] getBytes(final String key);
    public Long sadd(final String key, final String value) throws Exception;
    public Set<String> smembers(final String key);
    public String select(final int dbNum);
    public Long hset(final String key, final String field, final String value) throws Exception;
    public Long hset(final String key, final String field, final byte[] value) throws Exception;
    public Map<String, String> hGetAll(final String key);
    public long hDel(String key, String field) throws Exception;
    public long hsetnx(final String key, final String field, final String value) throws Exception;
    public boolean hexists(final String key, final String field);
    public Long hincrBy(final String key, final String member, final Long step) throws Exception;
    public String hget(final String key, final String field);
    public Set<String> keys(final String pattern);
    public Set<byte[]> keys(final byte[] pattern);
    /**
     * Takes several keys at once as byte arrays, unlike the overload that takes a single String
     * key.
     */
    public long del(final byte[][] keys) throws Exception;
    public long del(final String key) throws Exception;
    /**
     * There are two rpop forms: this one takes a maxSize argument alongside the key, and the other
     * takes only a key string.
     */
    public Object rpop(final String key, final int maxSize) throws Exception ;
    public long llen(final String key,final int maxSize) throws Exception;
    public boolean exists(final String key)  throws Exception;
    public List<byte[]> lrange(final String key, final int start, final int end) throws Exception;
    public long lpush(final String key, final byte[] value) throws Exception;
    public long rpush(final String key, final byte[] value) throws Exception;
    public long expire(final String key, final int timeOut) throws Exception;
    public Object lpop(final String key) throws Exception;
    public Object rpop(String rpopPath) throws Exception;
    public Set<String> hkeys(final String key)  throws Exception;
}

/*
 * Contract for turning one raw string into a BaseRecord; may throw.
 */
package com.obtaren.ark.app;

public interface Processor{

    BaseRecord processData(String str) throws Exception;
}

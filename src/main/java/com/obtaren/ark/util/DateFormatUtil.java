/*
 * Formats a millisecond epoch timestamp as a yyyyMMdd day string in the JVM default time zone.
 */
package com.obtaren.ark.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

	/**
	 * 	根据传入的毫秒时间戳获取对应的日期字符串，指定yyyyMMdd格式
	 */
	public static String msecToDate(Long msec) {
		Date time = new Date(msec);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		return simpleDateFormat.format(time);
	}
}

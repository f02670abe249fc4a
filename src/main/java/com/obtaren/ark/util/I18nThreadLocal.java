/*
 * Holds one string per thread; a value set on a pooled thread stays there until clearLocal removes
 * it.
 */
package com.obtaren.ark.util;

public class I18nThreadLocal {
	
	private static final ThreadLocal<String> local_i18n = new ThreadLocal<String>();
	
	public static String getLocal_i18n(){
		return local_i18n.get();
	}
	
	public static void setLocal_i18n(String i18n_type){
		local_i18n.set(i18n_type);
	}
	
	public static void clearLocal(){
		local_i18n.remove();
	}
	

}

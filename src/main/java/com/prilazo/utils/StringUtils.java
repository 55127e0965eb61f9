package com.prilazo.utils;

/**
* String helpers.
**/
public class StringUtils {
	
	/**
	* Private constructor so you can not call this...
	**/
	private StringUtils() {}
	/**
	* Returns "" for null, else the text unchanged.
	**/
	public static String nullString( String value ) {
		return value == null ? "" : value;
	}
	
}

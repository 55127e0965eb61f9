package com.prilazo.utils;

import java.math.BigDecimal;

/**
* Number helpers that read numbers from text.
**/
public class NumberUtils {
	
	/**
	* Private constructor so you can not call this...
	**/
	private NumberUtils() {}
	/**
	* Returns true if the text is a number equal to zero. False for text that is no number.
	**/
	public static boolean isZero( String value ) {
		BigDecimal number = toNumber(value);
		return number != null && number.signum() == 0;
	}
	/**
	* Returns true if the text is a number below zero. False for text that is no number.
	**/
	public static boolean isLessThanZero( String value ) {
		BigDecimal number = toNumber(value);
		return number != null && number.signum() < 0;
	}
	/**
	* Returns the number the text holds, or null if it holds none.
	**/
	private static BigDecimal toNumber( String value ) {
		try { return new BigDecimal(value.trim());
		} catch ( NumberFormatException ex ) { return null; }
	}
	
}

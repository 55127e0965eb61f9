package com.prilazo.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
* Reads settings from a resource bundle on the classpath, e.g. "com.prilazo.properties.DataBean".
**/
public class PropertyFile {
	
	private ResourceBundle bundle;
	
	/**
	* Loads the resource bundle of the name passed.
	**/
	public PropertyFile( String bundleName ) {
		bundle = ResourceBundle.getBundle(bundleName);
	}
	/**
	* Returns the value of the key, or null if the key is absent.
	**/
	public String getString( String key ) {
		try { return bundle.getString(key);
		} catch ( MissingResourceException ex ) { return null; }
	}
	/**
	* Returns true if the value of the key is "true". An absent key reads false.
	**/
	public boolean getBoolean( String key ) {
		return "true".equals(getString(key));
	}
	
}

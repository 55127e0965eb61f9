package com.prilazo.utils;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
* Database helpers.
**/
public class DatabaseUtils {
	
	/**
	* Private constructor so you can not call this...
	**/
	private DatabaseUtils() {}
	/**
	* Returns a connection from the DataSource bound in JNDI under the name that the setting
	* "datasource" in com.prilazo.properties.DataBean gives. The caller closes it.
	**/
	public static Connection getDatabaseConnection() throws NamingException, SQLException {
		String name = new PropertyFile("com.prilazo.properties.DataBean").getString("datasource");
		DataSource dataSource = (DataSource) new InitialContext().lookup(name);
		return dataSource.getConnection();
	}
	/**
	* Returns the value as an SQL literal: single quotes inside are doubled and, with quote, the whole
	* is put in single quotes. With emptyAsNull the empty text becomes NULL.
	**/
	public static String dbSafe( String value, boolean quote, boolean emptyAsNull ) {
		if ( emptyAsNull && value.equals("") ) { return "NULL"; }
		value = value.replace("'", "''");
		return quote ? "'" + value + "'" : value;
	}
	
}

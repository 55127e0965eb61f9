package com.prilazo.databean;

import java.sql.Connection;

/**
* Interface for your Database Beans.
**/
public interface DataBean {
	
	public String getTableName();
	
	public String mapFieldToColumn( String fieldName );
	
	public String[] getPrimaryKeyFieldNames();
	
	public String[][] getOrderByFieldNames();
	
	public Connection getDatabaseConnection();
	
	public boolean insertPrimaryKey();
	
	
	public boolean allowZeroInPrimaryKey();
	
	public boolean allowNegativesInPrimaryKey();
	
	/**
	* Returns true if the value passed is empty. Checks that value amounts to a non-value.
	**/
	public boolean isEmpty( Object value );
	
	
	/**
	* Hooks called after the matching database operation.
	**/
	public void postSelect( DataBean bean );

	public void postInsert( DataBean bean );

	public void postUpdate( DataBean bean );

	public void postDelete( DataBean bean );
}

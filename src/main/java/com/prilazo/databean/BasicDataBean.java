package com.prilazo.databean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

/**
* Base DataBean class. Extended by developers. Overrides those methods not needed.
**/
public class BasicDataBean implements DataBean {
	
	protected byte byteEmpty =	Byte.MIN_VALUE;
	protected short shortEmpty =	Short.MIN_VALUE;
	protected int intEmpty =		Integer.MIN_VALUE;
	protected long longEmpty =	Long.MIN_VALUE;
	protected char charEmpty =	Character.MAX_VALUE;
	protected float floatEmpty =	Float.MIN_VALUE;
	protected double doubleEmpty =	Double.MIN_VALUE;
	
	protected String tableName =						null;
	protected String[] primaryKeyFieldNames =		null;
	protected String[][] orderByFieldNames =			null;
	
	protected Connection conn;
	
	/**
	* Returns table name.
	**/
	public String getTableName() { return tableName; }
	/**
	* Maps a field name to its column name. By default the field name is used unchanged.
	**/
	public String mapFieldToColumn(String fieldName) { return fieldName; }
	/**
	* Returns complete primary key field names.
	**/
	public String[] getPrimaryKeyFieldNames() { return primaryKeyFieldNames; }
	
	/**
	* Returns an array of string arrays. The second value is optional. It can be "desc" and "asc"
	* If the second value is null then it will order ascending.
	**/
	public String[][] getOrderByFieldNames() { return orderByFieldNames; }
	/**
	* Returns a Connection.
	**/
	public Connection getDatabaseConnection() { return conn; }
	/**
	* Sets a connection.
	**/
	public void setDatabaseConnection( Connection conn ) { this.conn = conn; }
	/**
	* Override this method to return true if you use something other than an auto incrementer.
	**/
	public boolean insertPrimaryKey() { 
		return false;
	}
	/**
	* Override this method to alter the rules on a primary key
	**/
	public boolean allowZeroInPrimaryKey() { 
		return false;
	}
	/**
	* Override this method to alter the rules on a primary key
	**/
	public boolean allowNegativesInPrimaryKey() {
		return false; 
	}
	/**
	* Returns true if the value equals the empty marker for its wrapper type.
	**/
	public boolean isEmpty( Object value ) {
		Class cls = value.getClass();
		if ( cls.getName().equals("java.lang.Integer")		) { return (((Integer) value).intValue() == this.intEmpty); } 
	  	else if ( cls.getName().equals("java.lang.Long")	) { return (((Long) value).longValue() == this.longEmpty); }
	  	else if ( cls.getName().equals("java.lang.Float")	) { return (((Float) value).floatValue() == this.floatEmpty); } 
	  	else if ( cls.getName().equals("java.lang.Double")	) { return (((Double) value).doubleValue() == this.doubleEmpty);} 
	  	else if ( cls.getName().equals("java.lang.Character")) { return (((Character) value).charValue() == this.charEmpty);} 
		else if ( cls.getName().equals("java.lang.Byte")	) { return (((Byte) value).byteValue() == this.byteEmpty);}  
		else if ( cls.getName().equals("java.lang.Short")	) { return (((Short) value).shortValue() == this.shortEmpty);} 
		else { return false; }
	}
	/**
	* Populate this class' public fields with data from the database.
	* This uses the primary key values already in place.
	**/
	public void getRow() throws SQLException { Manipulator.getRow(this); }
	/**
	* Insert the values in this class' public fields to the database.
	* This could be an insert or an update. If a primary key value already exists, it is an update.
	**/
	public void setRow() throws SQLException { Manipulator.setRow(this); }
	/**
	* Deletes this DataBean from the tableName. The Primary Key values must pre-populated.
	**/
	public int deleteRow() throws SQLException { return Manipulator.deleteRow(this); }
	/**
	* Returns count of all rows of this type in database. Not just added. All rows.
	**/
	public int getFullRowCount() throws SQLException  { return Manipulator.getFullRowCount(this); }
	/**
	* Returns count of all rows of this type filtered by the public values in this class.
	**/
	public int getRowCount() throws SQLException { return Manipulator.getRowCount(this); }
	/**
	* Returns count of all rows of this type filtered by the where clause passed.
	* Where clause passed must be read "Where table.field='value'" The 'where' is case insensitive and 
	* optional.
	**/
	public int getRowCount( DataBean db, String filter ) throws SQLException { 
		return Manipulator.getRowCount(this, filter); 
	}
	/**
	* Returns all rows in the table. Use with care!
	**/
	public ArrayList getAllRows() throws SQLException { return Manipulator.getAllRows(this); }
	/**
	* Returns an ArrayList of all DataBeans populated with the filters and and sort order in place from this DataBean.
	**/
	public ArrayList getRows() throws SQLException { return Manipulator.getRows(this); }
	/**
	* Returns an ArrayList of all DataBeans matching the filter passed in. The filter must be read like a where clause.
	* example: " WHERE table.field='filterValue'"   The "WHERE" is optional, as is the table name.
	**/
	public ArrayList getRows( String filter ) throws SQLException { return Manipulator.getRows(this, filter ); }
	/**
	* Returns an ArrayList of all DataBeans matching the filter passed in. The filter must be read like a where clause.
	* This method also uses the passed Connection. This is useful when inside a transaction.
	**/
	public ArrayList getRows( String filter, Connection conn ) throws SQLException {
		this.conn = conn;
		return Manipulator.getRows(this, filter );
	}
	
	/** Hooks **/
	public void postSelect( DataBean db ) {}
	public void postInsert( DataBean db ) {}
	public void postUpdate( DataBean db ) {}
	public void postDelete( DataBean db ) {}
	
}

package com.prilazo.databean;

import com.prilazo.utils.DatabaseUtils;
import com.prilazo.utils.NumberUtils;
import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.naming.NamingException;

/**
* Builds and runs SQL for DataBeans. This class relies on JDBC, Reflection and
* your implementation of the DataBean interface.
**/
public class Manipulator {
	
	/**
	* Private constructor so you can not call this...
	**/
	private Manipulator() {}
	/**
	* Returns the number of rows in the table.
	**/
	public static int getFullRowCount( DataBean db ) throws SQLException {
		return getRowCount( db, "" );
	}
	/**
	* Returns the number of rows in the table(s). This filters by the Public values
	* found in the bean passed.
	**/
	public static int getRowCount( DataBean db ) throws SQLException { 
		return getRowCount( db, null );
	}
	/**
	* Returns the number of rows found in a filter. The filter should be the string read as a sql
	* where clause. The "where" and table names are optional.
	**/
	public static int getRowCount( DataBean db, String filter ) throws SQLException { 
		checkRow(db, false);
		Connection conn = getDatabaseConnection(db);
		Statement s = null;
		
		try {
			s = conn.createStatement();
			ResultSet r = s.executeQuery(buildSearchSql(db, filter, true));
			
			int count = 0;
			if ( r.next() ) { count = r.getInt(1); }
			
			r.close();
			
			return count;
		} finally {
			try { if ( s != null ) { s.close(); } } finally { closeDatabaseConnection(conn, db); }
		}
	}
	/**
	* Returns all rows in a table. Use with care. The table needs the Public fields used in the 
	* Class to map to database field names.
	**/
	public static ArrayList getAllRows( DataBean bean ) throws SQLException {
		return getRows( bean, "" );
	}
	/**
	* Returns an ArrayList of the rows matching the non-empty Public field values of the bean passed.
	* The fields must map to the database column names.
	**/
	public static ArrayList getRows( DataBean bean ) throws SQLException {
		return getRows( bean, null );
	}
	/**
	* Returns an ArrayList of the rows matching the filter, read from the columns mapped by the Public
	* fields in the Class. The fields must map to the database column names.
	**/
	public static ArrayList getRows( DataBean bean, String filter ) throws SQLException {
		PropertyFile props = new PropertyFile("com.prilazo.properties.DataBean");
		
		checkRow(bean, false);
		Connection conn = getDatabaseConnection(bean);
		Statement s = null;
		
		try {
			s = conn.createStatement();
			ResultSet r = s.executeQuery(buildSearchSql(bean, filter));
			
			String[] fieldNames = getFieldNames(bean);
			Object rawObj;
			ArrayList rows = new ArrayList();
			while( r.next() ) {
				DataBean obj = (DataBean) getClass(bean).newInstance();
				for ( int f = 0; f < fieldNames.length; f++ ) {
					rawObj = r.getObject(parseColumnName(obj.mapFieldToColumn(fieldNames[f])));
					if (props.getBoolean("debug.set")) {
						System.out.println("prilaZo: databean.Manipulator: " +
							"getRows: field" +f+ ": " +fieldNames[f]+ ": " +
							obj.mapFieldToColumn(fieldNames[f])+ ": " +rawObj);
						if (rawObj != null) {
							System.out.println("prilaZo: " + " --> " + rawObj.getClass().getName());
						}
					}
					if (rawObj != null) { 
						getField(obj, fieldNames[f]).set(obj, rawObj);
					}
				}
				obj.postSelect(bean);
				rows.add(obj);
			}
			
			r.close();
			
			return rows;
		} catch ( IllegalAccessException ex ) { 
			throw new SQLException("IllegalAccessException " + ex.toString());
		} catch ( InstantiationException ex ) {
			throw new SQLException("InstantiationException " + ex.toString());
		} finally {
			try { if ( s != null ) { s.close(); } } finally { closeDatabaseConnection(conn, bean); }
		}
	}
	/**
	 * parseColumnName to parse columnName 
	 * @param columnName
	 * @return string
	 * 		return field name for the bean
	 */
	public static String parseColumnName(String columnName){
		String str = columnName; 
		if(columnName.indexOf(" ")>-1){
			str = str.substring(columnName.indexOf(" ")+1,str.length());
		}else if(columnName.indexOf(".")>-1){
			str = str.substring(columnName.indexOf(".")+1,str.length());
		}
		return str;
	}
	/**
	* Performs a select on a DataBean and populates the public values.
	* Returns the bean passed in.
	**/
	public static DataBean getRow( DataBean bean ) throws SQLException {
		Connection conn = getDatabaseConnection(bean);
		try {
			return getRow( bean, conn );
		} finally { closeDatabaseConnection(conn, bean); }
	}
	/**
	* Performs a select on a DataBean and populates the public values using a previously opened connection.
	* Returns the bean passed in.
	**/
	public static DataBean getRow( DataBean db, Connection conn ) throws SQLException {
		checkRow(db, true);
		Statement s = null;
		
		try {
			s = conn.createStatement();
			ResultSet r = s.executeQuery(buildSelectSql(db));
			
			String[] fields = getFieldNames(db);
			Object rawObj;
			if ( r.next() ) {
				for ( int x = 0; x < fields.length; x++ ) {
					if (!isPrimaryKeyField(db, fields[x])) {
						rawObj = r.getObject(parseColumnName(db.mapFieldToColumn(fields[x])));
						if (rawObj != null) {
							getField(db, fields[x]).set(db, rawObj);
						}
					}
				}
			}
			
			r.close();
			
			db.postSelect(db);
		} catch ( IllegalAccessException ex ) {
			throw new SQLException("IllegalAccessException " + ex.toString());
		} finally {
			if ( s != null ) { s.close(); }
		}
		
		return db;
	}
	/**
	* Insert into a table the values of the Public Fields. If there is already a primary key value, it does an
	* update. After an insert the generated primary key values are read back into the bean.
	**/
	public static DataBean setRow( DataBean db ) throws SQLException {
		checkRow(db, false);
		
		if ( hasPrimaryKey(db) ) {
			runUpdate(buildUpdateSql(db), db);
			db.postUpdate(db);
		} else {
			runUpdate(buildInsertSql(db), db);
			db.postInsert(db);
			
			
			Connection conn = getDatabaseConnection(db);
			Statement stmt = null;
			try {								
				stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(buildSelectPkSql(db));
				if ( rs.next() ) {
					String[] pks = db.getPrimaryKeyFieldNames();
					for ( int x = 0; x < pks.length; x++ ) {
						getField(db, pks[x]).set(db, rs.getObject(parseColumnName(db.mapFieldToColumn(pks[x]))) );
					}
				}
				rs.close();
				
				db.postSelect(db);
			
			} catch ( IllegalAccessException e ) {
				throw new SQLException("IllegalAccessException " + e.toString());
			} finally {
				try { if ( stmt != null ) { stmt.close(); } } finally { closeDatabaseConnection(conn, db); }
			}
		}
		
		return db;
	}
	/**
	* Delete row(s) in a table determined by the primary key. See setRow(..) for more details.
	**/
	public static int deleteRow( DataBean db ) throws SQLException {
		checkRow(db, true);
		
		int answer = runUpdate(buildDeleteSql(db), db);
		db.postDelete(db);
		return answer;
	}
		/**
	* Returns a connection. Uses the bean's own connection if it has one.
	**/
	private static Connection getDatabaseConnection( DataBean bean ) throws SQLException {
		if ( bean.getDatabaseConnection() != null ) { return bean.getDatabaseConnection(); }
		
		Connection conn;
		try { conn = DatabaseUtils.getDatabaseConnection();
		} catch ( NamingException ex ) { throw new SQLException("NamingException " + ex.toString()); }
		
		return conn;
	}
	/**
	* Closes a connection. Does not close if it was passed in.
	**/
	private static void closeDatabaseConnection( Connection conn, DataBean bean ) throws SQLException {
		if ( bean.getDatabaseConnection() != null ) { return; }
		
		conn.close();
	}
	/**
	* Returns an Insert SQL Statement.
	**/
	private static String buildInsertSql( DataBean db ) {
		PropertyFile props = new PropertyFile("com.prilazo.properties.DataBean");
		
		String[] allFields = getFieldNames(db);
		
		String temp1 = "INSERT INTO " + db.getTableName() + "( ";
		String temp2 = "VALUES( ";
		int counter = 0;
		for ( int x = 0; x < allFields.length; x++ ) {
			if ( !isPrimaryKeyField(db, allFields[x]) || db.insertPrimaryKey() ) {
				if ( !isEmpty(db, getFieldValue(db, allFields[x])) ) {
					temp1 += (counter != 0 ? ", " : "") + db.mapFieldToColumn(allFields[x]);
					temp2 += (counter != 0 ? ", " : "") + getFieldValue(db, allFields[x]);
					counter++;
				}
			}
		}
		temp1 += " ) ";
		temp2 += " )";
		
		temp1 += temp2;
		if (props.getBoolean("debug.sql")) {
			System.out.println("Insert SQL: " + temp1);
		}
		return temp1;
	}
	/**
	* Returns an Update SQL Statement.
	**/
	private static String buildUpdateSql( DataBean db ) {
		PropertyFile props = new PropertyFile("com.prilazo.properties.DataBean");
		
		String[] allFields = getFieldNames(db);
		String[] primaryKeyFields = db.getPrimaryKeyFieldNames();
		
		String temp1 = "UPDATE " + db.getTableName() + " SET ";
		int counter = 0;
		for ( int x = 0; x < allFields.length; x++ ) {
			if ( !isEmpty(db, getFieldValue(db, allFields[x])) ) {
				temp1 += (counter != 0 ? ", " : "") + db.mapFieldToColumn(allFields[x]) + "=" + getFieldValue(db, allFields[x]);
				counter++;
			}
		}
		temp1 += " WHERE ";
		
		for ( int x = 0; x < primaryKeyFields.length; x++ ) {
			temp1 += (x != 0 ? " AND " : "") + db.mapFieldToColumn(primaryKeyFields[x]) +"="+getFieldValue(db, primaryKeyFields[x]);
		}
		
		if (props.getBoolean("debug.sql")) {
			System.out.println("Update SQL: " + temp1);
		}
		return temp1;
	}
	/**
	* Returns a Search SQL Statement.
	**/
	private static String buildSearchSql( DataBean db, String filter ) {
		return buildSearchSql( db, filter, false );
	}
	/**
	* Returns a Search SQL Statement.
	**/
	private static String buildSearchSql( DataBean db, String filter, boolean countOnly ) {
		PropertyFile props = new PropertyFile("com.prilazo.properties.DataBean");
		
		String[] allFields = getFieldNames(db);
		
		String temp1 = "SELECT ";
		if ( !countOnly ) {
			for ( int x = 0; x < allFields.length; x++ ) {
				temp1 += (x != 0 ? ", " : "") + db.mapFieldToColumn(allFields[x]);
			}
		} else { temp1 += "COUNT(*)"; }
		
		String temp2 = " FROM " + db.getTableName();
		
		
		// Without a filter, match on every non-empty public field
		if ( filter == null ) {
			filter = "";
			int counter = 0;
			for ( int x = 0; x < allFields.length; x++ ) {
				if ( !isEmpty(db, getRawFieldValue(db, allFields[x])) ) {
					filter += (counter != 0 ? " AND " : "") + db.mapFieldToColumn(allFields[x]) +"="+getFieldValue(db, allFields[x]);
					counter++;
				}
			}
		}
		filter = filter.trim();
		if ( filter.toLowerCase().startsWith("where ") ) { filter = filter.substring(6); }
		if (!filter.equals("")) { temp2 += " WHERE " + filter; }
		
		if ( !countOnly ) { temp2 += buildOrderBy(db); }
		
		temp1 += temp2;
		if (props.getBoolean("debug.sql")) {
			System.out.println("Search SQL: " + temp1);
		}
		return temp1;
	}
	/**
	* Returns a Select SQL Statement.
	**/
	private static String buildSelectSql( DataBean db ) {
		PropertyFile props = new PropertyFile("com.prilazo.properties.DataBean");
		
		String[] allFields = getFieldNames(db);
		String[] primaryKeyFields = db.getPrimaryKeyFieldNames();
		
		String temp1 = "SELECT ";
		int counter = 0;
		for ( int x = 0; x < allFields.length; x++ ) {
			if ( !isPrimaryKeyField(db, allFields[x]) ) {
				temp1 += (counter != 0 ? ", " : "") + db.mapFieldToColumn(allFields[x]);
				counter++;
			}
		}
		temp1 += " FROM " + db.getTableName() + " WHERE ";
		
		for ( int x = 0; x < primaryKeyFields.length; x++ ) {
			temp1 += (x != 0 ? " AND " : "") + db.mapFieldToColumn(primaryKeyFields[x]) +"="+getFieldValue(db, primaryKeyFields[x]);
		}
		
		temp1 += buildOrderBy(db);
		
		if (props.getBoolean("debug.sql")) {
			System.out.println("Select SQL: " + temp1);
		}
		return temp1;
	}
	/**
	* Returns Order By clause, if not null.
	**/
	private static String buildOrderBy(DataBean db) {
		String[][] fields = db.getOrderByFieldNames();
		String result = "";
		
		if(fields != null){
			for(int i=0; i<fields.length; i++){
				result += (i != 0 ? ", " : "") + db.mapFieldToColumn(fields[i][0]);
				
				if( fields[i].length > 1 ){
					if( fields[i][1] != null){
						result += " " + fields[i][1];
					}
				}
			}
		}
		
		if( !result.equals("") ){
			result = " ORDER BY " + result;
		}
		
		return result;
	}
	/**
	* Returns a Select SQL Statement, used to get the primary keys.
	**/
	private static String buildSelectPkSql( DataBean db ) {
		PropertyFile props = new PropertyFile("com.prilazo.properties.DataBean");
		
		String[] allFields = getFieldNames(db);
		String[] primaryKeyFields = db.getPrimaryKeyFieldNames();
		
		String temp1 = "SELECT ";
		int counter = 0;
		for ( int x = 0; x < primaryKeyFields.length; x++ ) {
			temp1 += (x != 0 ? ", " : "") + db.mapFieldToColumn(primaryKeyFields[x]);
			
		}
		temp1 += " FROM " + db.getTableName() + " WHERE ";
		
		for ( int x = 0; x < allFields.length; x++ ) {
			if ( !isPrimaryKeyField(db, allFields[x]) ) {
				String value = getFieldValue(db, allFields[x]);
				temp1 += (counter != 0 ? " AND " : "")+db.mapFieldToColumn(allFields[x]);
				if (!value.equals("NULL")) {
					temp1 += "=" + value;
				} else {
					temp1 += " IS NULL";
				}
				counter++;
			}
		}
		
		// Newest matching row first
		temp1 += " ORDER BY ";
		for ( int x = 0; x < primaryKeyFields.length; x++ ) {
			temp1 += (x != 0 ? ", " : "") + db.mapFieldToColumn(primaryKeyFields[x]) + " DESC";
		}
		
		
		if (props.getBoolean("debug.sql")) {
			System.out.println("Select PK SQL: " + temp1);
		}
		return temp1;
	}
	/**
	* Returns a Delete SQL Statement.
	**/
	private static String buildDeleteSql( DataBean db ) {
		PropertyFile props = new PropertyFile("com.prilazo.properties.DataBean");
		
		String[] primaryKeyFields = db.getPrimaryKeyFieldNames();
		
		String temp1 = "DELETE FROM " + db.getTableName() + " WHERE ";
		for ( int x = 0; x < primaryKeyFields.length; x++ ) {
			temp1 += (x != 0 ? " AND " : "") + db.mapFieldToColumn(primaryKeyFields[x]) +"="+getFieldValue(db, primaryKeyFields[x]);
		}
		
		if (props.getBoolean("debug.sql")) {
			System.out.println("Delete SQL: " + temp1);
		}
		return temp1;
	}
	/**
	* Returns a Boolean. Consults the DataBean for definition.
	**/
	private static boolean isEmpty( DataBean bean, Object value ) {
		if ( value == null ) { return true; }
		if ( value.toString().equals("") ) { return true; }
		
		if ( bean.isEmpty(value) ) { return true; }
		
		return false;
	}
	/**
	* Checks the validity of the bean passed in.
	**/
	private static void checkRow( DataBean db, boolean requirePkValues ) throws SQLException {
		// Check for valid bean
		if ( db.getTableName() == null ) { throw new SQLException("Null table name"); }
		if ( db.getPrimaryKeyFieldNames() == null ) { throw new SQLException( "No Primary Key Field Names" ); }
		if ( getFieldNames(db).length == 0 ) { throw new SQLException("No Public Fields"); }
		
		if ( requirePkValues ) {
			if ( !hasPrimaryKey(db) ) { throw new SQLException("No Primary Key Value"); }
		}
	}
	/**
	* Connects to the database and runs the sql passed.
	**/
	private static int runUpdate( String sql, DataBean db ) throws SQLException {
		Connection conn = getDatabaseConnection(db);
		Statement s = null;
		try {
			s = conn.createStatement();
			int answer = s.executeUpdate(sql);
			if ( !conn.getAutoCommit() ) { conn.commit(); }
			
			return answer;
		} finally {
			try { if ( s != null ) { s.close(); } } finally { closeDatabaseConnection(conn, db); }
		}
	}
	/**
	* Returns a boolean to indicate if a primary key is set.
	**/
	private static boolean hasPrimaryKey( DataBean db ) {
		String[] pks = db.getPrimaryKeyFieldNames();
		String fieldValue;
		
		for ( int x = 0; x < pks.length; x++ ) {
			fieldValue = StringUtils.nullString(getFieldValue(db, pks[x]));
			
			if ( fieldValue.equals("") ) { return false; }
			if ( fieldValue.equals("''") ) { return false; }
			if ( fieldValue.toLowerCase().equals("null") ) { return false; }
			if ( !db.allowZeroInPrimaryKey() ) { if ( NumberUtils.isZero(fieldValue) ) { return false; } }
			if ( !db.allowNegativesInPrimaryKey() ) { if ( NumberUtils.isLessThanZero(fieldValue) ) { return false; } }
		}
		
		return true;
	}
	/**
	* Returns a boolean to indicate if the field is a primary key.
	**/
	private static boolean isPrimaryKeyField( DataBean db, String fieldName ) {
		String[] pks = db.getPrimaryKeyFieldNames();
		
		for ( int x = 0; x < pks.length; x++ ) {
			if ( pks[x].equals(fieldName) ) { return true; }
		}
		
		return false;
	}
	/**
	* Returns value of field marked properly for the database. ( Calls dbSafe )
	**/
	private static String getFieldValue( DataBean db, String fieldName ) {
		String temp;
		
		Object obj = getRawFieldValue(db, fieldName);
		if ( obj != null ) {
			temp = obj.toString();
			Class cls = obj.getClass();
			if ( cls.isInstance("") || cls.isInstance( new Date( 0 ) ) || cls.isInstance( new Timestamp( 0 ) ) ) {
				temp = DatabaseUtils.dbSafe(temp, true, true);
			}
		} else { temp = DatabaseUtils.dbSafe("", true, true); }
		
		return temp;
	}
	/**
	* Returns the object representing the field. This uses reflection.
	**/
	private static Object getRawFieldValue( DataBean db, String fieldName ) {
		try {
			return getClass(db).getField(fieldName).get(db);
		} catch ( NoSuchFieldException e ) { return null;
		} catch ( IllegalAccessException ex ) { return null; }
	}
	/**
	* Returns the object representing the field. This uses reflection.
	**/
	private static Field getField( DataBean db, String fieldName ) {
		try {
			return getClass(db).getField(fieldName);
		} catch ( NoSuchFieldException e ) { return null; }
	}
	/**
	* Returns boolean if the field is a DataBean.
	**/
	private static boolean isDataBean( Field field ) {
		if ( field.getType().isPrimitive() ) { return false; }
		
		try {
			return DataBean.class.isInstance(field.getType().newInstance());
		} catch ( InstantiationException ex ) { return false;
		} catch ( IllegalAccessException ex ) { return false; }
	}
	/**
	* Returns all public field names. Ignores static fields, ArrayLists and DataBeans.
	**/
	private static String[] getFieldNames( DataBean db ) {
		Field[] fields = getFields(db);
		
		String[] answer = new String[fields.length];
		int counter = 0;
		for ( int x = 0; x < fields.length; x++ ) {
			if ( !fields[x].getType().getName().equals("java.util.ArrayList") && !isDataBean(fields[x]) ) {
				if ( !Modifier.isStatic(fields[x].getModifiers()) ) {
					answer[counter] = fields[x].getName(); counter++;
				}
			}
		}
		String[] temp = new String[counter];
		for ( int x = 0; x < counter; x++ ) { temp[x] = answer[x]; }
		return temp;
	}
	/**
	* Returns the fields of the class using reflection.
	**/
	private static Field[] getFields( DataBean db ) { return getClass(db).getFields(); }
	/**
	* Returns the class using reflection.
	**/
	private static Class getClass( DataBean db ) { return db.getClass(); }
	
}

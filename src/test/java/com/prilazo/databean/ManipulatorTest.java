/*
 * Runs each job of the library through beans written the way a caller would write them, against an
 * in-memory H2 database that Example.bindDataSource binds in JNDI. The tables are created once per
 * class. Rows of item and gadget are deleted before each test, which then records the open session
 * count, and after each test that count must be unchanged, so every test also checks that the
 * library closes the connections it takes. The helpers item and load build an Item and call setRow
 * or getRow on it.
 */
package com.prilazo.databean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.prilazo.example.Example;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
* One test a job of the library, through beans as a caller writes them, against H2 bound in JNDI.
**/
public class ManipulatorTest {
	
	/**
	 * The same statement also builds the table in the separate "own" database used by
	 * ownConnectionIsUsedAndLeftOpen.
	 */
	private static final String ITEM_TABLE = "CREATE TABLE item ( id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(40), qty INT, made DATE )";
	private static DataSource dataSource;
	/**
	 * This is read after the emptying connection is closed, so that connection is not counted.
	 */
	private int sessionsBefore;
	
	/**
	* Auto-increment key, sorted by qty descending, then name. Records the hooks it runs.
	**/
	public static class Item extends BasicDataBean {
		/**
		 * The tests show that a field left at intEmpty is not used as a condition: a new Item
		 * counts all three rows, while setting qty = 3 counts only two.
		 */
		public int id = intEmpty;
		public String name;
		public int qty = intEmpty;
		public Date made;
		/**
		 * The hooks append to this in call order. A setRow on an Item with no key gives "insert
		 * select ".
		 */
		protected String hooks = "";
		
		public Item() {
			tableName = "item";
			primaryKeyFieldNames = new String[] { "id" };
			// With pen 3, cup 3 and ink 7, the order is ink, then cup before pen by name.
			orderByFieldNames = new String[][] { { "qty", "desc" }, { "name" } };
		}
		public void postSelect( DataBean db ) { hooks += "select "; }
		public void postInsert( DataBean db ) { hooks += "insert "; }
		public void postUpdate( DataBean db ) { hooks += "update "; }
		public void postDelete( DataBean db ) { hooks += "delete "; }
	}
	/**
	* Field names that differ from its columns gadget_id and label.
	**/
	public static class Gadget extends BasicDataBean {
		public int id = intEmpty;
		public String title;
		
		public Gadget() {
			tableName = "gadget";
			primaryKeyFieldNames = new String[] { "id" };
		}
		public String mapFieldToColumn( String fieldName ) {
			// Any other field name passes through unchanged.
			return fieldName.equals("id") ? "gadget_id" : fieldName.equals("title") ? "label" : fieldName;
		}
	}
	/**
	* A text key.
	**/
	public static class Tag extends BasicDataBean {
		/**
		 * The key is a text field, so no numeric zero or negative rule applies to it. Deleting
		 * "abc" simply finds no row.
		 */
		public String code;
		
		public Tag() {
			tableName = "tag";
			primaryKeyFieldNames = new String[] { "code" };
		}
	}
	
	@BeforeClass
	public static void bindAndCreateTables() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between the closes of its
		// connections.
		dataSource = Example.bindDataSource("jdbc:h2:mem:test;DB_CLOSE_DELAY=-1");
		Connection conn = dataSource.getConnection();
		run(conn, ITEM_TABLE);
		run(conn, "CREATE TABLE gadget ( gadget_id INT AUTO_INCREMENT PRIMARY KEY, label VARCHAR(40) )");
		run(conn, "CREATE TABLE tag ( code VARCHAR(10) PRIMARY KEY )");
		conn.close();
	}
	@Before
	public void emptyTables() throws Exception {
		Connection conn = dataSource.getConnection();
		run(conn, "DELETE FROM item");
		run(conn, "DELETE FROM gadget");
		conn.close();
		sessionsBefore = sessions();
	}
	/**
	* Each call, failed ones too, closes the connection it took.
	**/
	@After
	public void noConnectionIsLeftOpen() throws Exception {
		assertEquals(sessionsBefore, sessions());
	}
	
	@Test
	public void insertStoresFieldsAndReadsGeneratedKeyBack() throws Exception {
		// The apostrophe checks that quoted text is stored and read back intact.
		Item cup = item("Tom's cup", 3, "2020-01-02");
		Item pen = item("pen", 5, null);
		
		assertTrue(cup.id > 0);
		assertTrue(pen.id > cup.id);
		assertEquals("insert select ", cup.hooks);
		Item loaded = load(cup.id);
		assertEquals("Tom's cup", loaded.name);
		assertEquals(3, loaded.qty);
		assertEquals(Date.valueOf("2020-01-02"), loaded.made);
		assertNull(load(pen.id).made);
		// The name is longer than VARCHAR(40), so the insert fails, and the @After check still
		// expects that failed call to have closed its connection.
		assertThrows(SQLException.class, () -> item("a name that is longer than its column of forty", 1, null));
	}
	@Test
	public void updateChangesTheRowOfItsKey() throws Exception {
		Item cup = item("cup", 3, "2020-01-02");
		item("pen", 5, null);
		Item mug = new Item();
		mug.id = cup.id;
		mug.name = "mug";
		mug.qty = 4;
		// Because the key is set, setRow updates the row and only the update hook runs, with no
		// select hook after it.
		mug.setRow();
		
		assertEquals("update ", mug.hooks);
		assertEquals(2, new Item().getFullRowCount());
		assertEquals("mug", load(cup.id).name);
		assertEquals(4, load(cup.id).qty);
		// This relies on auto-increment giving pen the id that follows cup.
		assertEquals("pen", load(cup.id + 1).name);
	}
	@Test
	public void loadFillsTheFieldsFromTheRowOfItsKey() throws Exception {
		item("cup", 3, "2020-01-02");
		Item pen = item("pen", 5, "2021-03-04");
		Item loaded = load(pen.id);
		
		assertEquals("pen", loaded.name);
		assertEquals(5, loaded.qty);
		assertEquals(Date.valueOf("2021-03-04"), loaded.made);
		assertEquals("select ", loaded.hooks);
	}
	@Test
	public void deleteRemovesTheRowOfItsKey() throws Exception {
		Item cup = item("cup", 3, null);
		item("pen", 5, null);
		Item gone = new Item();
		gone.id = cup.id;
		
		assertEquals(1, gone.deleteRow());
		assertEquals("delete ", gone.hooks);
		assertEquals(1, new Item().getFullRowCount());
		// The row is already gone, so the second delete affects zero rows.
		assertEquals(0, gone.deleteRow());
	}
	@Test
	public void countAllByFieldsAndByFilter() throws Exception {
		item("cup", 3, null);
		item("pen", 3, null);
		item("ink", 7, null);
		Item byQty = new Item();
		byQty.qty = 3;
		
		assertEquals(3, new Item().getFullRowCount());
		assertEquals(3, new Item().getRowCount());
		assertEquals(2, byQty.getRowCount());
		// When a filter is passed, the field values are not added to it. Only ink, with qty 7,
		// matches, even though byQty.qty is 3. The filter is accepted both with and without a
		// leading WHERE.
		assertEquals(1, byQty.getRowCount(byQty, "qty > 5"));
		assertEquals(2, byQty.getRowCount(byQty, " WHERE name <> 'ink'"));
		byQty.name = "pen";
		// The set fields combine, qty = 3 and name = pen, leaving one row.
		assertEquals(1, byQty.getRowCount());
		assertThrows(SQLException.class, () -> byQty.getRowCount(byQty, "nothing > 5"));
	}
	@Test
	public void listInSortOrderByFieldsAndByFilter() throws Exception {
		item("pen", 3, null);
		item("cup", 3, null);
		item("ink", 7, null);
		Item byQty = new Item();
		byQty.qty = 3;
		
		assertEquals("ink cup pen ", names(new Item().getAllRows()));
		ArrayList rows = byQty.getRows();
		assertEquals("cup pen ", names(rows));
		// getRows builds a new bean for each row and runs postSelect on each one.
		assertNotSame(byQty, rows.get(0));
		assertEquals("select ", ((Item) rows.get(0)).hooks);
		assertEquals("ink ", names(new Item().getRows("where name like 'i%'")));
		assertThrows(SQLException.class, () -> new Item().getRows("nothing = 1"));
	}
	@Test
	public void ownConnectionIsUsedAndLeftOpen() throws Exception {
		Connection own = DriverManager.getConnection("jdbc:h2:mem:own;DB_CLOSE_DELAY=-1");
		run(own, ITEM_TABLE);
		// With autocommit off, the test expects the row to be seen through a second connection to
		// the own database anyway.
		own.setAutoCommit(false);
		Item bean = new Item();
		bean.setDatabaseConnection(own);
		bean.name = "own";
		bean.qty = 1;
		bean.setRow();
		
		assertFalse(own.isClosed());
		assertTrue(bean.id > 0);
		// The JNDI database is a different one, emptied before the test, so it holds no rows.
		assertEquals(0, new Item().getFullRowCount());
		Connection other = DriverManager.getConnection("jdbc:h2:mem:own");
		assertEquals("own ", names(new Item().getRows("", other)));
		other.close();
		Item loaded = new Item();
		loaded.id = bean.id;
		// Passing a connection to Manipulator.getRow uses it and leaves it open, just as
		// setDatabaseConnection does for setRow.
		assertEquals("own", ((Item) Manipulator.getRow(loaded, own)).name);
		assertFalse(own.isClosed());
		own.close();
	}
	@Test
	public void mappedFieldsAreInsertedLoadedAndSearched() throws Exception {
		Gadget gadget = new Gadget();
		gadget.title = "lamp";
		gadget.setRow();
		Gadget loaded = new Gadget();
		loaded.id = gadget.id;
		loaded.getRow();
		Gadget byTitle = new Gadget();
		byTitle.title = "lamp";
		
		assertTrue(gadget.id > 0);
		assertEquals("lamp", loaded.title);
		assertEquals(gadget.id, ((Gadget) byTitle.getRows().get(0)).id);
	}
	@Test
	public void keyRulesAndBeanChecks() throws Exception {
		final Item zero = new Item();
		zero.id = 0;
		final Item negative = new Item();
		negative.id = -5;
		// These subclasses accept 0 and -5 as key values, so the call reaches the database and
		// deletes nothing.
		Item zeroAllowed = new Item() { public boolean allowZeroInPrimaryKey() { return true; } };
		zeroAllowed.id = 0;
		Item negativeAllowed = new Item() { public boolean allowNegativesInPrimaryKey() { return true; } };
		negativeAllowed.id = -5;
		Tag tag = new Tag();
		tag.code = "abc";
		
		assertFails("No Primary Key Value", zero::deleteRow);
		assertFails("No Primary Key Value", negative::getRow);
		assertEquals(0, zeroAllowed.deleteRow());
		assertEquals(0, negativeAllowed.deleteRow());
		assertEquals(0, tag.deleteRow());
		assertFails("Null table name", new BasicDataBean()::getFullRowCount);
		// A double-brace initializer clears the key names after the Item constructor has set them.
		assertFails("No Primary Key Field Names", new Item() {{ primaryKeyFieldNames = null; }}::getRows);
		// This bean declares no public fields, so setRow has nothing to store.
		assertFails("No Public Fields", new BasicDataBean() {{ tableName = "item"; primaryKeyFieldNames = new String[] { "id" }; }}::setRow);
	}
	
	private static void run( Connection conn, String sql ) throws SQLException {
		Statement s = conn.createStatement();
		s.execute(sql);
		s.close();
	}
	/**
	 * The counting connection is open during both counts, so it adds the same amount to each.
	 */
	private static int sessions() throws SQLException {
		Connection conn = dataSource.getConnection();
		ResultSet r = conn.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		r.next();
		int sessions = r.getInt(1);
		conn.close();
		return sessions;
	}
	private static Item item( String name, int qty, String made ) throws SQLException {
		Item item = new Item();
		item.name = name;
		item.qty = qty;
		item.made = made == null ? null : Date.valueOf(made);
		item.setRow();
		return item;
	}
	private static Item load( int id ) throws SQLException {
		Item item = new Item();
		item.id = id;
		item.getRow();
		return item;
	}
	private static String names( ArrayList rows ) {
		String names = "";
		// Each name is followed by a space, so three rows give a string like "ink cup pen ".
		for ( int x = 0; x < rows.size(); x++ ) { names += ((Item) rows.get(x)).name + " "; }
		return names;
	}
	private static void assertFails( String message, ThrowingRunnable call ) {
		// The exception message has to match exactly, not just the exception type.
		assertEquals(message, assertThrows(SQLException.class, call).getMessage());
	}
	
}

package com.prilazo.example;

import com.prilazo.databean.BasicDataBean;
import com.prilazo.utils.PropertyFile;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;

import org.h2.jdbcx.JdbcDataSource;

/**
* One short example of the library. It plays the application server's part too: an H2 database
* in memory, bound in JNDI under the name that DataBean.properties gives.
**/
public class Example {
	
	/**
	* A bean of a caller's: table person, auto-increment key id, sorted by age descending, then name.
	**/
	public static class Person extends BasicDataBean {
		public int id = intEmpty;
		public String name;
		public int age = intEmpty;
		public Date born;
		
		public Person() {
			tableName = "person";
			primaryKeyFieldNames = new String[] { "id" };
			orderByFieldNames = new String[][] { { "age", "desc" }, { "name" } };
		}
		public Person( String name, int age, String born ) {
			this();
			this.name = name;
			this.age = age;
			this.born = Date.valueOf(born);
		}
		public String toString() { return "[" + id + " " + name + " " + age + " " + born + "]"; }
	}
	
	public static void main( String[] args ) throws Exception {
		Connection conn = bindDataSource("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1").getConnection();
		Statement s = conn.createStatement();
		s.execute("CREATE TABLE person ( id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(40), age INT, born DATE )");
		s.close();
		conn.close();
		
		Person[] people = { new Person("Ann O'Neil", 34, "1990-05-01"), new Person("Bob", 41, "1983-11-20"),
			new Person("Cid", 34, "1989-02-14") };
		for ( int x = 0; x < people.length; x++ ) {
			people[x].setRow();
			System.out.println("setRow inserted " + people[x].name + " with key " + people[x].id);
		}
		
		Person bob = new Person();
		bob.id = people[1].id;
		bob.getRow();
		System.out.println("getRow(" + bob.id + "): " + bob);
		bob.age = 42;
		bob.setRow();
		System.out.println("setRow updated: " + bob);
		
		Person aged34 = new Person();
		aged34.age = 34;
		System.out.println("getFullRowCount: " + new Person().getFullRowCount());
		System.out.println("getRowCount with age 34: " + aged34.getRowCount());
		System.out.println("getRows with age 34: " + aged34.getRows());
		System.out.println("getRows(\"where born < '1990-01-01'\"): " + new Person().getRows("where born < '1990-01-01'"));
		System.out.println("getAllRows: " + new Person().getAllRows());
		System.out.println("deleteRow " + people[0] + ": " + people[0].deleteRow());
		System.out.println("getAllRows: " + new Person().getAllRows());
	}
	/**
	* Binds an H2 DataSource of the URL passed under the JNDI name that DataBean.properties gives,
	* creating each subcontext of the name first, as an application server would. Returns it.
	**/
	public static JdbcDataSource bindDataSource( String url ) throws NamingException {
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL(url);
		String name = new PropertyFile("com.prilazo.properties.DataBean").getString("datasource");
		Context context = new InitialContext();
		for ( int x = name.indexOf('/'); x > 0; x = name.indexOf('/', x + 1) ) {
			try { context.createSubcontext(name.substring(0, x));
			} catch ( NameAlreadyBoundException ex ) {}
		}
		context.rebind(name, dataSource);
		return dataSource;
	}
	
}

/*
 * Opens database connections from system-property settings and closes the JDBC objects that
 * callers got from them; callers own each connection and hand it back to close.
 */
package elsavio.module;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Connections to the MySQL/MariaDB database. The system properties db.url, db.user and
 * db.password choose the server; the defaults point at a local server.
 */
public class DBConn {
	
	/**
	 * Each call opens a new connection through DriverManager, with nothing pooled or cached.
	 */
	public static Connection mysqlConn() throws SQLException{
		String url = System.getProperty("db.url", "jdbc:mysql://localhost:3306/latte");
		String user = System.getProperty("db.user", "latte");
		String password = System.getProperty("db.password", "latte");
		return DriverManager.getConnection(url, user, password);
	}
	
	/**
	 * Closes whichever of them are not null, the result set first.
	 */
	public static void close(Connection conn, PreparedStatement pstmt, ResultSet rs) throws SQLException{
		// If this close throws, the statement and connection below are not closed.
		if(rs != null){
			rs.close();
		}
		if(pstmt != null){
			pstmt.close();
		}
		if(conn != null){
			conn.close();
		}
	}
}

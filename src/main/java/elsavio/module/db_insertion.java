/*
 * Stores and looks up rows for converted slide and worksheet activities in MySQL, with each static
 * method opening its own connection through DBConn.mysqlConn() and closing it in a finally block.
 * A conversion first takes a new type number from getMaxfromPPT or getMaxfromWorksheet and writes
 * one page row per image under it. It then inserts the latte_activity row, finds that row's
 * activityNum by type and type number, and links it to the teacher found by getUserNum through
 * latte_have. SQL errors are printed rather than thrown, so callers see false or a negative number
 * instead.
 */
package elsavio.module;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class db_insertion {
	
	/**
	 * Adds one latte_activity row and returns true only once executeUpdate has finished without an
	 * SQLException.
	 */
	public static boolean insertInto_latte_activity(String activityType, int activityTypeNum, String activityName, String activityRoute) throws UnsupportedEncodingException{
		boolean result = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sqlStringGetData = "";
		
		sqlStringGetData = "insert into latte_activity(activityType, activityTypeNum, activityName, activityRoute) values(?,?,?,?)";
		
		try{
			conn = DBConn.mysqlConn();
			pstmt = conn.prepareStatement(sqlStringGetData);
			pstmt.setString(1, activityType);
			// The type number is bound as a string, so "5" is sent for 5.
			pstmt.setString(2, activityTypeNum+"");
			pstmt.setString(3,activityName);
			pstmt.setString(4,activityRoute);
			pstmt.executeUpdate();
			
			result = true;
			
		}catch(SQLException e){
			System.out.println(e.getMessage());
		}finally{
			try {
				DBConn.close(conn, pstmt, rs);
				
			} catch (Exception e) {
				e.printStackTrace();
				// A failure while closing returns false even when the insert already succeeded.
				return false;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the teacherNum for a teacher id: -1 when no row matches or the query fails, and -2
	 * when the matching row's teacherNum is NULL.
	 */
	public static int getUserNum(String userId){
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sqlStringGetData = "";
		int teacherNum = -1;

		sqlStringGetData = "select teacherNum from latte_teacher where teacherId = ?";
	
		try{
			conn = DBConn.mysqlConn();
			pstmt = conn.prepareStatement(sqlStringGetData);
			pstmt.setString(1, userId);

			rs = pstmt.executeQuery();

			// With several matching rows, each one overwrites teacherNum, so the last row's value
			// is returned.
			while(rs.next()){
				if(rs.getString("teacherNum") == null){
					teacherNum = -2;
				}else{
					teacherNum = Integer.parseInt(rs.getString("teacherNum"));
				}
			}
			
		}catch(SQLException e){
			System.out.println(e.getMessage());
		}finally{
			try {
				DBConn.close(conn, pstmt, rs);
				
			} catch (Exception e) {
				e.printStackTrace();
				return teacherNum;
			}
		}
		
		return teacherNum;
	}
	
	/**
	 * Finds the activityNum that insertInto_latte_activity created, keyed by the pair of type name
	 * and type number, so it must run after that insert; the result is -1 if nothing matches.
	 */
	public static int getActivityNum(String activityType,int activityTypeNum){
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sqlStringGetData = "";
		int activityNum = -1;

		sqlStringGetData = "select activityNum from latte_activity where activityType = ? and activityTypeNum = ?";

		try{
			conn = DBConn.mysqlConn();
			pstmt = conn.prepareStatement(sqlStringGetData);
			pstmt.setString(1, activityType);
			pstmt.setInt(2, activityTypeNum);

			rs = pstmt.executeQuery();

			// If the pair matches more than one row, the last row read wins.
			while(rs.next()){
				if(rs.getString("activityNum")==null){
					activityNum = -1;
				}else{
					activityNum = Integer.parseInt(rs.getString("activityNum"));
				}
			}
			
		}catch(SQLException e){
			System.out.println(e.getMessage());
		}finally{
			try {
				DBConn.close(conn, pstmt, rs);
			} catch (Exception e) {
				e.printStackTrace();
				return activityNum;
			}
		}
		
		return activityNum;
	}
	
	/**
	 * Links an activity to a teacher; both ids arrive as strings, so a failed lookup upstream is
	 * stored as "-1" or "-2".
	 */
	public static boolean insertInto_latte_have(String activityNum, String teacherNum){
		boolean result = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sqlStringGetData = "";
		
		sqlStringGetData = "insert into latte_have(activityNum, teacherNum) values(?,?)";
		
		try{
			conn = DBConn.mysqlConn();
			pstmt = conn.prepareStatement(sqlStringGetData);
			pstmt.setString(1, activityNum);
			pstmt.setString(2, teacherNum);
			pstmt.executeUpdate();
			
			result = true;
			
		}catch(SQLException e){
			System.out.println(e.getMessage());
		}finally{
			try {
				DBConn.close(conn, pstmt, rs);
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return result;
		
	}
	
	/**
	 * Records one slide image; pptNum is the 1-based page index and route the image path.
	 */
	public static boolean insertInto_latte_ppt(int pptNum, String route, int activityTypeNum){
		boolean result = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sqlStringGetData = "";
		
		sqlStringGetData = "insert into latte_ppt(activityTypeNum,pptNum,route) values(?,?,?)";

		
		try{
			conn = DBConn.mysqlConn();
			pstmt = conn.prepareStatement(sqlStringGetData);
			pstmt.setString(1,activityTypeNum+"");
			pstmt.setString(2,pptNum+"");
			pstmt.setString(3, route);
			pstmt.executeUpdate();
			
			result = true;
			
		}catch(SQLException e){
			System.out.println(e.getMessage());
		}finally{
			try {
				DBConn.close(conn, pstmt, rs);
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return result;
	}
	
	/**
	 * Same as insertInto_latte_ppt, but for worksheet pages in latte_worksheet.
	 */
	public static boolean insertInto_latte_worksheet(int worksheetNum, String route, int activityTypeNum){
		boolean result = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sqlStringGetData = "";
		
		sqlStringGetData = "insert into latte_worksheet(activityTypeNum,worksheetNum,route) values(?,?,?)";

		
		try{
			conn = DBConn.mysqlConn();
			pstmt = conn.prepareStatement(sqlStringGetData);
			pstmt.setString(1,activityTypeNum+"");
			pstmt.setString(2,worksheetNum+"");
			pstmt.setString(3, route);
			pstmt.executeUpdate();
			
			result = true;
			
		}catch(SQLException e){
			System.out.println(e.getMessage());
		}finally{
			try {
				DBConn.close(conn, pstmt, rs);
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return result;
	}
	
	public static int getMaxfromWorksheet(){
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Gives the next free type number; if the largest stored value is 4, the query returns 5.
		String sqlStringGetData = "select max(activityTypeNum)+1 from latte_worksheet";
		int maxNum = -1;
		
		try{
			conn = DBConn.mysqlConn();
			pstmt = conn.prepareStatement(sqlStringGetData);

			rs = pstmt.executeQuery();

			while(rs.next()){
				// On an empty table MAX is NULL, so NULL+1 is NULL too; this case maps to 0,
				// making the first type number 0.
				if(rs.getString("max(activityTypeNum)+1")==null){
					maxNum=0;				
				}
				else{
					maxNum = Integer.parseInt(rs.getString("max(activityTypeNum)+1"));
				}
			}
			
		}catch(SQLException e){
			System.out.println(e.getMessage());
		}finally{
			try {
				DBConn.close(conn, pstmt, rs);
			} catch (Exception e) {
				e.printStackTrace();
				// maxNum stays -1 when the query throws, so the caller would file pages under -1.
				return maxNum;
			}
		}
		
		return maxNum;
	}
	
	/**
	 * Same computation as getMaxfromWorksheet, but over latte_ppt; the two tables number their
	 * types separately.
	 */
	public static int getMaxfromPPT(){
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sqlStringGetData = "select max(activityTypeNum)+1 from latte_ppt";
		int maxNum = -1;
		
		try{
			conn = DBConn.mysqlConn();
			pstmt = conn.prepareStatement(sqlStringGetData);

			rs = pstmt.executeQuery();

			while(rs.next()){
				// The column is read by its expression text, which must match the select list
				// exactly.
				if(rs.getString("max(activityTypeNum)+1")==null){
					maxNum=0;				
				}
				else{
					maxNum = Integer.parseInt(rs.getString("max(activityTypeNum)+1"));
				}
			}
			
		}catch(SQLException e){
			System.out.println(e.getMessage());
		}finally{
			try {
				DBConn.close(conn, pstmt, rs);
			} catch (Exception e) {
				e.printStackTrace();
				return maxNum;
			}
		}
		
		return maxNum;
	}
}

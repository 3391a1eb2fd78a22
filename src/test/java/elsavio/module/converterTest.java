/*
 * Drives converter.main end to end against the live database and the file system, capturing what
 * it prints. Each test starts from emptied tables plus one teacher, so row counts and ids can be
 * checked exactly. A job test writes or loads a two-page document, passes its name and activity
 * name as bracketed words, then reads back the activity, its teacher link and its page rows. It
 * also opens each page image that a row points to.
 */
package elsavio.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.hslf.usermodel.SlideShow;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs against the database that DBConn points at; its tables are emptied before each test.
 */
public class converterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Before
	public void emptyTables() throws Exception{
		// Emptying every table first keeps the exact counts below valid, such as two page rows and
		// a single latte_have row.
		for(String table : new String[]{"latte_teacher", "latte_activity", "latte_have", "latte_ppt", "latte_worksheet"}){
			sql("delete from "+table);
		}
		// Teacher number 7 is what latte_have must link to after a job run as "tester".
		sql("insert into latte_teacher(teacherNum, teacherId) values(7, ?)", "tester");
	}
	
	@Test
	public void pptJob() throws Exception{
		SlideShow ppt = new SlideShow();
		ppt.createSlide().addTitle().setText("one");
		ppt.createSlide().addTitle().setText("two");
		File file = folder.newFile("two slides.ppt");
		FileOutputStream out = new FileOutputStream(file);
		ppt.write(out);
		out.close();
		checkJob(file, "PPT", "PPT", "latte_ppt", "pptNum", "activity_ppt/", ".png");
		assertEquals(1, db_insertion.getMaxfromPPT());
	}
	
	@Test
	public void pdfJob() throws Exception{
		File file = new File(getClass().getResource("/two pages.pdf").toURI());
		checkJob(file, "PDF", "WORKSHEET", "latte_worksheet", "worksheetNum", "activity_worksheet/", ".jpg");
		assertEquals(1, db_insertion.getMaxfromWorksheet());
	}
	
	@Test
	public void unknownTeacherAndBadBrackets() throws Exception{
		assertEquals(-1, db_insertion.getUserNum("nobody"));
		// The converter's printed result here is exactly -3 once surrounding whitespace is
		// trimmed.
		assertEquals("-3", run("tester", "DOC", "dir", "[a.ppt]", "[name").trim());
	}
	
	/**
	 * Converts a two-page file named "two ..." with the arguments split as a shell splits them,
	 * and checks the printed activity, its link to teacher 7, one page row a page and that each page
	 * image is its own page's.
	 */
	private void checkJob(File file, String type, String activityType, String pageTable, String pageColumn, String dir, String ending) throws Exception{
		List<String> args = new ArrayList<String>(Arrays.asList("tester", type, file.getParent()));
		// "[two slides.ppt] [Unit 1]" splits into "[two", "slides.ppt]", "[Unit" and "1]", so the
		// converter must rejoin the bracketed words itself.
		args.addAll(Arrays.asList(("["+file.getName()+"] [Unit 1]").split(" ")));
		// There is no trim, so everything printed must be the activity number alone.
		int activityNum = Integer.parseInt(run(args.toArray(new String[0])));
		
		assertEquals(Arrays.asList(activityType+"|0|Unit 1"), sql("select activityType, activityTypeNum, activityName from latte_activity where activityNum = ?", activityNum));
		assertEquals(Arrays.asList(activityNum+"|7"), sql("select activityNum, teacherNum from latte_have"));
		// Row i must have page number i+1, so the pages are numbered 1 and 2.
		List<String> pages = sql("select "+pageColumn+", route from "+pageTable+" where activityTypeNum = 0 order by "+pageColumn);
		assertEquals(2, pages.size());
		int[][] pixels = new int[2][];
		for(int i=0;i<pages.size();i++){
			String[] page = pages.get(i).split("\\|");
			assertEquals(i+1+"", page[0]);
			// For the PPT job, page 1 must look like "activity_ppt/tester_two slides_123_1.png",
			// read relative to the working directory; the failure message shows the actual route.
			assertTrue(page[1], page[1].matches(dir+"tester_two [a-z]+_\\d+_"+(i+1)+ending));
			BufferedImage image = ImageIO.read(new File(page[1]));
			pixels[i] = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		}
		// Differing pixels show that each page was rendered on its own rather than one image being
		// written twice.
		assertFalse(Arrays.equals(pixels[0], pixels[1]));
	}
	
	private static String run(String... args) throws Exception{
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output goes to a buffer in UTF-8 with autoflush, so nothing printed is left unflushed.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try{
			converter.main(args);
		}finally{
			// Restoring stdout even when main throws keeps later tests printing to the console.
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}
	
	/**
	 * Runs one statement; a query's rows come back with their columns joined by '|'.
	 */
	private static List<String> sql(String sql, Object... params) throws Exception{
		Connection conn = DBConn.mysqlConn();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for(int i=0;i<params.length;i++){
			pstmt.setObject(i+1, params[i]);
		}
		List<String> rows = new ArrayList<String>();
		// Statements such as delete and insert return false from execute, leaving rs null and the
		// list empty.
		ResultSet rs = pstmt.execute() ? pstmt.getResultSet() : null;
		while(rs != null && rs.next()){
			String row = rs.getString(1);
			// Columns are joined in select order, for example "WORKSHEET|0|Unit 1".
			for(int i=2;i<=rs.getMetaData().getColumnCount();i++){
				row += "|"+rs.getString(i);
			}
			rows.add(row);
		}
		DBConn.close(conn, pstmt, rs);
		return rows;
	}
}

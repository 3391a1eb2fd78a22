package elsavio.module;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.usermodel.SlideShow;

/**
 * Command-line entry point. Expected arguments: userID, type (PPT or PDF), source directory, then
 * the rest holding "[file path] [activity name]". Brackets let both values contain spaces.
 */
public class converter {
	public static void main(String[] args) throws IOException{
		String temArgs = "";
		int leftDelimNum=0;
		int rightDelimNum=0;
		// Arguments from index 3 on are joined with a leading space, and their brackets are
		// counted.
		for(int i=3;i<args.length;i++){
			for(int j=0;j<args[i].length();j++){
				if(args[i].charAt(j)=='[')
					leftDelimNum++;
				if(args[i].charAt(j)==']')
					rightDelimNum++;
			}
			temArgs = temArgs+" "+args[i];
		}
		// Prints -3 and stops when there are not exactly two '[' and two ']'.
		if(leftDelimNum!=2 || rightDelimNum!=2){
			System.out.println("-3");
			return;
		}
		String [] command = new String[3];
		command[0] = "";
		command[1] = "";
		command[2] = "";
		
		String activityName="";
		String filePath="";
	
		// temArgs always starts with a space, so the first token is that space and command[1],
		// command[2] hold the two groups. Example: " [my a.ppt] [Unit 1]" gives "my a.ppt] " and
		// "Unit 1]", trimmed at ']' to "my a.ppt" and "Unit 1".
		StringTokenizer commandTokenizer = new StringTokenizer(temArgs,"[");
		int count=0;
		while(commandTokenizer.hasMoreTokens()){
			command[count]=commandTokenizer.nextToken();
			count++;
		}
		StringTokenizer file = new StringTokenizer(command[1],"]");
		filePath = file.nextToken();
		
		StringTokenizer act = new StringTokenizer(command[2],"]");
		activityName = act.nextToken();
		
		// Any type other than "PPT" or "PDF" does nothing.
		if(args[1].equals("PPT")){
			convertPPTtoImage(args[0], args[2],filePath, activityName);
		}else if(args[1].equals("PDF")){
			convertPDFtoImage(args[0], args[2],filePath, activityName);
		}
		
	}
	
	/**
	 * Renders every slide to a PNG, records each page and one activity, links it to the teacher,
	 * and prints the new activityNum. Always returns false; the caller reads the printed number
	 * instead.
	 */
	public static boolean convertPPTtoImage(String userID, String directory, String file, String activityName) throws IOException{
		boolean flag = false;
		// File of the source ppt file.
		String fileName = directory+"/"+file;
		
		// read the ppt file
		FileInputStream fis = new FileInputStream(fileName);
		
		// create a slide show
		SlideShow ppt = new SlideShow(fis);
		// The stream is only needed while SlideShow is built.
		fis.close();
		
		// get the dimension of ppt.
		//ppt page size.
		Dimension pgsize = ppt.getPageSize();
		// Slide.
		Slide[] slide = ppt.getSlides();
		
		//get the max activityTypeNum from latte_ppt and add 1 for the activityTypeNum of new ppt activity.
		int activityTypeNum = db_insertion.getMaxfromPPT();
		
		// One timestamp for all slides, so the files of a single conversion share it and differ
		// only by page number.
		Calendar cal = Calendar.getInstance();
		long curTime = cal.getTimeInMillis();
		
		for (int i = 0; i < slide.length; i++) {
			// create a buffered image.
			BufferedImage img = new BufferedImage(pgsize.width, pgsize.height, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = img.createGraphics();
		
			// slide's background color - white.
			graphics.setPaint(Color.white);
			// rectangle that represents the coordinates of the ppt page.
			graphics.fill(new Rectangle2D.Float(0, 0, pgsize.width, pgsize.height));
			
			// slides are drawn.
			slide[i].draw(graphics);
			
			// Base name is the text before the first '.'. Example: "intro.v2.ppt" gives "intro".
			StringTokenizer hangul = new StringTokenizer(file,".");
			String convertedFile = hangul.nextToken();
			
			// Relative to the working directory; mkdir creates this one level only.
			File activity_ppt_dir = new File("activity_ppt");
			if(!activity_ppt_dir.exists()){
				activity_ppt_dir.mkdir();
			}
			// Example: user "t1", file "intro.ppt", time 123, first slide gives
			// "activity_ppt/t1_intro_123_1.png".
			String name = "activity_ppt/"+userID+"_"+convertedFile+"_"+curTime+"_"+(i+1)+".png";
			// make a file output stream.
			FileOutputStream out = new FileOutputStream(name);
			// write the image as png.
			ImageIO.write(img, "png", out);
			// close the outputstream
			out.close();
			
			// Page numbers stored are 1-based.
			db_insertion.insertInto_latte_ppt(i+1, name, activityTypeNum);
		}
		
		db_insertion.insertInto_latte_activity("PPT", activityTypeNum, activityName, "http://media-server.example:9998/activity_ppt.png");
		
		// Looks the activity up by type and type number just inserted. The result is -1 if nothing
		// matches.
		int activityNum = db_insertion.getActivityNum("PPT",activityTypeNum);
		int teacherNum = db_insertion.getUserNum(userID);
		
		db_insertion.insertInto_latte_have(activityNum+"", teacherNum+"");
		
		System.out.print(activityNum);
		return flag;
	}
	
	/**
	 * Same flow as convertPPTtoImage, but pages are saved as JPEG into activity_worksheet.
	 */
	public static boolean convertPDFtoImage(String userID, String directory,
			String file, String activityName) throws IOException {
		boolean flag = false;
		
		StringTokenizer hangul = new StringTokenizer(file,".");
		String convertedFile = hangul.nextToken();
		
		File activity_worksheet_dir = new File("activity_worksheet");
		if(!activity_worksheet_dir.exists()){
			activity_worksheet_dir.mkdir();
		}
		
		String path = directory+"/"+file;
		File PDFFile = new File(path);
		// The whole file is mapped read-only for PDFFile.
		RandomAccessFile raf = new RandomAccessFile(PDFFile, "r");
		FileChannel channel = raf.getChannel();
		ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0,
				channel.size());
		// The mapping stays valid after the file is closed.
		raf.close();

		PDFFile pdffile = new PDFFile(buf);
		
		int activityTypeNum = db_insertion.getMaxfromWorksheet();
		Calendar cal = Calendar.getInstance();
		long curTime = cal.getTimeInMillis();
		// 페이지수만큼 이미지를 생성
		for (int i = 0; i < pdffile.getNumPages(); i++) {
			// Get the nth page
			PDFPage page = pdffile.getPage(i + 1);
			// we shall use this rectangle to set the size of image.
			Rectangle rect = new Rectangle(0, 0, (int) page.getBBox()
					.getWidth(), (int) page.getBBox().getHeight());

			// Page size comes from the bounding box, truncated to whole pixels.
			Image image = page.getImage(rect.width, rect.height, // width & height
					rect, // clip rect
					null, // null for the ImageObserver
					true, // fill background with white
					true // block until drawing is done
					);

			int w = image.getWidth(null);
			int h = image.getHeight(null);

			// ImageIO.write needs a RenderedImage, so the page image is copied into an RGB
			// BufferedImage with no alpha for the JPEG writer.
			BufferedImage bufferedImage = new BufferedImage(w, h,   
					BufferedImage.TYPE_INT_RGB);

			// let's draw the image
			Graphics2D g2d = bufferedImage.createGraphics();
			g2d.drawImage(image, 0, 0, null);
			g2d.dispose();

			String fileName = "activity_worksheet/"+userID+"_"+convertedFile+'_'+curTime+'_'+(i+1)+".jpg";
				
			// A failed write is only printed; the page row below is still inserted.
			try {
				ImageIO.write(bufferedImage, "jpg", new File(fileName));
			} catch (IOException ex) {
				System.out.println("write: " + ex.getMessage());        
			}
			db_insertion.insertInto_latte_worksheet(i+1, fileName, activityTypeNum);
		}
		
		db_insertion.insertInto_latte_activity("WORKSHEET", activityTypeNum, activityName, "http://media-server.example:9998/activity_worksheet.png");
		
		int activityNum = db_insertion.getActivityNum("WORKSHEET",activityTypeNum);
		int teacherNum = db_insertion.getUserNum(userID);
		
		db_insertion.insertInto_latte_have(activityNum+"", teacherNum+"");
		
		System.out.print(activityNum);

		return flag;
	}
}

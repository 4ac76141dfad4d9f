/*
 * Turns a threshold contour, built as a GeneralPath by the inherited getContourPath, into the set
 * of pixel positions it covers. The 1D overloads rebuild a 2D grid of width w and height h before
 * delegating. getPointSet rasterises the path onto a blank image and reads back the drawn pixels.
 * The main method runs the inherited getAllContours over several thresholds and saves the contours
 * drawn over the source image.
 */
package ai.filter.grow;

import ai.calc.grow.ContourCalc;
import ai.utils.AreaUtils;
import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MarchingSquares extends ContourCalc{
	

	
	
	public static void main(String[] args) throws IOException {
	    String rootPath = "D:/Test/sample/rjh";
	    String dstPath = "D:/Test/debug";
	    String imgFile = "testgB.jpg";
	    String orgImage =new StringBuilder(rootPath).append("/").append(imgFile).toString();
	    int[] thresholds = {20,40,60,80,100};//thresholds 
	    double []kernel = {1,1,1,1,1};
	    MarchingSquares ms = new MarchingSquares();
	    BufferedImage bi = ImageIOUtils.readImage(new File(orgImage).getAbsolutePath());
        int[] pixels1D = ImageArrayUtils.imageToArray1D(bi);
        int[][] img = ImageArrayUtils.arrayTo2D(pixels1D, bi.getWidth(), bi.getHeight());
        double[][] whole =  ms.getAllContours(img, thresholds,kernel,100);
        double direction = ms.mainDirection(whole);
        System.out.println("all contours number : "+whole.length+" direction: "+direction);
        File dstDir = new File(dstPath);
        // mkdir creates only the last directory level, so the parent of dstPath must already
        // exist.
        if(!dstDir.exists())dstDir.mkdir();
        
        // Arrays.toString puts the threshold list into the name, giving e.g.
        // testgB.jpg_contours_[20, 40, 60, 80, 100] .jpg.
        String outImage = new StringBuilder(dstDir.getAbsolutePath()).append("/").append(new File(imgFile).getName())
        		.append("_contours_").append(Arrays.toString(thresholds)).append(" .jpg").toString();
        List<double[][]> allcontours = new ArrayList<double[][]>(); 
        allcontours.add(whole);
        ImageArrayUtils.writeImageFromArray(outImage, "jpg",img,AreaUtils.toImg(img.length, img[0].length, allcontours));
        
	}
	
	/**
	 * Rows of data are image rows: width is data[0].length and height is data.length, so an empty
	 * array fails on data[0].
	 */
	public Set<Point> getContourPointSet(int[][] data, int threshold){
		return getPointSet(getContourPath(data,threshold),data[0].length,data.length);
	}
	
	
	public Set<Point> getContourPointSet(int[] data, int w, int h,int threshold){
		return getPointSet(getContourPath(data,w,h,threshold),w,h);
	}
	
	public GeneralPath getContourPath(int[] data, int w, int h,int threshold){
        //Convert data to 2D array
        int[][] data2D = ImageArrayUtils.arrayTo2D(data,w,h);
        return getContourPath(data2D,  threshold);
	}
	
	
	
	
	/**
	 * A new TYPE_BYTE_GRAY image starts all zero, so only pixels touched by the 1-pixel white
	 * stroke read as 255, and parts of the path outside w by h are clipped. Each hit becomes
	 * Point(x = column, y = row), and the set drops duplicates.
	 */
	private Set<Point> getPointSet(GeneralPath path,int w,int h){
		Set<Point> set = new HashSet<>();
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY );
        Graphics2D g2d = b.createGraphics();
        g2d.setBackground(Color.WHITE);
        g2d.setColor(Color.WHITE);
        BasicStroke bs = new BasicStroke(1);
        g2d.setStroke(bs);
        g2d.draw(path);
        g2d.dispose();
        int[][] pArray = ImageArrayUtils.imageToArray2D(b);
        for(int i=0;i<pArray.length;i++){
            for(int j=0;j< pArray[0].length;j++){
                if(pArray[i][j]==255){
                	set.add(new Point(j,i));
                }
            }
        }
        return set;
	}

	

}

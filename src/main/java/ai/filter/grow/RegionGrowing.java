/*
 * Grows an 8-connected region from a seed pixel over a grey-level grid, marking accepted pixels
 * 255 in a mask of the same size. A stack drives a depth-first walk in which each popped pixel
 * tests its unmarked neighbours against its own value, not the seed's, so a slow gradient can
 * carry the region far from the seed value. getRegion turns the mask into tuples of column, row
 * and original value, which paint draws back onto a white canvas. The 1D overloads only convert to
 * and from a grid of width w and height h.
 */
package ai.filter.grow;

import ai.graph.Tuple;
import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class RegionGrowing {

	public int[][] regionGrow(int[][] input, Point seed, int threshold) {

        int[][] growImage = new int[input.length][input[0].length];

        int[][] dir = new int[][]{
                {-1, -1},//左上
                {0, -1},//上
                {1, -1},//右上
                {1, 0},//右
                {1, 1},//右下
                {0, 1},//下
                {-1, 1},//左下
                {-1, 0}//左
        };

        Stack<Point> growStack = new Stack<>();

        growStack.add(seed);

        // Marking the seed before the loop keeps it from being pushed again; a seed outside the
        // grid throws here.
        growImage[seed.y][seed.x] = 255;

        while (!growStack.isEmpty()) {
            //pop
            seed = growStack.pop();
            for (int i = 0; i < 8; i++) {
                Point pToGrowing = new Point(seed.x + dir[i][0], seed.y + dir[i][1]);
                // Width is taken from input[0].length, so every row must be as long as the first.
                if (pToGrowing.x < 0 || pToGrowing.y < 0 || pToGrowing.x > (input[0].length - 1) || (pToGrowing.y > input.length - 1))
                    continue;

                int pGrowValue = growImage[pToGrowing.y][pToGrowing.x];
                // The comparison below is strict. With threshold 4, values 10, 13 and 16 all join,
                // because each step differs by 3, even though 16 is 6 away from 10. A threshold of
                // 0 or less grows nothing beyond the seed.
                int pSrcValue = input[seed.y][seed.x];
                // A pixel is marked when it is pushed, so each pixel enters the stack at most once
                // and the loop ends after at most one visit per pixel.
                if (pGrowValue == 0) {
                    int pCurValue = input[pToGrowing.y][pToGrowing.x];
                    if (Math.abs(pSrcValue - pCurValue) < threshold) {
                        growImage[pToGrowing.y][pToGrowing.x] = 255;
                        //push
                        growStack.push(pToGrowing);
                    }
                }
            }
        }

        return growImage;
    }
	

	public int[] regionGrow(int[] input, int w, int h, Point seed, int threshold){
		 //Convert data to 2D array
        int[][] input2D = ImageArrayUtils.arrayTo2D(input,w,h);
        int[][] out2D = regionGrow(input2D, seed, threshold);
        //output
        int[] output = ImageArrayUtils.arrayTo1D(out2D);
        return output;
	}
	

	public Set<Tuple<Integer>> getRegion(int[][] input, Point seed, int threshold){
		Set<Tuple<Integer>> set = new HashSet<>();
        int[][] grown = regionGrow(input,seed,threshold);
        for(int i=0;i<grown.length;i++){
            for(int j=0;j< grown[0].length;j++){
                if(grown[i][j]==255){
                	// The tuple keeps the source value, not the mask value, so paint can redraw
                	// the region in its original greys.
                	Tuple<Integer> tuple = new Tuple<>(j,i,input[i][j]);
                	set.add(tuple);
                }
            }
        }
        return set;
	}
	
	
	public Set<Tuple<Integer>> getRegion(int[] input, int w, int h, Point seed, int threshold){
        //Convert data to 2D array
	    int[][] input2D = ImageArrayUtils.arrayTo2D(input,w,h);
        return getRegion(input2D, seed, threshold);
	}

	
	/**
	 * Pixels not in the set stay 255. Each tuple writes its type value at its Y row and X column,
	 * so a tuple outside w by h throws.
	 */
	public void paint(Set<Tuple<Integer>> set, int w, int h, String dstImage){
		int[][] image = new int[h][w];
		for(int[] row: image)Arrays.fill(row, 255);
		for(Tuple<Integer> tuple : set){
			image[tuple.getY()][tuple.getX()] = tuple.getType();
		}
		ImageIOUtils.writeImage(dstImage,"jpg",image);
	}

	public static void main(String[] args){
	    String orgImage = "F:/Temp/Original-Part/000021001-20130228-US-1-28.jpg";
	    String dstImage = "F:/Temp/Output/output-1.jpg";
        BufferedImage bi = ImageIOUtils.readImage(orgImage);
        RegionGrowing regionGrowing = new RegionGrowing();
        //test 1D array
        int [] pixels1D = ImageArrayUtils.imageToArray1D(bi); 
        int[] out1D  = regionGrowing.regionGrow(pixels1D,bi.getWidth(),bi.getHeight(),new Point(10,300),4);
        ImageIOUtils.writeImage(dstImage,"jpg",out1D,bi.getWidth());
        //test 2D array
        dstImage = "F:/Temp/Output/output-2.jpg";
        int[][] pixels2D = ImageArrayUtils.imageToArray2D(bi);
        int[][] out2D  = regionGrowing.regionGrow(pixels2D, new Point(10,300),4);
        ImageIOUtils.writeImage(dstImage,"jpg",out2D);
        //test region extraction and painting
        dstImage = "F:/Temp/Output/output-3.jpg";
        Set<Tuple<Integer>> set  = regionGrowing.getRegion(ImageArrayUtils.imageToArray2D(bi),new Point(10,300),10);
        regionGrowing.paint(set, bi.getWidth(), bi.getHeight(), dstImage);
        System.out.println("Test Done!!");
    }
}

package ai.filter.grow;

import ai.utils.image.ImageArrayUtils;
import ai.utils.image.ImageIOUtils;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Stack;

/**
 * Magic-wand selection. Fills pixels whose value is within threshold of the seed's value, using a
 * stack of scanline segments.
 */
public class WandFilter {
    private int threshold;

    /**
     * Constructor with the given threshold.
     *
     * @param threshold the color tolerance that the wand takes.
     */
    public WandFilter(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Gets the color tolerance that the wand takes.
     *
     * @return an integer of color tolerance
     */
    public int getThreshold() {
        return this.threshold;
    }

    /**
     * Sets the color tolerance that the wand takes.
     *
     * @param threshold the new color tolerance of the wand
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Inner class used for recording the current row
     * being filled and the left and right bounds of the row.
     */
    private class Line {
        /**
         * Segment bounds are exclusive: only pixels left+1 to right-1 are tested. dir is +1 or -1,
         * the row step the segment was pushed with.
         */
        private int y;
        private int left;
        private int right;
        private int dir;

        /**
         * Gets the y-coordinate of the current line
         * @return the y-coordinate of the line in the image
         */
        public int getY() {
            return y;
        }

        /**
         * Sets the y-coordinate of the current line
         * @param y the new y-coordinate of the line
         */
        public void setY(int y) {
            this.y = y;
        }

        /**
         * Gets the minimum x-coordinate of the (incomplete) line
         * @return the left-most point to be checked for the wand algorithm
         */
        public int getLeft() {
            return left;
        }

        /**
         * Gets the maximum x-coordinate of the (incomplete) line
         * @return the right-most point to be checked for the wand algorithm
         */
        public int getRight() {
            return right;
        }

        /**
         * Gets the direction of the parent line
         * @return an integer that refers to the direction of the parent line
         */
        public int getDir() {
            return dir;
        }

        /**
         * Constructor for the inner class
         * @param y the y-coordinate of the line in the image
         * @param left the minimum x-coordinate of the line to be checked
         * @param right the maximum x-coordinate of the line to be checked
         * @param dir the direction of the parent line
         */
        public Line(int y, int left, int right, int dir) {
            this.y = y;
            this.left = left;
            this.right = right;
            this.dir = dir;
        }
    }

    /**
     * Runs the scanline udpate algorithm on the image data from the starting point
     * and returns an output array containing the binary result of the wand.
     * @param input the array of RGB values of the original image
     * @param w the width of the image
     * @param h the height of the image
     * @param seedX the x-coordinate of the seed point
     * @param seedY the y-coordinate of the seed point
     * @return the output array of the binarized result
     */
    public int[] filterWand(int[] input, int w, int h, int seedX, int seedY)
    {
        int minimumX = w+1, maximumX = -1, minimumY = h+1, maximumY = -1;
        int dy;
        int dyl;
        int dyr;

        // Row-major index of the seed. The seed must lie inside the image, or the read below
        // throws.
        int i = seedY*w + seedX;

        // A pixel is filled only while unvisited, so each pixel is filled at most once. A segment
        // is pushed only after a new pixel is filled, which bounds the number of segments and lets
        // the loop end.
        int [] visited = new int[w*h];
        // Every pixel is compared with this one value, not with its neighbour, so the fill cannot
        // drift away from the seed's value.
        int sampleColor = input[i];
        int [] output = new int[w*h];

        Stack<Line> stack = new Stack<Line>();
        // Exclusive bounds seedX-1 and seedX+1 make the first segment test only the seed column.
        Line seed = new Line(seedY, seedX-1, seedX+1, 1);
        stack.add(seed);

        Line curLine;
        Boolean checkY;

        while(stack.size()>0){

            curLine = stack.pop();

            checkY = false;

            for(int x = curLine.getLeft()+1; x < curLine.getRight(); x++) {
                dy = (curLine.getY()) * w;

                // The comparison is inclusive: a difference equal to threshold still fills.
                if (visited[dy + x] != 1 && Math.abs(input[dy + x] - sampleColor) <= threshold) {
                    checkY = true;
                    output[dy + x] = 1;
                    visited[dy + x] = 1;

                    int xl = x - 1;
                    //Scan to the left
                    while (xl > -1) {

                        dyl = dy + xl;

                        if (visited[dyl] != 1 && Math.abs(input[dyl] - sampleColor) <= threshold) {

                            output[dyl] = 1;
                            visited[dyl] = 1;
                            xl--;
                        } else {
                            break;
                        }
                    }

                    int xr = x + 1;
                    //Scan to the right
                    while (xr < w) {

                        dyr = dy + xr;

                        if (visited[dyr] != 1 && Math.abs(input[dyr] - sampleColor) <= threshold) {

                            output[dyr] = 1;
                            visited[dyr] = 1;
                            xr++;
                        } else {

                            break;
                        }
                    }

                    //Update min and max bounds
                    if (xl < minimumX)
                        minimumX = xl + 1;
                    if (xr > maximumX)
                        maximumX = xr - 1;

                    //Add new lines from left to right for scans in the row immediately above and below
                    int newY;

                    // This step goes back toward the row the segment came from. Only the parts
                    // beyond the parent's span are pushed, with the direction reversed, because
                    // the parent's own span was already scanned from there.
                    newY = curLine.getY() - curLine.getDir();

                    //If the new Y is inside of the image height
                    if (newY >= 0 && newY < h) {

                        // The seed has no parent row, so its whole span goes back toward the row
                        // above.
                        if (curLine == seed) {
                            stack.push(new Line(newY, xl, xr, -curLine.getDir()));
                        }

                        //If the new line extends past the parent line in the left-most direction
                        if (xl < curLine.getLeft()) {
                            //Add the section past the parent to stack with the new direction
                            stack.push(new Line(newY, xl, curLine.getLeft(), -curLine.getDir()));
                        }

                        //If the new line extends past the parent line in the right-most direction
                        if (curLine.getRight() < xr) {
                            //Add the section past the parent to stack with the new direction
                            stack.push(new Line(newY, curLine.getRight(), xr, -curLine.getDir()));
                        }
                    }

                    // The fill continues one row further in the same direction across the whole
                    // filled span, again with exclusive bounds.
                    newY = curLine.getY() + curLine.getDir();

                    //If the new Y is inside of the image height
                    if (newY >= 0 && newY < h && xl < xr) {
                        stack.push(new Line(newY, xl, xr, curLine.getDir()));
                    }
                }
            }

            //if y was updated then set the correct max and min bounds for y
            if(checkY)
            {
                if(curLine.getY() < minimumY)
                    minimumY = curLine.getY();
                if(curLine.getY() > maximumY)
                    maximumY = curLine.getY();
            }
        }

        // 1 marks filled pixels and 0 the rest, with w*h entries in row-major order.
        return output;
    }

    /**
     * Flood fills the selected color.
     * @param input the 2D array of the original image
     * @param seedX the x-coordinate of the starting point of the flood fill
     * @param seedY the y-coordinate of the starting point of the flood fill
     * @return 2D representation of binary fill
     */
    public int[][] filterWand(int[][] input, int seedX, int seedY)
    {
        // Width is the first row's length, so rows are expected to be the same length.
        int[] output = filterWand(ImageArrayUtils.arrayTo1D(input), input[0].length,input.length,seedX,seedY);
        return ImageArrayUtils.arrayTo2D(output, input[0].length, input.length);
    }
    
    
    
    // Collects the indices of filled pixels that touch an empty neighbour or lie on the image edge.
    private HashSet<Integer> getBorderIndices(int[] input, int w, int h){
    	HashSet<Integer> border = new HashSet<>();
    	int x1=w-1,y1=h-1;
    	// The interior loop skips the outer rows and columns so that k±1, k±w and the diagonals
    	// stay in range. For w=5, h=4 it tests only x 1..3 on y 1..2.
    	for (int y=1;y<y1;++y){
      	for (int x=1;x<x1;++x){
        		int k=y*w+x;
        		if (input[k]==0) continue; 
        		int k1=k+w,k2=k-w;  
        		if(input[(k+1)]==0||input[(k-1)]==0
        				||input[(k1  )]==0
        				||input[(k1+1)]==0
        				||input[(k1-1)]==0
        				||input[(k2  )]==0
        				||input[(k2+1)]==0
        				||input[(k2-1)]==0){
        			border.add(k);
        		}
      	}
    	}
    	// Filled pixels on the image edge are always border. Here only a value of exactly 1
    	// counts, unlike the nonzero test above, so input is expected as the 0/1 mask filterWand
    	// returns. The set keeps corner pixels only once.
    	for(int y=0;y<h;y++) if(input[(y*w)]==1) border.add((y*w));
    	for(int x=0;x<w;x++)if(input[(x)]==1)border.add((x));
    	int k=w-1;
    	for(int y=0;y<h;y++)if(input[(y*w+(k))]==1)border.add((y*w + k));
    	k=(h-1)*w;
    	for(int x=0;x<w;x++)if(input[(k+(x))]==1)border.add((k+(x)));
    	return border;  
    }
    
    
	/**
	 * Copies baseImage, painting the border pixels of wandArea 0xFFFF0000, opaque red as ARGB.
	 * Both arrays are row-major, and baseImage needs at least w*h entries.
	 */
	public int[] drawOutline(int[] baseImage,int[] wandArea, int w, int h) {
		HashSet<Integer> border = getBorderIndices(wandArea, w, h);
		int[] result = new int[baseImage.length];
		for (int i = 0; i < wandArea.length; i++) {
			if (border.contains(i))
				result[i] = 0xFFFF0000; 
			else
				result[i] = baseImage[i];
		}
		return result;
	}
        
     /**
      * Width and height come from baseImage, so wandArea must have the same shape.
      */
     public int[][] drawOutline(int[][] baseImage,int[][] wandArea) {
    	 int w = baseImage[0].length;
    	 int h = baseImage.length;
    	 HashSet<Integer> border = getBorderIndices(ImageArrayUtils.arrayTo1D(wandArea), w, h);
    	 int[][] result = new int[h][w];
    	 for (int i = 0; i < wandArea.length; i++) {
    		 for (int j = 0;j<wandArea[0].length;j++){
    			 if (border.contains(i*w+j))
    				 result[i][j] = 0xFFFF0000; 
    			 else
    				 result[i][j] = baseImage[i][j];
    		 }
    	 }
    	 return result;
     }
	
	 /**
	  * Border pixels of wandArea become 255 on a 0 background, in a new array of the same shape.
	  */
	 public int[][] markOutline(int[][] wandArea) {
		 int h = wandArea.length;
		 int w = wandArea[0].length;
		 HashSet<Integer> border = getBorderIndices(ImageArrayUtils.arrayTo1D(wandArea), w, h);
		 int[][] result = new int[h][w];
		 for(int i=0;i<h;i++){
			 for(int j=0;j<w;j++){
				 if (border.contains(i*w+j))
					 result[i][j] = 255; 
				 else 
					 result[i][j] = 0;
			 }	 
		 }
		 return result;
	 }
    

    /**
     * A sample test code for testing the wand filter algorithm.
     * <br/>
     * NOTE: This part is only for testing!
     *
     */
    public static void main(String[] args)
    {
        BufferedImage bi = ImageIOUtils.readImage("images/input-1/median.jpg");
        
        WandFilter wand = new WandFilter(32);
        // The outline is drawn over a different image than the one filled, so the two images must
        // have the same size.
        int[] baseImage = ImageArrayUtils.imageToArray1D(ImageIOUtils.readImage("images/input-1/600437868-20160307-US-1-7.jpg"));
        int[] result = wand.filterWand(ImageArrayUtils.imageToArray1D(bi), bi.getWidth(), bi.getHeight(), 14, 500);

        int[] output = wand.drawOutline(baseImage, result, bi.getWidth(), bi.getHeight());

        ImageIOUtils.writeImage("images/output-1/flood-fill.jpg","jpg",output,bi.getWidth());

    }
}

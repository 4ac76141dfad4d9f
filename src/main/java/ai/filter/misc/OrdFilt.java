/*
 * Runs a sliding-window rank filter over a row-major image held in a flat array, in an int version
 * and a double version with the same steps. Padding grows width and height by kernel_size - 1,
 * giving one window per original pixel. One ordered chain per padded row holds that row's current
 * kernel_size values, and stepping x pops the oldest value and adds the next. Each output takes a
 * rank from values read off the front of kernel_size consecutive chains.
 */
package ai.filter.misc;

import ai.filter.ConvolveFilter;
import ai.utils.ShapeUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class OrdFilt {

	public static void main(String[] args) throws IOException {
		String path = "/home/user/c.jpg";
		int[] img = ShapeUtils.readImg(path);
		BufferedImage bi = ImageIO.read(new File(path));
		int width = bi.getWidth();
		
		double[] arr = ShapeUtils.toDouble(img);
		OrdFilt.ordfilt(arr, width, 0, 50);
		img = OrdFilt.ordfilt(img, width, 0, 50);
		ShapeUtils.writeImg("/home/user/test.jpg", img, width);
	}
	
	public static int[] ordfilt(int[] input, int width, int pos, int kernel_size) throws IOException {
		int height = input.length / width;
		int originWidth = width;
		ConvolveFilter cf = new ConvolveFilter();
	
		// Odd sizes pad pad_size on both sides, and even sizes pad pad_size - 1 and pad_size.
		// Either way the growth is kernel_size - 1; for example, 50 gives 24 + 25 = 49.
		int pad_size = kernel_size / 2;
		int[][] padded = null;
		if((kernel_size % 2) == 1) {
			padded = cf.pad(input, width, pad_size, pad_size, ConvolveFilter.NEAREST);
			width += 2 * pad_size;
			height += 2 * pad_size;
		} 
		else {
			padded = cf.pad(input, width, pad_size-1, pad_size, ConvolveFilter.NEAREST);
			width += 2 * pad_size - 1;
			height += 2 * pad_size - 1;
		}

		int[] dst = new int[input.length];
		
		OrderedChain[] chains = new OrderedChain[height];
		
		// Chains start on columns 0 to kernel_size-1, the window for output column 0; building a
		// chain needs kernel_size of at least 2.
		for(int y = 0; y < height; y++) {
			int[] arr = Arrays.copyOfRange(padded[y], 0, kernel_size);
			chains[y] = new OrderedChain(arr);
		}
				
		for(int y = 0; y <= height-kernel_size; y++) {
			
			int[] arr = new int[kernel_size * (pos+1)];
			int idx = 0;
			for(int i = 0; i < kernel_size; i++) {
				for(int j = 0; j <= pos; j++) {
					arr[idx++] = chains[y+i].get(j);
				}
			}
				
			Arrays.sort(arr);	
			// Takes the first pos+1 values of each of kernel_size chains and picks index
			// kernel_size*(pos+1)-1-pos of the sorted values. For kernel_size 3 and pos 0, that is
			// index 2: the largest of the three row minima at the first column.
			int val = arr[kernel_size * (1+pos) - 1 - pos];
			// dst is sized to the input and indexed with the originWidth stride, so its layout
			// follows the input.
			dst[y*originWidth] = val;
		}				
		
		// After the pop and add at column x, the chains cover columns x-kernel_size+1 to x, so
		// output columns run from 1 up to the original width minus 1.
		for(int x = kernel_size; x < (width); x++) {
			
			for(int y = 0; y < height; y++) {
				
				chains[y].pop();
				chains[y].add(padded[y][x]);
			}
			
			for(int y = 0; y <= height - kernel_size; y++){
	
				int[] arr = new int[kernel_size * (pos+1)];
				int idx = 0;

				for(int i = 0; i < kernel_size; i++) {
					for(int j = 0; j <= pos; j++) {
						arr[idx++] = chains[y+i].get(j);
					}
				}
					
				Arrays.sort(arr);
				int val = arr[kernel_size * (1+pos) - 1 - pos];
				dst[x - kernel_size + 1 + y * originWidth] = val;
			}
		}
		
		return dst;
	}
	
	/**
	 * Same steps as the int version, using OrderedChain2 on doubles.
	 */
	public static double[] ordfilt(double[] input, int width, int pos, int kernel_size) {
		int height = input.length / width;
		int originWidth = width;
		ConvolveFilter cf = new ConvolveFilter();
	
		int pad_size = kernel_size / 2;
		double[][] padded = null;
		if((kernel_size % 2) == 1) {
			padded = cf.pad(input, width, pad_size, pad_size, ConvolveFilter.NEAREST);
			width += 2 * pad_size;
			height += 2 * pad_size;
		} 
		else {
			padded = cf.pad(input, width, pad_size-1, pad_size, ConvolveFilter.NEAREST);
			width += 2 * pad_size - 1;
			height += 2 * pad_size - 1;
		}

		double[] dst = new double[input.length];
		
		OrderedChain2[] chains = new OrderedChain2[height];
		
		for(int y = 0; y < height; y++) {
			double[] arr = Arrays.copyOfRange(padded[y], 0, kernel_size);
			chains[y] = new OrderedChain2(arr);
		}
				
		for(int y = 0; y <= height-kernel_size; y++) {
			
			double[] arr = new double[kernel_size * (pos+1)];
			int idx = 0;
			for(int i = 0; i < kernel_size; i++) {
				for(int j = 0; j <= pos; j++) {
					arr[idx++] = chains[y+i].get(j);
				}
			}
				
			Arrays.sort(arr);	
			double val = (arr[kernel_size * (1+pos) - 1 - pos]);
			dst[y*originWidth] = val;
		}				
		
		for(int x = kernel_size; x < (width); x++) {
			
			for(int y = 0; y < height; y++) {	
				chains[y].pop();
				chains[y].add(padded[y][x]);
			}
			
			for(int y = 0; y <= height - kernel_size; y++){
	
				double[] arr = new double[kernel_size * (pos+1)];
				int idx = 0;

				for(int i = 0; i < kernel_size; i++) {
					for(int j = 0; j <= pos; j++) {
						arr[idx++] = chains[y+i].get(j);
					}
				}
					
				Arrays.sort(arr);
				double val = (arr[kernel_size * (1+pos) - 1 - pos]);
				dst[x - kernel_size + 1 + y * originWidth] = val;
			}
		}
		
		return dst;
	}
}

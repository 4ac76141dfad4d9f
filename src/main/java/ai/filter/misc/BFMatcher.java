/*
 * Builds a square cost matrix from MathUtils.distance values between two sets of feature rows,
 * sets ambiguous or distant pairs to Double.MAX_VALUE, and passes it to Hungarian.assign for a
 * one-to-one matching. Padding makes the matrix square when the sets differ in size. A row pass
 * and then a column pass apply a ratio test, and the column pass also drops distances of 280 or
 * more; both passes sort indices with ArrayIndexComparator.
 */
package ai.filter.misc;

import ai.calc.graph.Hungarian;
import ai.utils.MathUtils;
import ai.utils.ShapeUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class BFMatcher {

	public static void main(String[] args) throws IOException{
		
		double[][] feat1 = ShapeUtils.loadMatrix("/home/user/e1.txt");
		double[][] feat2 = ShapeUtils.loadMatrix("/home/user/f1.txt");
		
		// The matrix is computed twice, so the printed distances come from a matrix that was not
		// passed to assign.
		double[][] distMat = preprocessAndComputeDist(feat1, feat2);
		double[][] distMat2 = preprocessAndComputeDist(feat1, feat2);
		
		int[] assign = Hungarian.assign(distMat);
		
		for(int i = 0; i < assign.length; i++) {
			System.out.println(i+" "+assign[i]+" "+distMat2[i][assign[i]]);
		}
	}
	
	public static double[][] preprocessAndComputeDist(double[][] feats0, double[][] feats1) {
		// The side is the larger count: for example, 5 and 3 features give a 5x5 matrix whose last
		// two columns are padding.
		int len = feats0.length > feats1.length ? feats0.length : feats1.length;
		
		double[][] distMat = new double[len][len];
		
		for(int i = 0; i < feats0.length; i++) {
			for(int j = 0; j < feats1.length; j++) {
				distMat[i][j] = MathUtils.distance(feats0[i], feats1[j]);
			}
		}
		
		if(feats0.length > feats1.length) {
	
			for(int i = feats1.length; i < feats0.length; i++) {
				for(int j = 0; j < feats0.length; j++) {
					distMat[j][i] = Double.MAX_VALUE;
				}
			}	
		}
		else
		{
			for(int i = feats0.length; i < feats1.length; i++) {
				for(int j = 0; j < feats1.length; j++) {
					distMat[i][j] = Double.MAX_VALUE;
				}
			}
		}
		
		// With thres at 0, an entry is cleared only when score is 0. That happens when the ratio
		// is not above 0.8, when the ratio is NaN from 0/0, or when exp underflows for a huge
		// copy[0]. For example, a best of 10 and a candidate of 20 give 0.5, so the candidate is
		// cleared, while 12 gives 0.83 and is kept.
		double thres = 0.0;
		for(int i = 0; i < len; i++) {
			
			// Sorting a copy means each decision in this row uses the row's values from before any
			// of this pass's edits.
			double[] copy = Arrays.copyOf(distMat[i], len);
			BFMatcher.ArrayIndexComparator comparator = new BFMatcher.ArrayIndexComparator(copy);
			Integer[] indexes = comparator.createIndexArray();
			Arrays.sort(indexes, comparator);
			
			for(int j = 1; j < len; j++) {			
				double ratio = copy[indexes[0]] / copy[indexes[j]];
				double score = ratio > 0.8 ? Math.exp(-0.01 * copy[0]) : 0.0;
				
				if(score <= thres) {
					distMat[i][indexes[j]] = Double.MAX_VALUE;
				}		
			}			
		}

		for(int i = 0; i < len; i++) {

			double[] copy = new double[len];
			for(int j = 0; j < len; j++) copy[j] = distMat[j][i];
			BFMatcher.ArrayIndexComparator comparator = new BFMatcher.ArrayIndexComparator(copy);
			Integer[] indexes = comparator.createIndexArray();
			Arrays.sort(indexes, comparator);

			// The column pass sees the row pass's edits, and a column's best entry survives only
			// below 280.
			if(distMat[indexes[0]][i] >= 280) {
				distMat[indexes[0]][i] = Double.MAX_VALUE;
			}
			
			for(int j = 1; j < len; j++) {
				double ratio = copy[indexes[0]] / copy[indexes[j]];	
				double score = ratio > 0.8 ? Math.exp(-0.01 * copy[indexes[j]]) : 0.0;
		
				if((score <= thres) || (distMat[indexes[j]][i] >= 280)) {
					distMat[indexes[j]][i] = Double.MAX_VALUE;
				}
			}			
		}
		
		return distMat;
	}
	
	private static class ArrayIndexComparator implements Comparator<Integer> {
	    private final double[] array;

	    public ArrayIndexComparator(double[] array) {
	        this.array = array;
	    }

	    public Integer[] createIndexArray() {
	        Integer[] indexes = new Integer[array.length];
	        for (int i = 0; i < array.length; i++) {
	            indexes[i] = i; 
	        }
	        return indexes;
	    }

	    @Override
	    public int compare(Integer index1, Integer index2)
	    {
	         return Double.valueOf(array[index1]).compareTo(array[index2]);
	    }
	}
}

/*
 * Estimates a 3x3 planar homography between matched 2D point sets with RANSAC, and stores the best
 * matrix and its inlier indices in H and inliner. getTransform gathers the pairs named by match
 * and calls ransac. ransac repeatedly fits computeTransform to four random pairs and scores every
 * pair with computeDist. transform applies a matrix to a batch of points, and getH and getInliner
 * return the fields after a run.
 */
package ai.filter.misc;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

import java.util.ArrayList;
import java.util.List;

public class Homograph {
    private double[][] H;
    private List<Integer> inliner;
    /**
     * Upper bound on RANSAC rounds, shared by all instances.
     */
    public static int iter = 3000;

    public double[][] getH() {
        return H;
    }

    public void setH(double[][] h) {
        H = h;
    }

    public List<Integer> getInliner() {
        return inliner;
    }

    public void setInliner(List<Integer> inliner) {
        this.inliner = inliner;
    }

    public void getTransform(double[][] x, double[][] y, int[][] match, double thres, double min_dist){
        double[][] new_x = new double[match.length][2];
        double[][] new_y = new double[match.length][2];
        int i = 0;
        for (int[] m: match){
            new_x[i] = x[m[0]];
            new_y[i] = y[m[1]];
            i++;
        }
        ransac(new_x, new_y, thres, min_dist);

    }

    public double[][] transform(double[][] H, double[][] x){
        double[][] i_x = new double[x.length][3];
        for (int i = 0; i < x.length; i++) {
            i_x[i][0] = x[i][0];
            i_x[i][1] = x[i][1];
            i_x[i][2] = 1;
        }
        Matrix trans = new Matrix(H);
        Matrix i_x_m = new Matrix(i_x);
        // Points become homogeneous columns [x, y, 1], are multiplied by H, and are then divided
        // by their third coordinate, which leaves that coordinate at 1.
        double[][] y = trans.times(i_x_m.transpose()).transpose().getArray();
        for (double[] p: y){
            p[0] /= p[2];
            p[1] /= p[2];
            p[2] /= p[2];
        }
        return y;
    }

    /**
     * ransac
     * @param x [[x, y], ...]
     * @param y
     * @param threshold \in (0, 1)
     * @param min_dist
     */
    public void ransac(double[][] x, double[][] y, double threshold, double min_dist) {
        // A length mismatch is only reported; the loop still indexes y with x's indices.
        if (x.length != y.length) {
            System.err.println("not corresponses");
        }
        List<Integer> maxInliners = new ArrayList<>();
        double[][] maxH = null;
        int select_num = 4;
        double[][] x_selected = new double[select_num][2];
        double[][] y_selected = new double[select_num][2];
        int k = 0;
        for (k = 0 ; k < iter; k++) {
            List<Integer> inliners = new ArrayList<>();
            for (int i = 0; i < select_num; i++) {
                // Indices are drawn independently, so one sample can repeat a pair.
                int idx = (int)(Math.random() * x.length);
                x_selected[i] = x[idx];
                y_selected[i] = y[idx];
            }
            double[][] H = computeTransform(x_selected, y_selected);
            for (int i = 0; i < x.length; i++) {
                double dist = computeDist(H, x[i], y[i]);
                if (dist < min_dist) {
                    inliners.add(i);
                }
            }
            // Only a strictly larger count replaces the best, so if no round finds an inlier, H
            // ends up null.
            if (inliners.size() > maxInliners.size()) {
                maxInliners = inliners;
                maxH = H;
            }
            // Early exit: for example, 100 pairs with threshold 0.8 stop once more than 80 inliers
            // are found.
            if (maxInliners.size() > (x.length * threshold))
                break;
        }
        H = maxH;
        inliner = maxInliners;
    }

    /**
     * compute transform matrix
     * @param x [[x, y], ...]
     * @param y [[x, y], ...]
     * formula = H * x = y
     * H = [[h0, h1, h2],
     *      [h3, h4, h5],
     *      [h6, h7, h8]]
     * @return H
     */
    public static double[][] computeTransform(double[][] x, double[][] y) {
        int n = x.length;
        // Jama's SVD needs at least as many rows as columns; the zero rows added for fewer than
        // 5 pairs leave the solution alone.
        double[][] A = new double[Math.max(2 * n, 9)][9];
        // Each pair (x, y) to (u, v) adds two rows of A h = 0: [x, y, 1, 0, 0, 0, -ux, -uy, -u]
        // and [0, 0, 0, x, y, 1, -vx, -vy, -v].
        for (int i = 0; i < n; i++) {
            A[2 * i][0] = x[i][0];
            A[2 * i][1] = x[i][1];
            A[2 * i][2] = 1;
            A[2 * i + 1][3] = x[i][0];
            A[2 * i + 1][4] = x[i][1];
            A[2 * i + 1][5] = 1;
            A[2 * i][6] -= (y[i][0] * x[i][0]);
            A[2 * i + 1][6] -= (y[i][1] * x[i][0]);
            A[2 * i][7] -= (y[i][0] * x[i][1]);
            A[2 * i + 1][7] -= (y[i][1] * x[i][1]);
            A[2 * i][8] -= y[i][0];
            A[2 * i + 1][8] -= y[i][1];
        }
        Matrix AMat = new Matrix(A);
        SingularValueDecomposition decomposition = AMat.svd();

        // Jama orders singular values from largest down, so row 8 of V transposed is the right
        // singular vector for the smallest one, the least-squares solution of A h = 0.
        double[] HV = decomposition.getV().transpose().getArray()[8];

        double[][] H = new double[3][3];
        for (int i = 0; i < HV.length; i++) {
            // Dividing by the last entry scales H so that H[2][2] is 1.
            H[i / 3][i % 3] = HV[i] / HV[8];
        }
        return H;
    }

    public double computeDist(double[][] H, double[] x, double[] y) {
        Matrix H_M = new Matrix(H);
        Matrix x_M = new Matrix(new double[][]{{x[0]}, {x[1]}, {1}});
        Matrix t_M = H_M.times(x_M);

        double[][] tmp = t_M.getArray();
        double[] t = new double[2];
        t[0] = tmp[0][0] / tmp[2][0];
        t[1] = tmp[1][0] / tmp[2][0];

        // Euclidean distance between y and x mapped through H.
        return Math.sqrt((t[0] - y[0])*(t[0] - y[0]) + (t[1] - y[1])*(t[1] - y[1]));
    }

}

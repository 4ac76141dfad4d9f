/*
 * Builds SIFT-style keypoint data from a grayscale image. createInitialImage blurs an int image
 * into a double image. calcOrientationHist finds a dominant gradient direction around one point.
 * calcSIFTDescriptor turns that point's neighbourhood, measured relative to that direction, into a
 * vector of d*d*n values, 128 with the defaults. Both histogram methods take central-difference
 * gradients, convert them with the shared fastAtan2 and magnitude helpers into degrees and
 * lengths, and weight them by a Gaussian. The public static tuning fields are not final, so
 * changing one alters every later call.
 */
package ai.filter.misc;

import ai.filter.ConvolveFilter;
import ai.utils.ShapeUtils;

public class SIFTDescriptor
{
    /**
     * Orientation bins, used both for the dominant-direction histogram and for each descriptor
     * cell.
     */
    public static int N_BINS = 8;
    /**
     * The descriptor grid is this many cells on each side, so 4 gives 16 cells of N_BINS bins
     * each.
     */
    public static int SIFT_DESCR_WIDTH = 4;
    /**
     * Target norm that the clipped descriptor is scaled to before rounding.
     */
    public static float SIFT_INT_DESCR_FCTR = 512.f;
    /**
     * Fraction of the descriptor's L2 norm at which each entry is capped.
     */
    public static float SIFT_DESCR_MAG_THR = 0.2f;
    /**
     * Blur the input is taken to already have; createInitialImage only adds the difference.
     */
    public static float SIFT_INIT_SIGMA = 0.5f;
    /**
     * Multiplies sigma to give both the orientation window radius and the descriptor cell width.
     */
    public static float SIFT_ORI_SIG_FCTR = 3.0f;
    /**
     * A histogram peak must reach this fraction of the highest bin to set the angle.
     */
    public static float SIFT_ORI_PEAK_RATIO = 0.8f;

    public static double[][] createInitialImage(int[][] img, double sigma)
    {
        // Gaussian blurs combine by adding variances, so only sqrt(sigma^2 - 0.25) more blur is
        // needed; sigma 1.6 gives sqrt(2.31), about 1.52, and the 0.01 floor keeps it at least 0.1
        // when sigma is 0.5 or less.
        double sig_diff = Math.sqrt(Math.max(sigma * sigma - SIFT_INIT_SIGMA * SIFT_INIT_SIGMA, 0.01f));

        int ksize = 13;
        double[] kernel = gaussianKernel(ksize, sig_diff);

        ConvolveFilter cf = new ConvolveFilter();
        // The same 13-tap kernel is passed as both kernel arguments with REFLECT borders, and the
        // flat result is reshaped into rows as wide as the input.
        return ShapeUtils.to2D(cf.conv2(img, kernel, kernel, ConvolveFilter.REFLECT), img[0].length);
    }

    /**
     * Returns, in degrees, the angle of the last bin in index order that beats both neighbours and
     * reaches 80% of the maximum, or 0 when none does; ptx is the column and pty the row.
     */
    public static double calcOrientationHist(double[][] img, int ptx, int pty, double sigma)
    {
        int i, j, k, len, radius, x, y, n;
        double expf_scale;
        double[] hist, temphist;

        n = N_BINS;
        hist = new double[n];
        // The window radius is 3*sigma rounded, so sigma 2 gives radius 6: a 13 by 13 window of at
        // most 169 samples.
        radius = (int) Math.round(SIFT_ORI_SIG_FCTR * sigma);
        double sigmaD = SIFT_ORI_SIG_FCTR * sigma;
        double angle = 0;
        expf_scale = -1.0 / (2.0 * sigmaD * sigmaD);

        len = (radius * 2 + 1) * (radius * 2 + 1);

        double[] X = new double[len];
        double[] Y = new double[len];
        double[] Mag = new double[len];
        double[] Ori = new double[len];
        double[] W = new double[len];
        temphist = new double[n + 4];

        int rows = img.length;
        int cols = img[0].length;

        for (i = 0; i < n; i++)
            temphist[i] = 0.0f;

        // Compute gradient values and the weights over the pixel neighborhood
        for (i = -radius, k = 0; i <= radius; i++)
        {
            y = pty + i;
            // Border rows and columns are skipped because the central difference reads one pixel
            // on each side; k counts only the samples kept.
            if (y <= 0 || y >= rows - 1) continue;
            for (j = -radius; j <= radius; j++)
            {
                x = ptx + j;
                if (x <= 0 || x >= cols - 1)
                    continue;

                double dx = img[y][x + 1] - img[y][x - 1];
                // dy is the row above minus the row below, so positive dy points up the image.
                double dy = img[y - 1][x] - img[y + 1][x];

                X[k] = (float) dx;
                Y[k] = (float) dy;
                // Gaussian weight on the squared offset from the point, with standard deviation
                // 3*sigma.
                W[k] = Math.exp(expf_scale * (i * i + j * j));
                k++;
            }
        }
        len = k;
        // The helpers run over the full arrays, but only the first k entries are read afterwards.
        fastAtan2(Y, X, Ori);
        magnitude(X, Y, Mag);

        for (k = 0; k < len; k++)
        {
            // Rounds to the nearest 45-degree bin: 100 degrees gives 2.22, so bin 2; 350 gives
            // 7.78, rounds to 8 and wraps to 0.
            int bin = (int) Math.round((n / 360.f) * Ori[k]);
            if (bin >= n)
                bin = bin - n;
            if (bin < 0)
                bin = bin + n;
            temphist[bin] += W[k] * Mag[k];
        }

        // smooth the histogram
        for (i = n - 1; i >= 0; i--)
            temphist[i + 2] = temphist[i];
        // Once the bins sit two slots higher, the two pad slots on each side get copies of the
        // opposite end's bins, so the histogram wraps and the kernel below can read two neighbours
        // on both sides of every bin.
        temphist[0] = temphist[n];
        temphist[1] = temphist[n + 1];
        temphist[n + 2] = temphist[2];
        temphist[n + 3] = temphist[3];

        // Each bin becomes a 1-4-6-4-1 weighted average, dividing by 16, of itself and its two
        // neighbours on each side.
        for (i = 2; i < n + 2; i++)
            hist[i - 2] = (temphist[i - 2] + temphist[i + 2]) * (1.0f / 16.0f) +
                    (temphist[i - 1] + temphist[i + 1]) * (4.0f / 16.0f) +
                    temphist[i] * (6.0f / 16.0f);

        double maxval = hist[0];
        for (i = 1; i < n; i++)
            maxval = Math.max(maxval, hist[i]);
        float mag_thr = (float) (maxval * SIFT_ORI_PEAK_RATIO);
        for (j = 0; j < n; j++)
        {
            // l and r2 wrap, so bin 0 and bin n-1 count as neighbours.
            int l = j > 0 ? j - 1 : n - 1;
            int r2 = j < n - 1 ? j + 1 : 0;
            if (hist[j] > hist[l] && hist[j] > hist[r2] && hist[j] >= mag_thr)
            {
                // A parabola through the peak and its neighbours gives a fractional bin;
                // neighbours 2 and 4 around a peak of 6 at j=3 give 0.5*(2-4)/(2-12+4) = 1/6, so
                // bin is about 3.17.
                double bin = j + 0.5 * (hist[l] - hist[r2]) / (hist[l] - 2.f * hist[j] + hist[r2]);
                bin = bin < 0 ? n + bin : bin >= n ? bin - n : bin;
                // The bin is turned back into degrees and reversed, so bin 2 gives 360 - 90 = 270.
                angle = 360.f - (float) ((360.f / n) * bin);
                if (Math.abs(angle - 360.f) < 0.001)
                    angle = 0;
            }
        }
        return angle;
    }

    /**
     * Returns integer-valued doubles for the patch at column x, row y, with each gradient angle
     * taken relative to ori in degrees.
     */
    public static double[] calcSIFTDescriptor(double[][] img, int x, int y, double ori, double sigma)
    {
        int i, j, k, len, radius, histlen;
        double[] dst;
        int n = N_BINS;
        int d = SIFT_DESCR_WIDTH;
        float exp_scale = -1.0f / (d * d * 0.5f);
        double cos_t = Math.cos(Math.toRadians(ori));
        double sin_t = Math.sin(Math.toRadians(ori));
        double bins_per_rad = n / 360.f;
        double hist_width = SIFT_ORI_SIG_FCTR * sigma;
        // Half the diagonal of a (d+1)-cell square; sigma 1.6 gives cell width 4.8 and radius
        // round(4.8*1.414*2.5) = 17.
        radius = (int) Math.round(hist_width * 1.4142135623730951f * (d + 1) * 0.5);
        // Dividing by the cell width makes c_rot and r_rot below come out in cell units.
        cos_t /= hist_width;
        sin_t /= hist_width;

        len = (radius * 2 + 1) * (radius * 2 + 1);
        // One padding cell on each side and two extra orientation slots keep the interpolation
        // writes inside the array; the defaults give 6*6*10 = 360 entries.
        histlen = (d + 2) * (d + 2) * (n + 2);

        int rows = img.length;
        int cols = img[0].length;

        double[] X = new double[len];
        double[] Y = new double[len];
        double[] Mag = new double[len];
        double[] Ori = new double[len];
        double[] W = new double[len];
        double[] RBin = new double[len];
        double[] CBin = new double[len];
        double[] hist = new double[histlen];

        for (i = 0; i < d + 2; i++)
        {
            for (j = 0; j < d + 2; j++)
                for (k = 0; k < n + 2; k++)
                    hist[(i * (d + 2) + j) * (n + 2) + k] = 0.0f;
        }

        for (i = -radius, k = 0; i <= radius; i++)
        {
            for (j = -radius; j <= radius; j++)
            {
                // Calculate sample's histogram array coords rotated relative to ori.
                // Subtract 0.5 so samples that fall e.g. in the center of row 1 (i.e.
                // r_rot = 1.5) have full weight placed in row 1 after interpolation.
                double c_rot = j * cos_t - i * sin_t;
                double r_rot = j * sin_t + i * cos_t;
                // d/2 is integer division; only samples whose rbin and cbin fall in (-1, d) are
                // kept, because only they reach an interior cell.
                double rbin = r_rot + d / 2 - 0.5;
                double cbin = c_rot + d / 2 - 0.5;
                int r = y + i, c = x + j;

                if (rbin > -1.0 && rbin < d && cbin > -1.0 && cbin < d && r > 0 && r < rows - 1 && c > 0 && c < cols - 1)
                {
                    double dx = img[r][c + 1] - img[r][c - 1];
                    double dy = img[r - 1][c] - img[r + 1][c];
                    RBin[k] = rbin;
                    CBin[k] = cbin;
                    // Gaussian weight with a standard deviation of d/2 cells, since exp_scale is
                    // -1/(0.5*d*d).
                    W[k] = Math.exp((c_rot * c_rot + r_rot * r_rot) * exp_scale);
                    X[k] = dx;
                    Y[k] = dy;
                    k++;
                }
            }
        }
        len = k;
        fastAtan2(Y, X, Ori);
        magnitude(X, Y, Mag);

        for (k = 0; k < len; k++)
        {
            double rbin = RBin[k], cbin = CBin[k];
            // Orientation relative to ori, in bin units; it can be negative, which the single wrap
            // of o0 below corrects.
            double obin = (Ori[k] - ori) * bins_per_rad;
            double mag = Mag[k] * W[k];

            int r0 = (int) Math.floor(rbin);
            int c0 = (int) Math.floor(cbin);
            int o0 = (int) Math.floor(obin);
            rbin -= r0;
            cbin -= c0;
            obin -= o0;

            if (o0 < 0)
                o0 += n;
            if (o0 >= n)
                o0 -= n;

            // The magnitude is split trilinearly, first between rows r0 and r0+1 by rbin's
            // fraction, then between columns, then between orientations, so the eight parts add up
            // to mag; with mag 1 and every fraction 0.5 each part is 0.125.
            double v_r1 = mag * rbin;
            double v_r0 = mag - v_r1;

            double v_rc11 = v_r1 * cbin;
            double v_rc10 = v_r1 - v_rc11;

            double v_rc01 = v_r0 * cbin;
            double v_rc00 = v_r0 - v_rc01;

            double v_rco111 = v_rc11 * obin;
            double v_rco110 = v_rc11 - v_rco111;

            double v_rco101 = v_rc10 * obin;
            double v_rco100 = v_rc10 - v_rco101;

            double v_rco011 = v_rc01 * obin;
            double v_rco010 = v_rc01 - v_rco011;

            double v_rco001 = v_rc00 * obin;
            double v_rco000 = v_rc00 - v_rco001;

            // Row and column are offset by 1 for the padding ring, since r0 and c0 can be -1.
            int idx = ((r0 + 1) * (d + 2) + c0 + 1) * (n + 2) + o0;
            hist[idx] += v_rco000;
            hist[idx + 1] += v_rco001;
            hist[idx + (n + 2)] += v_rco010;
            hist[idx + (n + 3)] += v_rco011;
            hist[idx + (d + 2) * (n + 2)] += v_rco100;
            hist[idx + (d + 2) * (n + 2) + 1] += v_rco101;
            hist[idx + (d + 3) * (n + 2)] += v_rco110;
            hist[idx + (d + 3) * (n + 2) + 1] += v_rco111;
        }

        dst = new double[d * d * n];
        // finalize histogram, since the orientation histograms are circular
        for (i = 0; i < d; i++)
        {
            for (j = 0; j < d; j++)
            {
                int idx = ((i + 1) * (d + 2) + (j + 1)) * (n + 2);
                // Orientation overflow in slot n folds back into bin 0 and slot n+1 into bin 1,
                // closing the circle; only the d by d interior cells are copied out.
                hist[idx] += hist[idx + n];
                hist[idx + 1] += hist[idx + n + 1];
                for (k = 0; k < n; k++)
                    dst[(i * d + j) * n + k] = hist[idx + k];
            }
        }

        double nrm2 = 0;
        // L2||x|| = sqrt(x1^2 + x2^2 + ... + xn^2)
        len = d * d * n;
        for (k = 0; k < len; k++)
            nrm2 += dst[k] * dst[k];
        // Entries are capped at 20% of the L2 norm so a few large gradients weigh less, and the
        // norm of the capped vector is taken again.
        double thr = Math.sqrt(nrm2) * SIFT_DESCR_MAG_THR;
        for (i = 0, nrm2 = 0; i < len; i++)
        {
            double val = Math.min(dst[i], thr);
            dst[i] = val;
            nrm2 += val * val;
        }
        // With the defaults, capped values are scaled to norm 512 and rounded; when no sample was
        // kept both norms are 0, the factor is Infinity, 0*Infinity is NaN and Math.round turns it
        // into 0.
        nrm2 = SIFT_INT_DESCR_FCTR / (Math.max(Math.sqrt(nrm2), thr));
        for (k = 0; k < len; k++)
            dst[k] = Math.round(dst[k] * nrm2);
        return dst;
    }

    private static float PI = (float) Math.PI;
    /**
     * Coefficients of an odd polynomial for atan on [0, 1], prescaled by 180/PI so results come
     * out in degrees.
     */
    private static float atan2_p1 = (0.99978787f) * (180 / PI);
    private static float atan2_p3 = (-0.3258084f) * (180 / PI);
    private static float atan2_p5 = (0.15557866f) * (180 / PI);
    private static float atan2_p7 = (-0.044326555f) * (180 / PI);

    /**
     * x and Mag must be at least as long as y.
     */
    public static void magnitude(double[] x, double[] y, double[] Mag)
    {
        for (int i = 0; i < y.length; i++)
            Mag[i] = Math.sqrt(x[i] * x[i] + y[i] * y[i]);
    }

    public static void fastAtan2(double[] y, double[] x, double[] Ori)
    {
        for (int i = 0; i < y.length; i++)
            Ori[i] = fastAtan2(y[i], x[i]);
    }


    /**
     * Approximates atan2 in degrees, counterclockwise from the positive x axis: it folds to the
     * octant where the ratio is at most 1, evaluates the polynomial, then unfolds by sign; y=1,
     * x=-1 gives 45, then 135.
     */
    public static double fastAtan2(double y, double x)
    {
        double a;
        double ax = Math.abs(x), ay = Math.abs(y);

        if (ax >= ay)
        {
            // The 1e-8 keeps the division finite at (0,0), which gives 0.
            double c = ay / (ax + 1e-8f);
            double c2 = c * c;
            a = (((atan2_p7 * c2 + atan2_p5) * c2 + atan2_p3) * c2 + atan2_p1) * c;
        } else
        {
            double c = ax / (ay + 1e-8f);
            double c2 = c * c;
            // When |y| exceeds |x| the ratio is inverted and the angle is taken from 90.
            a = 90f - (((atan2_p7 * c2 + atan2_p5) * c2 + atan2_p3) * c2 + atan2_p1) * c;
        }

        if (x < 0)
            a = 180 - a;
        if (y < 0)
            a = 360 - a;

        return a;
    }

    private static double[] gaussianKernel(int n, double sigma)
    {
        double sum = 0;
        // When sigma is not positive it falls back to this formula; n=13 gives 2.3.
        final double sigmaX = sigma > 0 ? sigma : ((n - 1) * 0.5 - 1) * 0.3 + 0.8;
        final double scale2X = -0.5 / (sigmaX * sigmaX);
        double[] kernel = new double[n];

        for (int i = 0; i < n; i++)
        {
            // Taps are centred at (n-1)/2, so n=13 spans x from -6 to 6; dividing by the sum
            // afterwards makes them total 1.
            double x = i - (n - 1) * 0.5;
            double t = Math.exp(scale2X * x * x);
            kernel[i] = t;
            sum += t;
        }

        for (int i = 0; i < n; i++)
            kernel[i] /= sum;

        return kernel;
    }
}

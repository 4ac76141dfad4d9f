/*
 * Applies a 2x3 affine matrix to a flat, row-major int image whose width is passed separately.
 * transform inverts the matrix and stores, for each output pixel, its source coordinates in fixed
 * point with 10 fractional bits. remap then splits those coordinates, block by block, into integer
 * positions and bilinear weights, and remapBilinear samples the source with them. main warps one
 * image file with a shear and writes the result.
 */
package ai.filter.misc;

import ai.utils.ShapeUtils;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class WarpAffine
{
    /**
     * M = {1,1,0,0,1,0} is a shear x' = x + y, drawn into a 500-row by 900-column output.
     */
    public static void main(String ars[]) throws IOException
    {

        String path = "/home/someone/c.jpg";
        int[] img = ShapeUtils.readImg(path);
        int width = ImageIO.read(new File(path)).getWidth();


        double[] M = new double[]{1, 1, 0, 0, 1, 0};
        int[] dst = transform(img, width, 500, 900, M);
        ShapeUtils.writeImg("/home/someone/t.jpg", dst, 900);
    }

    public static int INTER_BITS = 10;

    /**
     * M is row-major [a b tx; c d ty] mapping source to destination; it is overwritten with its
     * inverse, so the caller's array changes.
     */
    public static int[] transform(int[] img, int width, int dstrows, int dstcols, double[] M) throws IOException
    {
        double D1 = M[0] * M[4] - M[1] * M[3];
        // A singular matrix yields an all-zero inverse, so every output pixel reads source (0, 0).
        D1 = D1 != 0 ? 1. / D1 : 0;

        double A11 = M[4] * D1, A22 = M[0] * D1;
        M[0] = A11;
        M[1] *= -D1;
        M[3] *= -D1;
        M[4] = A22;
        // The inverse translation is minus the inverted 2x2 part times the original offset.
        double b1 = -M[0] * M[2] - M[1] * M[5];
        double b2 = -M[3] * M[2] - M[4] * M[5];
        M[2] = b1;
        M[5] = b2;


        int AB_BITS = 10;
        int AB_SCALE = 1 << AB_BITS;

        int[] adelta = new int[dstcols];
        int[] bdelta = new int[dstcols];

        for (int i = 0; i < dstcols; i++)
        {
            // The column-dependent term is precomputed in fixed point (1024 per pixel), so the
            // inner loop only adds.
            adelta[i] = (int) (M[0] * i * AB_SCALE);
            bdelta[i] = (int) (M[3] * i * AB_SCALE);
        }
        int BLOCK_SZ = 64;
        // Blocks of at most 32 rows by 4096/bh0 columns change only the visiting order; each map
        // entry is written once.
        int bh0 = Math.min(BLOCK_SZ / 2, dstrows);
        int bw0 = Math.min((BLOCK_SZ * BLOCK_SZ) / bh0, dstcols);

        int[] MAP_X = new int[dstrows * dstcols];
        int[] MAP_Y = new int[dstrows * dstcols];

        for (int y = 0; y < dstrows; y += bh0)
        {
            for (int x = 0; x < dstcols; x += bw0)
            {
                int bw = Math.min(bw0, dstcols - x);
                int bh = Math.min(bh0, dstrows - y);
                int pos = x + y * dstcols;


                for (int y1 = 0; y1 < bh; y1++)
                {
                    int X0 = (int) ((M[1] * (y + y1) + M[2]) * AB_SCALE);
                    int Y0 = (int) ((M[4] * (y + y1) + M[5]) * AB_SCALE);
                    for (int x1 = 0; x1 < bw; x1++)
                    {
                        // With AB_BITS and INTER_BITS both 10 the shift is 0, so a source x of 2.5
                        // is stored as 2560.
                        int X = (X0 + adelta[x + x1]) >> (AB_BITS - INTER_BITS);
                        int Y = (Y0 + bdelta[x + x1]) >> (AB_BITS - INTER_BITS);

                        MAP_X[pos + x1 + y1 * dstcols] = X;
                        MAP_Y[pos + x1 + y1 * dstcols] = Y;
                    }
                }
            }
        }
        int[] dst = new int[dstcols * dstrows];
        remap(img, width, dst, dstcols, MAP_X, MAP_Y);
        return dst;
    }

    public static void remap(int[] src, int width, int[] dst, int dstCols, int[] map_x, int[] map_y)
    {

        // The row count comes from dst's length.
        int dstRows = dst.length / dstCols;

        int buf_size = 16384;
        // Blocks are up to 128 rows tall and wide enough to hold about 16384 pixels per buffer.
        int brows0 = Math.min(128, dstRows),
                bcols0 = Math.min(buf_size / brows0, dstCols);
        for (int y = 0; y < dstRows; y += brows0)
        {
            for (int x = 0; x < dstCols; x += bcols0)
            {
                int brows = Math.min(brows0, dstRows - y);
                int bcols = Math.min(bcols0, dstCols - x);
                int pos = x + y * dstCols;

                int[] dpart = new int[brows * bcols];
                int[] bufxy = new int[brows * bcols * 2];
                double[] bufa = new double[brows * bcols * 4];


                for (int y1 = 0; y1 < brows; y1++)
                {
                    for (int x1 = 0; x1 < bcols; x1++)
                    {
                        int sx = map_x[pos + x1 + y1 * dstCols] >> INTER_BITS;
                        // The arithmetic shift floors: 2560 gives sx 2 with fx 0.5, and -512 gives
                        // sx -1 with fx 0.5.
                        int sy = map_y[pos + x1 + y1 * dstCols] >> INTER_BITS;

                        // fractional part of the fixed-point coordinates
                        double fx = (map_x[pos + x1 + y1 * dstCols] & 0x3ff) / 1024.0;
                        double fy = (map_y[pos + x1 + y1 * dstCols] & 0x3ff) / 1024.0;

                        bufxy[x1 * 2 + y1 * bcols * 2] = sx;
                        bufxy[x1 * 2 + y1 * bcols * 2 + 1] = sy;

                        // Weights for the top-left, top-right, bottom-left and bottom-right
                        // neighbours; they sum to 1.
                        bufa[x1 * 4 + y1 * bcols * 4 + 0] = (1.0 - fx) * (1.0 - fy);
                        bufa[x1 * 4 + y1 * bcols * 4 + 1] = fx * (1.0 - fy);
                        bufa[x1 * 4 + y1 * bcols * 4 + 2] = (1.0 - fx) * fy;
                        bufa[x1 * 4 + y1 * bcols * 4 + 3] = fx * fy;
                    }
                }

                remapBilinear(src, width, dpart, bcols, bufxy, bufa);

                for (int y1 = 0; y1 < brows; y1++)
                {
                    for (int x1 = 0; x1 < bcols; x1++)
                    {
                        // The block's results are copied back into dst at the block's offset.
                        dst[x + y * dstCols + x1 + y1 * dstCols] = dpart[bcols * y1 + x1];
                    }
                }
            }
        }
    }

    /**
     * Writes only pixels whose 2x2 source neighbourhood lies inside src; the rest keep their
     * value, which is zero in the fresh buffers that remap passes in.
     */
    public static void remapBilinear(int[] src, int srcWidth, int[] dst, int dstWidth, int[] xy, double[] fxy)
    {

        int srcHeight = src.length / srcWidth;
        int dstHeight = dst.length / dstWidth;

        int sstep = srcWidth;


        for (int dy = 0; dy < dstHeight; dy++)
        {
            for (int dx = 0; dx < dstWidth; dx++)
            {
                int sx = xy[dy * dstWidth * 2 + dx * 2];
                int sy = xy[dy * dstWidth * 2 + dx * 2 + 1];

                if (sy < srcHeight - 1 && sx < srcWidth - 1 && sy >= 0 && sx >= 0)
                {
                    int loc = dy * dstWidth * 4 + dx * 4;
                    double[] w = new double[]{fxy[loc], fxy[loc + 1], fxy[loc + 2], fxy[loc + 3]};

                    int shift = sy * sstep + sx;
                    // The weighted sum is truncated toward zero by the int cast.
                    dst[dy * dstWidth + dx] = (int) (src[shift] * w[0] + src[shift + 1] * w[1] + src[shift + sstep] * w[2] + src[shift + sstep + 1] * w[3]);

                }
            }
        }
    }
}

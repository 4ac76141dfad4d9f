/*
 * Applies 2-D convolution and correlation to row-major images stored as flat int or double arrays,
 * where height is always input.length / width. Separable filters run a 1-D kernel along each row
 * through FCV.conv1d and keep the result transposed, so each column is one contiguous array for a
 * second kernel. Full 2-D kernels instead pad the image once with pad, which fills a border in one
 * of four modes (REFLECT, CONSTANT, NEAREST, MIRROR), and then sum kernel products over the padded
 * grid. conv2 rotates the kernel, while correlateAtPoint and the private correlate do not. The
 * static CONSTANT_VAL is shared by every instance and supplies the border value in CONSTANT mode.
 */
package ai.filter;

import ai.calc.filter.FCV;

import java.util.Arrays;

/**
 * Holds no instance state; each method works only on its arguments and the static CONSTANT_VAL.
 */
public class ConvolveFilter {
    /**
     * Mode codes tested by pad and pad1d and passed on to FCV.conv1d; REFLECT repeats the edge
     * sample, MIRROR skips it, NEAREST repeats the end value, CONSTANT writes CONSTANT_VAL.
     */
    public final static int REFLECT = 1;
    public final static int CONSTANT = 2;
    public final static int NEAREST = 3;
    public final static int MIRROR = 4;

    /**
     * Separable filter on int pixels: k1 runs along each row, then k2 down each column. The int
     * cast comes only after both passes, so the row results keep their fractions in the double
     * buffer.
     */
    public int[] conv2(int[] input, int width, double[] k1, double[] k2, int mode) {
        // Integer division: any trailing elements that do not fill a whole row are ignored by both
        // passes.
        int height = input.length / width;
        // Indexed [column][row], so tmp[i] is a whole column and can go straight to conv1d in the
        // second pass.
        double[][] tmp = new double[width][height];
        for (int j = 0; j < height; j++){
            int[] row = Arrays.copyOfRange(input, j * width, (j+1) * width);
            // Only the first width entries of the result are read, so conv1d must return at least
            // as many values as the row holds.
            double[] filtered = FCV.conv1d(row, k1, mode);
            for (int i = 0; i < width; i++) {
                tmp[i][j] = filtered[i];
            }
        }
        int[] target = new int[width * height];
        // Here j walks columns and i walks rows, the reverse of the first loop.
        for (int j = 0; j < width; j++){
            double[] row = tmp[j];
            double[] filtered = FCV.conv1d(row, k2, mode);
            for (int i = 0; i < height; i++) {
                // Back to row-major order: column j, row i lands at j + i*width. The cast
                // truncates toward zero, so -2.7 becomes -2.
                target[j + i * width] = (int)filtered[i];
            }
        }
        return target;
    }

    /**
     * Full 2-D convolution of int pixels, truncated to int. The kernel's row count L sets the
     * border on both axes, so the padded grid always has L-1 extra rows and L-1 extra columns.
     */
    public int[] conv2(int[] input, int width, double[][] kernel, int mode) {
        int height = input.length / width;
        int[][] padded =  null;
        int pad_size = kernel.length/2;
        // Odd L pads L/2 on every side, e.g. L=5 gives 2 each. Even L pads one less on top and
        // left, e.g. L=4 gives 1 above and left and 2 below and right.
        if(kernel.length%2 == 1) {
            padded = pad(input, width, pad_size, pad_size, mode);
        }else{
            padded = pad(input, width, pad_size-1, pad_size, mode);
        }
        // Sized to input.length, so any elements past height*width stay zero.
        int[] target = new int[input.length];
        int idx = 0;
        for(int j=0; j<height; j++){
            for(int i=0; i<width; i++){
                //use padded
                double tmp = 0;
                for(int k=0; k<kernel.length; k++){
                    for (int n = 0; n < kernel[0].length; n++) {
                        // The index kernel.length+j-k-1 rotates the kernel by 180 degrees. For
                        // L=3, k=0 reads padded row j+2 (original row j+1) and k=2 reads padded
                        // row j (original j-1). For L=4 the reads span original rows j-1 to j+2,
                        // which matches the uneven 1/2 border.
                        tmp += kernel[k][n]* padded[kernel.length+j-k-1][kernel.length+i-n-1];
                    }
                }
                target[idx++] = (int)tmp;
            }
        }
        return target;
    }

    /**
     * Border value for CONSTANT mode in every pad and pad1d overload. It is static and mutable, so
     * changing it alters padding for all instances and for all later calls.
     */
    public static int CONSTANT_VAL = 0;

    /**
     * Mode is one of REFLECT, CONSTANT, NEAREST and MIRROR. Any other value returns an all-zero
     * array of the padded size, and the interior is zero as well. pad_size1 pads top and left;
     * pad_size2 pads bottom and right.
     */
    public int[][] pad(int[] pixels, int width, int pad_size1, int pad_size2, int mode){
        // Height comes from integer division, so pixels.length is expected to be a multiple of
        // width.
        int height = pixels.length/width;
        // Rows are pad_size1 + height + pad_size2 and columns are pad_size1 + width + pad_size2,
        // e.g. a 4x3 image with pads 1 and 2 gives 6 rows of 7.
        int[][] padded = new int[pad_size1+pad_size2+height][pad_size1+pad_size2+width];

        // At the start of each interior row, p_idx points at that row's first source pixel.
        int p_idx = 0; //keep track of pixels and map to padded
        // Reads source rows and columns up to pad-1 away from the edge, so each pad must not
        // exceed height or width or an index falls outside pixels.
        if(mode == REFLECT) {
            //copy first rows
            for (int j = 0; j < pad_size1; j++) {
                // In this mode and in NEAREST and MIRROR, corner blocks are not reflected
                // diagonally; each repeats its nearest corner pixel.
                for (int i = 0; i < pad_size1; i++) {
                    padded[j][i] = pixels[0]; //duplicate top left corner
                }
                for (int i = 0; i < width; i++) {
                    // Top row j copies source row pad_size1-1-j, so the row next to the image
                    // repeats row 0: with pad 2 the column reads row 1, row 0, then the image rows
                    // 0, 1, and so on.
                    padded[j][i + pad_size1] = pixels[i + (pad_size1 - 1 - j) * width];
                }
                for (int i = 0; i < pad_size2; i++) {
                    padded[j][i + pad_size1 + width] = pixels[width - 1];//duplicate top right corner
                }
            }
            //copy orig
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    // Left border reversed, edge included: with pad 2 a row a b c d starts b a | a
                    // b c d.
                    padded[j + pad_size1][i] = pixels[p_idx + pad_size1 - i - 1];
                }
                for (int i = 0; i < width; i++) {
                    padded[j + pad_size1][i + pad_size1] = pixels[p_idx++];
                }
                // Steps back to the row's last pixel so the right border can read it and the
                // pixels before it; the increment after the loop restores the start of the next
                // row.
                p_idx--;
                for (int i = 0; i < pad_size2; i++) {
                    padded[j + pad_size1][i + pad_size1 + width] = pixels[p_idx - i];
                }
                p_idx++;
            }
            //copy last rows
            for (int j = 0; j < pad_size2; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j + height + pad_size1][i] = pixels[pixels.length - width]; //duplicate last row
                }
                for (int i = 0; i < width; i++) {
                    // Bottom row j copies source row height-1-j, so the last row is repeated next
                    // to the image.
                    padded[j + height + pad_size1][i + pad_size1] = pixels[i + (height - 1 - j) * width];
                }
                for (int i = 0; i < pad_size2; i++) {
                    padded[j + height + pad_size1][i + pad_size1 + width] = pixels[pixels.length - 1];//duplicate last row
                }
            }
        }else if(mode == CONSTANT) {
            //copy first rows
            for (int j = 0; j < pad_size1; j++) {
                // Top rows span the full padded width, corners included.
                for (int i = 0; i < width + pad_size1 + pad_size2; i++) {
                    padded[j][i] = CONSTANT_VAL; //constant top row
                }
            }
            //copy orig
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j + pad_size1][i] = CONSTANT_VAL;
                }
                for (int i = 0; i < width; i++) {
                    padded[j + pad_size1][i + pad_size1] = pixels[p_idx++];
                }
                // The decrement and increment cancel here because the right border reads no pixel.
                p_idx--;
                for (int i = 0; i < pad_size2; i++) {
                    padded[j + pad_size1][i + pad_size1 + width] = CONSTANT_VAL;
                }
                p_idx++;
            }
            //copy last rows
            for (int j = 0; j < pad_size2; j++) {
                for (int i = 0; i < width + pad_size1 + pad_size2; i++) {
                    padded[j + height + pad_size1][i] = CONSTANT_VAL;
                }
            }
        }else if(mode == NEAREST) {
            //copy first rows
            for (int j = 0; j < pad_size1; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j][i] = pixels[0]; //duplicate top left corner
                }
                for (int i = 0; i < width; i++) {
                    // Every top border row copies source row 0.
                    padded[j][i + pad_size1] = pixels[i];
                }
                for (int i = 0; i < pad_size2; i++) {
                    padded[j][i + pad_size1 + width] = pixels[width - 1];//duplicate top right corner
                }
            }
            //copy orig
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    // The left border repeats the row's first pixel, which p_idx still points at.
                    padded[j + pad_size1][i] = pixels[p_idx];
                }
                for (int i = 0; i < width; i++) {
                    padded[j + pad_size1][i + pad_size1] = pixels[p_idx++];
                }
                p_idx--;
                for (int i = 0; i < pad_size2; i++) {
                    // After the decrement p_idx holds the row's last pixel, which fills the whole
                    // right border.
                    padded[j + pad_size1][i + pad_size1 + width] = pixels[p_idx];
                }
                p_idx++;
            }
            //copy last rows
            for (int j = 0; j < pad_size2; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j + height+pad_size1][i] = pixels[pixels.length - width]; //duplicate last row
                }
                for (int i = 0; i < width; i++) {
                    // Every bottom border row copies the last source row.
                    padded[j + height+pad_size1][i + pad_size1] = pixels[pixels.length - width + i];
                }
                for (int i = 0; i < pad_size2; i++) {
                    padded[j + height+pad_size1][i + pad_size1 + width] = pixels[pixels.length - 1];//duplicate last row
                }
            }
        }else if(mode == MIRROR) {
        //copy first rows
            for (int j = 0; j < pad_size1; j++) {
                // MIRROR skips the edge sample, so each pad must be smaller than height and width:
                // top row j reads source row pad_size1-j.
                for (int i = 0; i < pad_size1; i++) {
                    padded[j][i] = pixels[0]; //duplicate top left corner
                }
                for (int i = 0; i < width; i++) {
                    // With pad 2 the top border holds rows 2 and 1 above row 0.
                    padded[j][i+pad_size1] = pixels[i+(pad_size1 - j) * width];
                }
                for (int i = 0; i < pad_size2; i++) {
                    padded[j][i+pad_size1 + width] = pixels[width-1]; //duplicate last
                }
            }
            //copy orig
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    // Left border reads columns pad_size1 down to 1, e.g. c b | a b c d for pad 2.
                    padded[j + pad_size1][i] = pixels[p_idx + pad_size1 - i];
                }
                for (int i = 0; i < width; i++) {
                    padded[j + pad_size1][i+pad_size1] = pixels[p_idx++];
                }
                p_idx--;
                for (int i = 0; i < pad_size2; i++) {
                    // Right border starts one before the last pixel, e.g. a b c d | c b for pad 2.
                    padded[j + pad_size1][i+pad_size1 + width] = pixels[p_idx - i - 1];
                }
                p_idx++;
            }
            //copy last rows
            for (int j = 0; j < pad_size2; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j + height + pad_size1][i] = pixels[pixels.length - width]; //duplicate last row
                }
                for (int i = 0; i < width; i++) {
                    // Bottom row j reads source row height-2-j, so the row next to the image is
                    // the second-last row.
                    padded[j + height + pad_size1][i + pad_size1] = pixels[i + (height - 2 - j)*width];
                }
                for (int i = 0; i < pad_size2; i++) {
                    padded[j + height + pad_size1][i + pad_size1 + width] = pixels[pixels.length - 1];
                }
            }

        }
        // An unknown mode leaves every cell at zero, interior included.
        return padded;
    }

    /**
     * Same padding and rotated-kernel sum as the int overload, but it uses the double pad and
     * keeps the sums unrounded.
     */
    public double[] conv2(double[] input, int width, double[][] kernel, int mode) {
        int height = input.length / width;
        int pad_size = kernel.length/2;
        double[][] padded = null;
        if(kernel.length%2 == 1) {
            padded = pad(input, width, pad_size, pad_size, mode);
        }else{
            padded = pad(input, width, pad_size-1, pad_size, mode);
        }
        double[] target = new double[input.length];
        int idx = 0;
        for(int j=0; j<height; j++){
            for(int i=0; i<width; i++){
                //use padded
                double tmp = 0;
                for(int k=0; k<kernel.length; k++){
                    for (int n = 0; n < kernel[0].length; n++) {
                        tmp += kernel[k][n]* padded[kernel.length+j-k-1][kernel.length+i-n-1];
                    }
                }
                target[idx++] = tmp;
            }
        }
        return target;
    }

    /**
     * Filters each row alone with k1 through FCV.conv1d and returns a new row-major array; values
     * never mix across rows.
     */
    public double[] conv_row(double[] input, int width, double[] k1, int mode){
        int height = input.length / width;
        double[] result = new double[width*height];
        for (int j = 0; j < height; j++){
            double[] row = Arrays.copyOfRange(input, j * width, (j+1) * width);
            double[] filtered = FCV.conv1d(row, k1, mode);
            for(int i=0; i<width;i++)
                result[i + j * width] = filtered[i];
        }
        return result;
    }

    /**
     * Gathers each column (stride width) into a contiguous array, filters it with FCV.conv1d and
     * scatters the result back to the same positions.
     */
    public double[] conv_col(double[] input, int width, double[] k1, int mode){
        int height = input.length / width;
        double[] result = new double[width*height];
        for(int i=0;i<width;i++) {
            double[] col = new double[height];
            for(int j=0;j<height;j++) {
                col[j] = input[i + j * width];
            }
            double[] filtered = FCV.conv1d(col, k1, mode);
            for(int j=0; j<height;j++)
                result[i + j * width] = filtered[j];
        }
        return result;
    }

    /**
     * Computes one output without rotating the kernel, unlike conv2. Each call pads the whole
     * image, so every single point costs a full padded copy.
     */
    public double correlateAtPoint(int[] input, int width, int idx, double[][] kernel, int mode){
        int pad_size = kernel.length/2;
        int[][] padded = null;
        if(kernel.length%2 == 1) {
            padded = pad(input, width, pad_size, pad_size, mode);
        }else{
            padded = pad(input, width, pad_size-1, pad_size, mode);
        }
        double target = 0;
        // idx is a row-major position: width 4 and idx 5 give row 1, column 1.
        int j = idx / width;
        int i = idx % width;

        for(int k=0; k<kernel.length; k++){
            for (int n = 0; n < kernel[0].length; n++) {
                // Padded cell (j, i) lines up with the window's upper-left corner. For a 3x3
                // kernel at row 1, column 1, the sum covers original rows 0 to 2 and columns 0 to
                // 2, with kernel[0][0] on original (0, 0).
                target += kernel[k][n]* padded[j+k][i+n];
            }
        }
        return target;
    }

    /**
     * Double version of the separable filter, with no truncation at either pass.
     */
    public double[] conv2(double[] input, int width, double[] k1, double[] k2, int mode) {
        //rows:
        int height = input.length / width;
        double[][] tmp = new double[width][height];
        for (int j = 0; j < height; j++) {
            double[] row = Arrays.copyOfRange(input, j * width, (j + 1) * width);
            double[] filtered = FCV.conv1d(row, k1, mode);
            for (int i = 0; i < width; i++) {
                tmp[i][j] = filtered[i];
            }
        }
        //then cols:
        double[] target = new double[width * height];
        for (int j = 0; j < width; j++){
            double[] row = tmp[j];
            double[] filtered = FCV.conv1d(row, k2, mode);
            for (int i = 0; i < height; i++) {
                target[j + i * width] = filtered[i];
            }
        }
        return target;
    }

    /**
     * Same layout and border rules as the int pad, producing doubles.
     */
    public double[][] pad(double[] pixels, int width, int pad_size1, int pad_size2, int mode){
        int height = pixels.length/width;
        double[][] padded = new double[pad_size1+pad_size2+height][pad_size1+pad_size2+width];
        int p_idx = 0; //keep track of pixels and map to padded
        if(mode == REFLECT) {
            //copy first rows
            for (int j = 0; j < pad_size1; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j][i] = pixels[0]; //duplicate top left corner
                }
                for (int i = 0; i < width; i++) {
                    padded[j][i + pad_size1] = pixels[i + (pad_size1 - 1 - j) * width];
                }
                for (int i = 0; i < pad_size2; i++) {
                    padded[j][i + pad_size1 + width] = pixels[width - 1];//duplicate top right corner
                }
            }
            //copy orig
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j + pad_size1][i] = pixels[p_idx + pad_size1 - i - 1];
                }
                for (int i = 0; i < width; i++) {
                    padded[j + pad_size1][i + pad_size1] = pixels[p_idx++];
                }
                p_idx--;
                for (int i = 0; i < pad_size2; i++) {
                    padded[j + pad_size1][i + pad_size1 + width] = pixels[p_idx - i];
                }
                p_idx++;
            }
            //copy last rows
            for (int j = 0; j < pad_size2; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j + height + pad_size1][i] = pixels[pixels.length - width]; //duplicate last row
                }
                for (int i = 0; i < width; i++) {
                    padded[j + height + pad_size1][i + pad_size1] = pixels[i + (height - 1 - j) * width];
                }
                for (int i = 0; i < pad_size2; i++) {
                    padded[j + height + pad_size1][i + pad_size1 + width] = pixels[pixels.length - 1];//duplicate last row
                }
            }
        }else if(mode == CONSTANT) {
            //copy first rows
            for (int j = 0; j < pad_size1; j++) {
                for (int i = 0; i < width + pad_size1 + pad_size2; i++) {
                    padded[j][i] = CONSTANT_VAL; //constant top row
                }
            }
            //copy orig
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j + pad_size1][i] = CONSTANT_VAL;
                }
                for (int i = 0; i < width; i++) {
                    padded[j + pad_size1][i + pad_size1] = pixels[p_idx++];
                }
                p_idx--;
                for (int i = 0; i < pad_size2; i++) {
                    padded[j + pad_size1][i + pad_size1 + width] = CONSTANT_VAL;
                }
                p_idx++;
            }
            //copy last rows
            for (int j = 0; j < pad_size2; j++) {
                for (int i = 0; i < width + pad_size1 + pad_size2; i++) {
                    padded[j + height + pad_size1][i] = CONSTANT_VAL;
                }
            }
        }else if(mode == NEAREST) {
            //copy first rows
            for (int j = 0; j < pad_size1; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j][i] = pixels[0]; //duplicate top left corner
                }
                for (int i = 0; i < width; i++) {
                    padded[j][i + pad_size1] = pixels[i];
                }
                for (int i = 0; i < pad_size2; i++) {
                    padded[j][i + pad_size1 + width] = pixels[width - 1];//duplicate top right corner
                }
            }
            //copy orig
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j + pad_size1][i] = pixels[p_idx];
                }
                for (int i = 0; i < width; i++) {
                    padded[j + pad_size1][i + pad_size1] = pixels[p_idx++];
                }
                p_idx--;
                for (int i = 0; i < pad_size2; i++) {
                    padded[j + pad_size1][i + pad_size1 + width] = pixels[p_idx];
                }
                p_idx++;
            }
            //copy last rows
            for (int j = 0; j < pad_size2; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j + height+pad_size1][i] = pixels[pixels.length - width]; //duplicate last row
                }
                for (int i = 0; i < width; i++) {
                    padded[j + height+pad_size1][i + pad_size1] = pixels[pixels.length - width + i];
                }
                for (int i = 0; i < pad_size2; i++) {
                    padded[j + height+pad_size1][i + pad_size1 + width] = pixels[pixels.length - 1];//duplicate last row
                }
            }
        }else if(mode == MIRROR) {
            //copy first rows
            for (int j = 0; j < pad_size1; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j][i] = pixels[0]; //duplicate top left corner
                }
                for (int i = 0; i < width; i++) {
                    padded[j][i+pad_size1] = pixels[i+(pad_size1 - j) * width];
                }
                for (int i = 0; i < pad_size2; i++) {
                    padded[j][i+pad_size1 + width] = pixels[width-1]; //duplicate last
                }
            }
            //copy orig
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j + pad_size1][i] = pixels[p_idx + pad_size1 - i];
                }
                for (int i = 0; i < width; i++) {
                    padded[j + pad_size1][i+pad_size1] = pixels[p_idx++];
                }
                p_idx--;
                for (int i = 0; i < pad_size2; i++) {
                    padded[j + pad_size1][i+pad_size1 + width] = pixels[p_idx - i - 1];
                }
                p_idx++;
            }
            //copy last rows
            for (int j = 0; j < pad_size2; j++) {
                for (int i = 0; i < pad_size1; i++) {
                    padded[j + height + pad_size1][i] = pixels[pixels.length - width]; //duplicate last row
                }
                for (int i = 0; i < width; i++) {
                    padded[j + height + pad_size1][i + pad_size1] = pixels[i + (height - 2 - j)*width];
                }
                for (int i = 0; i < pad_size2; i++) {
                    padded[j + height + pad_size1][i + pad_size1 + width] = pixels[pixels.length - 1];
                }
            }
        }
        // An unknown mode returns a grid of zeros, interior included.
        return padded;
    }

    /**
     * REFLECT includes the edge sample. MIRROR excludes it: a b c d with pads of 2 gives
     * c b | a b c d | c b. NEAREST repeats the end values. Any other mode leaves zeros in the pad
     * cells while still copying the pixels.
     */
    public double[] pad1d(double[] pixels, int pad_size1, int pad_size2, int mode){
        double[] padded = new double[pixels.length+pad_size1+pad_size2];
        //row in this case is the pixels (1d)
        int idx = 0;
        // Left reads indices pad_size1-1 down to 0 and right reads length-1 downward, so each pad
        // must be at most pixels.length.
        if(mode == REFLECT) {
            for(int i=0; i<pad_size1; i++){
                padded[idx++] = pixels[pad_size1-i-1];
            }
            for(int i=0; i<pixels.length; i++){
                padded[idx++] = pixels[i];
            }
            for(int i=0; i<pad_size2; i++){
                padded[idx++] = pixels[pixels.length-1-i];
            }
        }else if(mode == CONSTANT) {
            for(int i=0; i<pad_size1; i++){
                padded[idx++] = CONSTANT_VAL;
            }
            for(int i=0; i<pixels.length; i++){
                padded[idx++] = pixels[i];
            }
            for(int i=0; i<pad_size2; i++){
                padded[idx++] = CONSTANT_VAL;
            }
        }else if(mode == MIRROR) {
            // Reads index pad_size1 on the left and length-2-i on the right, so each pad must be
            // below pixels.length.
            for(int i=0; i<pad_size1; i++){
                padded[idx++] = pixels[pad_size1-i];
            }
            for(int i=0; i<pixels.length; i++){
                padded[idx++] = pixels[i];
            }
            for(int i=0; i<pad_size2; i++){
                padded[idx++] = pixels[pixels.length-2-i];
            }
        }else if(mode == NEAREST) {
            for(int i=0; i<pad_size1; i++){
                padded[idx++] = pixels[0]; //get left most element
            }
            for(int i=0; i<pixels.length; i++){
                padded[idx++] = pixels[i];
            }
            for(int i=0; i<pad_size2; i++){
                padded[idx++] = pixels[pixels.length-1]; //get right most element
            }
        }
        return padded;
    }

    /**
     * Int version of the double pad1d with the same index rules; an unknown mode leaves zeros in
     * both pads but still copies the pixels.
     */
    public int[] pad1d(int[] pixels, int pad_size1, int pad_size2, int mode){
        int[] padded = new int[pixels.length+pad_size1+pad_size2];
        //row in this case is the pixels (1d)
        int idx = 0;
        if(mode == REFLECT) {
            for(int i=0; i<pad_size1; i++){
                padded[idx++] = pixels[pad_size1-i-1];
            }
            for(int i=0; i<pixels.length; i++){
                padded[idx++] = pixels[i];
            }
            for(int i=0; i<pad_size2; i++){
                padded[idx++] = pixels[pixels.length-1-i];
            }
        }else if(mode == CONSTANT) {
            for(int i=0; i<pad_size1; i++){
                padded[idx++] = CONSTANT_VAL;
            }
            for(int i=0; i<pixels.length; i++){
                padded[idx++] = pixels[i];
            }
            for(int i=0; i<pad_size2; i++){
                padded[idx++] = CONSTANT_VAL;
            }
        }else if(mode == MIRROR) {
            for(int i=0; i<pad_size1; i++){
                padded[idx++] = pixels[pad_size1-i];
            }
            for(int i=0; i<pixels.length; i++){
                padded[idx++] = pixels[i];
            }
            for(int i=0; i<pad_size2; i++){
                padded[idx++] = pixels[pixels.length-2-i];
            }
        }else if(mode == NEAREST) {
            for(int i=0; i<pad_size1; i++){
                padded[idx++] = pixels[0]; //get left most element
            }
            for(int i=0; i<pixels.length; i++){
                padded[idx++] = pixels[i];
            }
            for(int i=0; i<pad_size2; i++){
                padded[idx++] = pixels[pixels.length-1]; //get right most element
            }
        }
        return padded;
    }


    /*
        CORRELATION (convolve w/out rotating 180)
     */
    private int[] correlate(int[] pixels, double[] kernel){
        //pixels should be padded already...

        int kernelSize = kernel.length;
        // The input must already carry pad_size extra samples on each side, and the output drops
        // 2*pad_size of them: 7 padded samples with a length-3 kernel give 5 outputs.
        int pad_size = kernelSize / 2;

        int[] filtered = new int[pixels.length - 2*pad_size];
        int idx = 0;
        for (int i = 0; i < pixels.length - 2*pad_size; i++) {
            double tmp = 0;
            for (int k = 0; k < kernelSize; k++) {
                // No rotation: kernel[0] weights the leftmost sample of the window that starts at
                // i.
                tmp += kernel[k] * pixels[i + k];
            }
            // Each output is truncated to int separately.
            filtered[idx++] = (int)tmp;
        }
        return filtered;
    }

    /**
     * assumes same kernel sizes
     */
    private int[] correlate(int[] input, int width, int height, double[] k1, double[] k2) {
        // Both passes pad by k1's half-length, and correlate removes twice its own kernel's
        // half-length. The output is width values per row and height values per column only when
        // k1 and k2 share that half-length.
        int pad_size = k1.length / 2;
        // An int buffer, so row results are truncated before the column pass, unlike the public
        // separable conv2, which truncates once at the end.
        int[][] tmp = new int[width][height];
        for (int j = 0; j < height; j++) {
            int[] row = Arrays.copyOfRange(input, j * width, (j + 1) * width);
            // Reflect padding with the edge sample included, equal on both ends.
            int[] padded = pad1d(row, pad_size);
            int[] filtered = correlate(padded, k1);
            for (int i = 0; i < width; i++) {
                tmp[i][j] = filtered[i];
            }
        }
        int[] target = new int[width * height];
        for (int j = 0; j < width; j++) {
            int[] row = tmp[j];
            int[] padded = pad1d(row, pad_size);
            int[] filtered = correlate(padded, k2);
            for (int i = 0; i < height; i++) {
                target[j + i * width] = filtered[i];
            }
        }
        return target;
    }

    /**
     * Always reflects with the edge sample, the same as REFLECT in the public pad1d, with equal
     * pads; pad_size must not exceed pixels.length.
     */
    private int[] pad1d(int[] pixels, int pad_size){
        int[] padded = new int[pixels.length+2*pad_size];
        //row in this case is the pixels (1d), reflected at both ends
        int idx = 0;
        for(int i=0; i<pad_size; i++){
            padded[idx++] = pixels[pad_size-i-1];
        }
        for(int i=0; i<pixels.length; i++){
            padded[idx++] = pixels[i];
        }
        for(int i=0; i<pad_size; i++){
            padded[idx++] = pixels[pixels.length-1-i];
        }
        return padded;
    }


    /**
     * Flattens the image row by row and runs the double separable conv2 with width img[0].length.
     * Every row must have that length: longer rows overrun data, and an empty img fails on img[0].
     */
    public double[] conv2(int[][] img, double[] kernel, double[] kernel2, int mode){
        double[] data =  new double[img.length*img[0].length];
        int idx = 0;
        for(int i=0; i<img.length; i++){
            for(int j=0; j<img[i].length; j++){
                data[idx++] = img[i][j];
            }
        }
        return conv2(data, img[0].length, kernel, kernel2, mode);
    }
    /**
     * Same as the int[][] overload, except that each Integer is unboxed, so a null entry throws
     * NullPointerException.
     */
    public double[] conv2(Integer[][] img, double[] kernel, double[] kernel2, int mode){
        double[] data = new double[img.length*img[0].length];
        int idx = 0;
        for(int i=0; i<img.length; i++){
            for(int j=0; j<img[i].length; j++){
                data[idx++] = img[i][j];
            }
        }
        return conv2(data, img[0].length, kernel, kernel2, mode);
    }

}

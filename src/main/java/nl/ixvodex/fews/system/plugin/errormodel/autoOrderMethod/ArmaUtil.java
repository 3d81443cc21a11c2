/*
 * Static vector and matrix helpers for time-series work: running sums and products, mean removal,
 * the Box-Cox transform, polynomial convolution and division, lag (Toeplitz) matrices and
 * autocorrelation sums, plus elementwise, flipping and concatenation operations on Jama matrices.
 * Each method checks its arguments and throws IllegalArgumentException for null or out-of-range
 * input. maximumValues is the only method that raises WorkflowPluginException, which it does for
 * mismatched sizes. No state is kept between calls, so the methods can be used in any order. Some
 * build on others: subtractMean uses cumulativeSum, and convolRevE reverses a signal with
 * flipTopToBottom and passes it through conv.
 */
package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import java.util.Arrays;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

public class ArmaUtil {

    /**
     * Cumulative product of an input vector
     *
     * @param vector input row vector
     * @return product of each value of row vector [1 2 3 4] => [1 2 6 24]
     */
    public static double[] cumulativeProduct(double[] vector) {
        if (vector == null) {
            throw new IllegalArgumentException("Argument 'vector' missing");
        }

        // An empty vector yields an empty array. The first element seeds the running product and
        // each later entry multiplies the previous result, so a zero makes every later value zero.
        double[] res = new double[vector.length];
        for (int i = 0; i < vector.length; i++) {
            if (i == 0) {
                res[i] = vector[i];
            } else {
                res[i] = res[i - 1] * vector[i];
            }
        }
        return res;
    }

    /**
     * Cumulative sum of an input vector
     *
     * @param vector input row vector
     * @return sum of row vector , [10 20 30 40 50 60] => [10 30 60 100 150 210]
     */
    public static double[] cumulativeSum(double[] vector) {
        if (vector == null) {
            throw new IllegalArgumentException("Argument 'vector' missing");
        }

        // sum holds an extra leading zero so that sum[j + 1] = sum[j] + vector[j] needs no special
        // case for the first element; summa takes the shifted totals, e.g. [1 2 3] gives sum [0 1
        // 3 6] and summa [1 3 6].
        double[] sum = new double[vector.length + 1];
        double[] summa = new double[vector.length];
        for (int j = 0; j < vector.length; j++) {
            sum[j + 1] = sum[j] + vector[j];
            summa[j] = sum[j + 1];
        }
        return summa;
    }


    /**
     * subtract the mean value from the signal
     *
     * @param vector Input row vector
     * @return mean value is removed
     */
    public static double[] subtractMean(double[] vector) {
        if (vector == null) {
            throw new IllegalArgumentException("Argument 'vector' missing");
        }

        double[] sum = cumulativeSum(vector);
        // The last cumulative total divided by sum.length, which equals vector.length, is the
        // arithmetic mean; e.g. [2 4 6] gives 12 / 3 = 4 and the result [-2 0 2]. An empty vector
        // fails here on index -1.
        double mean = sum[sum.length - 1] / sum.length;
        double[] retvector = new double[vector.length];

        for (int i = 0; i < vector.length; i++) {
            retvector[i] = vector[i] - mean;
        }
        return retvector;
    }


    /**
     * convertToOnes
     *
     * @param matrix Input matrix
     * @return matrix filled with ones, so each value in the matrix is one.
     */
    public static Matrix convertToOnes(Matrix matrix) {
        if (matrix == null) {
            throw new IllegalArgumentException("Argument 'matrix' missing");
        }

        // The input's values are never read; only its dimensions decide the m-by-n shape of the
        // all-ones result.
        double[][] c = matrix.getArray();
        int m = matrix.getRowDimension();
        int n = matrix.getColumnDimension();
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                c[i][j] = 1.0;
            }
        }
        return new Matrix(c);
    }

    /**
     * compute natural logarithm (ln) of an input m-by-n matrix
     *
     * @param matrix Input matrix
     * @return matrix containing logarithm elementwise
     */
    public static Matrix naturalLogarithm(Matrix matrix) {
        if (matrix == null) {
            throw new IllegalArgumentException("Argument 'matrix' missing");
        }

        double[][] c = matrix.getArray();
        int m = matrix.getRowDimension();
        int n = matrix.getColumnDimension();
        double[][] d = new double[m][n];
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                // Math.log gives negative infinity for zero and NaN for negative or NaN elements,
                // so the result can hold non-finite values without any exception being thrown.
                d[i][j] = Math.log(c[i][j]);
            }
        }
        return new Matrix(d);
    }


    /**
     * Compute the maximum of two matrices; both matrices should have same size.
     *
     * @param matrixA the first matrix
     * @param matrixB the second matrix
     * @return a matrix containing the maximum of the two input matrices on each position
     */
    public static Matrix maximumValues(Matrix matrixA, Matrix matrixB) throws WorkflowPluginException {
        if (matrixA == null) {
            throw new IllegalArgumentException("Argument 'matrixA' missing");
        }
        if (matrixB == null) {
            throw new IllegalArgumentException("Argument 'matrixB' missing");
        }
        // Both the row and the column counts must match, because the loop indexes both arrays with
        // the same i and j.
        if (matrixA.getRowDimension() != matrixB.getRowDimension()) {
            throw new WorkflowPluginException("Matrices must have the same size");
        }
        if (matrixA.getColumnDimension() != matrixB.getColumnDimension()) {
            throw new WorkflowPluginException("Matrices must have the same size");
        }

        double[][] c = matrixA.getArray();
        double[][] d = matrixB.getArray();
        int m = matrixA.getRowDimension();
        int n = matrixA.getColumnDimension();
        double[][] max = new double[m][n];
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                // Ties, and any comparison involving NaN, fall to matrixB's element, because only
                // a strictly greater value from A wins; e.g. A = [1 5] and B = [3 5] give [3 5].
                if (c[i][j] > d[i][j]) {
                    max[i][j] = c[i][j];
                } else {
                    max[i][j] = d[i][j];
                }
            }
        }
        return new Matrix(max);
    }


    /**
     * Search for the minimum value in a matrix. This works only by having a row vector.
     *
     * @param matrix The row matrix where the minimum value must be searched for
     * @return the position of the lowest value in the given row vector
     */
    public static int minimumValueRow(Matrix matrix) {
        if (matrix == null) {
            throw new IllegalArgumentException("Argument 'matrix' missing");
        }

        // For a 1-by-n row vector, column-packed order is left to right. The copy serves as
        // scratch space: each step carries the smaller value of a pair forward into array[i + 1],
        // so array[i] is always the minimum seen so far.
        double[] array = matrix.getColumnPackedCopy();
        int select = 0;
        int n = array.length - 1;
        for (int i = 0; i < n; i++) {
            // select moves to i + 1 whenever the next value is not larger than the running
            // minimum, so among equal minima the last position wins; e.g. [3 1 2] returns 1 and [2
            // 1 1] returns 2. An empty or one-element vector returns 0.
            if (array[i] < array[i + 1]) {
                array[i + 1] = array[i];
            } else {
                select = i + 1;
            }
        }
        return select;
    }

    /**
     * Mean of the squared signal values: the signal becomes an n-by-1 column F, F'F is the 1-by-1
     * sum of squares, and that is divided by n; e.g. [1 2 3] gives 14 / 3. The mean is not
     * subtracted first.
     */
    public static double modelErrorVariance(double[] signal) {
        if (signal == null) {
            throw new IllegalArgumentException("Argument 'signal' missing");
        }

        Matrix matrixF = new Matrix(signal, signal.length);
        Matrix ff = matrixF.transpose().times(matrixF);
        return ff.get(0, 0) / signal.length;
    }


    /**
     * Returns a new matrix whose column j is input column n - 1 - j, so the row [1 2 3] becomes [3
     * 2 1]; the input is only read.
     */
    public static Matrix flipLeftToRight(Matrix inputMatrix) {
        if (inputMatrix == null) {
            throw new IllegalArgumentException("ArmaUtil.flipLeftToRight: argument 'inputMatrix' missing.");
        }

        double[][] inputArray = inputMatrix.getArray();
        int m = inputMatrix.getRowDimension();
        int n = inputMatrix.getColumnDimension();

        // flip the columns in input matrix from left to right

        double[][] outputArray = new double[m][n];
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < m; i++) {
                outputArray[i][j] = inputArray[i][n - j - 1];
            }
        }
        return new Matrix(outputArray);
    }

    /**
     * Box Cox transformation of signal
     *
     * @param signal input signal column vector
     * @return box_cox transformed signal with power labda
     */
    public static double[] box_coxTransformation(double[] signal, double labda) {
        if (signal == null) {
            throw new IllegalArgumentException("Argument 'signal' missing");
        }

        double[] sig_bc = new double[signal.length];
        // For labda > 0 this computes (x^labda - 1) / labda, e.g. x = 4 and labda = 0.5 give (2 -
        // 1) / 0.5 = 2. Any labda of zero or below, negative values included, uses the natural log
        // instead. Non-positive signal values can give NaN or infinity.
        if (labda > 0) {
            for (int i = 0; i < signal.length; i++) {
                sig_bc[i] = (Math.pow(signal[i], labda) - 1) / labda;
            }
        } else {
            for (int i = 0; i < signal.length; i++) {
                sig_bc[i] = Math.log(signal[i]);
            }
        }

        return sig_bc;
    }

    /**
     * Full discrete convolution, i.e. the coefficients of the product of two polynomials, with
     * output length lengthX + lengthY - 1; e.g. [1 2] and [3 4 5] give [3 10 13 10].
     */
    public static double[] conv(double[] vectorX, double[] vectorY) {
        if (vectorX == null) {
            throw new IllegalArgumentException("ArmaUtil.conv: argument 'vectorX' missing.");
        }
        if (vectorY == null) {
            throw new IllegalArgumentException("ArmaUtil.conv: argument 'vectorY' missing.");
        }
        if (vectorX.length == 0) {
            throw new IllegalArgumentException("ArmaUtil.conv: vectorX.length should be greater than zero.");
        }
        if (vectorY.length == 0) {
            throw new IllegalArgumentException("ArmaUtil.conv: vectorY.length should be greater than zero.");
        }

        // Convolution is commutative, so the swap changes only which vector the inner loop walks
        // forward, not the result.
        if (vectorX.length > vectorY.length) { // make vectorX the shorter of the two vectors
            double[] temp = vectorX;
            vectorX = vectorY;
            vectorY = temp;
        }

        double[] result = new double[vectorX.length + vectorY.length - 1];
        // k is a 1-based output index. j..l are the 1-based positions of vectorX that overlap
        // vectorY for this k, and lm starts at the matching vectorY position and steps down,
        // pairing X[i] with Y[k + 1 - i]. For k = 3 in the example, j = 1, l = 2 and lm = 3,
        // giving 1*5 + 2*4 = 13.
        for (int k = 1; k < vectorX.length + vectorY.length; k++) {
            int j = Math.max(1, k + 1 - vectorY.length);
            int l = Math.min(k, vectorX.length);
            int lm = Math.min(k, vectorY.length);

            for (int i = j; i <= l; i++) {
                result[k - 1] = result[k - 1] + vectorX[i - 1] * vectorY[lm - 1];
                lm = lm - 1;
            }
        }
        return result;
    }

    /**
     * Polynomial long division of vectorA by vectorB, with coefficients in the same order conv
     * uses. Only the quotient, of length lengthA - lengthB + 1, is returned; the remainder left in
     * vectorATemp is dropped. It inverts conv: [3 10 13 10] divided by [1 2] gives [3 4 5].
     */
    public static double[] deconv(double[] vectorA, double[] vectorB) {
        if (vectorA == null) {
            throw new IllegalArgumentException("ArmaUtil.deconv: argument 'vectorA' missing.");
        }
        if (vectorB == null) {
            throw new IllegalArgumentException("ArmaUtil.deconv: argument 'vectorB' missing.");
        }
        if (vectorA.length == 0) {
            throw new IllegalArgumentException("ArmaUtil.deconv: vectorA.length should be greater than zero.");
        }
        if (vectorB.length == 0) {
            throw new IllegalArgumentException("ArmaUtil.deconv: vectorB.length should be greater than zero.");
        }
        if (vectorA.length <= vectorB.length) {
            throw new IllegalArgumentException("ArmaUtil.deconv: vectorA.length should be greater than vectorB.length.");
        }

        double[] result = new double[vectorA.length - vectorB.length + 1];
        double[] vectorATemp = new double[vectorA.length];
        // Works on a copy, so the caller's vectorA is left unchanged while the remainder is
        // reduced.
        System.arraycopy(vectorA, 0, vectorATemp, 0, vectorATemp.length);
        for (int j = 0; j < result.length; j++) {
            // Each quotient term is the current leading remainder coefficient divided by
            // vectorB[0], and subtracting result[j] * vectorB zeroes position j. In the example, j
            // = 0 gives 3 and leaves [0 4 13 10], then the next terms are 4 and 5. A zero
            // vectorB[0] gives infinite or NaN terms.
            result[j] = vectorATemp[j] / vectorB[0];
            for (int i = 0; i < vectorB.length; i++) {
                vectorATemp[j + i] = vectorATemp[j + i] - result[j] * vectorB[i];
            }
        }

        return result;
    }


    /**
     * Builds a lag matrix with vectorA.length - order + 1 rows and order columns, where row r
     * holds vectorA[order - 1 + r] down to vectorA[r]; e.g. [1 2 3 4 5] with order 2 gives rows [2
     * 1], [3 2], [4 3] and [5 4].
     */
    public static Matrix toeplitz(double[] vectorA, int order) {
        if (vectorA == null) {
            throw new IllegalArgumentException("ArmaUtil.toeplitz: argument 'vectorA' missing.");
        }
        if (vectorA.length == 0) {
            throw new IllegalArgumentException("ArmaUtil.toeplitz: vectorA.length should be greater than zero.");
        }
        // These bounds keep the row count at least one and every index order - 1 + row - column
        // within 0..length - 1.
        if (!(order > 0 && order <= vectorA.length)) {
            throw new IllegalArgumentException("ArmaUtil.toeplitz: order should be greater than zero and order should be less than or equal to vectorA.length.");
        }

        Matrix toeplitzMatrix;
        double[][] matrixElements = new double[vectorA.length-order+1][order];
        for (int row = 0; row < matrixElements.length; row++) {
            for (int column = 0; column < matrixElements[0].length; column++) {
                matrixElements[row][column] = vectorA[order - 1 + row - column];
            }
        }
        toeplitzMatrix = new Matrix(matrixElements);
        return toeplitzMatrix;
    }


    /**
     * Row i of the result is input row m - 1 - i, so a column vector comes out reversed;
     * convolRevE relies on this to reverse its signal.
     */
    public static Matrix flipTopToBottom(Matrix inputMatrix) {
        if (inputMatrix == null) {
            throw new IllegalArgumentException("ArmaUtil.flipTopToBottom: argument 'inputMatrix' missing.");
        }

        double[][] inputArray = inputMatrix.getArray();
        int m = inputMatrix.getRowDimension();
        int n = inputMatrix.getColumnDimension();

        // flip the rows of input matrix from top to bottom

        double[][] outputArray = new double[m][n];
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < m; i++) {
                outputArray[i][j] = inputArray[m - i - 1][j];
            }
        }
        return new Matrix(outputArray);
    }

    /**
     * Stacks b under a: rows 0..n1-1 come from a and the rest from b, so two 2-by-3 matrices give
     * a 4-by-3 result. Note that here m counts columns and n counts rows.
     */
    public static Matrix appendMatrixToBottom(Matrix a, Matrix b) {
        if (a == null) {
            throw new IllegalArgumentException("ArmaUtil.appendMatrixToBottom: argument 'a' missing.");
        }
        if (b == null) {
            throw new IllegalArgumentException("ArmaUtil.appendMatrixToBottom: argument 'b' missing.");
        }
        if (a.getColumnDimension() != b.getColumnDimension()) {
            throw new IllegalArgumentException("ArmaUtil.appendMatrixToBottom: matrices a and b must have the same number of columns.");
        }

        Matrix result;
        double[][] c = a.getArray();
        double[][] d = b.getArray();
        int m = a.getColumnDimension(); // number of columns in output array
        int n1 = a.getRowDimension();
        int n2 = b.getRowDimension();
        int n = n1 + n2; // number of rows in output array.
        double[][] e = new double[n][m];
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                if (j < n1) {
                    e[j][i] = c[j][i]; // populate concatenated matrix first part with matrix A
                } else {
                    e[j][i] = d[j - n1][i]; // populate concatenated matrix second part with matrix B
                }
            }
        }
        result = new Matrix(e);
        return result;
    }


    /**
     * Places b to the right of a: columns 0..n1-1 come from a and the rest from b, so 2-by-2 and
     * 2-by-3 inputs give a 2-by-5 result.
     */
    public static Matrix appendMatrixToRightSide(Matrix a, Matrix b) {
        if (a == null) {
            throw new IllegalArgumentException("ArmaUtil.appendMatrixToRightSide: argument 'a' missing.");
        }
        if (b == null) {
            throw new IllegalArgumentException("ArmaUtil.appendMatrixToRightSide: argument 'b' missing.");
        }
        if (a.getRowDimension() != b.getRowDimension()) {
            throw new IllegalArgumentException("ArmaUtil.appendMatrixToRightSide: matrices a and b must have the same number of rows.");
        }

        Matrix result;
        double[][] c = a.getArray();
        double[][] d = b.getArray();
        int m = a.getRowDimension(); // number of rows in output array
        int n1 = a.getColumnDimension();
        int n2 = b.getColumnDimension();
        int n = n1 + n2; // number of columns in output array.
        double[][] e = new double[m][n];
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {

                if (j < n1) {
                    e[i][j] = c[i][j]; // populate concatenated matrix first part with matrix A
                } else {
                    e[i][j] = d[i][j - n1]; // populate concatenated matrix second part with matrix B
                }
            }
        }
        result = new Matrix(e);
        return result;
    }


    /**
     * Returns an array of the given length holding zeros. A length of 0 gives an empty array, and
     * a negative length is rejected before allocation.
     */
    public static double[] zeros(int length) {
        if (length < 0) {
            throw new IllegalArgumentException("ArmaUtil.zeros: length should be positive or zero.");
        }
        double[] array = new double[length];
        if (length > 0) {
            Arrays.fill(array, 0);
        }
        return array;
    }

    /**
     * Returns the unnormalised autocorrelation sums r[k] = sum of x[p] * x[p + k] for lags k =
     * 0..nLag, i.e. nLag + 1 values. Convolving the reversed signal with the signal gives every
     * lag from -(n - 1) to n - 1, with lag 0 at index n - 1.
     */
    public static double[] convolRevE(double[] vectorX, int nLag) {
        if (vectorX == null) {
            throw new IllegalArgumentException("ArmaUtil.convolRevE: argument 'vectorX' missing.");
        }
        if (vectorX.length < 1) {
            throw new IllegalArgumentException("ArmaUtil.convolRevE: argument 'vectorX' should not be an empty array.");
        }
        if (!(nLag >= 0 && nLag < vectorX.length)) {
            throw new IllegalArgumentException("ArmaUtil.convolRevE: argument 'nLag' must be zero or a positive integer that is less than " +
                    "vectorX.length.");
        }

        double[] result;
        double[] x = new double[vectorX.length];
        System.arraycopy(vectorX, 0, x, 0, vectorX.length);
        // shift1 is the lag-0 index n - 1 and shift2 is the index of lag nLag; the nLag < length
        // check keeps shift2 inside the 2n - 1 convolution result. For example, x = [1 2 3] with
        // nLag = 1 gives conv([3 2 1], [1 2 3]) = [3 8 14 8 3] and the result [14 8].
        int shift1 = x.length - 1;
        int shift2 = shift1 + nLag;
        Matrix xMatrix = new Matrix(x, x.length);
        Matrix flippedXMatrix = ArmaUtil.flipTopToBottom(xMatrix);
        double[] z = ArmaUtil.conv(flippedXMatrix.getColumnPackedCopy(), x);
        double[] subArrayZ = new double[shift2 - shift1 + 1];
        for (int i = shift1; i <= shift2; i++) {
            subArrayZ[i - shift1] = z[i - 0];
        }
        result = subArrayZ;
        return result;
    }
}

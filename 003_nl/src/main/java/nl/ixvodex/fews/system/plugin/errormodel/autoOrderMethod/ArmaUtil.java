/*
 * Static numeric helpers on double arrays and Jama matrices: running sums and products, mean
 * removal, element-wise log and maximum, the index of a minimum, mean square, Box-Cox, flipping,
 * stacking, lag matrices, full convolution, polynomial division and lag sums of a sequence with
 * itself. conv and deconv undo each other: dividing a convolution by one factor returns the other.
 * convolRevE builds on conv and flipTopToBottom, and ArmaFilter uses conv, deconv,
 * appendMatrixToBottom and zeros. The methods keep no state and build new results, except
 * convertToOnes, which also writes into its argument.
 */
package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import java.util.Arrays;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

public class ArmaUtil {
	
	//------------------------------------------------------------------------------------------------
	public static double[] cumulativeProduct(double[] vector) {		
		// Check arguments
		if (vector == null) 	throw new IllegalArgumentException("Argument 'vector' missing");
	
		// result[i] is the product of vector[0..i], e.g. [2, 3, 4] gives [2, 6, 24]; an empty
		// vector gives an empty result.
		double[] result = new double[vector.length];						
		
		for (int i = 0; i < vector.length; i++) {
			if (i == 0) {
				result[i] = vector[i];
			} else {
				result[i] = result[i-1]*vector[i];
			}			
		}
		return result;
	}
	
	//------------------------------------------------------------------------------------------------
	public static double[] cumulativeSum(double[] vector) {		
		// Check arguments
		if (vector == null) 	throw new IllegalArgumentException("Argument 'vector' missing");
		
		// mcs carries a leading 0 so that mcs[i+1] is the sum of the first i+1 values; result
		// drops that 0, e.g. [1, 2, 3] gives [1, 3, 6].
		double[] mcs = new double[vector.length + 1];
		double[] result = new double[vector.length];
		
		for (int i = 0; i < vector.length; i++) {
			mcs[i+1] = mcs[i] + vector[i];
			result[i] = mcs[i+1];			
 		}			
		
		return result;
	}
	
	//------------------------------------------------------------------------------------------------
	public static double[] subtractMean(double[] vector) {
		// Check arguments
		if (vector == null) 	throw new IllegalArgumentException("Argument 'vector' missing");
		
		double[] cs = cumulativeSum(vector);
		// The last cumulative sum is the total, so this is the mean, e.g. [1, 2, 3] gives 2 and
		// result [-1, 0, 1]; an empty vector fails here on index -1 with
		// ArrayIndexOutOfBoundsException.
		double meanValue = cs[cs.length-1]/cs.length;
		double[] result = new double[vector.length];	
		for (int i = 0; i < vector.length; i++) {
			result[i] = vector[i] - meanValue;
		}
		return result;
	}
	
	//------------------------------------------------------------------------------------------------
	public static Matrix convertToOnes(Matrix matrix) {		
		// Check arguments
		if (matrix == null) 	throw new IllegalArgumentException("Argument 'matrix' missing");
		
		// getArray returns Jama's internal array, so the argument matrix itself is set to all
		// ones, not only the returned one.
		double[][] array = matrix.getArray();
		int rowDimension = matrix.getRowDimension();
		int colDimension = matrix.getColumnDimension();
		
		for (int row = 0; row < rowDimension; row++) {
			for (int col = 0; col < colDimension; col++) {
				array[row][col] = 1.0;
			}
		}
		return new Matrix(array);
	}
		
	//------------------------------------------------------------------------------------------------
	public static Matrix naturalLogarithm(Matrix matrix) {
		// Check arguments
		if (matrix == null) 	throw new IllegalArgumentException("Argument 'matrix' missing");
		
		double[][] array = matrix.getArray();
		int rowDimension = matrix.getRowDimension();
		int colDimension = matrix.getColumnDimension();
		double[][] result = new double[rowDimension][colDimension];
								
		for (int row = 0; row < rowDimension; row++) {			
			for (int col = 0; col < colDimension; col++) {									
				// Math.log gives -Infinity for 0 and NaN for negative values; no check is made.
				result[row][col] = Math.log(array[row][col]);
			}			
		}
		return new Matrix(result);
	}
				
	//------------------------------------------------------------------------------------------------
	public static Matrix maximumValues(Matrix matrixA, Matrix matrixB) throws WorkflowPluginException {		
		// Check arguments
		if (matrixA == null) 	throw new IllegalArgumentException("Argument 'matrixA' missing");
		if (matrixB == null) 	throw new IllegalArgumentException("Argument 'matrixB' missing");
		
		// Check if matrices have the same size
		if (matrixA.getRowDimension() != matrixB.getRowDimension()) {
			throw new WorkflowPluginException("Matrices must have the same size");
		}
		if (matrixA.getColumnDimension() != matrixB.getColumnDimension()) {
			throw new WorkflowPluginException("Matrices must have the same size");
		}
				
		double[][] matrixADoubleArray = matrixA.getArray();
		double[][] matrixBDoubleArray = matrixB.getArray();
		
		int rowDimension = matrixA.getRowDimension();
		int colDimension = matrixA.getColumnDimension();
		double[][] result = new double[rowDimension][colDimension];
		
		for (int row = 0; row < rowDimension; row++) {			
			for (int col = 0; col < colDimension; col++) {									
				// The comparison is false on ties and whenever a NaN is involved, so matrixB's
				// value is taken in those cases.
				if (matrixADoubleArray[row][col] > matrixBDoubleArray[row][col]) {					
					result[row][col] = matrixADoubleArray[row][col];
				} else {					
					result[row][col] = matrixBDoubleArray[row][col];
				}				
			}			
		}
		return new Matrix(result);
	}
		
	//------------------------------------------------------------------------------------------------
	public static int minimumValueRow(Matrix matrix) {		
		// Check arguments
		if (matrix == null) 	throw new IllegalArgumentException("Argument 'matrix' missing");
		
		// Works on the column-packed copy, so for several columns the index counts down each
		// column in turn, and the argument is not changed.
		double[] vector = matrix.getColumnPackedCopy();		
		int result = 0;
		int lastRow = vector.length - 1;
		
		// vector[row+1] is overwritten with the running minimum whenever it is larger, and result
		// moves to row+1 whenever the next value is no larger than that minimum, so the last index
		// of the minimum is returned: [3, 1, 2, 1] gives 3. An empty or one-element matrix gives
		// 0.
		for (int row = 0; row < lastRow; row++) {
			if (vector[row] < vector[row+1]) {
				vector[row+1] = vector[row];
			} else {
				result = row+1;
			}
		}					
		return result;
	}
	
	//------------------------------------------------------------------------------------------------
	public static double modelErrorVariance(double[] signal){
		// Check arguments
		if (signal == null) 	throw new IllegalArgumentException("Argument 'signal' missing");
		
		Matrix sigs = new Matrix(signal, signal.length);
		Matrix sTras = sigs.transpose();
		// The 1x1 product s'*s is the sum of squares; dividing by n gives the mean square with no
		// mean removed, e.g. [1, 2, 3] gives 14/3.
		Matrix sTs = sTras.times(sigs);
		double sTsd = sTs.get(0,0);		
		double result = sTsd/(double)signal.length;
		
		return result;
	}
	
	//------------------------------------------------------------------------------------------------
	public static Matrix flipLeftToRight(Matrix inputMatrix) {
		// Returns a left-to-right flipped version of inputMatrix.
		
		// Check input arguments.
		if (inputMatrix == null){
			throw new IllegalArgumentException("ArmaUtil.flipLeftToRight: argument 'inputMatrix' missing.");
		}
		
		Matrix result = null;
		
		double[][] matrixDoubleArray = inputMatrix.getArray();
		int rowDimension = inputMatrix.getRowDimension();
		int colDimension = inputMatrix.getColumnDimension();
		double[][] outMatrix = new double[rowDimension][colDimension];		
		
		// Here, we flip the matrix from left to right. 	
		for (int col = 0; col < colDimension; col++) {
			for (int row = 0; row < rowDimension; row++) {
				// Column col takes column colDimension-1-col, e.g. the row [1 2 3] becomes [3 2
				// 1].
				outMatrix[row][col] = matrixDoubleArray[row][colDimension-col-1];
			}			
		}
		
		result = new Matrix(outMatrix);
		return result;
	}
	
	//------------------------------------------------------------------------------------------------
	public static double[] box_coxTransformation(double[] signal, double lambda) {
		// Returns a transformed version of 'signal' using the Box-Cox transformation with lambda.
		// If lambda <= 0 then the natural logarithm is used instead of the Box-Cox transformation.
		
		// Check input arguments.
		if (signal == null) 	throw new IllegalArgumentException("Argument 'signal' missing");
				
		double[] result = new double[signal.length];
	         
		// Worked value: lambda 0.5 and signal 4 give (2 - 1) / 0.5 = 2; for negative input
		// Math.pow and Math.log give NaN, and lambda exactly 0 takes the log branch.
		if (lambda > 0) {		
			for (int i = 0; i < signal.length; i++) {
				result[i] = (Math.pow(signal[i], lambda)-1.0) / lambda;
	         }        
		} else { 
			// lambda <= 0
			for (int i = 0; i < signal.length; i++) {
				result[i] = Math.log(signal[i]);
	         }
		}			
	      
	     return result;	      	    
	}
	
	//------------------------------------------------------------------------------------------------
	public static double[] conv(double[] vectorX, double[] vectorY) throws WorkflowPluginException {
		// Returns a vector representing the convolution sum of the two sequences vectorX and vectorY.
		
		// Check arguments.
		if (vectorX == null) throw new IllegalArgumentException("ArmaUtil.conv: argument 'vectorX' missing.");
		if (vectorY == null) throw new IllegalArgumentException("ArmaUtil.conv: argument 'vectorY' missing.");
		if (vectorX.length == 0)throw new WorkflowPluginException("ArmaUtil.conv: vectorX.length should be greater than zero.");
		if (vectorY.length == 0)throw new WorkflowPluginException("ArmaUtil.conv: vectorY.length should be greater than zero.");
				
		// Swap the arrays vectorX and vectorY around if necessary, so vectorX is the shortest of the two.
		if (vectorX.length > vectorY.length) {
			double[] t = vectorX;
			vectorX = vectorY;
			vectorY = t;
		}
		
		int lengthResult = vectorX.length + vectorY.length - 1;
		double[] result = new double[lengthResult];
		
		int startIndex;
		int endIndex;
		int iY;
		// index and i are 1-based: for output position index, i walks the shorter vector from
		// startIndex to endIndex while iY walks the longer one down from its matching entry, so
		// result[index-1] is the sum of X[i]*Y[index-i]; e.g. [1, 2] and [1, 1, 1] give [1, 3, 3,
		// 2].
		for (int index = 1; index < vectorX.length + vectorY.length; index++) { 
			startIndex = Math.max(1, (index+1) - vectorY.length);                  
			endIndex = Math.min(index, vectorX.length);
			iY = Math.min(index, vectorY.length);                  			
            for (int i = startIndex; i <= endIndex; i++) { 
            	result[index-1] += vectorX[i-1] * vectorY[iY-1];
            	iY--;                        
            }                    
		} 
		return result;
	}
	
	//------------------------------------------------------------------------------------------------
	public static double[] deconv(double[] vectorA, double[] vectorB) throws WorkflowPluginException {
		// Deconvolve vectorA by vectorB. The quotient is returned; the remainder is not returned.
		
		// The following linear relationship exists:  
		// vectorA = conv(vectorB,quotient)+remainder
		
		// Check arguments.
		if (vectorA == null) throw new IllegalArgumentException("ArmaUtil.deconv: argument 'vectorA' missing.");
		if (vectorB == null) throw new IllegalArgumentException("ArmaUtil.deconv: argument 'vectorB' missing.");
		if (vectorA.length == 0)throw new WorkflowPluginException("ArmaUtil.deconv: vectorA.length should be greater than zero.");
		if (vectorB.length == 0)throw new WorkflowPluginException("ArmaUtil.deconv: vectorB.length should be greater than zero.");
		if (vectorA.length <= vectorB.length)throw new WorkflowPluginException("ArmaUtil.deconv: vectorA.length should be greater than vectorB.length.");
				
		// Polynomial long division, highest-order term first; the remainder starts as a copy of
		// vectorA so the argument is not changed.
		double[] quotient = new double[vectorA.length - vectorB.length + 1];
		double[] remainder = new double[vectorA.length];
		
		System.arraycopy(vectorA, 0, remainder, 0, remainder.length);
		
		for (int i = 0; i < quotient.length; i++) {
			// Each step clears the leading remainder term, so quotient[i] depends only on
			// vectorA[0..i]; vectorB[0] = 0 gives Infinity or NaN. Dividing [1, 3, 3, 2] by [1, 1,
			// 1] gives [1, 2] with zero remainder, undoing conv.
			quotient[i] = remainder[i] / vectorB[0];
			for (int j = 0; j < vectorB.length; j++) {
				remainder[i + j] = remainder[i + j] - (quotient[i] * vectorB[j]);
			}	      
		}		
		return quotient;		
	}
	
	//------------------------------------------------------------------------------------------------
	public static Matrix toeplitz(double[] vectorA, int order) throws WorkflowPluginException {
		// Returns matrix with a toeplitz structure (bandwise).
		
		// Check arguments.
		if (vectorA == null) throw new IllegalArgumentException("ArmaUtil.toeplitz: argument 'vectorA' missing.");
		if (vectorA.length == 0)throw new WorkflowPluginException("ArmaUtil.toeplitz: vectorA.length should be greater than zero.");
		if ((order <= 0) || (order > vectorA.length)) {
			throw new WorkflowPluginException("ArmaUtil.toeplitz: order should be greater than zero and order should be less than or equal to vectorA.length.");
		}
		
		// There are length-order+1 rows, each holding order consecutive values newest first: [1,
		// 2, 3, 4] with order 2 gives rows [2, 1], [3, 2], [4, 3].
		double[][] result = new double[vectorA.length - order + 1][order];
			
		for (int i = 0; i < result.length; i++) {		  
			for (int j = 0; j < result[0].length; j++) {
				result[i][j] = vectorA[order-1+i-j];
			}
		}
		return new Matrix(result);
	}
	
	//------------------------------------------------------------------------------------------------
	public static Matrix flipTopToBottom(Matrix inputMatrix) {
		// Returns a top-to-bottom flipped version of inputMatrix.
		
		// Check input arguments.
		if (inputMatrix == null){
			throw new IllegalArgumentException("ArmaUtil.flipTopToBottom: argument 'inputMatrix' missing.");
		}
				
		Matrix result = null;
		
		double[][] inputMatrixDoubleArray = inputMatrix.getArray();
		int rowDimension = inputMatrix.getRowDimension();
		int colDimension = inputMatrix.getColumnDimension();
		double[][] outMatrix = new double[rowDimension][colDimension];
		
		// Here, we flip the matrix from top to bottom. 	
		for (int col = 0; col < colDimension; col++) {			
			for (int row = 0; row < rowDimension; row++) {
				// Row row takes row rowDimension-1-row; convolRevE uses this to reverse a column
				// vector.
				outMatrix[row][col] = inputMatrixDoubleArray[rowDimension-row-1][col];
			}			
		}		
		result = new Matrix(outMatrix);
		return result;
	}
	
	//------------------------------------------------------------------------------------------------
	public static Matrix appendMatrixToBottom(Matrix matrixA, Matrix matrixB) throws WorkflowPluginException {
		// Append the vector matrixB to the matrix matrixA. The matrix height increases.
		
		// Check input arguments.
		if (matrixA == null){
			throw new IllegalArgumentException("ArmaUtil.appendMatrixToBottom: argument 'a' missing.");
		}
		
		if (matrixB == null){
			throw new IllegalArgumentException("ArmaUtil.appendMatrixToBottom: argument 'b' missing.");
		}
		
		if (matrixA.getColumnDimension() != matrixB.getColumnDimension()) {			
			throw new WorkflowPluginException("ArmaUtil.appendMatrixToBottom: matrices a and b must have the same number of columns.");
		}
		
		Matrix result = null;
		
		double[][] rAA = matrixA.getArray();
		double[][] rBB = matrixB.getArray();
		
		int colDimensionA = matrixA.getColumnDimension();
		int rowDimensionA = matrixA.getRowDimension();
		int rowDimensionResult = rowDimensionA + matrixB.getRowDimension();
		
		// Rows of matrixA come first, so calling this with a zero block as matrixA prepends it, as
		// ArmaFilter does when padding history.
		double[][] outMatrix = new double[rowDimensionResult][colDimensionA];
		
		for (int col = 0; col < colDimensionA; col++) {			
			for (int row = 0; row < rowDimensionResult; row++) {
				if (row < rowDimensionA) {
					outMatrix[row][col] = rAA[row][col];
				} else {
					outMatrix[row][col] = rBB[row - rowDimensionA][col];
				}
			}			
		}		
		result = new Matrix(outMatrix);
		return result;
	}
			
	//------------------------------------------------------------------------------------------------
	public static Matrix appendMatrixToRightSide(Matrix matrixA, Matrix matrixB) throws WorkflowPluginException {
		// Append the matrix matrixB to the matrix matrixA. The matrix width increases.
		
		// Check input arguments.
		if (matrixA == null){
			throw new IllegalArgumentException("ArmaUtil.appendMatrixToRightSide: argument 'a' missing.");
		}
		
		if (matrixB == null){
			throw new IllegalArgumentException("ArmaUtil.appendMatrixToRightSide: argument 'b' missing.");
		}
		
		if (matrixA.getRowDimension() != matrixB.getRowDimension()) {			
			throw new WorkflowPluginException("ArmaUtil.appendMatrixToRightSide: matrices a and b must have the same number of rows.");
		}
		
		Matrix result = null;
		
		double[][] rAA = matrixA.getArray();
		double[][] rBB = matrixB.getArray();
		
		int rowDimensionA = matrixA.getRowDimension();
		int colDimensionA = matrixA.getColumnDimension();
		int colDimensionResult = colDimensionA + matrixB.getColumnDimension();
		
		// Each output row is matrixA's row followed by matrixB's row.
		double[][] outMatrix = new double[rowDimensionA][colDimensionResult];
		
		for (int row = 0; row < rowDimensionA; row++) {
			for (int col = 0; col < colDimensionResult; col++) {							
				if (col < colDimensionA) {
					outMatrix[row][col] = rAA[row][col];
				} else {
					outMatrix[row][col] = rBB[row][col - colDimensionA];
				}
			}			
		}
		
		result = new Matrix(outMatrix);
		return result;
	}
	
	//------------------------------------------------------------------------------------------------
	public static double[] zeros(int length) throws WorkflowPluginException {
		double[] result;
		
		// Check input arguments.
		if (length < 0){
			// A negative length is rejected; length 0 gives an empty array.
			throw new WorkflowPluginException("ArmaUtil.zeros: length should be positive or zero.");
		}
		
		result = new double[length];
		if (length <= 0) {
			return result;
		}
				
		Arrays.fill(result, 0);
		
		return result;
	}
		
	//------------------------------------------------------------------------------------------------
	public static double[] convolRevE(double[] vectorX, int nLag) throws WorkflowPluginException {
		// Returns a vector representing the convolution sum of vectorX and a time reversed version of vectorX.
				
		// Check arguments.
		if (vectorX == null) throw new IllegalArgumentException("ArmaUtil.convolRevE: argument 'vectorX' missing.");		
		if (vectorX.length < 1)throw new WorkflowPluginException("ArmaUtil.convolRevE: argument 'vectorX' should not be an empty array.");
		// nLag must be below the length, because lags from length on have no overlapping terms.
		if ((nLag < 0) || (nLag >= vectorX.length)){
			throw new WorkflowPluginException("ArmaUtil.convolRevE: argument 'nLag' must be zero or a positive integer that is less than vectorX.length.");
		}
		
		// Take a deep copy first.
		double[] copy = new double[vectorX.length];
		System.arraycopy(vectorX, 0, copy, 0, vectorX.length);
		
		// Only lags 0 up to nLag of the full convolution are returned.
		int start = copy.length - 1;
		// In conv(reversed x, x), index length-1+k holds the sum over t of x[t]*x[t+k], so
		// start..end gives lags 0..nLag without normalising; x = [1, 2, 3] with nLag 1 gives [14,
		// 8].
		int end = start + nLag;
		
		Matrix flippedCopy1 = new Matrix(copy, copy.length);
    	Matrix flippedCopy = flipTopToBottom(flippedCopy1);
		
		double[] vardec = conv(flippedCopy.getColumnPackedCopy(), copy);
		double[] vardec10 = new double[end - start + 1];    	
		for (int i = start; i <= end; i++) {
			vardec10[i-start] = vardec[i];
		}
		
		return vardec10;
	}
	//------------------------------------------------------------------------------------------------

}

/*
 * Runs an ARMA filter over a column of inputs e, giving x with x[t] + a1 x[t-1] + ... + ap x[t-p]
 * = e[t] + b1 e[t-1] + ... + bq e[t-q], where Ar = [1; a1..ap] and Ma = [1; b1..bq] are column
 * vectors. armaFilterE stacks the last q history values of e above e and convolves with Ma through
 * convolE. It then builds the leading AR terms from the last p history values of x and divides the
 * stacked sequence by Ar through deconvolE, so polynomial long division carries out the AR
 * recursion. Zero-order coefficients are forced to 1, and two static flags, read through the
 * getters, record whether that happened.
 */
package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.MathUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArmaFilter {

	private static final Logger log = LogManager.getLogger();
	/**
	 * Tolerance for accepting a zero-order coefficient as 1.
	 */
	private static final double VALUE_RESOLUTION = 1e-6;
	
	//------------------------------------------------------------------------------------------------
	// Members		
	private static boolean argumentZeroOrderARCoefficientEqualToOne = true;
	/**
	 * Together with the AR flag above, this is static and shared by every caller; each armaFilterE
	 * call first resets both to true, so the getters report only the latest call.
	 */
	private static boolean argumentZeroOrderMACoefficientEqualToOne = true;				
	//------------------------------------------------------------------------------------------------
	public static Matrix armaFilterE(Matrix matrixE, Matrix matrixAr, Matrix matrixMa) throws WorkflowPluginException {
		// The 0x1 history vectors are padded with zeros later, so this overload filters as if all
		// earlier x and e were zero.
		return armaFilterE(matrixE,matrixAr,matrixMa,new Matrix(0,1),new Matrix(0,1));		
	} 
	//------------------------------------------------------------------------------------------------
	public static Matrix armaFilterE(Matrix matrixE, Matrix matrixAr, Matrix matrixMa, Matrix matrixXIni, Matrix matrixEIni) throws WorkflowPluginException {
		// matrixE needs at least one row and the result has exactly as many rows as matrixE; the
		// history vectors may be shorter or longer than the orders.
		Matrix result = null;
		// check arguments
		if (matrixE == null) 		throw new IllegalArgumentException("ArmaFilter.armaFilterE: argument 'matrixE' missing.");
		if (matrixE.getRowDimension() < 1)	throw new IllegalArgumentException("ArmaFilter.armaFilterE: argument 'matrixE' should not be an empty matrix.");
		if (matrixAr == null) 		throw new IllegalArgumentException("ArmaFilter.armaFilterE: argument 'matrixAr' missing.");
		if (matrixMa == null) 		throw new IllegalArgumentException("ArmaFilter.armaFilterE: argument 'matrixMa' missing.");
		if (matrixXIni == null) 	throw new IllegalArgumentException("ArmaFilter.armaFilterE: argument 'matrixXIni' missing.");
		if (matrixEIni == null) 	throw new IllegalArgumentException("ArmaFilter.armaFilterE: argument 'matrixEIni' missing.");
		
    	// The first element of matrixAr and the first element of matrixMa must be equal to 1. 
    	argumentZeroOrderARCoefficientEqualToOne = true;
    	// Reset before the checks so a flag cleared by an earlier call does not carry over.
    	argumentZeroOrderMACoefficientEqualToOne = true;
    	
    	// The coefficient is replaced, not rejected, and the rest of Ar is left unscaled, e.g. Ar
    	// = [2; -0.5] is filtered as [1; -0.5].
    	if (!MathUtils.almostEquals(matrixAr.get(0, 0), 1.0, VALUE_RESOLUTION)) {
    		argumentZeroOrderARCoefficientEqualToOne = false;
    		
    		if (log.isDebugEnabled()) {
    			log.debug("ArmaFilter.Debug: the first element of matrixAr (the zero-order AR coefficient) must be equal to one, but was "+matrixAr.get(0, 0)+". Zero-order AR coefficient changed to 1.");
    		}    		
    		// A copy of matrixAr is set here, so the caller's matrix stays as given.
    		matrixAr = matrixAr.copy();
    		matrixAr.set(0, 0, 1.0);
    	}   		
    
    	if (!MathUtils.almostEquals(matrixMa.get(0, 0), 1.0, VALUE_RESOLUTION)) {
    		argumentZeroOrderMACoefficientEqualToOne = false;
    		
    		if (log.isDebugEnabled()) {
    			log.debug("ArmaFilter.Debug: the first element of matrixMa (the zero-order MA coefficient) must be equal to one, but was "+matrixMa.get(0, 0)+". Zero-order MA coefficient changed to 1.");
    		}    		
    		// Copied like matrixAr so the caller's Ma keeps its original zero-order value.
    		matrixMa = matrixMa.copy();
    		matrixMa.set(0, 0, 1.0);
    	} 
		    	
    	// Make a copy of matrixE, matrixAr, matrixMa, matrixXIni and matrixEIni.
    	// These matrices should not be altered
    	Matrix eCopy 	= matrixE.copy();
    	Matrix arCopy 	= matrixAr.copy();
    	Matrix maCopy 	= matrixMa.copy();
    	Matrix xIniCopy = matrixXIni.copy();
		Matrix eIniCopy = matrixEIni.copy();
    	
		// Orders come from row counts, so Ar and Ma must be column vectors: Ar = [1; -0.5] gives
		// arOrder 1.
		int arOrder = arCopy.getRowDimension() - 1;
		int maOrder = maCopy.getRowDimension() - 1;
    	
    	if (arOrder < 0) {
    		throw new WorkflowPluginException("ArmaFilter.armaFilterE: AR order should be positive or zero.");
    	}
    	if (maOrder < 0) {
    		throw new WorkflowPluginException("ArmaFilter.armaFilterE: MA order should be positive or zero.");
    	}
    	
    	// Pad the vectors eIniCopy and/or xIniCopy with zeros if necessary.
    	int eIniRows = eIniCopy.getRowDimension();
    	int xIniRows = xIniCopy.getRowDimension();
    	
    	// Missing history is taken as zero and placed above the given values, i.e. further in the
    	// past: maOrder 2 with eIni = [5] gives [0; 5].
    	if (eIniRows < maOrder) {
    		int padding = maOrder - eIniRows;
			double[] zeros = ArmaUtil.zeros(padding);
    		eIniCopy = ArmaUtil.appendMatrixToBottom(new Matrix(zeros, padding), eIniCopy);
    	}
    	if (xIniRows < arOrder) {
    		int padding = arOrder - xIniRows;    		
    		double[] zeros = ArmaUtil.zeros(padding);
    		xIniCopy = ArmaUtil.appendMatrixToBottom(new Matrix(zeros, padding), xIniCopy);    		
    	}
    	
		// Cut off the extra elements at the beginning of the vector eIniCopy and/or xIniCopy.
    	int eIniRowsPadded = eIniCopy.getRowDimension();
    	// Keeps the last maOrder rows as the most recent history, e.g. eIni = [1; 2; 3] with
    	// maOrder 2 gives [2; 3]; with maOrder 0 the range is empty and the tail has 0 rows.
    	Matrix eIniTail = eIniCopy.getMatrix(eIniRowsPadded-maOrder, eIniRowsPadded-1, 0, 0);
    	
    	int xIniRowsPadded = xIniCopy.getRowDimension();
    	Matrix xIniTail = xIniCopy.getMatrix(xIniRowsPadded-arOrder, xIniRowsPadded-1, 0, 0);
    	
    	// eCombined is maOrder history values followed by the n inputs, so it has n + maOrder rows
    	// and e[j] sits at row maOrder + j.
    	Matrix eCombined = ArmaUtil.appendMatrixToBottom(eIniTail, eCopy);
    	
    	// twarr = conv_e(ean,Ma,Free+Maod-1,Free+Maod-1+anl-1) 
    	int eCombinedRows = eCombined.getRowDimension();    	
    	// The full convolution has eCombinedRows + maOrder entries; entry j of the part kept from
    	// index maOrder on is b0 e[j] + b1 e[j-1] + ... with history filling in earlier values,
    	// and only the first n entries reach the result.
    	double[] twarr = convolE(eCombined, maCopy, maOrder, maOrder + eCombinedRows - 1);
    	Matrix twarrMatrix = new Matrix(twarr, twarr.length);
    	// xntlp = zeros(Free,1)
    	
    	Matrix xntlp;    	    	
    	if (xIniTail.getRowDimension() < 1) { // Free < 1
    		xntlp = new Matrix(0, 1);
    	} else {
    		// The first arOrder entries of Ar convolved with the x history; dividing them back by
    		// Ar in deconvolE reproduces that history, which seeds the AR recursion.
    		double[] prarr = convolE(arCopy, xIniTail, 0, arOrder-1);
    		xntlp = new Matrix(prarr, prarr.length);
    	}
    	
    	// Append twarr and arOrder zeros to xntlp.
    	Matrix nextValues = xntlp;
    	Matrix twarrNextValues = ArmaUtil.appendMatrixToBottom(nextValues, twarrMatrix);
    	Matrix extra = new Matrix(arOrder, 1, 0.0);
    	// prarr is [xntlp; twarr; arOrder zeros], length 2*arOrder + n + maOrder; the trailing
    	// zeros make the quotient long enough for the range asked below, and they cannot change
    	// quotient entries before them.
    	Matrix prarr = ArmaUtil.appendMatrixToBottom(twarrNextValues, extra);    	    	    	    	   
    	// deconv_e(xntlp,Ar,Free,Free+anl-maOrder-1) 
    	
		double[] ds = deconvolE(prarr, arCopy, arOrder, eCombinedRows + arOrder - maOrder - 1);		
		result = new Matrix(ds, ds.length);    	
    	
		return result;
	}	
	
	//------------------------------------------------------------------------------------------------
	private static double[] deconvolE(Matrix x, Matrix y, int start, int end) throws WorkflowPluginException {
		// Divides x by y with ArmaUtil.deconv and returns quotient entries start..end inclusive.
		double[] result = null;
		double[] xd = null;
		double[] yd = null;
		double[] deconv = null;
		
		// Some input arguments may be changed.
		// We'll use local copies of the input arguments.
		
		if (x == null)  throw new IllegalArgumentException("ArmaSel.deconvol_e: argument 'vectorX' missing.");			
		if (y == null)	throw new IllegalArgumentException("ArmaSel.deconvol_e: argument 'vectorY' missing.");
		
		xd = x.getColumnPackedCopy();
		yd = y.getColumnPackedCopy();
		
		// The quotient has x.length - y.length + 1 entries, so end must stay below that.
		if ((start < 0) || (end >= xd.length-yd.length+1) || (start > end)) {
			throw new WorkflowPluginException("ArmaSel.deconvol_e: invalid range for sub array of result in shift1 and shift2.");
    	}
		
		if (xd.length > yd.length) {
			// deconv <- deconvolve
			double[] resultDeconv = ArmaUtil.deconv(xd,yd);
			
			// xntlp = prarr[anl+Free-1:anl+Free+anl-maOrder-2,0]
			deconv = new double[end - start + 1];
			for (int i = start; i <= end; i++) {
				deconv[i-start] = resultDeconv[i];
			}
		} else {
			// ArmaUtil.deconv needs the dividend strictly longer than the divisor; otherwise the
			// one-element array {0} is returned and the range is ignored.
			deconv = new double[] {0};
		}
		
		result = deconv;
		
		return result;
	}
	
	//------------------------------------------------------------------------------------------------
	private static double[] convolE(Matrix x, Matrix y, int start, int end) throws WorkflowPluginException {
		// Returns entries start..end inclusive of the full convolution of the column-packed x and
		// y, which has x.length + y.length - 1 entries.
		double[] result = null;
		double[] conv = null;
		
		// Some input arguments may be changed.
		// We'll use local copies of the input arguments.
		double[] x1 = null;
		double[] y1 = null;
		
		if (x == null)  throw new IllegalArgumentException("ArmaSel.convol_e: argument 'vectorX' missing.");			
		if (y == null)	throw new IllegalArgumentException("ArmaSel.convol_e: argument 'vectorY' missing.");
		
		x1 = x.getColumnPackedCopy();
    	y1 = y.getColumnPackedCopy();
    	
    	if ((start < 0) || (end >= x1.length+y1.length-1) || (start > end)) {
			throw new WorkflowPluginException("ArmaSel.convol_e: invalid range for sub array of result in shift1 and shift2.");
    	}
    	
		// ArmaUtil.conv throws WorkflowPluginException if either vector is empty.
		conv = ArmaUtil.conv(x1, y1);
    	// Take the sub array from start to end of the full convolution.
		double[] upolre10 = new double[end - start + 1];    	
		for (int i = start; i <= end; i++) {
			upolre10[i-start] = conv[i];
		}
		result = upolre10;
        
        return result;
	}
		
	//------------------------------------------------------------------------------------------------
	public static boolean isArgumentZeroOrderARCoefficientEqualToOne() {			
		// Reports the flag set by the latest armaFilterE call, and true before any call; the MA
		// getter below follows the same rule.
		return argumentZeroOrderARCoefficientEqualToOne;
	}
	
	//------------------------------------------------------------------------------------------------
	public static boolean isArgumentZeroOrderMACoefficientEqualToOne() {			
		return argumentZeroOrderMACoefficientEqualToOne;
	}

}

package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

/**
 * The class is used for the initial conversion of the signal to autocorrelated errors. The calculation is based on Burg's method.
 */

public class Sig2ar_e {

	private Matrix arCoefficients;

	 /**
	  *
	  * @param dif is the difference between the observed and simulated data,
	  * @param calculateOrder whether the AR order is selected automatically
	  * @param max_order_ar the maximum AR order to calculate
	  * @param subtractMean is the boolean to subtract the mean from the signal
	  * @throws WorkflowPluginException if the maximum order is negative or not less than the signal length
	  */
	 public Sig2ar_e(double[] dif, boolean calculateOrder, int max_order_ar, boolean subtractMean) throws WorkflowPluginException {

		 // Order 0 is allowed; Burg needs fewer candidate orders than samples.
		 if (max_order_ar < 0 || max_order_ar >= dif.length) {
			 throw new WorkflowPluginException("The maximum candidate order must be a positive integer that is less than the signal length.");
		 }
		 this.arCoefficients = sig2ar_e(dif, calculateOrder, max_order_ar, subtractMean);
	}

	 /**
	  *
	  * @return the AR model parameters
	  */
    public Matrix getArCoefficients() {
		return arCoefficients;
	}

    private Matrix sig2ar_e(double [] signal, boolean calcOrder, int max_order, boolean subtractMean) throws WorkflowPluginException {

		if (signal == null) throw new IllegalArgumentException("Argument 'signal' missing");

		double[] newsignal = new double[signal.length];

		if (subtractMean) {
			 newsignal = ArmaUtil.subtractMean(signal); // verwijderd gemiddelde signaal.
		 } else {
			 System.arraycopy(signal, 0, newsignal, 0, signal.length);
		 }

		 int sel_order;
		 if (calcOrder){
			 sel_order = -1;
		 }
		 else {
			 sel_order = max_order;
			 // A fixed order is capped at 50 even though Burg runs to max_order.
			 if (max_order > 50) sel_order = 50;
		 }

		 Burg_e burgEstimator = new Burg_e(newsignal, max_order);

		 double[] refcoef = burgEstimator.getReflectionCoefficients();

		 double variance = ArmaUtil.modelErrorVariance(newsignal);


		 Matrix matrixA = new Matrix(refcoef,1);
		 // Zeroing element 0 makes its factor 1 - 0 = 1, so the order-0 residual variance is the
		 // signal variance.
		 matrixA.set(0,0,0.0);

		 Matrix matrixB = matrixA.arrayTimes(matrixA);
		 int cd = matrixA.getColumnDimension();
		 int rd = matrixA.getRowDimension();

		 Matrix matrixC = new Matrix(rd,cd, 1.0);	//matrix C has rd rows and cd columns and all values initialized to 1.
		 Matrix matrixD = matrixC.minus(matrixB);

		 matrixA.set(0,0,1.0);
		 double[] oneMinusSquares = matrixD.getColumnPackedCopy();									//.getColumnPackedCopy load the columns into one dimensional array



		 // Residual variance at order p is the variance times the product of (1 - k_i^2) up to p,
		 // e.g. variance 2, k1 = 0.5 gives 1.5 at order 1.
		 double[] cumulativeProducts = ArmaUtil.cumulativeProduct(oneMinusSquares);
		 Matrix residualVariances = new Matrix(cumulativeProducts,1);
		 residualVariances = residualVariances.times(variance);
		 // Uses the original signal length as the number of observations.
		 Cic_e cicEstimator = new Cic_e(residualVariances, signal.length);
		 Matrix cic = cicEstimator.get_cic();


		 if (sel_order == -1){
			  // The automatic order is where cic is lowest over orders 0..max_order.
			  sel_order = ArmaUtil.minimumValueRow(cic);
		  }

		 Rc2arset_e rc2arsetEstimator = new Rc2arset_e(refcoef,sel_order);
		 return rc2arsetEstimator.getArModel();


		 }
}

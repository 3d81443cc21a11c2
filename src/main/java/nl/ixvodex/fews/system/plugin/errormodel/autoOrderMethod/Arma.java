package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import java.util.Arrays;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

import org.apache.log4j.Logger;

/**
 * This class creates a linear time model, i.e.
 * y(k) = G(z) * u(k) + H(z) * e(k)
 * Where: G(z) = B(z)/A(z) and  H(z) = C(z)/D(z).
 * The inputs of this class are:
 * - measurements: the array with the reported values of the water levels on the nodes
 *                 of interest.
 * - simulations:  the array with the simulated values of the same water levels. This
 *                 array may be longer than the measurements; the extra values at the
 *                 end are the forecasts to be updated.
 * - orderSelection:    boolean indicating which order to use,
 *                 true: use order selection
 *                 false: do not use order selection
 * - maxArOrder:   maximum AR order
 * - maxMaOrder:   maximum MA order
 * - subtractMean: boolean indicating whether mean should be subtracted,
 *                 true: subtract mean from signal before ARMA creation
 *                 false: do not subtract mean
 * - boxcoxTransformation: boolean indicating whether to use a box-cox transformation,
 *                 true: use box-cox
 *                 false: do not use box-cox
 * - labda:        parameter for the box-cox transformation
 */
public class Arma {

    private static final Logger log = Logger.getLogger(Arma.class);


	/**
	 * updatedSimulations contains the updated simulation results for the period covered by the
	 * measurements. Its length is the number of measurement points. The first ar_order points
	 * are copied from the measurements.
	 */
	private double[] updatedSimulations;


	/**
	 * updatedSimulationForecasts contains the updated simulation results for the period after
	 * the measurements: the simulations beyond the measurements are updated with the error
	 * predicted by the ARMA model. The length is the number of simulations beyond the measurements.
	 */
	private double[] updatedSimulationForecasts;


	/**
	 * the signal, which is the difference between the measurements and the simulations,
	 * taken after a box-cox transformation if this transformation is requested.
	 */
	private double[] difboxcox; 


	/**
	 * the AR part is defined by A(z)*y(k) = D(z)*e(k)
	 * for the use in filters which are transposed, it was chosen to define the arCoefficients as
	 * arx = (-1 * A) transposed. Be careful when changing this definition!
	 */
	private Matrix arx; 


	/**
	 * Auto Regressive order of the ARMA process.
	 */
	private int ar_order;


	/**
	 * Moving Average coefficients of the ARMA process.
	 */
	private double[] maCoefficients;


	/**
	 * Moving Average order of the ARMA process.
	 */
	private int maOrder;


	/**
	 * Constructs a new Arma instance.
	 * 
	 * @param measurements the measured values
	 * @param simulations the simulated values, possibly followed by forecasts
	 * @param orderSelection a boolean indicating which order to use:
	 * 		  true: use order selection
	 * 		  false: do not use order selection
	 * @param maxArOrder maximum AR order
	 * @param maxMaOrder maximum MA order
	 * @param subtractMean 
	 * 		  true: subtract mean from signal before ARMA creation
	 * 		  false: do not subtract mean
	 * @param boxcoxTransformation 
	 * 		  true: use box-cox
	 * 		  false: do not use box-cox
	 * @param labda parameter for the box-cox transformation
	 * @throws WorkflowPluginException if there are more measurements than simulations
	 */
	public Arma(double[] measurements, double[] simulations,
            boolean orderSelection, int maxArOrder, int maxMaOrder,
			boolean subtractMean, boolean boxcoxTransformation, double labda) throws WorkflowPluginException {
		if(measurements == null) {
			throw new IllegalArgumentException("Argument 'measurements' missing");
		}
		if(simulations == null) {
			throw new IllegalArgumentException("Argument 'simulations' missing");
		}
		if(measurements.length > simulations.length) {
			throw new WorkflowPluginException("Length of 'measurements' larger than 'simulations' length");
		}

		// dif and simdif cover only the measurement period; simulations beyond it are forecasts
		// handled in updateSimulations.
		double [] dif = new double[measurements.length];
		double [] simdif = new double[measurements.length];
		for (int i=0; i < measurements.length; i++) {
			dif[i] = measurements[i]-simulations[i];
			simdif[i] = simulations[i];
		}

		this.difboxcox = new double[dif.length];
		double [] difboxcoxsim = new double[dif.length];
		// Measurements and simulations are transformed separately and subtracted in transformed
		// space. The back-transform later uses (y*labda+1)^(1/labda) for labda > 0 and exp(y)
		// otherwise.
		if (boxcoxTransformation) {
			double [] difboxcoxmet = ArmaUtil.box_coxTransformation(measurements, labda);		// requires >0 boxcox
			difboxcoxsim =  ArmaUtil.box_coxTransformation(simdif,labda);						// requires >0 boxcox
			for (int i=0; i < measurements.length; i++) {
				difboxcox[i] = difboxcoxmet[i]-difboxcoxsim[i];
			}
		}
		else {
			System.arraycopy(dif, 0, difboxcox, 0, dif.length);
			difboxcoxsim = simdif;
		}
		// A constant signal of two or more values becomes AR(1) with coefficient 1, so each step
		// predicts the previous signal value. A one-value signal still goes to estimation. The
		// warning is logged only when order selection is off.
		if (isConstant(difboxcox) && difboxcox.length > 1) {
			ar_order = 1;
			arx = new Matrix(1, 1, 1.0);
			maOrder = 0;
			maCoefficients = null;
			if (!orderSelection) {
				log.warn("Arma: signal is constant. Therefore changed AR order to 1 and MA order to 0. First order AR coefficient is 1.");
			}
		}
		else {
			Matrix ar;
			if (maxMaOrder > 0) {
				Sig2ArmaE sig2ArmaE = new Sig2ArmaE(difboxcox, orderSelection, maxArOrder, maxMaOrder, subtractMean);
				double arArray[] = sig2ArmaE.getArCoefficients();
				ar = new Matrix(arArray, arArray.length);
				double maArray[] = sig2ArmaE.getMaCoefficients();
				Matrix ma = new Matrix(maArray, maArray.length);
				// Drops the zero-order MA coefficient; maCoefficients holds C1..Cq and is null
				// when q = 0.
				ma = ma.getMatrix(1, ma.getRowDimension()-1, 0, 0);
				maOrder = maArray.length-1;
				maCoefficients = maOrder > 0 ? ma.getColumnPackedCopy() : null;
			} else {
				Sig2ar_e sig2ar_e = new Sig2ar_e(difboxcox, orderSelection, maxArOrder, subtractMean);
				ar = sig2ar_e.getArCoefficients();
				maOrder = 0;
				maCoefficients = null;
			}
			// Drop the zero-order coefficient, negate and transpose: arx is the 1 x p row
			// -[A1..Ap], so arx times [x(k-1) .. x(k-p)] is the one-step prediction. Example: A =
			// [1, -0.6, -0.2] gives arx = [0.6, 0.2].
			ar = ar.getMatrix(1,ar.getRowDimension()-1, 0, 0);
			ar = ar.uminus();
			arx = ar.transpose();
			ar_order = arx.getColumnDimension();
		}
		// With AR order 0 nothing is updated: updatedSimulations is the measurements array itself,
		// and the forecasts are the raw simulations beyond the measurements.
		if (ar_order == 0) {
			updatedSimulations = measurements;
			int fp = simulations.length-measurements.length;
			updatedSimulationForecasts = new double[fp];
			System.arraycopy(simulations, measurements.length, updatedSimulationForecasts, 0, fp);
		} else {
			updateSimulations(measurements, simulations, subtractMean, boxcoxTransformation, labda, difboxcoxsim);
		}
    }


	/**
	 * Constructs a new Arma instance with given AR and MA coefficients.
	 * 
	 * @param measurements the measured values
	 * @param simulations the simulated values, possibly followed by forecasts
	 * @param arCoefficients the AR coefficients, without the zero-order coefficient
	 * @param maCoefficients the MA coefficients, without the zero-order coefficient; may be null or empty
	 * @param subtractMean 
	 * 		  true: subtract mean from signal before ARMA creation
	 * 		  false: do not subtract mean
	 * @param boxcoxTransformation 
	 * 		  true: use box-cox
	 * 		  false: do not use box-cox
	 * @param labda parameter for the box-cox transformation
	 * @throws WorkflowPluginException if there are more measurements than simulations
	 */
	public Arma(double[] measurements, double[] simulations,
			double[] arCoefficients, double[] maCoefficients,
			boolean subtractMean, boolean boxcoxTransformation, double labda) throws WorkflowPluginException {
		if(measurements == null) {
			throw new IllegalArgumentException("Argument 'measurements' missing");
		}
		if(simulations == null) {
			throw new IllegalArgumentException("Argument 'simulations' missing");
		}
		if(measurements.length > simulations.length) {
			throw new WorkflowPluginException("Length of 'measurements' larger than 'simulations' length");
		}
		if(arCoefficients == null) {
			throw new IllegalArgumentException("Argument 'arCoefficients' missing");
		}

		double [] dif = new double[measurements.length];
		double [] simdif = new double[measurements.length];
		for (int i=0; i < measurements.length; i++) {
			dif[i] = measurements[i]-simulations[i];
			simdif[i] = simulations[i];
		}

		// Used as arx without a sign change, so this expects the same convention that
		// getArCoefficients returns; its output can be passed back to reproduce the model.
		arx = new Matrix(arCoefficients, 1);
		ar_order = arCoefficients.length;
		if (maCoefficients != null && maCoefficients.length > 0) {
			maOrder = maCoefficients.length;
			// The array is kept, not copied; getMaCoefficients returns this same array.
			this.maCoefficients = maCoefficients;
		}
		else {
			maOrder = 0;
			this.maCoefficients = null;
		}
		// On this path difboxcox stays null, so getSignal returns null.
		if (ar_order == 0) {
			updatedSimulations = measurements;
			int fp = simulations.length-measurements.length;
			updatedSimulationForecasts = new double[fp];
			System.arraycopy(simulations, measurements.length, updatedSimulationForecasts, 0, fp);
		} else {
			this.difboxcox = new double[dif.length];
			double [] difboxcoxsim = new double[dif.length];
			if (boxcoxTransformation) {
				double [] difboxcoxmet = ArmaUtil.box_coxTransformation(measurements, labda);		// requires >0 boxcox
				difboxcoxsim =  ArmaUtil.box_coxTransformation(simdif,labda);						// requires >0 boxcox
				for (int i=0; i < measurements.length; i++) {
					difboxcox[i] = difboxcoxmet[i]-difboxcoxsim[i];
				}
			}
			else {
				System.arraycopy(dif, 0, difboxcox, 0, dif.length);
				difboxcoxsim = simdif;
			}
			updateSimulations(measurements, simulations, subtractMean, boxcoxTransformation, labda, difboxcoxsim);
		}
    }


	/**
	 * update the simulations
	 * 
	 * @param measurements the measured values
	 * @param simulations the simulated values, possibly followed by forecasts
	 * @param subtractMean a boolean indicating whether to subtract the mean of the signal
	 * @param boxcoxTransformation boolean indicating whether to use a box-cox transformation
	 * @param labda parameter for the box-cox transformation
	 * @param difboxcoxsim the simulations for the measurement period, box-cox transformed if requested
	 */
	private void updateSimulations(double[] measurements, double[] simulations,
			boolean subtractMean, boolean boxcoxTransformation, double labda, double[] difboxcoxsim) {
		double[] diftemp;
		double meandif = 0;
		// The mean is taken over all measurement points. It is subtracted from difboxcox in place,
		// so getSignal returns the centred signal, and it is added back to every prediction.
		if (subtractMean) {
			double [] sum = ArmaUtil.cumulativeSum(difboxcox);
			meandif = (sum[sum.length-1]) / sum.length;
			for (int i=0; i < measurements.length; i++) {
				difboxcox[i] = difboxcox[i] - meandif;
			}
		}
		// Requires measurements.length >= ar_order; otherwise the copy loop below runs past
		// updatedSimulations.
		diftemp = new double[ar_order];
		updatedSimulations = new double[measurements.length];
		Arrays.fill(updatedSimulations, Double.NaN);
		double predictedSignal;
		double[] residuals = new double[simulations.length];
		// The first ar_order points lack enough history; they are copied from the measurements
		// with zero residual.
		for(int i=0; i<ar_order; i++) {
			residuals[i] = 0;
			updatedSimulations[i] = measurements[i];
		}
		for(int i=ar_order; i<updatedSimulations.length; i++) {
			for (int j=0; j<ar_order; j++) {
				// History is ordered newest first, so diftemp[j] pairs with arx[j] at lag j+1.
				// Example: arx = [0.6, 0.2], x[i-1] = 1, x[i-2] = 0.5 gives 0.6 + 0.1 = 0.7.
				diftemp[j] = difboxcox[i-j-1]; 
			}
			Matrix difmat = new Matrix(diftemp, 1);
			Matrix pred1 = arx.arrayTimes(difmat);
			double [] cumulativeSum = ArmaUtil.cumulativeSum(pred1.getColumnPackedCopy());
			predictedSignal = cumulativeSum[ar_order-1];
			// Residuals are kept to initialise the MA part of the forecasts.
			residuals[i] = difboxcox[i] - predictedSignal;
			updatedSimulations[i] = predictedSignal+meandif+difboxcoxsim[i];
			if (boxcoxTransformation) {
				if (labda>0) {
					updatedSimulations[i] = Math.pow(updatedSimulations[i]*labda+1, 1.0/labda);			// requires >0 boxcox
				}
				else {
					updatedSimulations[i] = Math.exp(updatedSimulations[i]);							// requires >0 boxcox
				}
			}
			// Net effect: the value becomes measurements[i] apart from rounding, or NaN when the
			// back-transformed value was NaN or infinite.
			updatedSimulations[i] += measurements[i]-updatedSimulations[i];		// difference correction for measuring points in future
		}
		if (simulations.length > measurements.length) {
			int fp = simulations.length-measurements.length;
			double[] difboxcoxsimfore = new double[fp];
			for(int i=0; i<fp; i++) {
				difboxcoxsimfore[i] = simulations[measurements.length+i];
			}
			if (boxcoxTransformation) {
				difboxcoxsimfore = ArmaUtil.box_coxTransformation(difboxcoxsimfore, labda);			// requires >0 boxcox
			}
			updatedSimulationForecasts = new double[fp];
			for(int i=0; i<fp; i++) {
				// diftemp is seeded from measured signal only once; later steps reuse the shifted
				// history.
				if (i == 0) {		// first forecast
					for (int j=0; j<ar_order; j++) 					// most recent signal values, newest first
						diftemp[j] = difboxcox[measurements.length-j-1]; 
				}
				Matrix difmat = new Matrix(diftemp, 1);
				if (maCoefficients != null && maCoefficients.length > 0) {			// if MA coefficients, perform ARMA filtering
					Matrix xIni = ArmaUtil.flipTopToBottom(difmat.transpose());		// past signal values, oldest first
					// eIni holds the last maOrder residuals, oldest first, and needs
					// measurements.length + i >= maOrder. Residuals of earlier forecast steps are
					// zero.
					double[] eIniArray = new double[maOrder];
					for (int j=0; j<maOrder; j++) 
						eIniArray[maOrder-j-1] = residuals[measurements.length+i-j-1];
					Matrix eIni = new Matrix(eIniArray, eIniArray.length);
					double currentResidual = 0;										// future residuals are taken as zero
					Matrix e = new Matrix(1, 1, currentResidual);
					residuals[measurements.length+i] = currentResidual;
					// [1; -arx^T] restores A = [1, A1..Ap] from the arx convention; the MA
					// polynomial is built the same way. Filtering a single zero e yields one
					// value: the next signal.
					Matrix arCoefficientsMatrix = ArmaUtil.appendMatrixToBottom(Matrix.identity(1, 1), arx.transpose().uminus());
					Matrix maCoefficientsMatrix = ArmaUtil.appendMatrixToBottom(Matrix.identity(1, 1), new Matrix(maCoefficients, maCoefficients.length));
					Matrix x = ArmaFilter.armaFilterE(e, arCoefficientsMatrix, maCoefficientsMatrix, xIni, eIni);
					predictedSignal = (x.get(0, 0));
		        	} else {
					Matrix fore1 = arx.arrayTimes(difmat);
					double [] cumulativeSum = ArmaUtil.cumulativeSum(fore1.getColumnPackedCopy());
					predictedSignal = cumulativeSum[ar_order-1];
				}
				// predictedSignal is in the centred, transformed error space, so the mean and the
				// transformed simulated forecast are added before back-transforming.
				updatedSimulationForecasts[i] = predictedSignal+meandif+difboxcoxsimfore[i];
				if (boxcoxTransformation) {
					if (labda>0) {
						updatedSimulationForecasts[i] = Math.pow(updatedSimulationForecasts[i]*labda+1, 1.0/labda);		// requires >0 boxcox
					}
					else {
						updatedSimulationForecasts[i] = Math.exp(updatedSimulationForecasts[i]);						// requires >0 boxcox
					}
				}
				// Shift the history and put the new prediction in front, so later forecasts build
				// on earlier forecasts instead of measured values.
				for (int j=ar_order-1; j>0; j--) {							// for forecast i=1, 2, ...
					diftemp[j] = diftemp[j-1]; 
				}
				diftemp[0] = predictedSignal;
			}
		} else {
			updatedSimulationForecasts = new double[0];
		}
	}


	/**
	 * This method is used by the Arma constructor and its purpose is to determine whether the
	 * given signal is a constant.
	 * 
	 * @param signal the given signal
	 * @return true if signal is a constant, false otherwise
	 */
	private boolean isConstant(double[] signal) {
		// An empty or one-element signal counts as constant; the caller guards with length > 1.
		for(int n=0; n<(signal.length-1); n++) {
			if(signal[n] != signal[n+1]) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * This method returns the AR coefficients.
	 * 
	 * @return AR coefficients (array).
	 */
	public double[] getArCoefficients() {
		// Returns the arx values, i.e. the negated A1..Ap.
		if (arx == null) {
			return null;
		} else {
			return arx.getColumnPackedCopy();
		}
	}


	/**
	 * This method returns the Ma coefficients.
	 * 
	 * @return Ma coefficients (array)
	 */
	public double[] getMaCoefficients() {
		// Returns null rather than an empty array when there is no MA part.
		if (maCoefficients == null || maCoefficients.length <= 0) {
			return null;
		} else {
			return maCoefficients;
		}
	}

	
	/**
	 * This method returns the updated simulations.
	 * 
	 * @return updated simulations (array).
	 */
	public double[] getUpdatedSimulations() {
		return updatedSimulations;
	}

	
	/**
	 * This method returns the updated simulation forecasts.
	 * 
	 * @return updated simulation forecasts (array)
	 */
	public double[] getUpdatedSimulationForecasts() {
		return updatedSimulationForecasts;
	}

	/**
	 * This method returns the signal (difference measurements and
	 * simulations after transformations, if specified).
	 * 
	 * @return signal (array).
	 */
	public double[] getSignal() {
		return difboxcox;
	}


	/**
	 * This method returns the order of the AR model.
	 * 
	 * @return AR order.
	 */
	public int getArOrder() {
		return ar_order;
	}


	/**
	 * This method returns the order of the MA model.
	 * 
	 * @return MA order.
	 */
	public int getMaOrder() {
		return maOrder;
	}
}

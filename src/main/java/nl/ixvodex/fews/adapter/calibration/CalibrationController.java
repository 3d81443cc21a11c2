package nl.ixvodex.fews.adapter.calibration;

import Jama.Matrix;

import java.util.Random;

import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

/**
 * <p>
 * Title: CalibrationController
 * </p>
 * 
 * <p>
 * Description: Runs the DUD calibration algorithm to fit the model results.
 * </p>
 * 
 */
public class CalibrationController {
	private DataStore dataStore;
	private TaskRunDescriptor taskRunDescriptor;
	private CalibrationDataSet dataSet;
	private Matrix deltaModelParameterMatrix;
	private boolean isNewData;
	private int iterations;
	private int stepShortIterations;

	/**
	 * Both public constructors chain here so that no delta matrix exists and isNewData is false
	 * until runDud and runStepShort set them.
	 */
	private CalibrationController() {
		this.deltaModelParameterMatrix = null;
		this.isNewData = false;
	}

	/**
	 * 
	 * @param dataStore
	 *            DataStore
	 * @param taskRunDescriptor
	 *            TaskRunDescriptor
	 * @throws CalibrationException
	 */
	private CalibrationController(DataStore dataStore, TaskRunDescriptor taskRunDescriptor)
			throws CalibrationException {
		this();
		if (dataStore == null)
			throw new IllegalArgumentException("Argument 'dataStore' is missing.");
		if (taskRunDescriptor == null)
			throw new IllegalArgumentException("Argument 'taskRunDescriptor' is missing.");
		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;
		iterations = 0;
	}

	/**
	 * Creates a controller working on the given calibration data set.
	 * 
	 * @param dataSet
	 *            CalibrationDataSet
	 */
	public CalibrationController(CalibrationDataSet dataSet) {
		this();
		if (dataSet == null)
			throw new IllegalArgumentException("Argument 'CalibrationDataSet' is missing");
		this.dataSet = dataSet;
		// Starts at -1, so a runDud call made without getPerturbParameters first numbers its
		// estimate 0.
		iterations = -1;
	}

	/**
	 * Pertubation of model parameters Ps' = Pmin + f(R) * (Pmax-Pmin)
	 * 
	 * @return the parameters of the calibration data set
	 */
	public PiParameters[] getPerturbParameters() {
		// Copy paras
		final PiParameters piParameters = dataSet.getOriginalCalibrationData().getPiParameters();
		final String originalOwnerName = piParameters.getOwnerName();
		final int nParas = piParameters.size();
		final Random random = new Random();
		for (int iPara = 0; iPara < nParas; iPara++) {
			// A fresh copy of the original parameters is taken on each pass, so each generated set
			// differs from the original in only the parameter at iPara.
			final PiParameter[] parameters = piParameters.getPiParameterCopy();
			final PiParameter parameter = parameters[iPara];
			double maxValue;
			double minValue;
			double perturbValue;
			// Parameters that are not adjustable or not Double or Integer add no set.
			if (parameter.getAllowAdjust()
					&& ((parameter.getValue() instanceof Double) || (parameter.getValue() instanceof Integer))) {
				if (parameter.getValue() instanceof Double) {
					maxValue = (Double) parameter.getMaxValue();
					minValue = (Double) parameter.getMinValue();
					// nextFloat lies in [0, 1), so the result lies in [min, max). For example, min
					// 2, max 6 and a draw of 0.25 give 3.
					final double stepSize = random.nextFloat();
					perturbValue = minValue + stepSize * (maxValue - minValue);
					if (perturbValue > maxValue) {
						perturbValue = maxValue;
					}
					if (perturbValue < minValue) {
						perturbValue = minValue;
					}
					// This check runs only when assertions are enabled. It requires the drawn
					// value to differ from the current value.
					assert Math.abs(perturbValue - (Double) parameter.getValue()) > 0;
					parameter.setValue(new Double(perturbValue));
				} else if (parameter.getValue() instanceof Integer) {
					maxValue = (Integer) parameter.getMaxValue();
					minValue = (Integer) parameter.getMinValue();
					// nextInt throws if max - min is not positive. For example, min 1 and max 5
					// give nextInt(4), so the value is 1 to 4, and max itself is never drawn.
					final int stepSize = random.nextInt((int) (maxValue - minValue));
					perturbValue = stepSize + minValue;
					if (perturbValue > maxValue) {
						perturbValue = maxValue;
					}
					if (perturbValue < minValue) {
						perturbValue = minValue;
					}
					assert Math.abs(perturbValue - (Integer) parameter.getValue()) > 0;
					parameter.setValue(new Integer((int) perturbValue));
				}
				// create new pi parameter for the generated
				final String newOwnerName = originalOwnerName + "PerturbParameter" + parameter.getName();
				final PiParameters newPiiParameters = new PiParameters(newOwnerName, parameters);
				// Generate Calibration DataSet
				dataSet.setCalibrationData(newPiiParameters);
			}
		}
		// The counter is reset so that the first runDud after perturbation names its estimate
		// "EstimatedParameter1".
		iterations = 0;
		return dataSet.getPiParameters();
	}

	/**
	 * 
	 * @param time0
	 *            long
	 * @return CalibrationData
	 * @throws CalibrationException
	 */
	public CalibrationData runDud(long time0) throws CalibrationException {
		// A new DUD iteration restarts the step-shortening sequence in runStepShort.
		stepShortIterations = 0;
		iterations++;
		// Sorting by ascending indicator puts the best set at index 0 and the worst last, which
		// runStepShort relies on.
		dataSet.sortCalibrationData();
		final Matrix modelParaMatrix = new Matrix(dataSet.getTransformedParametersValue());
		final Matrix modelValuesMatrix = new Matrix(dataSet.getCalculatedValues());
		final Matrix measuredValuesMatrix = new Matrix(dataSet.getObservedValues());
		Matrix estimatedModelParaMatrix = null;
		try {
			// perform dud calculation
			final Dud dud = new Dud(modelParaMatrix, modelValuesMatrix, measuredValuesMatrix);
			estimatedModelParaMatrix = dud.getEstimatedModelParaMatrix();
			// This is kept for runStepShort. Until one runDud gets this far, it stays null.
			deltaModelParameterMatrix = dud.getDeltaModelParameterMatrix();
			final String newOwnerName = dataSet.getOriginalCalibrationDataOwnerName() + "EstimatedParameter"
					+ iterations;
			// create new pi parameter for the generated
			final PiParameters piParameters = dataSet.getPiParameters(newOwnerName,
					estimatedModelParaMatrix.getColumnPackedCopy());
			if (piParameters == null) {
				return null;
			}
			// Generate Calibration DataSet
			return (new CalibrationData(piParameters));

		} catch (final Exception e) {
			return null;
		}

	}

	public int getIterations() {
		return iterations;
	}

	public int getStepShortIterations() {
		return stepShortIterations;
	}

	/**
	 * This throws NullPointerException before a runDud has set the delta.
	 */
	public double[][] getDeltaModelParameterMatrix() {
		return deltaModelParameterMatrix.getArrayCopy();
	}

	/**
	 * 
	 * @param newData
	 *            CalibrationData
	 * @return CalibrationData
	 */
	public CalibrationData runStepShort(CalibrationData newData) {
		stepShortIterations++;
		// A lower indicator counts as better.
		if (dataSet.getCalibrationData(0).getIndicatorValue() > newData.getIndicatorValue()) {
			isNewData = false;
			// The worst set is replaced, so the data set keeps its size.
			dataSet.removeCalibrationData(dataSet.getCalibrationData(dataSet.size() - 1));
			dataSet.addCalibrationData(newData);
			dataSet.sortCalibrationData();
			return newData;
		} else {
			// True tells the caller that the returned data is a new candidate that still has to be
			// evaluated.
			isNewData = true;
			/* Perturb existing model parameters by subtracting factor */
			if (deltaModelParameterMatrix != null) {
				// Note: f(iteration) is defined as -(-0.5)^(iteration)
				deltaModelParameterMatrix = deltaModelParameterMatrix.times(stepShortIterations == 1 ? 0.5 : -0.5);
			}
			// The shortened step is applied from the best set, not from the rejected estimate.
			final Matrix modelParaMatrix = new Matrix(dataSet.getCalibrationData(0).getTransformedParametersValue());
			// The delta is scaled to f(iteration) times the DUD delta. For example, Δ becomes 0.5Δ,
			// then -0.25Δ, then 0.125Δ. A null delta makes minus throw.
			final Matrix estimatedModelParaMatrix = modelParaMatrix.minus(deltaModelParameterMatrix);
			final String newOwnerName = dataSet.getOriginalCalibrationDataOwnerName() + "EstimatedParameter"
					+ iterations;
			// create new pi parameter for the generated
			final PiParameters piParameters = dataSet.getPiParameters(newOwnerName,
					estimatedModelParaMatrix.getColumnPackedCopy());
			if (piParameters == null) {
				return null;
			}
			return (new CalibrationData(piParameters)); // Generate Calibration DataSet
		}
	}

	public boolean isNewData() {
		return isNewData;
	}

}

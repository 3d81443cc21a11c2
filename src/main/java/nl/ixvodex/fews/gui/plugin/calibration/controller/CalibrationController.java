package nl.ixvodex.fews.gui.plugin.calibration.controller;
import nl.ixvodex.fews.adapter.calibration.Dud;

import Jama.Matrix;

import java.util.Random;

import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

/**
 * This is the main class of HBV-calibration optimisation framework.
 * An instance of this class holds the data-set of HBV runs with different
 * parameter-sets. 'runDud' identifies a optimum parameter-set for next
 * HBV run, which is used in 'runStepShort' then. After the outcome of this
 * HBV run is added to the data-set, it is checked again whether next
 * optimization step is necessary.
 *
 */
public class CalibrationController {

    private DataStore dataStore;
    private TaskRunDescriptor taskRunDescriptor;
    /**
     * Step from the last Dud solve. It is null until runDud succeeds, and each runStepShort
     * shrinks it in place.
     */
    private Matrix deltaModelParameterMatrix = null;
    private CalibrationDataSet dataSet;
    /**
     * True when the last runStepShort returned a new trial point rather than putting the estimate
     * into the data set.
     */
    private boolean isNewData = false;

    private int iterations;
    private int stepShortIterations;

    /**
     * This constructor should not be used
     */
    private CalibrationController() {
    }

    /**
     * Private constructor taking the data store and task run descriptor.
     */
    private CalibrationController(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws CalibrationException {
        if (dataStore == null) {
            throw new IllegalArgumentException("Argument 'dataStore' is missing.");
        }
        if (taskRunDescriptor == null) {
            throw new IllegalArgumentException("Argument 'taskRunDescriptor' is missing.");
        }
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        iterations = 0;
    }

    /**
     * public constructor working on the given data set
     * @param dataSet
     */
    public CalibrationController(CalibrationDataSet dataSet) {
        if (dataSet == null) {
            throw new IllegalArgumentException("Argument 'CalibrationDataSet' is missing");
        }
        this.dataSet = dataSet;
        // Stays at -1 until getPerturbParameters resets it to 0.
        iterations = -1;
    }

    /**
     * This method is called in the beginn of calibration, to perturb
     * the parameters for the first HBV run.
     */
    public PiParameters[] getPerturbParameters() {

        PiParameters piParameters = dataSet.getOriginalCalibrationData().getPiParameters();
        String ownerName = piParameters.getOwnerName();
        int size = piParameters.size();
        Random random = new Random();
        // Each adjustable Double or Integer parameter adds one set that differs from the original
        // in that parameter alone. Other parameters add no set.
        for (int i = 0; i < size; i++) {
            // use copy
            PiParameter[] piParam = piParameters.getPiParameterCopy();
            PiParameter piParameter = piParam[i];
            if (piParameter.getAllowAdjust() && (piParameter.getValue() instanceof Double || piParameter.getValue() instanceof Integer)) {
                if (piParameter.getValue() instanceof Double) {
                    double maxValue = ((Double) piParameter.getMaxValue()).doubleValue();
                    double minValue = ((Double) piParameter.getMinValue()).doubleValue();
                    // nextFloat lies in [0,1), so randVal lies in [min, max); the clamps below
                    // hold it within the bounds.
                    double randVal = minValue + (random.nextFloat() * (maxValue - minValue));
                    if (randVal > maxValue) randVal = maxValue;
                    if (randVal < minValue) randVal = minValue;
                    // Checked only when assertions are enabled. It requires the new value to
                    // differ from the current one.
                    assert ((Math.abs(randVal - ((Double) piParameter.getValue()).doubleValue())) > 0);
                    piParameter.setValue(new Double(randVal));
                } else if (piParameter.getValue() instanceof Integer) {
                    int maxValue = ((Integer) piParameter.getMaxValue()).intValue();
                    int minValue = ((Integer) piParameter.getMinValue()).intValue();
                    // nextInt needs a positive bound, so max must exceed min. The result lies in
                    // [min, max - 1].
                    int randVal = random.nextInt(maxValue - minValue) + minValue;
                    if (randVal > maxValue) randVal = maxValue;
                    if (randVal < minValue) randVal = minValue;
                    assert ((Math.abs(randVal - ((Integer) piParameter.getValue()).intValue())) > 0);
                    piParameter.setValue(new Integer(randVal));
                }
                String newOwnwerName = ownerName + "PerturbParameter" + piParameter.getName();
                PiParameters piP = new PiParameters(newOwnwerName, piParam);
                dataSet.setCalibrationData(piP);
            }
        }
        iterations = 0;
        return dataSet.getPiParameters();
    }

    /**
     * This method creates new parameter-sets for HBV runs.
     */
    public CalibrationData runDud(long restartTime) throws CalibrationException {
        // A new Dud step restarts the step-halving count. The iteration count is used in the name
        // of the estimated parameter set.
        stepShortIterations = 0;
        iterations++;
        // The set is sorted before the matrices are read from it.
        dataSet.sortCalibrationData();

        Matrix parameterMatrix = new Matrix(dataSet.getTransformedParametersValue());
        Matrix calcIndicatorValuesMatrix = new Matrix(dataSet.getCalculatedValues());
        Matrix obsIndicatorValuesMatrix = new Matrix(dataSet.getObservedValues());

        Dud dud = null;
        PiParameters piParameters;
        try {
            dud = new Dud(parameterMatrix, calcIndicatorValuesMatrix, obsIndicatorValuesMatrix);
            Matrix estimatedModelParaMatrix = dud.getEstimatedModelParaMatrix();
            deltaModelParameterMatrix = dud.getDeltaModelParameterMatrix();
            String name = dataSet.getOriginalCalibrationDataOwnerName() + "EstimatedParameter" + String.valueOf(iterations);
            piParameters = dataSet.getPiParameters(name, estimatedModelParaMatrix.getColumnPackedCopy());
            if (piParameters == null) return null;

        } catch (Exception e) {
            throw new CalibrationException("Dud step failed: " + e.getMessage(), e);
        }

        return new CalibrationData(piParameters);
    }

    public int getIterations() {
        return iterations;
    }

    public int getStepShortIterations() {
        return stepShortIterations;
    }

    public double[][] getDeltaModelParameterMatrix() {
        return deltaModelParameterMatrix.getArrayCopy();
    }

    /**
     * This method creates new parameterSets. Parameters for the next HBV
     * start point of downhillslope to minimum is suggested, according
     * parameter value defined by dud and deltaModelParamterMatrix.
     */
    public CalibrationData runStepShort(CalibrationData estimatedCalibrationData) {
        stepShortIterations++;
        CalibrationData bestCalibrationData = dataSet.getCalibrationData(0);
        // A lower indicator counts as better. An estimate that beats the best entry replaces the
        // last entry and is returned unchanged.
        if (bestCalibrationData.getIndicatorValue() > estimatedCalibrationData.getIndicatorValue()) {
            isNewData = false;
            dataSet.removeCalibrationData(dataSet.getCalibrationData(dataSet.size() - 1));
            dataSet.addCalibrationData(estimatedCalibrationData);
            dataSet.sortCalibrationData();

            return estimatedCalibrationData;
        }

        isNewData = true;
        // Retry k uses -(-0.5)^k times the Dud step: 0.5, then -0.25, then 0.125, so each retry
        // halves the stored step and reverses its direction.
        if (deltaModelParameterMatrix != null) {
            deltaModelParameterMatrix = deltaModelParameterMatrix.times(stepShortIterations == 1 ? 0.5 : -0.5);
        }
        Matrix parameterMatrix = new Matrix(dataSet.getCalibrationData(0).getTransformedParametersValue());
        // The new trial point is the best entry's transformed parameters minus the scaled step.
        parameterMatrix = parameterMatrix.minus(deltaModelParameterMatrix);
        String ownwerName = dataSet.getOriginalCalibrationDataOwnerName() + "EstimatedParameter" + String.valueOf(iterations);
        PiParameters piParameters = dataSet.getPiParameters(ownwerName, parameterMatrix.getColumnPackedCopy());
        if (piParameters == null) return null;
        else return new CalibrationData(piParameters);
    }

    public boolean isNewData() {
        return this.isNewData;
    }

}

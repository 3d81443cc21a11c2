/*
 * Updates simulated values from observed ones with an ARMA error model, one location at a time.
 * The constructor turns the configuration into per-location attribute functions for the AR and MA
 * coefficients, the maximum orders, order selection, mean subtraction, Box-Cox and lambda, and
 * optionally an analysis window length. runErrorModel fills each interior gap in the observations
 * by fitting the model on the data before it and writing the model output back into the
 * observations. It then runs once more over the filled series. Each singleRun leaves its output in
 * the updated field, which its caller reads back straight after the call. With an analysis window,
 * calculateCoefficients first estimates the coefficients from the tail of the series.
 */
package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.AutoOderMethodComplexType;
import nl.ixvodex.fews.castor.ErrorModelParameterComplexType;
import nl.ixvodex.fews.castor.ErrorModelParametersComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.BooleanAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.errormodel.AbstractErrorModel;
import nl.ixvodex.fews.system.plugin.errormodel.Utils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.function.ToDoubleFunction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class AutoOrderErrorModel extends AbstractErrorModel {

    private static final Logger log = LogManager.getLogger();

    /**
     * Slot k-1 holds the coefficient of order k. The array is null when no parameters element is
     * configured, and empty when that element has no entries of this type. A non-null AR array
     * blocks the analysis window and supplies the default maximum AR order.
     */
    private NumberAttributeFunction[] arCoefficientAttributeFunctions = null;
    private NumberAttributeFunction[] maCoefficientAttributeFunctions = null;
    /**
     * Number of trailing values in the analysis window. The value -1 means there is no window, so
     * coefficients come from configuration instead of being estimated from the tail of the series.
     */
    private int overrulingTimeSteps = -1;
    /**
     * Descriptions of the input series, used only in log and exception messages.
     */
    private final String observedTimeSeriesInfo;
    private final String simulatedTimeSeriesInfo;
    private final BooleanAttributeFunction orderSelectionAttributeFunction;
    private final NumberAttributeFunction orderArAttributeFunction;
    private final NumberAttributeFunction orderMaAttributeFunction;
    private final BooleanAttributeFunction subtractMeanAttributeFunction;
    private final BooleanAttributeFunction boxcoxTransformationAttributeFunction;
    private final NumberAttributeFunction lambdaAttributeFunction;
    private final ConfigFile configFile;

    /**
     * firstObservedDateNano is passed to the analysis window's relative period to measure its
     * duration. The two info strings only label messages.
     */
    public AutoOrderErrorModel(AutoOderMethodComplexType config, TaskRunDescriptor taskRunDescriptor, ConfigFile configFile, long firstObservedDateNano, String observedTimeSeriesInfo, String simulatedTimeSeriesInfo) throws Exception {
        this.configFile = configFile;
        if (config == null) throw new NullPointerException("Argument configuration missing");
        if (taskRunDescriptor == null) throw new NullPointerException("Argument taskRunDescriptor missing");
        this.taskRunDescriptor = taskRunDescriptor;
        this.observedTimeSeriesInfo = observedTimeSeriesInfo;
        this.simulatedTimeSeriesInfo = simulatedTimeSeriesInfo;

        ErrorModelParametersComplexType parameters = config.getParameters();
        RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        if (parameters != null) {
            List<ErrorModelParameterComplexType> arParams = new ArrayList<ErrorModelParameterComplexType>();
            List<ErrorModelParameterComplexType> maParams = new ArrayList<ErrorModelParameterComplexType>();
            // Parameters of any other type are skipped. Their order in the list does not matter,
            // because getCoefficientAttributeFunctions places each entry by its Order value.
            for (ErrorModelParameterComplexType parameter : parameters.getParameter()) {
                if (parameter.getType().equals(ErrorModelParameterEnumStringType.AR)) {
                    arParams.add(parameter);
                } else if (parameter.getType().equals(ErrorModelParameterEnumStringType.MA)) {
                    maParams.add(parameter);
                }
            }
            arCoefficientAttributeFunctions = getCoefficientAttributeFunctions(arParams, "AR", regionConfig, taskRunDescriptor, configFile);
            maCoefficientAttributeFunctions = getCoefficientAttributeFunctions(maParams, "MA", regionConfig, taskRunDescriptor, configFile);
        }

        TimeSeriesSetRelativePeriodComplexType analysisWindowConfig = config.getAnalysisWindow();
        if (analysisWindowConfig != null) {
            // Configured AR coefficients take precedence. The window then stays at -1 and an error
            // is logged, but construction continues.
            if (arCoefficientAttributeFunctions != null) {
                log.error("Config.Error: Can not configure both AR coefficients and AnalysisWindow!");
            } else
                try {
                    // The duration plus one gives the window length: a duration of 24 gives
                    // overrulingTimeSteps 25, so calculateCoefficients keeps the last 25 values. A
                    // ValidationException is only logged and leaves the window disabled.
                    overrulingTimeSteps = (int) CastorUtils.createRelativePeriodFromCastor(analysisWindowConfig, "analysisWindow", configFile).getDuration(firstObservedDateNano) + 1;
                } catch (ValidationException e) {
                    log.fatal("Config.Error: Can not create AnalysisWindow for error model calculations!", e);
                }
        }

        // Each setting is parsed once here and evaluated later per location at time0. A parse
        // error aborts construction and reports the configured text.
        orderSelectionAttributeFunction = new BooleanAttributeFunction(regionConfig, taskRunDescriptor, config.getOrderSelection(), configFile, "orderSelection element in autoOrderMethod");
        if (orderSelectionAttributeFunction.isError()) throw configFile.error("an error occurred while parsing the configured orderSelection: %s", config.getOrderSelection());
        orderArAttributeFunction = new NumberAttributeFunction(regionConfig, taskRunDescriptor, config.getOrder_ar(), configFile, "order_ar element in autoOrderMethod");
        if (orderArAttributeFunction.isError()) throw configFile.error("an error occurred while parsing the configured order_ar: %s", config.getOrder_ar());
        orderMaAttributeFunction = new NumberAttributeFunction(regionConfig, taskRunDescriptor, config.getOrder_ma(), configFile, "order_ma element in autoOrderMethod");
        if (orderMaAttributeFunction.isError()) throw configFile.error("an error occurred while parsing the configured order_ma: %s", config.getOrder_ma());
        subtractMeanAttributeFunction = new BooleanAttributeFunction(regionConfig, taskRunDescriptor, config.getSubtractMean(), configFile, "subtractMean element in autoOrderMethod");
        if (subtractMeanAttributeFunction.isError()) throw configFile.error("an error occurred while parsing the configured subtractMean: %s", config.getSubtractMean());
        boxcoxTransformationAttributeFunction = new BooleanAttributeFunction(regionConfig, taskRunDescriptor, config.getBoxcoxTransformation(), configFile, "boxcoxTransformation element in autoOrderMethod");
        if (boxcoxTransformationAttributeFunction.isError()) throw configFile.error("an error occurred while parsing the configured boxcoxTransformation: %s", config.getBoxcoxTransformation());
        lambdaAttributeFunction = new NumberAttributeFunction(regionConfig, taskRunDescriptor, config.getLambda(), configFile, "lambda element in autoOrderMethod");
        if (lambdaAttributeFunction.isError()) throw configFile.error("an error occurred while parsing the configured lambda: %s", config.getLambda());
    }

    /**
     * Orders must lie in 1..list size. For example, three entries with orders 3, 1 and 2 fill
     * slots 2, 0 and 1, while an order of 4 among three entries throws a configuration error.
     */
    private static NumberAttributeFunction[] getCoefficientAttributeFunctions(List<ErrorModelParameterComplexType> castorArray, String parameterName, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor, ConfigFile configFile) throws Exception {
        NumberAttributeFunction[] result = new NumberAttributeFunction[castorArray.size()];
        for (ErrorModelParameterComplexType castor : castorArray) {
            if (castor.getOrder() < 1 || castor.getOrder() > result.length)
                throw configFile.error("%s coefficients must be successive list starting with Order 1!", parameterName);
            result[castor.getOrder() - 1] = new NumberAttributeFunction(regionConfig, taskRunDescriptor, castor.getContent(), configFile, parameterName + " parameter %d% in autoOrderMethod", castor.getOrder());
            if (result[castor.getOrder() - 1].isError()) throw configFile.error("an error occurred while parsing %s parameter %d: %s", parameterName, castor.getOrder(), castor.getContent());
        }
        return result;
    }

    /**
     * Fits one ARMA model for a location and stores the result in updated. The simulations may run
     * longer than the observations; the model returns that extra part as forecasts.
     */
    private void singleRun(double[] observations, double[] simulations, Location location, double[] arParams, double[] maParams) throws Exception {
        Arma armaPackage;
        boolean boxcoxTransformation = boxcoxTransformationAttributeFunction.getBoolean(location, taskRunDescriptor.getTime0());
        // Box-Cox is switched off for this run only. containsNegativeValues also counts zero, so
        // any simulated value of zero or below disables it.
        if (boxcoxTransformation && containsNegativeValues(simulations)) {
            log.warn("ErrorModel.InvalidData: Can not perform Boxcox transformation for location " + location + ". Simulated data contains values smaller than or equal to zero.");
            boxcoxTransformation = false;
        }
        // The maximum AR order is checked against the observed length, which can be shorter than
        // the simulations.
        int maxArOrder = getCheckedMaxArOrder(observations.length, location);
        // Explicit coefficients are used only when they exist and their count does not exceed the
        // checked maximum AR order. For example, 3 configured coefficients with a maxArOrder of 2
        // switch to automatic selection.
        if (arParams == null || maxArOrder < arParams.length) {
            // Automatic order selection for either AR or MA parameters or both
            int maxMaOrder = getCheckedMaxMaOrder(maxArOrder, location);
            armaPackage = new Arma(observations, simulations,
                    orderSelectionAttributeFunction.getBoolean(location, taskRunDescriptor.getTime0()), maxArOrder, maxMaOrder,
                    subtractMeanAttributeFunction.getBoolean(location, taskRunDescriptor.getTime0()),
                    boxcoxTransformation, lambdaAttributeFunction.getNumber(location, taskRunDescriptor.getTime0()));
        } else {
            // Explicitly set AR and MA parameters
            armaPackage = new Arma(observations, simulations, arParams, maParams,
                    subtractMeanAttributeFunction.getBoolean(location, taskRunDescriptor.getTime0()),
                    boxcoxTransformation,
                    lambdaAttributeFunction.getNumber(location, taskRunDescriptor.getTime0()));
        }

        // The summary line is logged at the level from getCoefficientsInfoLogLevel, while the MA
        // coefficient values below are logged only at debug.
        StringBuilder message = new StringBuilder("Applying AR order: ");
        message.append(armaPackage.getArOrder());
        double[] arCoefficients = armaPackage.getArCoefficients();
        StringBuffer arCoefficientValues = new StringBuffer(arCoefficients.length);
        for (int j = 0; j < arCoefficients.length; j++) {
            arCoefficientValues.append(arCoefficients[j]);
            if (j < (arCoefficients.length - 1)) arCoefficientValues.append(", ");
        }
        message.append(", AR coefficients: ");
        message.append(arCoefficientValues);
        message.append(", Applying MA order: ");
        message.append(armaPackage.getMaOrder());
        log.log(getCoefficientsInfoLogLevel(), message);

        double[] maCoefficients = armaPackage.getMaCoefficients();
        if (maCoefficients != null) {
            StringBuffer maCoefficientValues = new StringBuffer(maCoefficients.length);
            for (int j = 0; j < maCoefficients.length; j++) {
                maCoefficientValues.append(maCoefficients[j]);
                if (j < (maCoefficients.length - 1)) maCoefficientValues.append(", ");
            }
            if (log.isDebugEnabled())
                log.debug("MA coefficients: " + maCoefficientValues);
        }

        // Result layout is the updated simulations followed by the forecasts. For example, 10
        // updated values and 4 forecasts give an array of 14, whose indices runErrorModel treats
        // as relative to the first observation passed in.
        if (armaPackage.getUpdatedSimulationForecasts().length > 0) {
            double[] updatedSimulationsForecasts = armaPackage.getUpdatedSimulations();
            double[] updatedSimulationForecasts = armaPackage.getUpdatedSimulationForecasts();
            updated = new double[updatedSimulationsForecasts.length + updatedSimulationForecasts.length];
            System.arraycopy(updatedSimulationsForecasts, 0, updated, 0, updatedSimulationsForecasts.length);
            System.arraycopy(updatedSimulationForecasts, 0, updated, updatedSimulationsForecasts.length, updatedSimulationForecasts.length);
        } else
            updated = armaPackage.getUpdatedSimulations();
    }

    private static boolean containsNegativeValues(double[] values) {
        // for boxcox transformation we need simulations > 0
        for (double value : values)
            if (value <= 0)
                return true;
        return false;
    }

    /**
     * Reads order_ar for the location, and falls back to the count of configured AR coefficients
     * when it is 0. A result not below the signal length is rejected when order selection is off
     * and clamped otherwise: order_ar 10 with 8 values becomes 7.
     */
    private int getCheckedMaxArOrder(int simulationsLength, Location location) throws Exception {
        int maxArOrder = getOrderParameter(location, taskRunDescriptor.getTime0(), orderArAttributeFunction, "order_ar", configFile);
        if (maxArOrder == 0 && arCoefficientAttributeFunctions != null) maxArOrder = arCoefficientAttributeFunctions.length;
        if (maxArOrder >= simulationsLength) {
            if (!orderSelectionAttributeFunction.getBoolean(location, taskRunDescriptor.getTime0())) {
                throw new WorkflowPluginException(
                        "Configured maximum AR order of " + orderArAttributeFunction
                                + " for location " + location
                                + " is larger than or equal to signal length of " + simulationsLength
                                + ". Order selection is set to FALSE so can not run Arma. Observed time series: " + observedTimeSeriesInfo + "; Simulated time series: " +
                                simulatedTimeSeriesInfo);
            } else {
                maxArOrder = simulationsLength - 1;
                log.warn("Configured maximum AR order of " + orderArAttributeFunction + " for location "
                        + location + " is larger than or equal to signal length of " + simulationsLength
                        + ". Changed maximum AR order to " + maxArOrder + ". Observed time series: " + observedTimeSeriesInfo + "; Simulated time series: " +
                        simulatedTimeSeriesInfo);
            }
        }
        return maxArOrder;
    }

    /**
     * Reads order_ma and falls back to the MA coefficient count when it is 0, then keeps a nonzero
     * value strictly below maxArOrder. For example, maxArOrder 3 with order_ma 5 gives 2, and
     * maxArOrder 0 gives 0.
     */
    private int getCheckedMaxMaOrder(int maxArOrder, Location location) throws Exception {
        int maxMaOrder = getOrderParameter(location, taskRunDescriptor.getTime0(), orderMaAttributeFunction, "order_ma", configFile);
        if (maxMaOrder == 0 && maCoefficientAttributeFunctions != null) maxMaOrder = maCoefficientAttributeFunctions.length;
        if (maxMaOrder >= maxArOrder && maxMaOrder != 0) {
            maxMaOrder = Math.max(maxArOrder - 1, 0);
            log.warn("Configured maximum MA order of " + orderMaAttributeFunction + " for location "
                    + location + " is larger than or equal to the maximum AR order of " + maxArOrder
                    + ". Changed maximum MA order to " + maxMaOrder + ". Observed time series: " + observedTimeSeriesInfo + "; Simulated time series: " +
                    simulatedTimeSeriesInfo);
        }
        return maxMaOrder;
    }

    @Override
    public void runErrorModel(double[] observations, double[] simulations, Location location) throws Exception {
        double[] arCoefficients, maCoefficients;
        // With an analysis window, the coefficients are estimated on the window. If the window
        // does not fit, both stay null and singleRun selects orders automatically.
        if (overrulingTimeSteps > -1) {
            Arma arma = calculateCoefficients(observations, simulations, location);
            arCoefficients = arma == null ? null : arma.getArCoefficients();
            maCoefficients = arma == null ? null : arma.getMaCoefficients();
        } else {
            // Evaluates each coefficient function for this location at time0. A NaN result is
            // logged but still passed on.
            ToDoubleFunction function = value -> {
                NumberAttributeFunction attributeFunction = (NumberAttributeFunction) value;
                double number = attributeFunction.getNumber(location, taskRunDescriptor.getTime0());
                if (Double.isNaN(number)) {
                    log.error("The configured parameter '" + attributeFunction + "' does not result in a valid (non-missing) number for location " + location + ". Result of " + "ARMA module will be missing.");
                }
                return number;
            };
            // A null array means no coefficients of that kind are configured.
            arCoefficients = arCoefficientAttributeFunctions == null ? null : DoubleArrayUtils.toDoubleArray(arCoefficientAttributeFunctions, function);
            maCoefficients = maCoefficientAttributeFunctions == null ? null : DoubleArrayUtils.toDoubleArray(maCoefficientAttributeFunctions, function);
        }
        int from = 0;
        // Leading missing observations are skipped: from becomes the first observed index, and
        // that leading part is later restored from the simulations.
        if (observations.length > 0 && Double.isNaN(observations[from])) from = DoubleArrayUtils.indexOfNonNaN(observations);
        int iMissing = DoubleArrayUtils.indexOfNaN(observations, from, observations.length - from);
        String logMsg = "Running Auto Order Error Model: \nObserved time series: " + observedTimeSeriesInfo + "\nSimulated time series: " + simulatedTimeSeriesInfo;

        log.log(getCoefficientsInfoLogLevel(), logMsg);
        // Each pass fills the first remaining gap, with iFilled set to the next observed index or
        // the array end. For example, with NaNs at 4 and 5, the model is fitted on observations
        // 0..4 with simulations 0..6, and the slice of updated from 4 to 6 is copied into the gap.
        // The search then restarts at the filled gap, so the loop ends once no NaN is found.
        while (iMissing > 0) {
            int iFilled = DoubleArrayUtils.indexOfNonNaN(observations, iMissing, observations.length - iMissing);
            if (iFilled == -1) iFilled = observations.length;
            singleRun(Utils.subArray(observations, from, iMissing), Utils.subArray(simulations, from, iFilled), location, arCoefficients, maCoefficients);
            // updated starts at index from of the observations, which is why both offsets subtract
            // from.
            double[] updatedNoMissing = Utils.subArray(updated, iMissing - from, iFilled - from);
            // An all-NaN slice would leave the gap unfilled, and the next search would find the
            // same gap again. The run therefore aborts instead.
            if (!DoubleArrayUtils.containsNonNaN(updatedNoMissing)) throw new WorkflowPluginException("Error filling gap values. All updated values missing");
            System.arraycopy(updatedNoMissing, 0, observations, iMissing, updatedNoMissing.length);
            iMissing = DoubleArrayUtils.indexOfNaN(observations, iMissing, observations.length - iMissing);
        }
        // Final run over the gap-filled observations from the first observed index. Its updated
        // output becomes the result.
        singleRun(Utils.subArray(observations, from), Utils.subArray(simulations, from), location, arCoefficients, maCoefficients);
        // Re-aligns the result with the full input. For example, from 3 and 20 updated values give
        // 23 values, and the first 3 are copied unchanged from the simulations.
        if (from > 0) {
            double[] updated2 = new double[from + updated.length];
            System.arraycopy(updated, 0, updated2, from, updated.length);
            System.arraycopy(simulations, 0, updated2, 0, from);
            updated = updated2;
        }
    }

    /**
     * Estimates coefficients on the last overrulingTimeSteps values. With 100 observations and a
     * window of 25, both arrays are cut at index 75, so the simulations also keep any values
     * beyond the observations. Returns null when the window is not shorter than either array.
     */
    private Arma calculateCoefficients(double[] observations, double[] simulations, Location location) throws Exception {
        if (overrulingTimeSteps >= observations.length) {
            log.warn("Overruling start index is greater that observed array length");
            return null;
        }
        if (overrulingTimeSteps >= simulations.length) {
            log.warn("Overruling start index is greater that simulated array length");
            return null;
        }
        int lastIncludedObservedIndex = observations.length - overrulingTimeSteps;
        double[] overruledObserved = Utils.subArray(observations, lastIncludedObservedIndex);
        double[] overruledSimulated = Utils.subArray(simulations, lastIncludedObservedIndex);

        int from = 0;
        if (overruledObserved.length > 0 && Double.isNaN(overruledObserved[from])) from = DoubleArrayUtils.indexOfNonNaN(overruledObserved);
        int iMissing = DoubleArrayUtils.indexOfNaN(overruledObserved, from, overruledObserved.length - from);
        // Gaps inside the window are filled the same way as in runErrorModel, but always with
        // automatic order selection, because the coefficients passed are null.
        while (iMissing > 0) {
            int iFilled = DoubleArrayUtils.indexOfNonNaN(overruledObserved, iMissing, overruledObserved.length - iMissing);
            if (iFilled == -1) iFilled = overruledObserved.length;
            singleRun(Utils.subArray(overruledObserved, from, iMissing), Utils.subArray(overruledSimulated, from, iFilled), location, null, null);
            double[] updatedNoMissing = Utils.subArray(updated, iMissing - from, iFilled - from);
            if (!DoubleArrayUtils.containsNonNaN(updatedNoMissing)) throw new WorkflowPluginException("Error filling gap values. All updated values missing");
            System.arraycopy(updatedNoMissing, 0, overruledObserved, iMissing, updatedNoMissing.length);
            iMissing = DoubleArrayUtils.indexOfNaN(overruledObserved, iMissing, overruledObserved.length - iMissing);
        }
        // Drops the window's leading NaNs before the final fit, so the span actually used can be
        // shorter than overrulingTimeSteps.
        double[] truncOverruledObserved = Utils.subArray(overruledObserved, from);
        double[] truncOverruledSimulated = Utils.subArray(overruledSimulated, from);

        // The AR order is checked against the window length.
        int maxArOrder = getCheckedMaxArOrder(truncOverruledObserved.length, location);
        int maxMaOrder = getCheckedMaxMaOrder(maxArOrder, location);
        // runErrorModel uses only the AR and MA coefficients of this Arma and applies them to the
        // whole series.
        return new Arma(truncOverruledObserved, truncOverruledSimulated,
                orderSelectionAttributeFunction.getBoolean(location, taskRunDescriptor.getTime0()), maxArOrder, maxMaOrder,
                subtractMeanAttributeFunction.getBoolean(location, taskRunDescriptor.getTime0()),
                boxcoxTransformationAttributeFunction.getBoolean(location, taskRunDescriptor.getTime0()),
                lambdaAttributeFunction.getNumber(location, taskRunDescriptor.getTime0()));
    }

    /**
     * The cast truncates toward zero, so 2.9 gives 2 and NaN gives 0. Values outside 0..50 throw a
     * configuration error that names the location.
     */
    private static int getOrderParameter(Location cs, long time, NumberAttributeFunction attributeFunction, String parameterName, ConfigFile configFile) throws Exception {
        int parameter = (int) attributeFunction.getNumber(cs, time);
        if (parameter < 0 || parameter > 50)
            throw configFile.error("%s must have a value in the interval [0, 50]. Location %s results in a value outside this interval.", parameterName, cs);
        return parameter;
    }

}

/*
 * Computes one statistic over a set of input values for a single time step and writes it to one
 * output variable. The group object chooses how input data is loaded (ensemble, child locations or
 * plain location), and the function object chooses the statistic. Complex types supply the extra
 * parameter that some statistics need: a percentage, a quartile number, or whether missing values
 * count. calculate first filters the inputs into a double array and then passes it to
 * StatisticsCalculator. The statistic type must be set, through setCastorFunctionObject or
 * setStatisticsType, before calculate runs.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StatisticsChildLocationsCountComplexType;
import nl.ixvodex.fews.castor.StatisticsChildLocationsPercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsChildLocationsPercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsChildLocationsQuartileComplexType;
import nl.ixvodex.fews.castor.StatisticsEnsembleCountComplexType;
import nl.ixvodex.fews.castor.StatisticsEnsemblePercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsEnsemblePercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsEnsembleQuartileComplexType;
import nl.ixvodex.fews.castor.StatisticsSingleTimeCountComplexType;
import nl.ixvodex.fews.castor.StatisticsSingleTimePercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsSingleTimePercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsSingleTimeQuartileComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorFunctionObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorGroupObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.TextUtils;

public class StatisticsSingleTimeFunction implements SingleTimeFunction, CastorGroupObjectConsumer, InputDataLoadingType, CastorFunctionObjectConsumer,
                                                     FunctionComplexTypeConsumer {
    /**
     * One entry per input value. calculate reads only each entry's value field, and a NaN value is
     * treated as missing.
     */
    private InputVariable[] inputVariable = null;
    /**
     * Rebuilt on every calculate, so it holds only the values kept at the last time step.
     */
    private double[] doubles = null;

    /**
     * The single result. calculate overwrites its value each time and never touches its other
     * fields.
     */
    private OutputVariable outputVariable = new OutputVariable();

    /**
     * Stays null until setCastorGroupObject is called, so getInputDataLoadingType returns null
     * before then.
     */
    private InputDataLoadingType.Type inputHandlingType = null;

    public StatisticsType getStatisticsType() {
        return statisticsType;
    }

    public void setStatisticsType(StatisticsType statisticsType) {
        this.statisticsType = statisticsType;
    }

    /**
     * Must be non-null when calculate runs, because a switch on a null enum throws
     * NullPointerException.
     */
    private StatisticsType statisticsType = null;
    /**
     * NaN and -1 are the values passed on to StatisticsCalculator when no matching complex type
     * was given.
     */
    private float percentileExceedence = Float.NaN;
    private float percentileNonExceendence = Float.NaN;
    private int quartile = -1;
    /**
     * When true, NaN inputs are kept and passed to the calculator along with the other values.
     */
    private boolean includeMissingValues = false;

    @Override
    public void init() throws WorkflowPluginException {
    }

    @Override
    public void calculate() throws Exception {
        //skip missing values unless they have to be included
        doubles = new double[inputVariable.length];
        int pos = 0;
        for (int i = 0; i < inputVariable.length; i++) {
            // For inputs 1, NaN and 3 with includeMissingValues false, pos ends at 2 and doubles
            // becomes {1, 3}. With includeMissingValues true it stays {1, NaN, 3}.
            if (includeMissingValues || !Float.isNaN(inputVariable[i].value)) {
                doubles[pos] = inputVariable[i].value;
                pos++;
            }
        }
        // Cuts off the unused tail, so the calculator sees exactly pos values. If every input is
        // NaN and missing values are excluded, the array is empty.
        doubles = DoubleArrayUtils.copyOfRange(doubles, 0, pos);

        // Only these three types read the extra parameter fields. Every other type goes to
        // calculateStatistic with the type itself.
        switch (statisticsType) {
            case EXCEEDENCE:
                // The double result is narrowed to float to match the output variable.
                outputVariable.value = (float) StatisticsCalculator.calculatePercentileExceedence(doubles, percentileExceedence);
                break;
            case NONEXCEEDENCE:
                outputVariable.value = (float) StatisticsCalculator.calculatePercentileNonExceedence(doubles, percentileNonExceendence);
                break;
            case QUARTILE:
                outputVariable.value = (float) StatisticsCalculator.calculateQuartile(doubles, quartile);
                break;
            default:
                outputVariable.value = (float) StatisticsCalculator.calculateStatistic(doubles, statisticsType);
                break;
        }
    }

    @Override
    public Type getInputDataLoadingType() {
        return inputHandlingType;
    }

    @Override
    public void setCastorGroupObject(CastorObject castorGroupObject) {

        // The names are matched exactly and are case-sensitive. Any other name, including a
        // misspelled one, falls back to LOCATION.
        if (castorGroupObject.getObjectName().equals("StatisticalEnsemble")) {
            inputHandlingType = InputDataLoadingType.Type.ENSEMBLE;
        } else if (castorGroupObject.getObjectName().equals(("StatisticalChildrenLocation"))) {
            inputHandlingType = InputDataLoadingType.Type.CHILDRENLOCATION;
        } else {
            inputHandlingType = InputDataLoadingType.Type.LOCATION;
        }
    }

    @Override
    public void setCastorFunctionObject(CastorObject castorFunctionObject) throws Exception {
        // The statistic is derived from the object's name alone. Any exception from that lookup
        // propagates to the caller.
        statisticsType = TransformationModuleUtils.determineStatisticsType(castorFunctionObject.getObjectName());
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        // Each call sets at most one field, and other complex types are ignored.
        // includeMissingValues is set only by the count types, so by default NaN inputs are
        // dropped.
        if(functionComplexType instanceof StatisticsSingleTimePercentileExceedenceComplexType){
            // The single-time types give a numeric value directly, while the child-location and
            // ensemble types below have their value parsed with TextUtils.parseFloat.
            percentileExceedence = ((StatisticsSingleTimePercentileExceedenceComplexType)functionComplexType).getValue();
        } else if (functionComplexType instanceof StatisticsSingleTimePercentileNonExceedenceComplexType) {
            percentileNonExceendence =((StatisticsSingleTimePercentileNonExceedenceComplexType)functionComplexType).getValue();
        } else if (functionComplexType instanceof StatisticsSingleTimeQuartileComplexType) {
            // The quartile types are read as integers directly in all three variants.
            quartile = ((StatisticsSingleTimeQuartileComplexType)functionComplexType).getValue();
        }else if(functionComplexType instanceof StatisticsSingleTimeCountComplexType){
            includeMissingValues = ((StatisticsSingleTimeCountComplexType)functionComplexType).getIncludeMissingValues();
        } else if (functionComplexType instanceof StatisticsChildLocationsPercentileExceedenceComplexType) {
            percentileExceedence = TextUtils.parseFloat(((StatisticsChildLocationsPercentileExceedenceComplexType) functionComplexType).getValue());
        } else if (functionComplexType instanceof StatisticsChildLocationsPercentileNonExceedenceComplexType) {
            percentileNonExceendence = TextUtils.parseFloat(((StatisticsChildLocationsPercentileNonExceedenceComplexType) functionComplexType).getValue());
        } else if (functionComplexType instanceof StatisticsChildLocationsQuartileComplexType) {
            quartile = ((StatisticsChildLocationsQuartileComplexType) functionComplexType).getValue();
        } else if (functionComplexType instanceof StatisticsChildLocationsCountComplexType) {
            includeMissingValues = ((StatisticsChildLocationsCountComplexType) functionComplexType).getIncludeMissingValues();
        } else if (functionComplexType instanceof StatisticsEnsemblePercentileExceedenceComplexType) {
            percentileExceedence = TextUtils.parseFloat(((StatisticsEnsemblePercentileExceedenceComplexType) functionComplexType).getValue());
        } else if (functionComplexType instanceof StatisticsEnsemblePercentileNonExceedenceComplexType) {
            percentileNonExceendence = TextUtils.parseFloat(((StatisticsEnsemblePercentileNonExceedenceComplexType) functionComplexType).getValue());
        } else if (functionComplexType instanceof StatisticsEnsembleQuartileComplexType) {
            quartile = ((StatisticsEnsembleQuartileComplexType) functionComplexType).getValue();
        } else if (functionComplexType instanceof StatisticsEnsembleCountComplexType) {
            includeMissingValues = ((StatisticsEnsembleCountComplexType) functionComplexType).getIncludeMissingValues();
        }
    }
}

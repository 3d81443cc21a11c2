/*
 * Holds the state of one objective analyzer set: its configuration, the input, peak, target and
 * trend output series, the current target value and the result of the last data store access.
 * Callers fill the variables, time series sets and arrays through setters.
 * readTargetTimeSeriesArray() loads the target series for a historical window, setWaterDayTarget()
 * and saveWaterDayTarget() move one day's target between that series and the target field, and
 * writeTargetTimeSeriesArray() stores the edited series. Status, message and exception describe
 * only the most recent read or write and are reset by clearMessages().
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ObjectiveAnalyzerSet {

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private ObjectiveAnalyzerSetComplexType set;
    private VariableComplexType inputVariable = null;
    private VariableComplexType peakVariable = null;
    private VariableComplexType targetVariable = null;
    private TimeSeriesSet inputTimeSeriesSet = null;
    private TimeSeriesSet peakTimeSeriesSet = null;
    private TimeSeriesSet targetTimeSeriesSet = null;
    private TimeSeriesArray inputTimeSeriesArray = null;
    private TimeSeriesArray peakTimeSeriesArray = null;
    private TimeSeriesArray outputTimeSeriesArray = null;
    private TimeSeriesArray targetTimeSeriesArray = null;
    /**
     * Set by saveWaterDayTarget() and cleared by each read and write of the target series, so it
     * marks edits not yet written.
     */
    private boolean targetChanged = false;
    /**
     * Starts as the configured target content and is replaced by a day's stored value in
     * setWaterDayTarget().
     */
    private float target = 0.0F;
    private float whatif = 0.0F;
    /**
     * NaN until a trend has been computed and stored through setMeanTrend().
     */
    private float meanTrend = Float.NaN;
    private long peakInfluencePeriodBefore = 0;
    private long peakInfluencePeriodAfter = 0;
    /**
     * True only after readTargetTimeSeriesArray() has found a target series.
     */
    private boolean canSaveTargets = false;
    /**
     * 0 means no problem, 1 means no series was found, and 2 means the data store call threw, with
     * exception holding its message.
     */
    private int status = 0;
    private String message = "";
    private String exception = "";


    public ObjectiveAnalyzerSet(ObjectiveAnalyzerSetComplexType set) {
        if (set == null)
            throw new IllegalArgumentException("Argument 'set' is null.");
        this.set = set;
        target = set.getTarget().getContent();
    }


    @Override
    public String toString() {
        return set.getName();
    }


    public String getName() {
        return set.getName();
    }


    public float getMeanTrend() {
        return meanTrend;
    }


    public void setMeanTrend(float meanTrend) {
        this.meanTrend = meanTrend;
    }


    public boolean canSaveTargets() {
        return canSaveTargets;
    }


    public String getWorkflowDescriptorId() {
        return set.getWorkflowDescriptorId();
    }


    public VariableComplexType getInputVariable() {
        return inputVariable;
    }


    public void setInputVariable(VariableComplexType inputVariable) {
        this.inputVariable = inputVariable;
    }


    public VariableComplexType getPeakVariable() {
        return peakVariable;
    }


    public VariableComplexType getTargetVariable() {
        return targetVariable;
    }


    public void setPeakVariable(VariableComplexType peakVariable) {
        this.peakVariable = peakVariable;
    }


    public void setTargetVariable(VariableComplexType targetVariable) {
        this.targetVariable = targetVariable;
    }


    public TimeSeriesArray getInputTimeSeriesArray() {
        return inputTimeSeriesArray;
    }


    public TimeSeriesArray getTargetTimeSeriesArray() {
        return targetTimeSeriesArray;
    }


    public void setInputTimeSeriesArray(TimeSeriesArray inputTimeSeriesArray) {
        this.inputTimeSeriesArray = inputTimeSeriesArray;
    }


    public void setTargetTimeSeriesArray(TimeSeriesArray targetTimeSeriesArray) {
        this.targetTimeSeriesArray = targetTimeSeriesArray;
    }


    public TimeSeriesArray getOutputTimeSeriesArray() {
        return outputTimeSeriesArray;
    }


    public void setOutputTimeSeriesArray(TimeSeriesArray outputTimeSeriesArray) {
        this.outputTimeSeriesArray = outputTimeSeriesArray;
    }


    public TimeSeriesArray getPeakTimeSeriesArray() {
        return peakTimeSeriesArray;
    }


    public void setPeakTimeSeriesArray(TimeSeriesArray peakTimeSeriesArray) {
        this.peakTimeSeriesArray = peakTimeSeriesArray;
    }


    public long getPeakInfluencePeriodBefore() {
        return peakInfluencePeriodBefore;
    }


    public void setPeakInfluencePeriodBefore(long peakInfluencePeriodBefore) {
        this.peakInfluencePeriodBefore = peakInfluencePeriodBefore;
    }


    public long getPeakInfluencePeriodAfter() {
        return peakInfluencePeriodAfter;
    }


    public void setPeakInfluencePeriodAfter(long peakInfluencePeriodAfter) {
        this.peakInfluencePeriodAfter = peakInfluencePeriodAfter;
    }


    public TimeSeriesSet getInputTimeSeriesSet() {
        return inputTimeSeriesSet;
    }


    public void setInputTimeSeriesSet(TimeSeriesSet inputTimeSeriesSet) {
        this.inputTimeSeriesSet = inputTimeSeriesSet;
    }


    public TimeSeriesSet getPeakTimeSeriesSet() {
        return peakTimeSeriesSet;
    }


    public void setPeakTimeSeriesSet(TimeSeriesSet peakTimeSeriesSet) {
        this.peakTimeSeriesSet = peakTimeSeriesSet;
    }


    public TimeSeriesSet getTargetTimeSeriesSet() {
        return targetTimeSeriesSet;
    }


    public void setTargetTimeSeriesSet(TimeSeriesSet targetTimeSeriesSet) {
        this.targetTimeSeriesSet = targetTimeSeriesSet;
    }


    /**
     * Always starts from the configured default, so a day with no stored value, a NaN stored value
     * or no target series at all yields the default rather than the previously shown target. The
     * lookup uses the time after ObjectiveAnalyzerUtil.timeToWholeDay(), and an index of -1 means
     * there is no value at that time.
     */
    public void setWaterDayTarget(long time) {
        target = set.getTarget().getContent();
        if (targetTimeSeriesArray != null) {
            long dayInMillis = ObjectiveAnalyzerUtil.timeToWholeDay(time);
            int indx = targetTimeSeriesArray.indexOfTime(dayInMillis);
            if (indx > -1) {
                TimeSeriesArray targetArray = targetTimeSeriesArray;
                float value = targetArray.getValue(indx);
                if (!Float.isNaN(value)) {
                    target = value;
                }
            }
        }
    }


    /**
     * Writes the current target at the same whole-day time that setWaterDayTarget() reads. When no
     * target series is loaded, nothing is written and targetChanged keeps its value.
     */
    public void saveWaterDayTarget(long time) {
        if (targetTimeSeriesArray != null) {
            long dayInMillis = ObjectiveAnalyzerUtil.timeToWholeDay(time);
            TimeSeriesArray targetArray = targetTimeSeriesArray;
            targetArray.putValue(dayInMillis, target);
            targetChanged = true;
        }
    }


    public boolean isTargetChanged() {
        return targetChanged;
    }


    public float getTarget() {
        return target;
    }


    public void setTarget(float target) {
        this.target = target;
    }


    /**
     * Returns 0 when the configuration has no lower limit, so a missing limit cannot be told apart
     * from an explicit limit of 0.
     */
    public float getTargetLimitDown() {
        if (set.getTarget().hasLimitDown()) {
            return set.getTarget().getLimitDown();
        } else {
            return 0.0F;
        }
    }


    /**
     * Like the lower limit, a missing upper limit is reported as 0.
     */
    public float getTargetLimitUp() {
        if (set.getTarget().hasLimitUp()) {
            return set.getTarget().getLimitUp();
        } else {
            return 0.0F;
        }
    }


    public float getWhatif() {
        return whatif;
    }


    public void setWhatif(float whatif) {
        this.whatif = whatif;
    }


    public int getLastStatus() {
        return status;
    }


    public String getLastMessage() {
        return message;
    }


    public String getLastException() {
        return exception;
    }


    public void clearMessages() {
        status = 0;
        message = "";
        exception = "";
    }


    public void readTargetTimeSeriesArray(long systemTime, int numDaysHistoricalMode, DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor) {

        // init
        canSaveTargets = false;
        // These fields are reset before reading so that a failed or empty read leaves no earlier
        // series, flag or message behind.
        targetChanged = false;
        clearMessages();
        setTargetTimeSeriesArray(null);

        // read targetTimeSeries
        if (targetTimeSeriesSet != null) {

            // The view window ends at systemTime and reaches back numDaysHistoricalMode whole
            // days; for 7 days the start offset is -7 * 86,400,000 = -604,800,000 ms.
            RelativePeriod relativePeriod = new RelativePeriod(-numDaysHistoricalMode * 24L * 3600L * 1000L, 0L);
            TimeSeriesArrays timeSeriesArrays = null;
            try {
                // set timeseries view
                TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, systemTime);
                timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
                timeSeriesView.setOverruleViewPeriodAlways(true);
                // read timeseries
                timeSeriesArrays = timeSeriesView.read(targetTimeSeriesSet);
            } catch (Exception e) {
                status = 2;
                message = "Error while reading target timeserie from dataStore for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(targetTimeSeriesSet, systemTime);
                exception = e.getMessage();
            }

            // Status is still 0 only when the read did not throw, so timeSeriesArrays is set at
            // this point. Only the first array returned is used.
            if (status == 0) {
                if (timeSeriesArrays.size() > 0) {
                    TimeSeriesArray inputArray = timeSeriesArrays.get(0);
                    setTargetTimeSeriesArray(inputArray);
                    canSaveTargets = true;
                } else {
                    status = 1;
                    message = "No target timeserie found for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(targetTimeSeriesSet, systemTime);
                }
            }
        }
    }


    public void writeTargetTimeSeriesArray(long systemTime, int numDaysHistoricalMode, DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor) {

        // init
        clearMessages();

        // write targetTimeSeries
        if (targetTimeSeriesSet != null) {

            // Uses the same window as readTargetTimeSeriesArray() for the same arguments.
            RelativePeriod relativePeriod = new RelativePeriod(-numDaysHistoricalMode * 24L * 3600L * 1000L, 0L);
            try {
                // set timeseries view
                TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, systemTime);
                timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
                timeSeriesView.setOverruleViewPeriodAlways(true);
                // write array
                timeSeriesView.write(targetTimeSeriesArray);
            } catch (Exception e) {
                status = 2;
                message = "Error while writing timeserie in dataStore for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(targetTimeSeriesSet, systemTime);
                exception = e.getMessage();
            }
        }
        // Cleared even when the write failed or no target set is configured, so a caller must
        // check getLastStatus() to know whether the edits reached the data store.
        targetChanged = false;
    }
}

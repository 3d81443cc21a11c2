/*
 * Holds the state of one objective analyzer set built around a SiteComplexType: its configured
 * time series sets, its targets, and runtime-only arrays, trend means and status text that
 * ObjectiveAnalyzerSetHandler fills in. Target series are read from and written to the DataStore
 * through a TimeSeriesView whose period reaches the given number of days back from the system
 * time. Errors are recorded in status, message and exception instead of being thrown. Peak times,
 * widened by the before and after influence periods, give the tidal windows that the handler
 * excludes when computing its second trend.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.SiteComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectiveAnalyzerSet {

    public static final Clasz<ObjectiveAnalyzerSet> clasz = Clasz.get(ObjectiveAnalyzerSet.class);
    private static final Logger log = LogManager.getLogger();

    private final SiteComplexType set;
    /**
     * Starts as Targets.NONE until setTargets is called, so the target methods below are always
     * called on a non-null object.
     */
    private Targets targets = Targets.NONE;
    private VariableComplexType inputVariable = null;
    private TimeSeriesSet inputTimeSeriesSet = null;
    private TimeSeriesSet peakTimeSeriesSet = null;
    private TimeSeriesSet runningMeanTimeSeriesSet = null;
    private TimeSeriesSet runningMeanExTidalTimeSeriesSet = null;
    private TimeSeriesArray inputTimeSeriesArray = null;  // not persisted, runtime only data
    private TimeSeriesArray peakTimeSeriesArray = null;  // not persisted, runtime only data
    private TimeSeriesArray runningMeanAllData = null; // not persisted, runtime only data
    private TimeSeriesArray runningMeanExTidal = null; // not persisted, runtime only data
    private float meanTrendAllData = Float.NaN;  // not persisted, runtime only data
    private float meanTrendExTidal = Float.NaN; // not persisted, runtime only data
    /**
     * Held in the units that displayUnitsUsed describes; convertWhatIf rescales it whenever that
     * flag changes.
     */
    private float whatif = 0;

    /**
     * Subtracted from and added to peak times, so they use the same millisecond units; their sign
     * is ignored because the tidal methods apply Math.abs.
     */
    private long peakInfluencePeriodBefore = 0L;
    private long peakInfluencePeriodAfter = 0L;

    /**
     * Set to 0 by clearMessages, 1 when a read found no data, and 2 when a read or write threw.
     */
    private int status = 0; // not persisted, runtime only data
    private String message = ""; // not persisted, runtime only data
    private String exception = ""; // not persisted, runtime only data
    /**
     * Records the units whatif is currently in; convertWhatIf compares against it, so it must only
     * change after that conversion.
     */
    private boolean displayUnitsUsed = false;

    public ObjectiveAnalyzerSet(SiteComplexType set) {
        // Every name lookup goes through set, so a null set is rejected here rather than failing
        // later in toString.
        if (set == null) throw new IllegalArgumentException("Argument 'set' is null.");
        this.set = set;
    }

    void setTargets(Targets targets) {
        this.targets = targets;
    }

    Target getTarget(TargetType type) {
        return targets.get(type);
    }

    /**
     * The field is assigned last because convertWhatIf compares the old value with the new one;
     * assigning it first would make them equal and skip the what-if conversion while the targets
     * were converted.
     */
    public void setDisplayUnitsUsed(boolean displayUnitsUsed) {
        targets.setDisplayUnitsUsed(displayUnitsUsed);
        convertWhatIf(displayUnitsUsed);
        this.displayUnitsUsed = displayUnitsUsed;
    }

    public String toString() {
        return set.getName();
    }

    public String getName() {
        return set.getName();
    }

    public float getMeanTrendAllData() {
        return meanTrendAllData;
    }

    public void setMeanTrendAllData(float meanTrendAllData) {
        this.meanTrendAllData = meanTrendAllData;
    }

    public float getMeanTrendExTidal() {
        return meanTrendExTidal;
    }

    public void setMeanTrendExTidal(float meanTrendExTidal) {
        this.meanTrendExTidal = meanTrendExTidal;
    }

    public VariableComplexType getInputVariable() {
        return inputVariable;
    }

    public void setInputVariable(VariableComplexType inputVariable) {
        this.inputVariable = inputVariable;
    }

    public TimeSeriesArray getInputTimeSeriesArray() {
        return inputTimeSeriesArray;
    }

    public void setInputTimeSeriesArray(TimeSeriesArray inputTimeSeriesArray) {
        this.inputTimeSeriesArray = inputTimeSeriesArray;
    }

    public void setRunningMeanAllData(TimeSeriesArray runningMeanAllData) {
        this.runningMeanAllData = runningMeanAllData;
    }

    public void setRunningMeanExTidal(TimeSeriesArray runningMeanExTidal) {
        this.runningMeanExTidal = runningMeanExTidal;
    }

    public TimeSeriesArray getRunningMeanExTidal() {
        return runningMeanExTidal;
    }

    public TimeSeriesArray getRunningMeanAllData() {
        return runningMeanAllData;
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

    public TimeSeriesSet getRunningMeanTimeSeriesSet() {
        return runningMeanTimeSeriesSet;
    }

    public void setRunningMeanTimeSeriesSet(TimeSeriesSet runningMeanTimeSeriesSet) {
        this.runningMeanTimeSeriesSet = runningMeanTimeSeriesSet;
    }

    public TimeSeriesSet getRunningMeanExTidalTimeSeriesSet() {
        return runningMeanExTidalTimeSeriesSet;
    }

    public void setRunningMeanExTidalTimeSeriesSet(TimeSeriesSet runningMeanExTidalTimeSeriesSet) {
        this.runningMeanExTidalTimeSeriesSet = runningMeanExTidalTimeSeriesSet;
    }

    void setWaterDayTarget(long waterDayTarget) {
        targets.setWaterDayTarget(waterDayTarget);
    }

    void saveWaterDayTarget(long waterDayTarget) {
        targets.saveWaterDayTargets(waterDayTarget);
    }

    public float getWhatif() {
        return whatif;
    }

    public void setWhatif(float whatif) {
        this.whatif = whatif;
    }

    /**
     * Each new problem overwrites the previous one, so after a pass over several targets only the
     * last problem is visible.
     */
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

    /**
     * Reads every target's series over the last days days ending at systemTime. A target whose
     * read fails or finds nothing is left without a new series.
     */
    void readTargetTimeSeriesArray(long systemTime, int days, DataStore store, RegionConfig config,
                                   SystemActivityDescriptor descriptor) {
        clearMessages();
        targets.clear();
        for (Target target : targets.toArray()) {
            TimeSeriesArray array = readTargetTimeSeriesArray(systemTime, days, store, config, descriptor, target.getTimeSeriesSet());
            if (array != null) target.setTimeSeries(array);
        }
    }

    private TimeSeriesArray readTargetTimeSeriesArray(long systemTime, int days, DataStore store, RegionConfig config,
                                                      SystemActivityDescriptor descriptor, TimeSeriesSet set) {
        // The window runs from days whole days before systemTime up to systemTime; for days = 3
        // the start offset is -259200000 ms.
        RelativePeriod period = new RelativePeriod(-86400000L * days, 0L);
        //create the view
        TimeSeriesArrays arrays = null;
        try {
            TimeSeriesView view = store.createTimeSeriesView(descriptor, systemTime);
            view.setOverrulingViewPeriod(period.getPeriod(systemTime));
            view.setOverruleViewPeriodAlways(true);
            // Targets are always read in internal units, whatever displayUnitsUsed is set to.
            view.setDisplayUnitsUsed(false);
            arrays = view.read(set);
        } catch (Exception e) {
            status = 2;
            message = "Error while reading target timeserie from dataStore for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(set, systemTime);
            exception = e.getMessage();
            return null;
        }
        // A failed read returns from the catch above, so an earlier failure or empty result in the
        // same pass does not discard the result read for this target.
        if (arrays != null && !arrays.isEmpty())
            return arrays.get(0);
        else {
            // Only the first array is used; an empty result is reported as missing data rather
            // than as an error.
            status = 1;
            message = "No target timeserie found for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(set, systemTime);
            return null;
        }
    }

    /**
     * Only targets whose series has changed are written, together with any running mean arrays,
     * all in a single write call. That call is made even when nothing was collected.
     */
    void writeTargetTimeSeriesArray(long systemTime, int days, DataStore store, RegionConfig config,
                                    SystemActivityDescriptor descriptor) {
        clearMessages();
        ArrayList<TimeSeriesArray> list = new ArrayList<TimeSeriesArray>(5);
        for (Target target : targets.toArray()) {
            if (target.getTimeSeries() != null && target.isChanged())
                list.add(target.getTimeSeries());
        }
        if (runningMeanAllData != null) list.add(runningMeanAllData);
        if (runningMeanExTidal != null) list.add(runningMeanExTidal);
        writeTargetTimeSeriesArray(systemTime, days, store, config, descriptor,
                new TimeSeriesArrays(TimeSeriesArray.clasz.newArrayFrom(list)));

    }

    /**
     * Uses the same day-based window as the read. A failure is logged and recorded in status,
     * message and exception instead of being thrown to the caller.
     */
    void writeTargetTimeSeriesArray(long systemTime, int days, DataStore store, RegionConfig config,
                                    SystemActivityDescriptor descriptor, TimeSeriesArrays arrays) {
        RelativePeriod period = new RelativePeriod(-86400000L * days, 0L);
        //create the view
        try {
            TimeSeriesView view = store.createTimeSeriesView(descriptor, systemTime);
            view.setDisplayUnitsUsed(false);
            view.setOverrulingViewPeriod(period.getPeriod(systemTime));
            view.setOverruleViewPeriodAlways(true);
            view.write(arrays);
        } catch (Exception e) {
            status = 2;
            message = "Error while writing time series in dataStore";
            exception = e.getMessage();
            log.error(message, e);
        }
    }

    /**
     * Converts whatif from internal to display units when switching on, and back through the
     * inverse conversion when switching off.
     */
    private void convertWhatIf(boolean newDisplayUnitsUsed) {

        // Returns early when the flag is unchanged, so a repeated call does not convert the value
        // twice.
        if (displayUnitsUsed == newDisplayUnitsUsed) return;

        UnitConversion displayUnitConversion = inputTimeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
        // Without a display conversion for the input parameter group, whatif keeps its value in
        // both modes.
        if (displayUnitConversion == null) return;
        whatif = newDisplayUnitsUsed ? displayUnitConversion.convert(whatif) : displayUnitConversion
                .invertConvert(whatif);
    }

    /**
     * Returns one window per peak that falls inside viewPeriod. For example, a peak at 12:00 with
     * 3600000 ms before and 1800000 ms after gives 11:00 to 12:30. Windows of nearby peaks may
     * overlap; they are not merged.
     */
    Period[] getTidalPeriods(Period viewPeriod) {
        if (peakTimeSeriesArray != null && !peakTimeSeriesArray.isEmpty()) {
            TimeSeriesArray subArray = peakTimeSeriesArray.subArray(viewPeriod);
            if (subArray.isEmpty())
                return Period.clasz.emptyArray();
            long[] timesArray = subArray.toTimesArray();
            ArrayList<Period> tidalPeriods = new ArrayList<Period>(timesArray.length);
            for (long time : timesArray) {
                long start = time - Math.abs(peakInfluencePeriodBefore);
                long end = time + Math.abs(peakInfluencePeriodAfter);
                tidalPeriods.add(new Period(start, end));
            }
            return Period.clasz.newArrayFrom(tidalPeriods);
        } else
            return Period.clasz.emptyArray();
    }

    /**
     * Flattens the windows of getTidalPeriods into start and end times in peak order. Times are
     * not merged or deduplicated across peaks.
     */
    long[] getTidalTimes(Period viewPeriod) {
        if (peakTimeSeriesArray != null && !peakTimeSeriesArray.isEmpty()) {
            TimeSeriesArray subArray = peakTimeSeriesArray.subArray(viewPeriod);
            if (subArray.isEmpty())
                return Clasz.longs.emptyArray();
            long[] timesArray = subArray.toTimesArray();
            ArrayList<Long> tidalTimes = new ArrayList<Long>(timesArray.length * 2);
            for (long time : timesArray) {
                long start = time - Math.abs(peakInfluencePeriodBefore);
                long end = time + Math.abs(peakInfluencePeriodAfter);
                tidalTimes.add(start);
                // When both influence periods are zero, start equals end, and only one time is
                // added for that peak.
                if (start != end) tidalTimes.add(end);
            }
            return LongArrayUtils.unbox(tidalTimes.toArray(new Long[tidalTimes.size()]));
        } else
            return Clasz.longs.emptyArray();
    }

}

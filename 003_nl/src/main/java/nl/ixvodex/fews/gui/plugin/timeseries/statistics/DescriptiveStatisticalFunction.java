/*
 * Abstract base for descriptive statistics computed over a time series array. Each instance
 * carries its configuration: group name, function type, an optional numeric value, a time span and
 * a missing-value flag, all fixed at construction. It also carries a display description that may
 * be set later. Subclasses supply calculate, which returns an untyped result for one array.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.fews.gui.plugin.timeseries.Messages;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public abstract class DescriptiveStatisticalFunction {

    /**
     * Each constant's display text is looked up through Messages.get once, when the enum class is
     * initialised, so the strings reflect whatever the message bundle returned at that moment and
     * are not refreshed afterwards.
     */
    public enum FunctionType {
        COMPLETED(Messages.get("DescriptiveStatistics.Function.COMPLETED")),
        CORRECTED(Messages.get("DescriptiveStatistics.Function.CORRECTED")),
        COUNT(Messages.get("DescriptiveStatistics.Function.COUNT")),
        DOUBTFULS(Messages.get("DescriptiveStatistics.Function.DOUBTFULS")),
        ENDTIME(Messages.get("DescriptiveStatistics.Function.ENDTIME")),
        INFO(Messages.get("DescriptiveStatistics.Function.INFO")),
        INFOLOCATIONID(Messages.get("DescriptiveStatistics.Function.INFOLOCATIONID")),
        INFOLOCATIONNAME(Messages.get("DescriptiveStatistics.Function.INFOLOCATIONNAME")),
        INFOPARAMETERID(Messages.get("DescriptiveStatistics.Function.INFOPARAMETERID")),
        INFOPARAMETERNAME(Messages.get("DescriptiveStatistics.Function.INFOPARAMETERNAME")),
        INFOMODULEINSTANCE(Messages.get("DescriptiveStatistics.Function.INFOMODULEINSTANCE")),
        MAX(Messages.get("DescriptiveStatistics.Function.MAX")),
        MEAN(Messages.get("DescriptiveStatistics.Function.MEAN")),
        MIN(Messages.get("DescriptiveStatistics.Function.MIN")),
        MISSINGS(Messages.get("DescriptiveStatistics.Function.MISSINGS")),
        MOVINGACCUMULATIONMAX(Messages.get("DescriptiveStatistics.Function.MOVINGACCUMULATIONMAX")),
        PERCENTILE(Messages.get("DescriptiveStatistics.Function.PERCENTILE")),
        PERCENTILEEXCEEDENCE(Messages.get("DescriptiveStatistics.Function.PERCENTILEEXCEEDENCE")),
        PERCENTILENONEXCEEDENCE(Messages.get("DescriptiveStatistics.Function.PERCENTILENONEXCEEDENCE")),
        RELIABLES(Messages.get("DescriptiveStatistics.Function.RELIABLES")),
        STANDARDDEVIATION(Messages.get("DescriptiveStatistics.Function.STANDARDDEVIATION")),
        STARTTIME(Messages.get("DescriptiveStatistics.Function.STARTTIME")),
        SUM(Messages.get("DescriptiveStatistics.Function.SUM")),
        TIMELENGTH(Messages.get("DescriptiveStatistics.Function.TIMELENGTH")),
        UNRELIABLES(Messages.get("DescriptiveStatistics.Function.UNRELIABLES"));

        private final String description;

        FunctionType(final String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    private final String groupName;
    private final FunctionType functionType;
    /**
     * Boxed, so a null can be passed in and returned by getIgnoreMissings; unboxing that null in a
     * caller throws NullPointerException.
     */
    private final Boolean ignoreMissings;

    /**
     * Unlike the other fields this one is mutable and stays null until setDescription is called.
     */
    private String description = null;

    /**
     * Boxed optional numeric argument of the function, so it may be null in the same way as
     * ignoreMissings.
     */
    private final Double value;
    private final long timeSpan;

    /**
     * Protected because only subclasses construct instances; every value except the description is
     * fixed here for the object's lifetime.
     */
    protected DescriptiveStatisticalFunction(final String groupName, final FunctionType functionType,
                                          final Double value, final long timeSpan, final Boolean ignoreMissings) {
        this.groupName = groupName;
        this.functionType = functionType;
        this.value = value;
        this.timeSpan = timeSpan;
        this.ignoreMissings = ignoreMissings;
    }

    public String getGroupName() {
        return groupName;
    }

    public FunctionType getFunctionType() {
        return functionType;
    }

    public Double getValue() {
        return value;
    }

    public long getTimeSpan() {
        return timeSpan;
    }

    public Boolean getIgnoreMissings() {
        return ignoreMissings;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Runs the statistic on one array; the return type is Object, so each subclass chooses its own
     * result type and callers must know the concrete type to use it.
     */
    public abstract Object calculate(final TimeSeriesArray timeSeriesArray);

}

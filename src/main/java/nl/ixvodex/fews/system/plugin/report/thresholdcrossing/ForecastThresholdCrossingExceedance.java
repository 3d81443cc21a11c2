/*
 * Holds the settings that turn ensemble exceedance counts into report values. The constructor
 * copies the optional earliest and latest scenario names and the percentile scenarios from the
 * configuration. getFormattedExceedance formats the share of ensemble members above a threshold as
 * a percentage. It can substitute a label when too few members exceed.
 * getEarliestExceedancePercentileScenario picks a percentile of the members' exceedance times by
 * interpolation. It can snap the result to a time step.
 */
package nl.ixvodex.fews.system.plugin.report.thresholdcrossing;

import java.text.Format;
import java.util.List;

import nl.ixvodex.fews.castor.NamedEmptyElement;
import nl.ixvodex.fews.castor.ThresholdCrossingXmlPercentileScenarioComplexType;
import nl.ixvodex.fews.castor.ThresholdCrossingXmlScenariosComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.timeseries.TimeStep;

public class ForecastThresholdCrossingExceedance {
    private final Format exceedanceFormat;
    private final int minEnsembleMembers;
    private final String belowMinimumLabel;
    /**
     * When null, percentile times are returned unsnapped.
     */
    private final TimeStep earliestExceedanceTimeStep;
    private final String earliestScenarioName;
    /**
     * Percentile values, for example 10 or 90, held in parallel with percentileScenarioNames by
     * index.
     */
    private final int[] percentileScenarios;
    private final String[] percentileScenarioNames;
    private final String latestScenarioName;

    public ForecastThresholdCrossingExceedance(final Format exceedanceFormat,
                                               final int minEnsembleMembers,
                                               final String belowMinimumLabel,
                                               final TimeStep earliestExceedanceTimeStep,
                                               final ThresholdCrossingXmlScenariosComplexType scenarios) {
        // Throws unless minEnsembleMembers is greater than zero.
        Arguments.require.positive(minEnsembleMembers);
        this.exceedanceFormat = exceedanceFormat;
        this.minEnsembleMembers = minEnsembleMembers;
        this.belowMinimumLabel = belowMinimumLabel;
        this.earliestExceedanceTimeStep = earliestExceedanceTimeStep;
        NamedEmptyElement earliest = scenarios.getEarliest();
        earliestScenarioName = earliest == null ? null : earliest.getName();
        NamedEmptyElement latest = scenarios.getLatest();
        latestScenarioName = latest == null ? null : latest.getName();
        percentileScenarios = new int[scenarios.getPercentileCount()];
        percentileScenarioNames = new String[scenarios.getPercentileCount()];
        for (int i = 0; i < scenarios.getPercentileCount(); i++) {
            ThresholdCrossingXmlPercentileScenarioComplexType scenario = scenarios.getPercentile(i);
            percentileScenarios[i] = scenario.getContent();
            percentileScenarioNames[i] = scenario.getName();
        }
    }

    public String getFormattedExceedance(final int ensembleMembersInExceedance, final int totalEnsembleMembers) {
        // A count of zero is handled first, so it is shown as zero and never replaced by
        // belowMinimumLabel.
        if (ensembleMembersInExceedance == 0) return exceedanceFormat == null ? "0" : exceedanceFormat.format(new Object[]{0.0F});
        // The label applies only when one is configured; otherwise small counts are shown as a
        // normal percentage.
        if (belowMinimumLabel != null && ensembleMembersInExceedance < minEnsembleMembers) return belowMinimumLabel;
        // For example, 3 of 50 members gives 3/50*100 = 6.0. Float division means a zero total
        // gives Infinity rather than an exception.
        final float exceedance = (float)ensembleMembersInExceedance / totalEnsembleMembers * 100;
        return exceedanceFormat != null ? exceedanceFormat.format(new Object[]{exceedance}) : Float.toString(exceedance);
    }

    /**
     * Counts at the minimum itself are included.
     */
    public boolean includeEarliestExceedance(final int ensembleMembersInExceedance) {
        return ensembleMembersInExceedance >= minEnsembleMembers;
    }

    public boolean hasEarliestScenario() {
        return earliestScenarioName != null;
    }

    public boolean hasLatestScenario() {
        return latestScenarioName != null;
    }

    public String getEarliestScenarioName() {
        return earliestScenarioName;
    }

    public String getLatestScenarioName() {
        return latestScenarioName;
    }

    public int getPercentileScenarioCount() {
        return percentileScenarios.length;
    }

    public String getPercentileScenarioName(final int index) {
        return percentileScenarioNames[index];
    }

    /**
     * The list size is taken as the number of exceeding members. Below minEnsembleMembers,
     * Long.MIN_VALUE is returned as the no-time marker.
     */
    public long getEarliestExceedancePercentileScenario(final List<Long> exceedanceTimes, final int percentileIndex) {
        if (!includeEarliestExceedance(exceedanceTimes.size())) return Long.MIN_VALUE;
        final long plotTime = getPercentile(exceedanceTimes, percentileScenarios[percentileIndex]);
        return earliestExceedanceTimeStep != null ? earliestExceedanceTimeStep.nearestTime(plotTime) : plotTime;
    }

    /**
     * Computes a percentile by rank p/100*(n+1) with linear interpolation, clamped to the first
     * and last element. The list is used in the order given and is not sorted here. With n=4 and
     * p=50, pe=2.5 and lower=2, giving get(1) plus half of get(2)-get(1). With p=10, pe=0.5 gives
     * get(0). With p=90, pe=4.5 gives get(3).
     */
    private static long getPercentile(final List<Long> earliestExceedanceTimes, final int percentile) {
        final int n = earliestExceedanceTimes.size();
        // An empty list yields Long.MIN_VALUE, the same marker the caller returns for too few
        // members.
        if (n == 0) return Long.MIN_VALUE;
        final double pe = percentile / 100.0 * (n + 1);
        final int lower = (int) pe;
        if (lower < 1) return earliestExceedanceTimes.get(0);
        if (lower >= n) return earliestExceedanceTimes.get(n - 1);
        final double d = pe - lower;
        final long lowerValue = earliestExceedanceTimes.get(lower - 1);
        // The cast truncates the interpolated offset toward zero.
        return lowerValue + (long) (d * (earliestExceedanceTimes.get(lower) - lowerValue));
    }
}

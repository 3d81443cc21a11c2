/*
 * Column that holds the statistic name in the interval-statistics table. Its header, name and
 * string form all come from the same message key.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

class IntervalStatisticNameColumn implements Column {
    /**
     * Shared instance; the class keeps no state.
     */
    public static final IntervalStatisticNameColumn INSTANCE = new IntervalStatisticNameColumn();

    @Override
    public Aggregation getAggregation() {
        return Aggregation.UNIQUE;
    }

    @Override
    public Type getType() {
        return Type.TEXT;
    }

    @Override
    public ColumnGroup getGroup() {
        return ColumnGroup.GENERAL;
    }

    @Override
    public String getLocalName() {
        // Fully qualified because this package has its own Messages class. The key is looked up in
        // the timeseries package's bundle on every call.
        return nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("IntervalStatisticsDialog.statisticColumn");
    }

    @Override
    public long getCalculationFlag() {
        return 0;
    }

    @Override
    public Visibility getVisibility() {
        return Visibility.INTERVAL_STATISTIC;
    }

    @Override
    public String name() {
        return nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("IntervalStatisticsDialog.statisticColumn");
    }

    @Override
    public String toString() {
        return nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("IntervalStatisticsDialog.statisticColumn");
    }
}

/*
 * Ways the table groups time: ungrouped, or by day, week, month or year sections.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

public enum TimeSeriesTableViewMode
{
    NORMAL,
    DAYS,
    WEEKS,
    MONTHS,
    YEARS
}

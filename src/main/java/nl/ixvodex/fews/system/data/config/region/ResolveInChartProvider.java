/*
 * Exposes whether an object is resolved in a chart.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface ResolveInChartProvider {
    boolean isResolveInChart();
}

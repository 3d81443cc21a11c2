/*
 * Reports whether a run period should be split only for location visibility.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface SplitRunPeriodForTimeDependencyProvider {
    boolean isOnlySplitRunPeriodForLocationVisibility();
}

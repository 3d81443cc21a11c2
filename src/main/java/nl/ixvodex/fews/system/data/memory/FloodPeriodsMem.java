/*
 * Offers flood period storage that holds nothing. continueScan never calls its handler, forEach
 * returns true without visiting any period, and adding, updating or changing visibility returns
 * without effect.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.system.data.runs.FloodPeriods;
import nl.ixvodex.fews.system.data.runs.FloodPeriodsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.util.function.Consumer;

public final class FloodPeriodsMem implements FloodPeriodsStorage {
    @Override
    public void continueScan(SystemActivityDescriptors systemActivityDescriptors, ScanCallBack floodPeriodsHandler, FloodPeriod.Builder floodPeriodBuilder, long timeSliceTime, boolean ascending) {

    }

    @Override
    public boolean forEach(SystemActivityDescriptors systemActivityDescriptors,final FloodPeriods floodPeriods, final Consumer<FloodPeriod,Exception> floodPeriodsHandler, final boolean forPublication, final boolean excludeNotVisible) {
        // Returns true without calling the handler, whatever the forPublication and
        // excludeNotVisible flags are.
        return true;
    }

    @Override
    public void addAll(final FloodPeriod[] floodPeriods) {
    }

    @Override
    public void updateAll(final FloodPeriod[] floodPeriods) {
    }

    @Override
    public void updateVisibility(final FloodPeriod[] floodPeriods) {
    }
}

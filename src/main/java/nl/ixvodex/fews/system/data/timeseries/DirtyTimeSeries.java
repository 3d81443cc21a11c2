/*
 * Records, as three integer sets, which singular time series groups, module instances and external
 * forecast products are dirty. ALL and NONE both hold empty sets, so only identity, not content,
 * tells them apart.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

@Immutable
public final class DirtyTimeSeries implements None {
    public static final DirtyTimeSeries ALL = new DirtyTimeSeries(new IntSet(), new IntSet(), new IntSet());
    public static final DirtyTimeSeries NONE = new DirtyTimeSeries();
    private final IntSet dirtySingularTimeSeriesGroups;
    private final IntSet dirtyModuleInstances;
    private final IntSet dirtyExternalForecastProducts;

    @NoneConstructor(ReferencesOtherNones.NO)
    private DirtyTimeSeries() {
        dirtySingularTimeSeriesGroups = new IntSet();
        dirtyModuleInstances = new IntSet();
        dirtyExternalForecastProducts = new IntSet();
    }

    public DirtyTimeSeries(IntSet dirtySingularTimeSeriesGroups, IntSet dirtyModuleInstances, IntSet dirtyExternalForecastProducts) {
        this.dirtySingularTimeSeriesGroups = dirtySingularTimeSeriesGroups;
        this.dirtyModuleInstances = dirtyModuleInstances;
        this.dirtyExternalForecastProducts = dirtyExternalForecastProducts;
    }

    IntSet getDirtyTimeSeriesGroups() {
        return dirtySingularTimeSeriesGroups;
    }

    IntSet getDirtyModuleInstances() {
        return dirtyModuleInstances;
    }

    IntSet getDirtyExternalForecastProducts() {
        return dirtyExternalForecastProducts;
    }


    /**
     * True only for the NONE instance itself; any other instance with empty sets, ALL included,
     * answers false.
     */
    public boolean isNone(){
        return this == NONE;
    }
}

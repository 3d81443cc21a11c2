/*
 * Wraps one time series import run, with an optional time series set, as a configuration
 * dependency of a module instance. The getters return the run as the config item and read the id
 * map and the source from its general section.
 */
package nl.ixvodex.fews.configeditor.dependency;

import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

/**
 * A configuration dependency from an import run
 */
public class TimeSeriesImportRunDependency extends ModuleConfigDependency {
    private TimeSeriesImportRunComplexType importRun;
    private TimeSeriesSetComplexType timeSeriesSet;

    public TimeSeriesImportRunDependency(final ModuleInstanceDescriptor modInsDescriptor, final TimeSeriesImportRunComplexType importRun,
                                         final TimeSeriesSetComplexType timeSeriesSet) {
        super(modInsDescriptor);

        // Only the import run is required. A null time series set is accepted and getTimeSeriesSet
        // returns it unchanged.
        if (importRun == null)
            throw new IllegalArgumentException("importRun");
        this.importRun = importRun;
        this.timeSeriesSet = timeSeriesSet;
    }

    @Override
    public TimeSeriesSetComplexType getTimeSeriesSet() {
        return timeSeriesSet;
    }

    @Override
    public Object getModuleConfigItem() {
        return importRun;
    }

    @Override
    public String getIdMapId() {
        return importRun.getGeneral().getIdMapId();
    }

    @Override
    public String getSource() {
        // The source is chosen in priority order. First comes the data feed id from the fourth
        // general choice, when that choice is present and has one. Next is the explicit import
        // type. Last is the string form of the standard import type.
        String importType = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice4() != null ? importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice4().getDataFeedId() : null;
        if (importType != null) return importType;
        importType = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice().getImportType();
        if (importType == null)
            return importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice().getImportTypeStandard().toString();
        else
            return importType;
    }
}

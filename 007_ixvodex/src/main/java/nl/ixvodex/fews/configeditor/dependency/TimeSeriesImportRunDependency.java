/*
 * Records that a module instance's configuration uses a time series import run, and exposes that
 * run, its optional time series set, its id map id and a label for where its data comes from.
 */
package nl.ixvodex.fews.configeditor.dependency;

import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

public class TimeSeriesImportRunDependency extends ModuleConfigDependency {

    private TimeSeriesImportRunComplexType importRun;
    private TimeSeriesSetComplexType timeSeriesSet;

    public TimeSeriesImportRunDependency(ModuleInstanceDescriptor moduleInstanceDescriptor, TimeSeriesImportRunComplexType importRun, TimeSeriesSetComplexType timeSeriesSet) {
        super(moduleInstanceDescriptor);
        // importRun is required because the getters below dereference it, while timeSeriesSet may
        // be null.
        if (importRun == null) throw new IllegalArgumentException("importRun");
        this.importRun = importRun;
        this.timeSeriesSet = timeSeriesSet;
    }

    public TimeSeriesSetComplexType getTimeSeriesSet() {
        return timeSeriesSet;
    }

    public Object getModuleConfigItem() {
        return importRun;
    }
    public String getIdMapId() {
        return importRun.getGeneral().getIdMapId();
    }

    /**
     * The label is the data feed id when that choice is present. Otherwise it is the custom import
     * type, or, if that is null, the standard import type as a string.
     */
    public String getSource() {
        final String dataFeedId = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice7() != null ? importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice7().getDataFeedId() : null ;
        if (dataFeedId != null) {
            return dataFeedId;
        } else {
            String type = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice().getImportType();
            if (type == null) {
                type = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice().getImportTypeStandard().toString();
            }
            return type;
        }
    }
}

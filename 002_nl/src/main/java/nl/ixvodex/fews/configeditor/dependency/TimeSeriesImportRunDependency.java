/*
 * Wraps one time series import run, and optionally a time series set, as a module config
 * dependency of the given module instance. The import run is required and is returned as the
 * module config item. Its general section supplies the id map id and the source name.
 */
package nl.ixvodex.fews.configeditor.dependency;

import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

public class TimeSeriesImportRunDependency extends ModuleConfigDependency {
	private TimeSeriesImportRunComplexType importRun;
	private TimeSeriesSetComplexType timeSeriesSet;

	public TimeSeriesImportRunDependency(ModuleInstanceDescriptor desc, TimeSeriesImportRunComplexType timeSeriesImportRun, TimeSeriesSetComplexType timeSeriesSet) {
		super(desc);
		// Only the import run is checked; the time series set may be null and is stored as given.
		if (timeSeriesImportRun == null) throw new IllegalArgumentException("importRun");
		this.importRun = timeSeriesImportRun;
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

	public String getSource() {
		final String dataFeedId = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice6() != null ? importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice6().getDataFeedId() : null;
		if (dataFeedId != null) {
			return dataFeedId;
		}
		// Without a data feed id, the source falls back to the import type, and when that is null
		// to the text of the standard import type.
		String importType = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice().getImportType();
		if (importType == null) {
			importType = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice().getImportTypeStandard().toString();
		}
		return importType;
	}
}

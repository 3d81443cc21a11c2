/*
 * Collects the settings of a forecast export section: an absolute archive folder, an id map, a
 * data set name, properties, an overwrite flag, an area id and a sub folder prefix. The static
 * factory reads these from the parsed configuration section and the task run, then calls the
 * constructor. The object is immutable once built.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.general;

import java.io.File;

import nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexType;
import nl.ixvodex.fews.castor.SharedGeneralSettingsGroup;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Properties;

import org.exolab.castor.xml.ValidationException;

public class GeneralForecastSettings {

	private final File archiveFolder;
	private final IdMap idMap;
	private final String dataSetName;
	private final Properties properties;
	private final boolean overWritePreviousForecast;
	private final String areaId;
	private final String preFix;

	/**
	 * The workflow id is needed only as the fallback for the sub folder prefix.
	 */
	public static GeneralForecastSettings createFromCastor(TaskRunTime taskRunTime,
	                                                       GeneralExportForecastSectionComplexType generalExportForecastSectionComplexType, String workflowId) throws ValidationException {
		String areaId = generalExportForecastSectionComplexType.getAreaId();
		SharedGeneralSettingsGroup sharedGeneralSettingsGroups = generalExportForecastSectionComplexType.getSharedGeneralSettingsGroup();
		File archiveFolder = new File(sharedGeneralSettingsGroups.getArchiveFolder());
		// A relative folder is resolved against the current working directory, the same way
		// GeneralArchiveSettings does it.
		if (!archiveFolder.isAbsolute()) {
			archiveFolder = FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(), archiveFolder.getPath());
		}

		String dataSetName = sharedGeneralSettingsGroups.getDataSetName();

		// Stays Properties.NONE when the section has no properties, so callers never get null.
		Properties properties = Properties.NONE;
		if (sharedGeneralSettingsGroups.getProperties() != null) {
			properties = CastorUtils.createPropertiesFromCastor(sharedGeneralSettingsGroups.getProperties());
		}

		// The prefix defaults to the workflow id; for example, workflow "Forecast_A" with no
		// subFolderPrefix gives prefix "Forecast_A", while a configured prefix "fc" gives "fc".
		String preFix = workflowId;
		if (generalExportForecastSectionComplexType.getSubFolderPrefix()!=null) {
			preFix = generalExportForecastSectionComplexType.getSubFolderPrefix();
		}

		IdMap idMap = taskRunTime.getIdMap(generalExportForecastSectionComplexType.getIdMapId());
		return new GeneralForecastSettings(archiveFolder, idMap, dataSetName, properties, generalExportForecastSectionComplexType.getOverwritePreviousForecast(), areaId, preFix);
	}

	public GeneralForecastSettings(File archiveFolder, IdMap idMap, String dataSetName, Properties properties,
	                               boolean overWritePreviousForecast, String areaId, String preFix) {
		this.archiveFolder = archiveFolder;
		this.idMap = idMap;
		this.dataSetName = dataSetName;
		this.properties = properties;
		this.overWritePreviousForecast = overWritePreviousForecast;
		this.areaId = areaId;
		this.preFix = preFix;
	}

	public String getPreFix() {
		return preFix;
	}

	public String getAreaId() {
		return areaId;
	}

	public File getArchiveFolder() {
		return archiveFolder;
	}

	public IdMap getIdMap() {
		return idMap;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public Properties getProperties() {
		return properties;
	}

	public boolean isOverWritePreviousForecast() {
		return overWritePreviousForecast;
	}

}

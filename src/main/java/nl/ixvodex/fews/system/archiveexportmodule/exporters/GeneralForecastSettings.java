/*
 * Holds the settings for archiving forecasts, read once from a forecast export section by
 * createFromCastor and immutable afterwards. The factory takes the folder, data set name and
 * properties from the shared settings group and the id map from the TaskRunTime. It fills unset
 * options with defaults: the caller's sub-folder prefix, and no relative period or workflow when
 * the section lacks a relative-period element.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.io.File;

import nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexType;
import nl.ixvodex.fews.castor.SharedGeneralSettingsGroup;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;

public class GeneralForecastSettings {
	private final File archiveFolder;
	private final IdMap idMap;
	private final String dataSetName;
	private final Properties properties;
	private final boolean overWritePreviousForecast;
	private final String areaId;
	private final String sourceId;


	private final String preFix;
	private final RelativePeriod relativePeriod;
	private final String workflowId;

	public static GeneralForecastSettings createFromCastor(TaskRunTime descriptor, GeneralExportForecastSectionComplexType featureSection, String defaultSubFolderPrefix, ConfigFile configFile)
			throws Exception {
		String areaId = featureSection.getAreaId();
		String sourceId = featureSection.getSourceId();
		SharedGeneralSettingsGroup generalExportGroup = featureSection.getSharedGeneralSettingsGroup();
		File archiveFolder = new File(generalExportGroup.getArchiveFolder());
		// A relative archive folder is resolved against FileUtils.getCurrentDir(), and an absolute
		// one is kept as is; unlike GeneralArchiveSettings, no temp folder or unit conversions are
		// read.
		if (!archiveFolder.isAbsolute())
			archiveFolder = FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(),archiveFolder.getPath());
		String dataSetName = generalExportGroup.getDataSetName();

		Properties properties = Properties.NONE;
		if (generalExportGroup.getProperties() != null)
			properties = CastorUtils.createPropertiesFromCastor(generalExportGroup.getProperties());

		// A configured prefix wins; otherwise the caller's defaultSubFolderPrefix is used, which
		// may itself be null.
		String preFix = (featureSection.getSubFolderPrefix() !=null)?featureSection.getSubFolderPrefix():defaultSubFolderPrefix;
		IdMap idMap = descriptor.getIdMap(featureSection.getIdMapId());

		// Without the relative-period element the period is RelativePeriod.NEVER and workflowId
		// below is null; configFile is passed along to the period conversion.
		RelativePeriod relativePeriod = (featureSection.getExportForecastsInRelativePeriodComplexType() !=null)?
				CastorUtils.createRelativePeriodFromCastor(featureSection.getExportForecastsInRelativePeriodComplexType().getRelativePeriod(), "relativePeriod", configFile):RelativePeriod.NEVER;
		String workflowId = (featureSection.getExportForecastsInRelativePeriodComplexType() !=null)?featureSection.getExportForecastsInRelativePeriodComplexType().getWorkflowId():null;

		// The constructor takes relativePeriod first, so its argument order differs from the field
		// order.
		return new GeneralForecastSettings(relativePeriod,archiveFolder, idMap, dataSetName, properties, featureSection.getOverwritePreviousForecast(), areaId, sourceId, preFix, workflowId);
	}

	/**
	 * Stores the arguments as given, without checks.
	 */
	public GeneralForecastSettings(RelativePeriod relativePeriod,File archiveFolder,
								   IdMap idMap, String dataSetName, Properties properties, boolean overWritePreviousForecast,
								   String areaId, String sourceId, String preFix, String workflowId) {
		this.archiveFolder = archiveFolder;
		this.idMap = idMap;
		this.dataSetName = dataSetName;
		this.properties = properties;
		this.overWritePreviousForecast = overWritePreviousForecast;
		this.areaId = areaId;
		this.sourceId = sourceId;
		this.preFix = preFix;
		this.relativePeriod = relativePeriod;
		this.workflowId = workflowId;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public RelativePeriod getRelativePeriod() {
		return relativePeriod;
	}

	public String getSourceId() {
		return sourceId;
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

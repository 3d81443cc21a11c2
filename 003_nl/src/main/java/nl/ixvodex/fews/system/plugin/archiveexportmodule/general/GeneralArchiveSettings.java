/*
 * Holds the settings an archive export section needs: an absolute archive folder, an id map, unit
 * conversions, a data set name and properties. Each createFromCastor overload takes one section
 * type from the parsed configuration and hands its shared settings group to a single private
 * builder. The overloads differ only in which lookup ids they pass: the observed, forecast and
 * external forecast sections pass an id map id, the rating curves section passes a unit
 * conversions id, and the rest pass null for both. The resulting object is immutable.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.general;

import java.io.File;

import nl.ixvodex.fews.castor.GeneralExportConfigComplexType;
import nl.ixvodex.fews.castor.GeneralExportExternalForecastSectionComplexType;
import nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexType;
import nl.ixvodex.fews.castor.GeneralExportMessagesComplexType;
import nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType;
import nl.ixvodex.fews.castor.GeneralExportRatingCurvesComplexType;
import nl.ixvodex.fews.castor.GeneralExportSnapShotComplexType;
import nl.ixvodex.fews.castor.SharedGeneralSettingsGroup;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Properties;

public class GeneralArchiveSettings {

	/**
	 * Always absolute, because the builder resolves relative paths before construction.
	 */
	private final File archiveFolder;
	private final IdMap idMap;
	private final UnitConversions unitConversions;
	private final String dataSetName;
	private final Properties properties;

	public GeneralArchiveSettings(File archiveFolder, IdMap idMap, UnitConversions unitConversions, String dataSetName, Properties properties) {
		this.archiveFolder = archiveFolder;
		this.idMap = idMap;
		this.unitConversions = unitConversions;
		this.dataSetName = dataSetName;
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public File getArchiveFolder() {
		return archiveFolder;
	}

	public IdMap getIdMap() {
		return idMap;
	}

	public UnitConversions getUnitConversions() {
		return unitConversions;
	}

	/**
	 * Like the forecast and external forecast overloads, this one resolves an id map and no unit
	 * conversions.
	 */
	public static GeneralArchiveSettings createFromCastor(GeneralExportObservedSectionComplexType complexType, TaskRunTime taskRunTime) throws Exception {
		return getGeneralArchiveSettings(complexType.getIdMapId(), null, taskRunTime, complexType.getSharedGeneralSettingsGroup());
	}

	public static GeneralArchiveSettings createFromCastor(GeneralExportForecastSectionComplexType complexType, TaskRunTime taskRunTime) throws Exception {
		return getGeneralArchiveSettings(complexType.getIdMapId(), null, taskRunTime, complexType.getSharedGeneralSettingsGroup());
	}

	public static GeneralArchiveSettings createFromCastor(GeneralExportExternalForecastSectionComplexType complexType, TaskRunTime taskRunTime) throws Exception {
		return getGeneralArchiveSettings(complexType.getIdMapId(), null, taskRunTime, complexType.getSharedGeneralSettingsGroup());
	}

	public static GeneralArchiveSettings createFromCastor(GeneralExportMessagesComplexType complexType, TaskRunTime taskRunTime) throws Exception {
		return getGeneralArchiveSettings(null, null, taskRunTime, complexType.getSharedGeneralSettingsGroup());
	}

	/**
	 * The only overload that resolves unit conversions, and it passes no id map id.
	 */
	public static GeneralArchiveSettings createFromCastor(GeneralExportRatingCurvesComplexType complexType, TaskRunTime taskRunTime) throws Exception {
		return getGeneralArchiveSettings(null, complexType.getUnitConversionsId(), taskRunTime, complexType.getSharedGeneralSettingsGroup());
	}

	public static GeneralArchiveSettings createFromCastor(GeneralExportConfigComplexType complexType, TaskRunTime taskRunTime) throws Exception {
		return getGeneralArchiveSettings(null, null, taskRunTime, complexType.getSharedGeneralSettingsGroup());
	}

	public static GeneralArchiveSettings createFromCastor(GeneralExportSnapShotComplexType complexType, TaskRunTime taskRunTime) throws Exception {
		return getGeneralArchiveSettings(null, null, taskRunTime, complexType.getSharedGeneralSettingsGroup());
	}

	/**
	 * Both the id map and the unit conversions are fetched from the task run, even when their id
	 * is null; what the task run returns for a null id is up to TaskRunTime.
	 */
	private static GeneralArchiveSettings getGeneralArchiveSettings(String idMapId, String unitConversionsId, TaskRunTime taskRunTime, SharedGeneralSettingsGroup sharedGeneralSettingsGroups) throws Exception {
		File archiveFolder = new File(sharedGeneralSettingsGroups.getArchiveFolder());
		// A relative folder such as "archive" is resolved against the current directory of the
		// process, so the result depends on where it was started.
		if (!archiveFolder.isAbsolute()) {
			archiveFolder = FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(), archiveFolder.getPath());
		}

		String dataSetName = sharedGeneralSettingsGroups.getDataSetName();

		// Properties.NONE stands in when the section has no properties element, so getProperties
		// never returns null.
		Properties properties = Properties.NONE;
		if (sharedGeneralSettingsGroups.getProperties() != null) {
			properties = CastorUtils.createPropertiesFromCastor(sharedGeneralSettingsGroups.getProperties());
		}

		IdMap idMap = taskRunTime.getIdMap(idMapId);
		UnitConversions unitConversions = taskRunTime.getUnitConversions(unitConversionsId);
		return new GeneralArchiveSettings(archiveFolder, idMap, unitConversions, dataSetName, properties);
	}
}

/*
 * Bundles the folder, identifier mapping, unit conversion and property settings shared by the
 * archive export sections into one immutable holder. Each createFromCastor overload takes one
 * configuration section type and forwards its shared settings group to getGeneralArchiveSettings.
 * It also passes the id map id or unit conversions id that section type carries, or null where it
 * carries none. That helper resolves the folders and properties, asks the TaskRunTime for the
 * IdMap and UnitConversions, and then calls the constructor.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.io.File;

import nl.ixvodex.fews.castor.GeneralExportConfigComplexType;
import nl.ixvodex.fews.castor.GeneralExportExternalForecastSectionComplexType;
import nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexType;
import nl.ixvodex.fews.castor.GeneralExportMessagesComplexType;
import nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType;
import nl.ixvodex.fews.castor.GeneralExportRatingCurvesComplexType;
import nl.ixvodex.fews.castor.GeneralExportSnapShotComplexType;
import nl.ixvodex.fews.castor.SharedGeneralSettingsGroup;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;

public class GeneralArchiveSettings {
	/**
	 * Absolute when built by createFromCastor; it is not created or checked here.
	 */
	private final File archiveFolder;
	/**
	 * Either the system temp dir or the configured folder made absolute and passed through
	 * FileUtils.ensureDirExists.
	 */
	private final File tempFolder;
	private final IdMap idMap;
	private final UnitConversions unitConversions;
	private final String dataSetName;
	/**
	 * Properties.NONE when the section configures no properties.
	 */
	private final Properties properties;

	/**
	 * Stores the arguments as given, without null checks.
	 */
	public GeneralArchiveSettings(File archiveFolder, File tempFolder, IdMap idMap, UnitConversions unitConversions, String dataSetName, Properties properties) {
		this.archiveFolder = archiveFolder;
		this.tempFolder = tempFolder;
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

	public File getTempFolder() {
		return tempFolder;
	}

	public IdMap getIdMap() {
		return idMap;
	}

	public UnitConversions getUnitConversions() {
		return unitConversions;
	}

	/**
	 * Observed, forecast and external forecast sections supply an id map id. Messages, config and
	 * snapshot sections supply neither id, and rating curves supply only a unit conversions id.
	 */
	public static GeneralArchiveSettings createFromCastor(GeneralExportObservedSectionComplexType featureSection, TaskRunTime descriptor) throws Exception {
		return getGeneralArchiveSettings(featureSection.getIdMapId(), null, descriptor, featureSection.getSharedGeneralSettingsGroup());
	}

	public static GeneralArchiveSettings createFromCastor(GeneralExportForecastSectionComplexType featureSection, TaskRunTime descriptor) throws Exception {
		return getGeneralArchiveSettings(featureSection.getIdMapId(), null, descriptor, featureSection.getSharedGeneralSettingsGroup());
	}
	public static GeneralArchiveSettings createFromCastor(GeneralExportExternalForecastSectionComplexType featureSection, TaskRunTime descriptor) throws Exception {
		return getGeneralArchiveSettings(featureSection.getIdMapId(), null, descriptor, featureSection.getSharedGeneralSettingsGroup());
	}

	public static GeneralArchiveSettings createFromCastor(GeneralExportMessagesComplexType featureSection, TaskRunTime descriptor) throws Exception {
		return getGeneralArchiveSettings(null, null, descriptor, featureSection.getSharedGeneralSettingsGroup());
	}
	public static GeneralArchiveSettings createFromCastor(GeneralExportRatingCurvesComplexType featureSection, TaskRunTime descriptor) throws Exception {
		return getGeneralArchiveSettings(null, featureSection.getUnitConversionsId(), descriptor, featureSection.getSharedGeneralSettingsGroup());
	}

	public static GeneralArchiveSettings createFromCastor(GeneralExportConfigComplexType featureSection, TaskRunTime descriptor) throws Exception {
		return getGeneralArchiveSettings(null, null, descriptor, featureSection.getSharedGeneralSettingsGroup());
	}

	public static GeneralArchiveSettings createFromCastor(GeneralExportSnapShotComplexType featureSection,
														  TaskRunTime descriptor) throws Exception {
		return getGeneralArchiveSettings(null, null, descriptor, featureSection.getSharedGeneralSettingsGroup());
	}


	/**
	 * File.getAbsoluteFile resolves a relative archive path against the JVM working directory; a
	 * null configured archive folder makes new File throw NullPointerException.
	 */
	private static GeneralArchiveSettings getGeneralArchiveSettings(String idMapId, String unitConversionId, TaskRunTime descriptor, SharedGeneralSettingsGroup generalExportGroup) throws Exception {
		File archiveFolder = new File(generalExportGroup.getArchiveFolder()).getAbsoluteFile();
		File tempFolder = (generalExportGroup.getTempFolder() == null) ? SystemUtils.getTempDir()
				: FileUtils.ensureDirExists(new File(generalExportGroup.getTempFolder()).getAbsoluteFile());
		String dataSetName = generalExportGroup.getDataSetName();

		Properties properties = Properties.NONE;
		if (generalExportGroup.getProperties() != null)
			properties = CastorUtils.createPropertiesFromCastor(generalExportGroup.getProperties());

		// Null ids are passed straight to the descriptor lookups, which decide what a missing id
		// yields.
		IdMap idMap = descriptor.getIdMap(idMapId);
		UnitConversions unitConversions = descriptor.getUnitConversions(unitConversionId);
		return new GeneralArchiveSettings(archiveFolder, tempFolder, idMap,unitConversions, dataSetName, properties);
	}

}

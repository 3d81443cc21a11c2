/*
 * Builds a webservice settings object from a parsed Castor configuration element. Directory paths
 * become File objects, and id maps and unit conversions are looked up by id in the data store's
 * default region configuration. A lookup that fails is logged and left null rather than thrown, so
 * callers must null-check each getter. The case-sensitivity flag is static, so every instance
 * shares it, and createFromCastor refreshes it before it resolves any directory.
 */
package nl.ixvodex.fews.system.webservice;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.GeneralConfigComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptors;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.variables.PropertyVariables;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class GeneralConfig {

	/**
	 * Read only by createFile. createFromCastor overwrites it only when property variables are
	 * initialized; otherwise the last value, initially false, stays in effect.
	 */
	private static boolean checkFileWillExistsOnCaseSensitiveFileSystem = false;

	private static final Logger log = Logger.getLogger(GeneralConfig.class);

	private boolean writeToFile = false;
	/**
	 * Default kept when createFromCastor gets a null element; otherwise replaced by the converted
	 * Castor time zone.
	 */
	private TimeZone timeZone = DateUtils.GMT;

	private File exportDir;
	private File importDir;

	private IdMap exportIdMap;
	private IdMap importIdMap;

	private UnitConversions exportUnitConversions;
	private UnitConversions importUnitConversions;
	
	/**
	 * A null castor returns a default instance without reading dataStore, so dataStore is only
	 * dereferenced when castor is non-null.
	 */
	public static GeneralConfig createFromCastor(GeneralConfigComplexType castor, DataStore dataStore) throws ValidationException {
		if (castor == null) {
			return new GeneralConfig();
		}
		
		GeneralConfig generalConfig = new GeneralConfig();

		boolean writeToFile = false;
		// An absent element leaves writeToFile false rather than reading the unset primitive.
		if (castor.hasWriteToFile()) {
			writeToFile = castor.getWriteToFile(); 
		}
		generalConfig.setWriteToFile(writeToFile);
		
		// Must run before the createFile calls below, which read the flag. The compare ignores
		// case, so "TRUE" enables the check and any other value, including the default "false",
		// disables it.
		if (PropertyVariables.isInitialized()) {
			PropertyVariables variables = PropertyVariables.getInstance();
			checkFileWillExistsOnCaseSensitiveFileSystem = variables.getValue(
					"checkFileWillExistOnCaseSensitiveFileSystem", "false")
					.equalsIgnoreCase("true");
		}
		
		File exportDir = null;
		if (castor.getExportDir() != null) {
			exportDir = createFile(castor.getExportDir());
		}
		generalConfig.setExportDir(exportDir);
		
		File importDir = null;
		if (castor.getImportDir() != null) {
			importDir = createFile(castor.getImportDir());
		}
		generalConfig.setImportDir(importDir);
		
		Config config = dataStore.getConfig();
		IdMap exportIdMap = null;
		if (castor.getExportIdMap() != null) {
			// May still be null if the id is unknown or loading fails; getIdMap logs the reason.
			exportIdMap = getIdMap(castor.getExportIdMap(), config);
		}
		generalConfig.setExportIdMap(exportIdMap);
		
		IdMap importIdMap = null;
		if (castor.getImportIdMap() != null) {
			importIdMap = getIdMap(castor.getImportIdMap(), config);
		}
		generalConfig.setImportIdMap(importIdMap);

		UnitConversions exportUnitConversions = null;
		if (castor.getExportUnitConversionsId() != null) {
			// Same null-on-failure behaviour as the id map lookups, via getUnitConversions.
			exportUnitConversions = getUnitConversions(castor.getExportUnitConversionsId(), config);
		}
		generalConfig.setExportUnitConversions(exportUnitConversions);
		
		UnitConversions importUnitConversions = null;
		if (castor.getImportUnitConversionsId() != null) {
			importUnitConversions = getUnitConversions(castor.getImportUnitConversionsId(), config);
		}
		generalConfig.setImportUnitConversions(importUnitConversions);
		
		generalConfig.setTimeZone(CastorUtils.createTimeZoneFromCastor(castor.getTimeZone()));
		
		return generalConfig;
	}

	public File getExportDir() {
		return exportDir;
	}

	public void setExportDir(File exportDir) {
		this.exportDir = exportDir;
	}

	public IdMap getExportIdMap() {
		return exportIdMap;
	}

	public void setExportIdMap(IdMap exportIdMap) {
		this.exportIdMap = exportIdMap;
	}

	public UnitConversions getExportUnitConversions() {
		return exportUnitConversions;
	}

	public void setExportUnitConversions(UnitConversions exportUnitConversions) {
		this.exportUnitConversions = exportUnitConversions;
	}

	public File getImportDir() {
		return importDir;
	}

	public void setImportDir(File importDir) {
		this.importDir = importDir;
	}

	public IdMap getImportIdMap() {
		return importIdMap;
	}

	public void setImportIdMap(IdMap importIdMap) {
		this.importIdMap = importIdMap;
	}

	public UnitConversions getImportUnitConversions() {
		return importUnitConversions;
	}

	public void setImportUnitConversions(UnitConversions importUnitConversions) {
		this.importUnitConversions = importUnitConversions;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public boolean isWriteToFile() {
		return writeToFile;
	}

	public void setWriteToFile(boolean writeToFile) {
		this.writeToFile = writeToFile;
	}

	/**
	 * Returns the same File on every path and never fails; each check only logs a warning. The
	 * existence warning is logged regardless of the case-sensitivity setting.
	 */
	private static File createFile(String file){
		File res = new File(file);
		if(!res.exists()){
			log.warn("Export directory does not exist: "+res.getAbsolutePath());
		}
		// The case check runs only when the flag is on and the process runs on Windows. For
		// example, the specified path c:\Data\in is compared with the canonical path found on
		// disk, and a differing case triggers the warning.
		if(!checkFileWillExistsOnCaseSensitiveFileSystem){
			return res;
		}
		//check if file would exist on linux (case sensitive)
		if(!SystemUtils.IS_MS_WINDOWS){
			return res;
		}

		//log warning if not equal
		if(FileUtils.caseEqualsIgnoringDriveLetter(res)){
			return res;
		}
		try{
			log.warn("File will not exist on linux case sensitive file system.\n" +
					"specified: "+FileUtils.driveLetterToUpperCase(res.getPath())+"\n" +
					"file system: "+res.getCanonicalPath());
		}catch(IOException e){
			// If the canonical path cannot be read, the warning is skipped and the File is still
			// returned; the assert only fires when assertions are enabled.
			assert false;
		}		
		return res;
	}
	
	/**
	 * Resolves in three steps: id to descriptor in the default region, descriptor to active config
	 * file, config file to loaded IdMap. A missing step logs an error and returns null, and any
	 * exception from loading is caught and logged, so this never throws.
	 */
	private static IdMap getIdMap(String idMapId, Config config){
		IdMapDescriptors idMapDescriptors = config.getDefaultRegionConfig().getIdMapDescriptors();
		ConfigFileSelection<IdMapDescriptor> idMapFiles = config .getDefaultConfigFiles().getActiveIdMapFiles();
		IdMapDescriptor descriptor = idMapDescriptors.get(idMapId);
		if(descriptor==null){
			log.error("DataStore.Error: Cannot find id map descriptor for "+idMapId);
			return null;
		}
		ConfigFile configFile = idMapFiles.get(descriptor);
		if(configFile==null){
			log.error("DataStore.Error: Cannot find id map config file for "+descriptor.getId());
			return null;
		}
		try {
			return config.getIdMap(configFile, config.getDefaultRegionConfig(), descriptor);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * Same three-step resolution and null-on-failure rules as getIdMap, using the unit conversions
	 * descriptors and active unit conversions files.
	 */
	private static UnitConversions getUnitConversions(String unitConversionsId, Config config){
		UnitConversionsDescriptor descriptor = config.getDefaultRegionConfig().getUnitConversionsDescriptors().get(unitConversionsId);
		if(descriptor==null){
			log.error("DataStore.Error: Cannot find unit conversions descriptor for "+unitConversionsId);
			return null;
		}
		ConfigFile configFile =  config.getDefaultConfigFiles().getActiveUnitConversionsFiles().get(descriptor);
		if(configFile==null){
			log.error("DataStore.Error: Cannot find unit conversions config file for "+descriptor);
			return null;
		}
		try {
			return config.getUnitConversions(configFile, config.getDefaultRegionConfig(), descriptor);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}
	}
}

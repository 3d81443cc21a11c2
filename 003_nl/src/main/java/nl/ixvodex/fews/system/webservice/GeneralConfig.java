package nl.ixvodex.fews.system.webservice;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.GeneralConfigComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * General configuration parameters for the Pi service.
 */
public class GeneralConfig
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Read once at class load. When false, which is the default, createFile skips the case check.
     */
    private static final boolean CHECK_FILE_WILL_EXISTS_ON_CASE_SENSITIVE_FILE_SYSTEM = GlobalProperties.getBoolean("checkFileWillExistOnCaseSensitiveFileSystem", false);
    /**
     * Defaults are no file writing, GMT, and no directories, id maps or unit conversions.
     */
    private boolean writeToFile=false;
    private TimeZone timeZone=TimeZoneUtils.GMT;
    private File exportDir=null;
    private File importDir=null;
    private IdMap exportIdMap=null;
    private IdMap importIdMap=null;
    private UnitConversions exportUnitConversions=null;
    private UnitConversions importUnitConversions=null;

    /**
     * Creates general configuration parameters from Castor.
     * @param generalConfigCastor the source of the parameters.
     * @param config config with directories, region config etc. used to initialize instance.
     * 
     * @return newly created <tt>GeneralConfig</tt>.
     * @throws Exception if fails to create the instance.
     */
    public static GeneralConfig createFromCastor (
            final GeneralConfigComplexType generalConfigCastor, 
            final Config config,
            final ConfigFile file)
            throws Exception
    {
        // A null castor element yields an instance with all defaults rather than an error.
        if (generalConfigCastor == null)
        	return new GeneralConfig();
        final GeneralConfig result = new GeneralConfig();
        // writeToFile stays false unless the element is present.
        boolean w = false;
        if (generalConfigCastor.hasWriteToFile())
            w = generalConfigCastor.getWriteToFile();
        result.setWriteToFile(w);
        File exportDirectory = null;
        if (generalConfigCastor.getExportDir() != null)
            exportDirectory = createFile(generalConfigCastor.getExportDir());
        result.setExportDir(exportDirectory);
        File importDirectory = null;
        if (generalConfigCastor.getImportDir() != null)
            importDirectory = createFile(generalConfigCastor.getImportDir());
        result.setImportDir(importDirectory);
        IdMap exportIdMap = null;
        if (generalConfigCastor.getExportIdMap() != null)
            exportIdMap = getIdMap(generalConfigCastor.getExportIdMap(), config);
        result.setExportIdMap(exportIdMap);
        IdMap importIdMap = null;
        if (generalConfigCastor.getImportIdMap() != null)
            importIdMap = getIdMap(generalConfigCastor.getImportIdMap(), config);
        result.setImportIdMap(importIdMap);
        UnitConversions exportUnitConversions = null;
        if (generalConfigCastor.getExportUnitConversionsId() != null)
            exportUnitConversions = getUnitConversions(generalConfigCastor.getExportUnitConversionsId(), config);
        result.setExportUnitConversions(exportUnitConversions);
        UnitConversions importUnitConversions = null;
        if (generalConfigCastor.getImportUnitConversionsId() != null)
            importUnitConversions = getUnitConversions(generalConfigCastor.getImportUnitConversionsId(), config);
        result.setImportUnitConversions(importUnitConversions);
        // The GMT default is always replaced by what createTimeZoneFromCastor returns for this
        // element, with file passed along.
        result.setTimeZone(
            CastorUtils.createTimeZoneFromCastor(
                generalConfigCastor.getTimeZone(),
                file));
        
        return result;
    }

    /**
     * Returns the data file path.
     * @return the exportDir
     */
    public File getExportDir()
    {
        return exportDir;
    }

    /**
     * Sets the data file path.
     * @param exportDir file path.
     */
    public void setExportDir(final File exportDir)
    {
        this.exportDir = exportDir;
    }

    /**
     * Returns id map for data.
     * @return the exportIdMap
     */
    public IdMap getExportIdMap()
    {
        return exportIdMap;
    }

    /**
     * Sets the id map for data.
     * @param exportIdMap the exportIdMap to set
     */
    public void setExportIdMap(final IdMap exportIdMap)
    {
        this.exportIdMap = exportIdMap;
    }

    /**
     * Returns the unit conversions.
     * @return the exportUnitConversions
     */
    public UnitConversions getExportUnitConversions()
    {
        return exportUnitConversions;
    }

    /**
     * Sets the unit conversions.
     * @param exportUnitConversions the exportUnitConversion to set
     */
    public void setExportUnitConversions(final UnitConversions exportUnitConversions)
    {
        this.exportUnitConversions = exportUnitConversions;
    }

    /**
     * Gets the data file path that will be imported.
     * @return the importDir
     */
    public File getImportDir()
    {
        return importDir;
    }

    /**
     * Sets the data file path that will be imported.
     * @param importDir the importDir to set
     */
    public void setImportDir(final File importDir)
    {
        this.importDir = importDir;
    }

    /**
     * Returns the id map for imported data.
     * @return the importIdMap
     */
    public IdMap getImportIdMap()
    {
        return importIdMap;
    }

    /**
     * Sets the id map for imported data.
     * @param importIdMap the importIdMap to set
     */
    public void setImportIdMap(final IdMap importIdMap)
    {
        this.importIdMap = importIdMap;
    }

    /**
     * Returns the unit conversions for imported data.
     * @return the importUnitConversion
     */
    public UnitConversions getImportUnitConversions()
    {
        return importUnitConversions;
    }

    /**
     * Sets the unit conversions for imported data.
     * @param importUnitConversions the importUnitConversion to set
     */
    public void setImportUnitConversions(final UnitConversions importUnitConversions)
    {
        this.importUnitConversions = importUnitConversions;
    }

    /**
     * Returns the time zone.
     * @return the time zone.
     */
    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    /**
     * Sets the time zone.
     * @param timeZone the time zone to set
     */
    public void setTimeZone(final TimeZone timeZone)
    {
        this.timeZone = timeZone;
    }

    /**
     * Indicates whether the data files should be locally created.
     * @return true if files will be created.
     */
    public boolean isWriteToFile()
    {
        return writeToFile;
    }

    /**
     * Sets if the data files should be locally created.
     * @param writeToFile the writeToFile to set
     */
    public void setWriteToFile(final boolean writeToFile)
    {
        this.writeToFile = writeToFile;
    }

    /**
     * Always returns the File for filePath. The checks below only log warnings.
     */
    private static File createFile(final String filePath) {
      File file = new File(filePath);
      if (!file.exists()) {
        log.warn("Export directory does not exist: " + file.getAbsolutePath());
      }

      if (!CHECK_FILE_WILL_EXISTS_ON_CASE_SENSITIVE_FILE_SYSTEM)
        return file;

      // Only on Windows can a path with the wrong case still resolve, so other systems skip the
      // comparison.
      if (!SystemUtils.IS_MS_WINDOWS)
        return file;

      // Drive letter case is not compared, since Linux paths have no drive letter.
      if (FileUtils.caseEqualsIgnoringDriveLetter(file))
        return file;

      // Warns when the configured path differs in case from the path found on disk, because it
      // would not resolve on a case-sensitive file system. getCanonicalPath can throw IOException.
      try {
        log.warn(
          "File will not exist on linux case sensitive file system.\n" +
          "specified: " + FileUtils.driveLetterToUpperCase(file.getPath()) + "\n" +
          "file system: " + file.getCanonicalPath()
          );
      } catch (IOException e) {
        assert(false); // should not happen here
      }
      return file;
    }

    private static IdMap getIdMap(final String idMapId, final Config config) {
        // non GUI id map is assumed.
        final ConfigFile idMapConfigFile = config.getDefaultConfigFiles().getActiveIdMapFiles().get(idMapId);
        if (idMapConfigFile == null) {
            log.error("DataStore.Error: Cannot find id map config file for " + idMapId);
            return null;
        }
            
        try {
            return IdMapFactory.createFromConfigFile(idMapConfigFile, config.getDefaultRegionConfig(), false, Long.MAX_VALUE);
        } catch (Exception exception) {
            log.error(exception);
            return null;
        } 
    }

    private static UnitConversions getUnitConversions(final String unitConversionsId, final Config config) {
        // Looked up by id among the active unit conversions files only.
        final ConfigFile unitConversionsConfigFile = config.getDefaultConfigFiles().getActiveUnitConversionsFiles().get(unitConversionsId);
        if (unitConversionsConfigFile == null) {
            log.error("DataStore.Error: Cannot find unit conversions config file for " + unitConversionsId);
            return null;
        }
            
        try {
            return UnitConversions.createFromConfigFile(unitConversionsConfigFile, Caches.NONE);
        } catch (Exception exception) {
            log.error(exception);
            return null;
        } 
    }
    
}

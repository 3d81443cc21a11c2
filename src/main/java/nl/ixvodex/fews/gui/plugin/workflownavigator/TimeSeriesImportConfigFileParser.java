/*
 * Reads a time series import configuration file and turns each import run in it into a
 * ModuleProcess for the workflow navigator. parse unmarshals the whole file into a
 * TimeSeriesImportRun. For each import entry, createProcess derives a label from the general
 * section, attaches the optional id map and unit conversion ids, and adds the entry's time series
 * sets as one input. Those sets are built with the region config and default time step time zone
 * given at construction. Errors are logged and clear the shared valid flag; an unreadable file
 * also surfaces as IOException, while a bad set only drops that input.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesImportRun;
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.types.ImportTypeEnumStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class TimeSeriesImportConfigFileParser implements ConfigFileParser
{
    private static final Logger log = Logger.getLogger(TimeSeriesImportConfigFileParser.class);
    /**
     * Starts true and only ever goes false: a failed unmarshal, a failed set conversion or
     * invalidate sets it.
     */
    private boolean valid = true;
    private RegionConfig regionConfig = null;
    /**
     * Holds the last file passed to parse; null until then, and used for the file name in log
     * messages.
     */
    private ConfigFile configFile = null;
    /**
     * One entry per import run, in file order; parse appends to it without clearing it first.
     */
    private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<ModuleProcess>();
    private final TimeZone defaultTimeStepTimeZone;

    /**
     * Both arguments are required; they are reused for every time series set converted in later
     * parse calls.
     */
    public TimeSeriesImportConfigFileParser(RegionConfig regionConfig, TimeZone defaultTimeStepTimeZone)
    {
        if (regionConfig == null) throw new IllegalArgumentException("regionConfig == null");
        if (defaultTimeStepTimeZone == null) throw new IllegalArgumentException("defaultTimeStepTimeZone == null");

        this.regionConfig = regionConfig;
        this.defaultTimeStepTimeZone = defaultTimeStepTimeZone;
    }

    public void parse(ConfigFile configFile) throws IOException
    {
        if (configFile == null)
            throw new IllegalArgumentException("configFile == null");
        this.configFile = configFile;

        TimeSeriesImportRun config;
        try
        {
            // A DataStoreException here means the file cannot be read as a TimeSeriesImportRun. It
            // is logged, marks the parser invalid and is rethrown as IOException with the original
            // as cause, so no processes are added.
            config = this.configFile.unmarshal(TimeSeriesImportRun.class);
        }
        catch (DataStoreException e)
        {
            log.error("Cannot parse " + this.configFile.getOriginalFileName() + ". Message was: " + e.getMessage(), e);
            valid = false;
            throw new IOException(e.getMessage(), e);
        }

        final TimeSeriesImportRunComplexType[] importRunComplexTypes = config.get_import();
        for (int i = 0, n = importRunComplexTypes.length; i < n; i++)
        {
            // Each import element yields exactly one process, even when its time series sets fail
            // to convert.
            final ModuleProcess process = createProcess(importRunComplexTypes[i].getGeneral(), importRunComplexTypes[i].getTimeSeriesSet());
            moduleProcesses.add(process);
        }
    }

    public void invalidate()
    {
        valid = false;
    }

    private ModuleProcess createProcess(TimeSeriesImportGeneralComplexType general, TimeSeriesSetComplexType[] timeSeriesSetComplexType)
    {
        String importType = getImportType(general.getTimeSeriesImportGeneralComplexTypeChoice());
        String idMap = general.getIdMapId();
        String unitConv = general.getUnitConversionsId();
        ModuleProcess process = new ModuleProcess(importType);
        // Id map and unit conversion ids are optional and are only set when present in the general
        // section.
        if (idMap != null) process.setIdMap(idMap);
        if (unitConv != null) process.setUnitConversion(unitConv);

        // A null result means conversion failed and was already logged; the process is still
        // returned, just without that input.
        TimeSeriesSets sets = createTimeSeriesSetsFromCastor(timeSeriesSetComplexType);
        if (sets != null) process.addInput(sets);
        return process;
    }

    /**
     * Checks three alternatives of the choice in a fixed order: the free text import type, then
     * the standard enum's string form, then the parser class name of the custom sequence. For
     * example, with no free text type but a standard value set, the enum's toString is returned.
     * If none is set, the literal UNKNOWN is used, so a process can always be created.
     */
    private String getImportType(TimeSeriesImportGeneralComplexTypeChoice importTypeChoice)
    {
        String importType = importTypeChoice.getImportType();
        if (importType != null) return importType;

        ImportTypeEnumStringType importTypeEnum = importTypeChoice.getImportTypeStandard();
        if (importTypeEnum != null) return importTypeEnum.toString();

        TimeSeriesImportGeneralComplexTypeChoiceSequence sequence = importTypeChoice.getTimeSeriesImportGeneralComplexTypeChoiceSequence();
        if (sequence != null) return sequence.getParserClassName();

        return "UNKNOWN";
    }

    private TimeSeriesSets createTimeSeriesSetsFromCastor(final TimeSeriesSetComplexType[] timeSeriesSetComplexType)
    {
        TimeSeriesSets sets;
        try
        {
            // All sets of one import entry are converted together, so one ValidationException
            // discards the whole group, not only the faulty set.
            sets = TimeSeriesSets.createForImportFromCastor(timeSeriesSetComplexType, regionConfig, configFile, defaultTimeStepTimeZone);
        }
        catch (ValidationException e)
        {
            log.error("Cannot parse " + configFile.getOriginalFileName() + ". Message was: " + e.getMessage(), e);
            valid = false;
            sets=null;
        }
        return sets;
    }

    public ConfigFile getConfigFile()
    {
        return configFile;
    }

    /**
     * Id maps and unit conversions are not collected at file level; each call returns a new empty
     * list, and the ids live on the individual processes.
     */
    public ArrayList<String> getImportIdMaps()
    {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getImportUnitConversions()
    {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getExportIdMaps()
    {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getExportUnitConversions()
    {
        return new ArrayList<String>(0);
    }

    public ArrayList<ModuleProcess> getModuleProcesses()
    {
        // Returns the live list rather than a copy, so changes made by the caller are seen by the
        // parser.
        return moduleProcesses;
    }

    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets()
    {
        // Time series sets are reported only through the processes' inputs, so this stays empty.
        return new ArrayList<NavigatorTimeSeriesSet>(0);
    }

    public NavigatorObjectType getType()
    {
        return NavigatorObjectType.TIME_SERIES_IMPORT;
    }

    public boolean isValid()
    {
        return valid;
    }
}

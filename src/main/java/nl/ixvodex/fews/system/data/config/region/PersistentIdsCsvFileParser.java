/*
 * Reads one persistent-ids table row by row and fills a given map from config id to persistent id.
 * parse binds the reader, builds a column reader for each of the two configured columns, then
 * handles rows until the reader is exhausted. Problems with the columns, repeated persistent ids
 * and repeated config ids are logged against the location set file. They also raise a flag that
 * PersistentIds reads back.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.PersistentIdsCsvFileComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PersistentIdsCsvFileParser
{
    private static final Logger log = LogManager.getLogger();

    // /////////////////////////////////////////////////////////////////////////
    // Instance Data ---------------------------------------------------------
    // /////////////////////////////////////////////////////////////////////////

    private final ConfigFile locationSetFile;
    /**
     * Config element naming the columns that hold the config id and the persistent id.
     */
    private final PersistentIdsCsvFileComplexType castor;

    /**
     * Set by parse; the column functions are bound to it, so it must be assigned before
     * initDbfFunctions runs.
     */
    private DBaseFileReader reader = null;
    private DbaseTextFunction configIdDbfFunction = DbaseTextFunction.NONE;
    private DbaseTextFunction persistentIdDbfFunction = DbaseTextFunction.NONE;
    private boolean mapLayerFilesValidationError = false;

    /**
     * Empty placeholders until parse replaces them. persistentIds tracks ids seen in this file
     * only, so repeats across files are not caught here.
     */
    private Set<String> persistentIds = Collections.emptySet();
    private Map<String, String> configToPersistentIdMap = Collections.emptyMap();

    // /////////////////////////////////////////////////////////////////////////
    // Construction ----------------------------------------------------------
    // /////////////////////////////////////////////////////////////////////////

    PersistentIdsCsvFileParser(ConfigFile locationSetFile, PersistentIdsCsvFileComplexType castor)
    {
        Arguments.require.notNull(locationSetFile).notNull(castor);
        this.locationSetFile = locationSetFile;
        this.castor = castor;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Parsing ---------------------------------------------------------------
    // /////////////////////////////////////////////////////////////////////////

    public void parse(DBaseFileReader reader, Map<String, String> configToPersistentIdMap) throws Exception
    {
        Arguments.require.notNull(reader).notNull(configToPersistentIdMap);
        this.reader = reader;

        // Order matters: createTextFunction hands this.reader to each column function, so the
        // reader is set on the line above first.
        initDbfFunctions();
        this.persistentIds = new HashSet<>();
        // Rows are added to the map received here; parsePersistentIdsCsvFiles stores that same map
        // once parse returns.
        this.configToPersistentIdMap = ObjectUtils.unsafe(configToPersistentIdMap);

        while (reader.next()) parseRow();
    }

    private void parseRow() throws IOException
    {
        // Rows with no persistent id are skipped before the config id is read.
        String persistentLocationId = TextUtils.intern(persistentIdDbfFunction.readText());
        if (persistentLocationId == null) return;

        try
        {
            // A repeated persistent id sets the flag and drops the whole row, so its config id is
            // never mapped.
            CollectionUtils.extend(persistentIds, persistentLocationId);
        }
        catch (DuplicateException e)
        {
            mapLayerFilesValidationError = true;
            log.error("Config.Error: Persistent id %s listed twice%n%s%n%s", persistentLocationId, reader, locationSetFile);
            return;
        }

        String locationId = TextUtils.intern(configIdDbfFunction.readText());
        try
        {
            // The persistent id is already recorded above, so a row rejected here for a repeated
            // config id still blocks later rows with the same persistent id.
            CollectionUtils.extend(configToPersistentIdMap, locationId, persistentLocationId);
        }
        catch (DuplicateException e)
        {
            mapLayerFilesValidationError = true;
            log.error("Config.Error: Persistent id %s listed twice%n%s%n%s", locationId, reader, locationSetFile);
        }
    }

    private void initDbfFunctions()
    {
        configIdDbfFunction = createTextFunction(castor.getConfigId(), "locationId");
        persistentIdDbfFunction = createTextFunction(castor.getPersistentId(), "parentLocationId");
    }

    private DbaseTextFunction createTextFunction(@Nullable String dbfColumnName, String field)
    {
        // An unconfigured column yields DbaseTextFunction.NONE with no error flagged.
        if (dbfColumnName == null) return DbaseTextFunction.NONE;

        DbaseTextFunction locationIdDbfFunction = new DbaseTextFunction(dbfColumnName, reader, Clasz.strings.emptyList(), locationSetFile, TextUtils.lazyFormat("%s defined in location set file %s", field, locationSetFile));
        // An error the column function reports at construction marks the file as invalid, though
        // its rows are still read.
        if (locationIdDbfFunction.isError()) mapLayerFilesValidationError = true;
        return locationIdDbfFunction;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Status info -----------------------------------------------------------
    // /////////////////////////////////////////////////////////////////////////

    boolean isMapLayerFilesValidationError()
    {
        return mapLayerFilesValidationError;
    }
}

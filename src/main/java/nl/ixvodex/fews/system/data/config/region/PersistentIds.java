/*
 * Holds one map from config id to persistent id per persistent-ids CSV file, and resolves ids
 * against them one at a time. parsePersistentIdsCsvFiles builds an instance from the files a
 * location set references, keeping configFiles and maps as parallel arrays. Callers call map for a
 * config id, then read getPersistentId and getConfigFile. Because map consumes the entry it finds,
 * checkAllUsed can afterwards report every mapping that was never asked for.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.PersistentIdsCsvFileComplexType;
import nl.ixvodex.fews.castor.PersistentIdsCsvFilesGroup;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class PersistentIds
    implements None
{
    private static final Logger log = LogManager.getLogger();

    // /////////////////////////////////////////////////////////////////////////
    // Instance data (Immutable) ---------------------------------------------
    // /////////////////////////////////////////////////////////////////////////

    public static final PersistentIds NONE = new PersistentIds();

    /**
     * Parallel to maps: configFiles[i] is the file whose rows filled maps[i].
     */
    private final ConfigFile[] configFiles;
    private final Map<String, String>[] maps;
    /**
     * Set during parsing and again by checkAllUsed, so it can change after construction.
     */
    private boolean mapLayerFilesValidationError = false;

    // per file
    @Nullable private String persistentId = null;
    /**
     * Together with persistentId, this holds the result of the latest map call; both stay null
     * until map first runs, which the getters check.
     */
    @Nullable private ConfigFile configFile = null;

    // /////////////////////////////////////////////////////////////////////////
    // Construction ----------------------------------------------------------
    // /////////////////////////////////////////////////////////////////////////

    @NoneConstructor(ReferencesOtherNones.NO)
    private PersistentIds()
    {
        // The NONE instance has no files, so map on it always falls back to the config id.
        this.configFiles = Clasz.get(ConfigFile.class).emptyArray();
        this.maps = Clasz.maps.clasz().emptyArray();
        mapLayerFilesValidationError = false;
    }

    public PersistentIds(ConfigFile[] configFiles, Map<String, String>[] maps, boolean mapLayerFilesValidationError)
    {
        // Both arrays must be non-null, free of null elements and of equal length, since index i
        // pairs a file with its map.
        Arguments.require.notNull(configFiles).notContainsNull(configFiles).notNull(maps).notContainsNull(maps).lengthOf(configFiles.length, maps);
        this.configFiles = ObjectUtils.unsafe(configFiles);
        this.maps = ObjectUtils.unsafe(maps);
        this.mapLayerFilesValidationError = mapLayerFilesValidationError;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Instance methods ------------------------------------------------------
    // /////////////////////////////////////////////////////////////////////////

    /** Looks up and consumes the mapping for the config id; falls back to the config id itself when no file maps it */
    public void map(String configId)
    {
        // Maps are searched in array order and the first one holding the id wins. Removing the
        // entry means a second map call for the same id falls back to the config id. Example: with
        // maps {a→P1} and {a→P2}, map("a") yields P1 from the first file and leaves a→P2 for
        // checkAllUsed to report.
        for (int i = 0; i < maps.length; i++)
        {
            persistentId = maps[i].remove(configId);
            if (persistentId != null)
            {
                configFile = configFiles[i];
                return;
            }
        }
        persistentId = configId;
        // ConfigFile.NONE marks that no file supplied the id.
        configFile = ConfigFile.NONE;
    }

    public String getPersistentId()
    {
        String p = persistentId;
        if (p != null) return p;
        throw new IllegalStateException("First call map");
    }

    public ConfigFile getConfigFile()
    {
        ConfigFile c = configFile;
        if (c != null) return c;
        throw new IllegalStateException("First call map");
    }

    /**
     * Meant to run after all map calls. Any entries that remain were never consumed, and each is
     * logged with its file and sets the validation flag.
     */
    public void checkAllUsed()
    {
        for (int i = 0; i < maps.length; i++)
        {
            Map<String, String> map = maps[i];
            if (!map.isEmpty())
            {
                for (String location : map.keySet())
                {
                    log.error("Config.Error: %s mapping not used%n%s", location, configFiles[i]);
                    mapLayerFilesValidationError = true;
                }
            }
        }
    }

    /**
     * Logs each persistent id shared by two or more providers. A first pass counts repeats through
     * a set and returns at zero. Only then does a second pass fill a map, where each repeated id
     * raises DuplicateException naming the earlier and the later provider. Example: ids X, Y, X
     * give a count of 1 and one log line for X.
     */
    static void checkUniquenessPersistentIds(UnmodifiableList<? extends PersistentIdProvider> list)
    {
        Set<String> seenPersistentIds = new HashSet<>();
        int duplicatePersistentIdCount = list.count(l -> !seenPersistentIds.add(l.getPersistentId()));
        if (duplicatePersistentIdCount == 0) return;

        Map<String, PersistentIdProvider> persistentIdMap = new HashMap<>(duplicatePersistentIdCount);
        list.forEach(p -> {
            try
            {
                String persistentId = p.getPersistentId();
                assert persistentId != null;
                CollectionUtils.extend(persistentIdMap, persistentId, p);
            }
            catch (DuplicateException e)
            {
                log.error("Config:Error: Duplicate persistent id %s for %s and %s", e.getKey(), e.getExistingValue(), e.getNewValue());
            }
        });
    }

    public boolean isMapLayerFilesValidationError()
    {
        return mapLayerFilesValidationError;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Factory methods -------------------------------------------------------
    // /////////////////////////////////////////////////////////////////////////

    public static PersistentIds parsePersistentIdsCsvFiles(ConfigFile locationSetConfigFile, @Nullable PersistentIdsCsvFilesGroup persistentIdsCsvFilesGroup, ConfigFileSelection<Type.MapLayers> mapLayerConfigFileSelection)
    {
        // Without a CSV group the result has no files, so every config id maps to itself and no
        // error is flagged.
        if (persistentIdsCsvFilesGroup == null) return new PersistentIds(ConfigFile.clasz.emptyArray(), Clasz.maps.clasz().emptyArray(), false);

        Map<String, String>[] maps = Clasz.maps.clasz().newArray(persistentIdsCsvFilesGroup.getPersistentIdsCsvFileCount());
        ConfigFile[] afterParseConfigFiles = ConfigFile.clasz.newArray(persistentIdsCsvFilesGroup.getPersistentIdsCsvFileCount());
        boolean mapLayerFilesValidationError = false;
        // parsed counts the files actually found and indexes both arrays, so a missing file leaves
        // no gap. Example: of three entries with the second missing, files one and three land at
        // indexes 0 and 1 and the arrays are resized to 2.
        int parsed = 0;

        for (int i = 0, n = persistentIdsCsvFilesGroup.getPersistentIdsCsvFileCount(); i < n; i++)
        {
            PersistentIdsCsvFileComplexType persistentIdsCsvFile = persistentIdsCsvFilesGroup.getPersistentIdsCsvFile(i);
            String csvFilePath = FileUtils.getPathWithOtherExtension(persistentIdsCsvFile.getFile(), "csv");
            ConfigFile configFile = mapLayerConfigFileSelection.get(csvFilePath);
            if (configFile == null)
            {
                log.error("Config.Error:Can not find %s", csvFilePath);
                continue;
            }
            afterParseConfigFiles[parsed] = configFile;
            PersistentIdsCsvFileParser parser = new PersistentIdsCsvFileParser(locationSetConfigFile, persistentIdsCsvFile);
            Map<String, String> configToPersistenId = new HashMap<>();
            // The CSV is read through a DBaseFileReader with the charset named in the config. A
            // failure is logged and flagged, yet the map filled so far is still stored below.
            try (DBaseFileReader reader = configFile.createDBaseFileReader(Charset.forName(persistentIdsCsvFile.getCharset().toString()), TimeZoneUtils.GMT))
            {
                parser.parse(reader, configToPersistenId);
            }
            catch (Exception e)
            {
                log.error("Config.Error:%s", e);
                mapLayerFilesValidationError = true;
            }
            // Column or duplicate problems that the parser found also set the result's flag.
            if (parser.isMapLayerFilesValidationError()) mapLayerFilesValidationError = true;
            maps[parsed++] = configToPersistenId;
        }

        ConfigFile[] resizedConfigFiles = ConfigFile.clasz.resizeArray(afterParseConfigFiles, parsed);
        Map<String, String>[] resizedMaps = Clasz.maps.clasz().resizeArray(maps, parsed);

        return new PersistentIds(resizedConfigFiles, resizedMaps, mapLayerFilesValidationError);
    }

    /**
     * Identity check, so only the shared NONE constant counts as none; an instance built from no
     * files is not none.
     */
    @Override public boolean isNone() { return this == NONE; }
}

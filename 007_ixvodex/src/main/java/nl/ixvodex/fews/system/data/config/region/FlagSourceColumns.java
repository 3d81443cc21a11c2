/*
 * Loads the region's flag source columns and the optional time-of-validity settings, and serves
 * columns by position, by id or by storage key. create parses the configuration, rejects any
 * column with a repeated id or storage key, and numbers the kept ones densely in reading order.
 * The constructor then places them in an array by that number. The time-of-validity entry names
 * one of those columns and a default flag source, which is resolved through CustomFlagSources.
 * Unit tests can append columns; these follow the configured ones in positional lookup and join
 * the id set.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.FlagSourceColumnComplexType;
import nl.ixvodex.fews.castor.FlagSourceColumnsComplexType;
import nl.ixvodex.fews.castor.TimeOfValidityComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FlagSourceColumns implements CollectionMemorySizeProvider, UnmodifiableList<FlagSourceColumn> {
    public static final Clasz<FlagSourceColumns> clasz = Clasz.get(FlagSourceColumns.class);
    private static final Logger log = LogManager.getLogger();

    public static final FlagSourceColumns NONE = new FlagSourceColumns();

    /**
     * Holds the configured columns at their index. Unit-test columns are kept in unitTestColumns,
     * after them.
     */
    private final FlagSourceColumn[] array;
    private final List<FlagSourceColumn> unitTestColumns = new ArrayList<>();
    private final EntrySet<FlagSourceColumn> set;

    private final FlagSourceColumn timeOfValidityColumn;
    /**
     * 0 when no time-of-validity element exists or its default flag source could not be resolved.
     */
    private final byte timeOfValidityDefaultFlagSource;

    private FlagSourceColumns() {
        array = FlagSourceColumn.clasz.emptyArray();
        set = new EntrySet<>();

        timeOfValidityColumn = FlagSourceColumn.NONE;
        timeOfValidityDefaultFlagSource = 0;
    }

    private FlagSourceColumns(EntrySet<FlagSourceColumn> set, FlagSourceColumn timeOfValidityColumn, byte timeOfValidityDefaultFlagSource) {
        this.set = set;
        this.timeOfValidityColumn = timeOfValidityColumn;
        this.timeOfValidityDefaultFlagSource = timeOfValidityDefaultFlagSource;
        array = FlagSourceColumn.clasz.newArray(set.size());
        // Relies on indices 0..size-1 without gaps, which the assert below then checks.
        set.forEach(column -> array[column.getIndex()] = column);
        assert !ObjectArrayUtils.containsNull(array);
    }

    public FlagSourceColumn.Builder createBuilderForUnitTest() {
        return new FlagSourceColumn.Builder(flagSourceColumnBuilder -> {
            // The index is size(), so a unit-test column continues after the configured array and
            // any earlier test columns.
            final FlagSourceColumn flagSourceColumn = new FlagSourceColumn(
                    flagSourceColumnBuilder.id,
                    TextUtils.defaultIfNull(flagSourceColumnBuilder.shortName, flagSourceColumnBuilder.id),
                    size(),
                    flagSourceColumnBuilder.storageKey,
                    TextUtils.defaultIfNull(flagSourceColumnBuilder.description, ""),
                    TextUtils.defaultIfNull(flagSourceColumnBuilder.toolTip, null),
                    TextUtils.defaultIfNull(flagSourceColumnBuilder.editable, false),
                    TextUtils.defaultIfNull(flagSourceColumnBuilder.alwaysVisible, false),
                    TextUtils.defaultIfNull(flagSourceColumnBuilder.backgroundColor, null));
            unitTestColumns.add(flagSourceColumn);
            set.extend(flagSourceColumn);
            return flagSourceColumn;
        });
    }

    @Override public int size() {
        // Includes the unit-test columns.
        return array.length + unitTestColumns.size();
    }

    @Override public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Override public boolean contains(FlagSourceColumn flagSourceColumn) {
        return true;
    }

    @Override public FlagSourceColumn get(int index) {
        // Throws for an index outside 0..size()-1 rather than returning null.
        Arguments.require.validListIndex(size(), index);
        if (index < array.length) return array[index];
        return unitTestColumns.get(index-array.length);
    }

    public FlagSourceColumn get(String id) {
        return set.get(id);
    }

    public FlagSourceColumn getTimeOfValidityColumn() {
        return timeOfValidityColumn;
    }

    public byte getTimeOfValidityDefaultFlagSource() {
        return timeOfValidityDefaultFlagSource;
    }

    @Override public long getMemorySize() {
        if (this == NONE) return 0;
        return clasz.getShallowMemorySize() + MemorySizeUtils.getMemorySize(array) + set.getShallowMemUsage();
    }

    @Override public String toString() {
        if (this == NONE) return "none";
        // Reports only the configured columns.
        return "size = " + array.length;
    }

    public static FlagSourceColumns create(ConfigFileSelection<RegionConfigType> configFileSelection, CustomFlagSources customFlagSources) {
        final ConfigFile configFile = configFileSelection.get(RegionConfigType.FLAG_SOURCE_COLUMNS);
        // No column file gives the shared empty instance, with no time-of-validity column.
        if (configFile == null) return FlagSourceColumns.NONE;

        try {
            final FlagSourceColumnsComplexType flagSourceColumnsComplexType = configFile.unmarshal(FlagSourceColumnsComplexType.class);
            final EntrySet<FlagSourceColumn> flagSourceColumnEntrySet = new EntrySet<>();
            final IntSet storageKeySet = new IntSet();
            for (int i = 0, size = flagSourceColumnsComplexType.getColumnCount(); i < size; i++) {
                final FlagSourceColumnComplexType flagSourceColumnComplexType = flagSourceColumnsComplexType.getColumn(i);
                // entrySet.size() is handed out as the index before any check, so a rejected
                // column does not use up a number; the next column gets the same one.
                final FlagSourceColumn flagSourceColumn = FlagSourceColumn.createFromCastor(flagSourceColumnComplexType, flagSourceColumnEntrySet.size());
                if (flagSourceColumn == null) continue;

                // A column whose id was already accepted is dropped, and the first one stays.
                if (flagSourceColumnEntrySet.get(flagSourceColumn.getId()) != null) {
                    log.error("Config.Error: duplicate flag source column id " + flagSourceColumn.getId() + "\n" + configFile);
                    continue;
                }
                try {
                    // The id is checked before the storage key is claimed, so a column dropped for
                    // a duplicate id does not reserve its key.
                    storageKeySet.extend(flagSourceColumn.getStorageKey());
                } catch (DuplicateException e) {
                    // The key is a signed byte widened to int, so keys are compared in the range
                    // -128..127.
                    log.error("Config.Error: duplicate flag source storage key " + flagSourceColumn.getStorageKey() + "\n" + configFile);
                    continue;
                }
                try {
                    flagSourceColumnEntrySet.extend(flagSourceColumn);
                } catch (DuplicateException e) {
                    log.error("Config.Error: duplicate flag source column id " + flagSourceColumn.getId() + "\n" + configFile);
                }
            }

            final TimeOfValidityComplexType timeOfValidityComplexType = flagSourceColumnsComplexType.getTimeOfValidity();
            if (timeOfValidityComplexType == null)
                return new FlagSourceColumns(flagSourceColumnEntrySet, FlagSourceColumn.NONE, (byte) 0);

            final String timeOfValidityColumnId = timeOfValidityComplexType.getColumnId();
            FlagSourceColumn timeOfValidityColumn = flagSourceColumnEntrySet.get(timeOfValidityColumnId);
            if (timeOfValidityColumn == null) {
                log.error("Config.Error: unknown column id " + timeOfValidityColumnId + " specified for time of validity \n" + configFile);
                // An unknown column id is logged and replaced by NONE; the columns loaded so far
                // are kept.
                timeOfValidityColumn = FlagSourceColumn.NONE;
            }

            final String timeOfValidityDefaultFlagSourceId = timeOfValidityComplexType.getDefaultFlagSource();
            final byte flagSourceByte = FlagSourceUtils.toFlagSourceByte(customFlagSources, timeOfValidityDefaultFlagSourceId);
            // A 0 result is logged as an unknown flag source only when an id was configured. With
            // no id, nothing is logged.
            if (flagSourceByte == 0 && timeOfValidityDefaultFlagSourceId != null)
                log.error("Config.Error: unknown flag source " + timeOfValidityDefaultFlagSourceId + " specified for time of validity \n" + configFile);

            return new FlagSourceColumns(flagSourceColumnEntrySet, timeOfValidityColumn, flagSourceByte);

        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            // Any failure while parsing, including an unmarshalling error, discards the whole
            // configuration and returns NONE.
            return NONE;
        }
    }

    public FlagSourceColumn[] getFlagSourceColumns(IntSet storageKeys) {
        // An empty key set returns an empty array without scanning.
        if (storageKeys.isEmpty()) return FlagSourceColumn.clasz.emptyArray();
        // Scans only the configured array, so unit-test columns are never returned here. A column
        // is kept when its storage key, widened to int, is in the set.
        return FlagSourceColumn.clasz.newArrayFromWhere(array, flagSourceColumn -> storageKeys.contains(flagSourceColumn.getStorageKey()));
    }
}

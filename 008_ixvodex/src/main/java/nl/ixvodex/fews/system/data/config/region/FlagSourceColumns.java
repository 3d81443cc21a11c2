/*
 * Holds the flag source columns of a region, loaded from the region's flag source columns config
 * file by create and then read through index and id lookups. create unmarshals the file, gives
 * each new column the next free index, drops columns whose storage key or id repeats, and resolves
 * the optional time of validity column and default flag source byte. The constructor places the
 * accepted columns in an array by their index, so get(int) is a direct array read and get(String)
 * goes through the id set. The empty NONE instance is used when the file is absent or loading
 * fails.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.List;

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
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FlagSourceColumns implements CollectionMemorySizeProvider, UnmodifiableList<FlagSourceColumn> {

    public static final Clasz<FlagSourceColumns> clasz = Clasz.get(FlagSourceColumns.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Shared empty instance: getMemorySize reports 0 and toString reports "none" for it, and
     * create returns it for a missing file or any exception.
     */
    public static final FlagSourceColumns NONE = new FlagSourceColumns();

    /**
     * Columns by index: slot i holds the column whose getIndex() is i.
     */
    private final FlagSourceColumn[] array;
    /**
     * Columns appended only through the unit test builder. They follow array in get(int) and
     * size(), but they are not in set, the memory size or getFlagSourceColumns.
     */
    private final List<FlagSourceColumn> unitTestColumns = new ArrayList<FlagSourceColumn>();
    private final EntrySet<FlagSourceColumn> set;
    private final FlagSourceColumn timeOfValidityColumn;
    /**
     * 0 means no default flag source; create also leaves 0 when the configured name is unknown.
     */
    private final byte timeOfValidityDefaultFlagSource;

    private FlagSourceColumns() {
        this.array = FlagSourceColumn.clasz.emptyArray();
        this.set = new EntrySet<FlagSourceColumn>();
        this.timeOfValidityColumn = FlagSourceColumn.NONE;
        this.timeOfValidityDefaultFlagSource = 0;
    }

    private FlagSourceColumns(final EntrySet<FlagSourceColumn> set, final FlagSourceColumn timeOfValidityColumn,
                              final byte timeOfValidityDefaultFlagSource) {
        this.set = set;
        this.timeOfValidityColumn = timeOfValidityColumn;
        this.timeOfValidityDefaultFlagSource = timeOfValidityDefaultFlagSource;

        this.array = FlagSourceColumn.clasz.newArray(set.size());
        // Relies on the indices being exactly 0..size-1. create passes set.size() as each column's
        // index, so skipped duplicates leave no gaps and the assertion below holds.
        set.forEach(column -> array[column.getIndex()] = column);
        assert !ObjectArrayUtils.containsNull(array);
    }

    /**
     * The returned builder's build gives back this instance, and extend appends columns that must
     * be indexed past the configured ones, growing size() without touching the array.
     */
    public FlagSourceColumn.Builder createBuilderForUnitTest() {
        return new FlagSourceColumn.Builder() {
            public FlagSourceColumns build() {
                return FlagSourceColumns.this;
            }

            @Override
            public FlagSourceColumn extend(FlagSourceColumn column) {
                assert column.getIndex() >= array.length;
                unitTestColumns.add(column);
                return column;
            }
        };
    }

    @Override public int size() {
        return array.length + unitTestColumns.size();
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Override public boolean contains(FlagSourceColumn o) {
        return true;
    }

    @Override public FlagSourceColumn get(int index) {
        Arguments.require.validListIndex(size(), index);
        // Indices past the configured columns fall through to the unit test columns. With 3
        // configured columns, index 4 reads unitTestColumns.get(1).
        return index < array.length ? array[index] : unitTestColumns.get(index - array.length);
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
        return this == NONE ? 0 :
               clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(array) + set.getShallowMemUsage();
    }

    @Override public String toString() {
        return this == NONE ? "none" : "size = " + array.length;
    }

    public static FlagSourceColumns create(ConfigFileSelection<RegionConfigType> configFiles, CustomFlagSources sources) {
        final ConfigFile configFile = configFiles.get(RegionConfigType.FLAG_SOURCE_COLUMNS);
        if (configFile == null)
            return NONE;

        try {
            final FlagSourceColumnsComplexType castor = configFile.unmarshal(FlagSourceColumnsComplexType.class);
            final EntrySet<FlagSourceColumn> set = new EntrySet<>();
            final IntSet storageKeys = new IntSet();
            final int columnsCount = castor.getColumnCount();
            for (int i = 0; i < columnsCount; i++) {
                // The index is the count of columns accepted so far, so a null result skips the
                // entry without using up an index.
                FlagSourceColumn column = FlagSourceColumn.createFromCastor(castor.getColumn(i), set.size());
                if (column != null) {
                    try {
                        // The storage key is reserved before the id is checked, and a duplicate
                        // key drops the column before it reaches the set.
                        storageKeys.extend(column.getStorageKey());
                    } catch (DuplicateException e) {
                        log.error("Config.Error: duplicate flag source storage key " +
                                  column.getStorageKey() + "\n" + configFile);
                        continue;
                    }
                    try {
                        // A duplicate id is logged and the column is not added to the set.
                        set.extend(column);
                    } catch (DuplicateException e) {
                        log.error("Config.Error: duplicate flag source column id " +
                                  column.getId() + "\n" + configFile);
                    }
                }
            }

            TimeOfValidityComplexType timeOfValidityCastor = castor.getTimeOfValidity();
            if (timeOfValidityCastor == null) {
                return new FlagSourceColumns(set, FlagSourceColumn.NONE, (byte) 0);
            }
            String columnId = timeOfValidityCastor.getColumnId();
            FlagSourceColumn timeOfValidityColumn = set.get(columnId);
            // An unknown id logs an error, but loading goes on with FlagSourceColumn.NONE as the
            // time of validity column.
            if (timeOfValidityColumn == null) {
                log.error("Config.Error: unknown column id " + columnId + " specified for time of validity \n" + configFile);
                timeOfValidityColumn = FlagSourceColumn.NONE;
            }

            String flagSourceCastor = timeOfValidityCastor.getDefaultFlagSource();
            byte flagSource = FlagSourceUtils.toFlagSourceByte(sources, flagSourceCastor);
            // A result of 0 is reported only when a name was given, since an absent name also
            // yields 0 here.
            if (flagSource == 0 && flagSourceCastor != null) {
                log.error("Config.Error: unknown flag source " + flagSourceCastor + " specified for time of validity \n" + configFile);
            }

            return new FlagSourceColumns(set, timeOfValidityColumn, flagSource);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }
    }
    
    /**
     * Returns the configured columns whose storage key is in usedFlagSources. An empty set returns
     * an empty array without scanning.
     */
    public FlagSourceColumn[] getFlagSourceColumns(IntSet usedFlagSources) {
    	return usedFlagSources.isEmpty() ? FlagSourceColumn.clasz.emptyArray()
    			: FlagSourceColumn.clasz.newArrayFromWhere(array, fsColumn -> 
    		usedFlagSources.contains(((FlagSourceColumn) fsColumn).getStorageKey()));
    }
}

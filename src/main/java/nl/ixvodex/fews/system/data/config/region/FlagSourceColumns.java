/*
 * FlagSourceColumns is the collection of flag source columns read from the regions configuration,
 * with the optional time of validity column and its default flag source. create parses the file,
 * drops any column whose id or storage key repeats an earlier one, and numbers the kept columns 0,
 * 1, 2 in order. The constructor then places each column in its array slot by that number. Columns
 * can be looked up by position or by id. A builder for unit tests can append further columns after
 * construction; these go into the id set and a separate list, so size and get(int) cover both.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.FlagSourceColumnsComplexType;
import nl.ixvodex.fews.castor.TimeOfValidityComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.timeseries.FlagSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class FlagSourceColumns implements CollectionMemorySizeProvider, UnmodifiableList<FlagSourceColumn>, None {
    public static final Clasz<FlagSourceColumns> clasz = Clasz.get(FlagSourceColumns.class);
    private static final Logger log = LogManager.getLogger();

    public static final FlagSourceColumns NONE = new FlagSourceColumns();

    private final FlagSourceColumn[] array;
    /**
     * Columns added through createBuilderForUnitTest. They are held apart from array, so
     * getFlagSourceColumns, toString and getMemorySize do not see them.
     */
    private final List<FlagSourceColumn> unitTestColumns = new ArrayList<>();
    /**
     * Lookup by column id; the unit test builder extends this same set.
     */
    private final EntrySet<FlagSourceColumn> set;
    private final FlagSourceColumn timeOfValidityColumn;
    /**
     * A flag source byte; FlagSource.Bytes.NONE when not configured or when the configured id
     * could not be resolved.
     */
    private final byte timeOfValidityDefaultFlagSource;

    @NoneConstructor(ReferencesOtherNones.YES)
    private FlagSourceColumns() {
        array = FlagSourceColumn.clasz.emptyArray();
        set = new EntrySet<>(FlagSourceColumn.clasz);
        timeOfValidityColumn = FlagSourceColumn.NONE;
        timeOfValidityDefaultFlagSource = FlagSource.Bytes.NONE;
    }

    private FlagSourceColumns(final EntrySet<FlagSourceColumn> set, final FlagSourceColumn timeOfValidityColumn,
                              final byte timeOfValidityDefaultFlagSource) {
        this.set = set;
        this.timeOfValidityColumn = timeOfValidityColumn;
        this.timeOfValidityDefaultFlagSource = timeOfValidityDefaultFlagSource;
        // Relies on the indexes of the set's columns being exactly 0 to size-1. A gap or repeated
        // index would leave a null slot, which the assert catches only when assertions are
        // enabled.
        array = FlagSourceColumn.clasz.newArray(set.size());
        set.forEach(c -> array[c.getIndex()] = c);
        assert !ObjectArrayUtils.containsNull(array);
    }

    FlagSourceColumn.Builder createBuilderForUnitTest() {
        // newIndex returns size(), so test columns are numbered after the configured ones and
        // after each other: with 3 configured columns, the first test column gets index 3 and the
        // next gets 4.
        return new FlagSourceColumn.Builder() {
            @Override
            int newIndex() {
                return size();
            }

            @Override
            FlagSourceColumn addToCollection(final FlagSourceColumn column) {
                set.extend(column);
                unitTestColumns.add(column);
                return column;
            }
        };
    }

    public int size() {
        return array.length + unitTestColumns.size();
    }

    @Override
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    public boolean contains(final FlagSourceColumn key) {
        return true;
    }

    public @Nullable FlagSourceColumn get(final int index) {
        // Indexes below array.length address configured columns; higher ones address the unit test
        // columns in the order they were added.
        Arguments.require.validListIndex(size(), index);
        if (index < array.length)
            return array[index];
        return unitTestColumns.get(index - array.length);
    }

    public @Nullable FlagSourceColumn get(final String columnId) {
        // Returns null for an unknown id.
        return set.get(columnId);
    }

    public FlagSourceColumn getTimeOfValidityColumn() {
        return timeOfValidityColumn;
    }

    public byte getTimeOfValidityDefaultFlagSource() {
        return timeOfValidityDefaultFlagSource;
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;

        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(array)
                + set.getShallowMemUsage();
    }

    @Override
    public String toString() {
        if (this == NONE) return "none";
        return String.format("size = %d", array.length);
    }

    public static FlagSourceColumns create(final ConfigFileSelection<Type.Regions> regionsConfigFileSelection, final CustomFlagSources customFlagSources) {
        final ConfigFile file = regionsConfigFileSelection.get(RegionConfigType.FLAG_SOURCE_COLUMNS);
        // Without a flag source columns file there are no columns, and NONE is returned.
        if (file == null)
            return NONE;

        try {
            final FlagSourceColumnsComplexType complexType = file.unmarshal(FlagSourceColumnsComplexType.class);
            final EntrySet<FlagSourceColumn> set = new EntrySet<>(FlagSourceColumn.clasz);
            final IntSet storageKeys = new IntSet();
            for (int i = 0, n = complexType.getColumnCount(); i < n; i++) {
                // The index is the number of columns kept so far, so skipped duplicates leave no
                // gaps. For example, ids a, b, a, c give a=0, b=1, c=2.
                final FlagSourceColumn column = FlagSourceColumn.createFromCastor(complexType.getColumn(i), set.size(), file);
                if (set.get(column.getId()) != null) {
                    log.error("Config.Error: duplicate flag source column id %s%n%s", column.getId(), file);
                    continue;
                }
                try {
                    // The id is checked first, so a column skipped for a duplicate id does not
                    // reserve its storage key.
                    storageKeys.extend(column.getStorageKey());
                } catch (final DuplicateException e) {
                    log.error("Config.Error: duplicate flag source storage key %s%n%s", column.getStorageKey(), file);
                    continue;
                }

                try {
                    set.extend(column);
                } catch (final DuplicateException e) {
                    log.error("Config.Error: duplicate flag source column id %s%n%s", column.getId(), file);
                }
            }

            final TimeOfValidityComplexType timeOfValidityComplexType = complexType.getTimeOfValidity();
            // Without a time of validity element, both the column and the default flag source are
            // NONE.
            if (timeOfValidityComplexType == null)
                return new FlagSourceColumns(set, FlagSourceColumn.NONE, FlagSource.Bytes.NONE);

            final String columnId = timeOfValidityComplexType.getColumnId();
            FlagSourceColumn column = set.get(columnId);
            // An unknown column id is logged and replaced by NONE, but the parsed columns are
            // still kept.
            if (column == null) {
                log.error("Config.Error: unknown column id %s specified for time of validity %n%s", columnId, file);
                column = FlagSourceColumn.NONE;
            }

            final String defaultFlagSourceId = timeOfValidityComplexType.getDefaultFlagSource();
            final byte defaultFlagSource = FlagSourceUtils.toFlagSourceByte(customFlagSources, defaultFlagSourceId);
            // A missing default flag source is accepted silently; only an id that resolves to no
            // built-in or custom flag source is logged.
            if (defaultFlagSource == FlagSource.Bytes.NONE && defaultFlagSourceId != null) {
                log.error("Config.Error: unknown flag source %s specified for time of validity %n%s", defaultFlagSourceId, file);
            }
            return new FlagSourceColumns(set, column, defaultFlagSource);
        } catch (final Exception e) {
            log.error("Config.Error:%s", e);
            return NONE;
        }
    }

    /**
     * Selects configured columns, in index order, whose storage key is in flagSources; an empty
     * set returns an empty array without scanning.
     */
    public FlagSourceColumn[] getFlagSourceColumns(final IntSet flagSources) {
        return flagSources.isEmpty() ?
                FlagSourceColumn.clasz.emptyArray() :
                FlagSourceColumn.clasz.newArrayFromWhere(array, c -> flagSources.contains(c.getStorageKey()));
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}

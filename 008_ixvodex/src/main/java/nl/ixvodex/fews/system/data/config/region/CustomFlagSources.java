/*
 * Holds the custom flag sources of a region in three lookups that share one set of objects: a
 * dense array by source index, a 256-slot table by flag byte, and an EntrySet by id. create reads
 * the CUSTOM_FLAG_SOURCES file and assigns indices in insertion order. It skips entries whose flag
 * or id repeats, and it returns the NONE sentinel when the file is missing or anything throws.
 * Sources added through the unit-test builder go into the set and a separate list, and both get
 * methods fall back to that list.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.CustomFlagSourceComplexType;
import nl.ixvodex.fews.castor.CustomFlagSourcesComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CustomFlagSources implements UnmodifiableList<CustomFlagSource>, MemorySizeProvider {
    /**
     * Used by getMemorySize for the shallow size of this class.
     */
    public static final Clasz<CustomFlagSources> clasz = Clasz.get(CustomFlagSources.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Empty sentinel with an empty array, an empty 256-slot table and an empty set; getMemorySize
     * reports it as zero.
     */
    public static final CustomFlagSources NONE = new CustomFlagSources();

    private final CustomFlagSource[] array;
    /**
     * Sources added by the unit-test builder; they get indices after the config sources and never
     * enter array or byteCodeMap.
     */
    private final List<CustomFlagSource> unitTestFlagSources = new ArrayList<>();
    /**
     * Indexed by the unsigned flag value 0–255; a slot is null when no source owns that flag.
     */
    private final CustomFlagSource[] byteCodeMap;
    private final EntrySet<CustomFlagSource> set;

    private CustomFlagSources() {
        this.array = CustomFlagSource.clasz.emptyArray();
        this.byteCodeMap = new CustomFlagSource[256];
        this.set = new EntrySet<>();
    }

    private CustomFlagSources(
            CustomFlagSource[] byteCodeMap,
            EntrySet<CustomFlagSource> set) {
        this.byteCodeMap = byteCodeMap;
        this.array = CustomFlagSource.clasz.newArray(set.size());
        // Each source goes to the slot of its own index. create assigns indices as set.size()
        // before each successful insert, so they run densely from 0 to size-1 and fill the array
        // completely.
        set.forEach(source -> array[source.getIndex()] = source);
        this.set = set;
    }

    public static boolean isCustomFlagSource(byte b) {
        // The byte is signed: 100..127 stay positive, and 128..255 arrive as -128..-1. For
        // example, flag 200 is passed as -56, which is negative and counts as custom.
        return b < 0 || b >= 100;
    }

    public CustomFlagSource get(byte b) {
        Arguments.require.isTrue(isCustomFlagSource(b));
        // Masking turns the signed byte back into a table index, for example -56 & 0xff = 200.
        if (byteCodeMap[b & 0xff] != null)
            return byteCodeMap[b & 0xff];

        // Sources added for unit tests have no slot in the table, so they are found by a linear
        // scan.
        for (CustomFlagSource customFlagSource : unitTestFlagSources)
            if (customFlagSource.toUnsignedByte() == b)
                return customFlagSource;

        return null;
    }

    public CustomFlagSource get(String id) {
        Arguments.require.notNull(id);
        // Lookup by id goes through the EntrySet, which also holds the unit-test sources.
        return set == null ? null : set.get(id);
    }

    @Override
    public int size() {
        // The count comes from the set, so it includes unit-test sources, matching the index range
        // accepted by get(int).
        return set.size();
    }

    @Override
    public boolean contains(CustomFlagSource element) {
        // Always throws; callers look sources up with the get methods instead.
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public CustomFlagSource get(int index) {
        // Indices past the config array continue into the unit-test list; with 3 config sources,
        // index 4 returns the second unit-test source.
        if (index < array.length)
            return array[index];

        return unitTestFlagSources.get(index - array.length);
    }

    @Override
    public String toString() {
        if (this == NONE)
            return "NONE";

        return super.toString();
    }

    public CustomFlagSource.Builder createBuilderForUnitTest() {
        return new CustomFlagSource.Builder(s -> {
            // The new source takes the next free index, set.size(), and has no flag byte entry.
            CustomFlagSource customFlagSource = new CustomFlagSource(s, set.size());
            set.extend(customFlagSource);
            unitTestFlagSources.add(customFlagSource);
            return customFlagSource;
        });
    }

    static CustomFlagSources create(ConfigFileSelection<RegionConfigType> selection) {
        ConfigFile file = selection.get(RegionConfigType.CUSTOM_FLAG_SOURCES);
        // A region without the file gets the shared empty instance.
        if (file == null)
            return NONE;

        try {

            CustomFlagSourcesComplexType complexType = file.unmarshal(CustomFlagSourcesComplexType.class);

            EntrySet<CustomFlagSource> set = new EntrySet<>();
            CustomFlagSource[] byteCodeMap = new CustomFlagSource[256];
            for (int i = 0, size = complexType.getCustomFlagSourcesComplexTypeItemCount(); i < size; i++) {
                CustomFlagSourceComplexType item = complexType.getCustomFlagSourcesComplexTypeItem(i).getCustomFlagSource();

                String id = TextUtils.intern(item.getId());
                String name = TextUtils.intern(item.getName(), id);
                int flag = item.getFlag();

                // The range is checked only when assertions are enabled. Otherwise a value above
                // 255 or below 0 makes the array access below throw, and the outer catch then
                // returns NONE.
                assert 100 <= flag && flag <= 255;

                // On a repeated flag the first entry wins. The skip happens before the set insert,
                // so the skipped entry uses no index and the indices stay dense.
                if (byteCodeMap[flag] != null) {
                    log.warn("Config.Error: CustomFlagSources contains a duplicate flag " + flag + "\n" + file);
                    continue;
                }

                // The cast keeps the low 8 bits, so flag 200 is stored as the byte -56.
                CustomFlagSource customFlagSource = new CustomFlagSource(id, name, set.size(), (byte) flag);
                try {
                    // The set rejects a repeated id with DuplicateException. The table is written
                    // only after a successful insert, so the table and the set always hold the
                    // same sources.
                    set.extend(customFlagSource);
                } catch (DuplicateException e) {
                    log.error("Config.Error: CustomFlagSources contains a duplicate id " + id + "\n" + file);
                    continue;
                }
                byteCodeMap[flag] = customFlagSource;
            }

            return new CustomFlagSources(byteCodeMap, set);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }
    }

    @Override
    public long getMemorySize() {
        if (this == NONE)
            return 0;

        // The array elements are sized deeply because each one reports its own size. The 256-slot
        // table counts only its own slots, since it points at the same objects. The unit-test list
        // is not counted.
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(array) + // MemorySizeProvider elements
                MemorySizeUtils.getShallowSizeOf(byteCodeMap) +
                set.getShallowMemUsage();
    }
}

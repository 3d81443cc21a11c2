/*
 * Holds the custom flag sources read from the region config file and indexes them three ways: by
 * position, by string id through an entry set, and by the flag as an unsigned byte through a
 * 256-slot table. create unmarshals the file, skips and logs entries whose flag or id repeats, and
 * falls back to NONE when the file is absent or reading fails. Sources added through the unit-test
 * builder are appended after the configured ones, so lookups by byte and by position check the
 * configured sources first and the unit-test list second.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.CustomFlagSourceComplexType;
import nl.ixvodex.fews.castor.CustomFlagSourcesComplexType;
import nl.ixvodex.fews.castor.CustomFlagSourcesComplexTypeItem;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.log4j.Logger;

public final class CustomFlagSources implements UnmodifiableList<CustomFlagSource>, MemorySizeProvider {

    private static final Logger log = Logger.getLogger(CustomFlagSources.class);
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(CustomFlagSources.class);

    /**
     * Empty instance returned by create when there is no config file or reading fails; toString
     * prints "NONE" for it.
     */
    public static final CustomFlagSources NONE = new CustomFlagSources();

    /**
     * Configured sources, each stored at its own getIndex position; unit-test sources are not in
     * this array.
     */
    private final CustomFlagSource[] array;

    /**
     * Sources added through createBuilderForUnitTest, in the order added; their positions continue
     * after the end of array.
     */
    private final List<CustomFlagSource> unitTestFlagSources = new ArrayList<CustomFlagSource>();
    /**
     * Indexed by the flag as an unsigned value 0 to 255; holds only configured sources.
     */
    private final CustomFlagSource[] byteCodeMap;
    /**
     * Every source keyed by id, unit-test ones included, so its size is the total count that
     * size() reports.
     */
    private final EntrySet<CustomFlagSource> set;

    private CustomFlagSources() {
        this.array = CustomFlagSource.EMPTY_ARRAY;
        this.byteCodeMap = new CustomFlagSource[256];
        this.set = new EntrySet<CustomFlagSource>();
    }

    /**
     * create gives each new source the index set.size() and only adds it when its id is new, so
     * indexes run 0 to n-1 without gaps and each array slot is filled once.
     */
    private CustomFlagSources(final CustomFlagSource[] byteCodeMap, final EntrySet<CustomFlagSource> set) {
        this.byteCodeMap = byteCodeMap;
        this.array = new CustomFlagSource[set.size()];
        for (final CustomFlagSource customFlagSource : set)
            array[customFlagSource.getIndex()] = customFlagSource;
        this.set = set;
    }

    /**
     * Bytes are signed, so unsigned flags 128 to 255 arrive negative, e.g. flag 200 is byte -56;
     * together with 100 to 127 this accepts every unsigned flag from 100 to 255, leaving 0 to 99
     * to the builtin sources.
     */
    public static boolean isCustomFlagSource(byte byteFlag) {
        return byteFlag < 0 || byteFlag >= 100; //  not a builtin flag source
    }

    public CustomFlagSource get(byte byteFlag) {
        if (!isCustomFlagSource(byteFlag))
            throw new IllegalArgumentException("!isCustomFlagSource(byteFlag)");

        // The mask turns the signed byte back into the table index, e.g. -56 & 0xFF is 200.
        if (byteCodeMap[byteFlag & 0xFF] != null)
            return byteCodeMap[byteFlag & 0xFF];

        // Unit-test sources are not put in byteCodeMap, so they are found by a linear scan; null
        // when nothing matches.
        for (CustomFlagSource customFlagSource : unitTestFlagSources)
            if (customFlagSource.toUnsignedByte() == (byteFlag & 0xFF))
                return customFlagSource;

        return null;
    }

    public CustomFlagSource get(final String id) {
        if (id == null) throw new IllegalArgumentException("id == null");
        if (set == null) return null;
        return set.get(id);
    }

    public int size() {
        return set.size();
    }

    public boolean isEmpty() {
        return set.isEmpty();
    }

    public boolean contains(CustomFlagSource o) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Positions past the configured sources fall into the unit-test list, e.g. with 3 configured
     * sources index 4 returns unit-test source 1; positions past both lists throw.
     */
    public CustomFlagSource get(int index) {
        return index < array.length ? array[index] : unitTestFlagSources.get(index - array.length);
    }

    public String toString() {
        if (this == NONE) return "NONE";
        else return super.toString();
    }

    /**
     * Each built source takes the next free position, because newIndex returns size(); it is added
     * to the id set and the unit-test list but not to byteCodeMap, which is why get(byte) scans
     * the list.
     */
    public CustomFlagSource.Builder createBuilderForUnitTest() {
        return new CustomFlagSource.Builder() {
            int newIndex() {
                return size();
            }

            CustomFlagSource addToCollection(CustomFlagSource flagSource) {
                set.addNew(flagSource);
                unitTestFlagSources.add(flagSource);
                return flagSource;
            }
        };
    }

    /**
     * Reads the CUSTOM_FLAG_SOURCES file from the selection; an empty or unreadable selection
     * yields NONE rather than an exception.
     */
    static CustomFlagSources create(final ConfigFileSelection<RegionConfigType> configFiles) {
        final ConfigFile configFile = configFiles.get(RegionConfigType.CUSTOM_FLAG_SOURCES);
        if (configFile == null) return NONE;
        try {
            final CustomFlagSourcesComplexType castor = configFile.unmarshal(CustomFlagSourcesComplexType.class);
            final EntrySet<CustomFlagSource> set = new EntrySet<CustomFlagSource>();
            final CustomFlagSource[] byteCodeMap = new CustomFlagSource[256];
            for (int i = 0, n = castor.getCustomFlagSourcesComplexTypeItemCount(); i < n; i++) {
                final CustomFlagSourcesComplexTypeItem customFlagSourcesComplexTypeItem = castor.getCustomFlagSourcesComplexTypeItem(i);
                final CustomFlagSourceComplexType customFlagSourceComplexType = customFlagSourcesComplexTypeItem.getCustomFlagSource();
                final String id = customFlagSourceComplexType.getId().intern();
                final String name = TextUtils.intern(customFlagSourceComplexType.getName(), id);
                final int unsignedFlag = customFlagSourceComplexType.getFlag();
                // The flag is used directly as an index into the 256-slot table, so it must lie in
                // 0 to 255; the assert, active only with assertions enabled, also demands at least
                // 100.
                assert 100 <= unsignedFlag && unsignedFlag <= 255;
                // On a repeated flag the first source wins; the later one is logged and skipped
                // without taking an index.
                if (byteCodeMap[unsignedFlag] != null) log.warn("Config.Error: CustomFlagSources contains a duplicate flag " + unsignedFlag + '\n' + configFile);
                else {
                    final CustomFlagSource customFlagSource = new CustomFlagSource(id, name, set.size(), (byte) unsignedFlag);
                    final CustomFlagSource existing = set.addValue(customFlagSource);
                    // addValue returns the entry already stored under the same id, so a different
                    // object means a duplicate id; the new source is dropped and its flag slot
                    // stays free.
                    if (existing != customFlagSource)
                        log.error("Config.Error: CustomFlagSources contains a duplicate id " + id + '\n' + configFile);
                    else
                        byteCodeMap[unsignedFlag] = customFlagSource;
                }
            }
            return new CustomFlagSources(byteCodeMap, set);
        }
        catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }
    }

    /**
     * byteCodeMap refers to the same source objects as array, so only its shallow size is added on
     * top of the array and the set.
     */
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.getMemorySize(array);
        res += MemorySizeUtils.getShallowSizeOf(byteCodeMap);
        res += set.getShallowMemUsage();
        return res;
    }

}

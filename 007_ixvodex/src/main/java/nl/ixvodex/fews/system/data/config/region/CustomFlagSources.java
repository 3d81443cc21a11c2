/*
 * Loads the region's custom flag sources from configuration and offers lookup by byte, by id and
 * by list position. create reads each configured item and drops repeated flags and repeated ids
 * with a log message. Each kept source gets the next dense index, and the private constructor lays
 * the sources out in an array by that index. A 256-slot table maps unsigned byte values to
 * sources. Unit tests can append more sources; these join the id set and a side list that is
 * searched after the array and the table.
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
    public static final Clasz<CustomFlagSources> clasz = Clasz.get(CustomFlagSources.class);
    private static final Logger log = LogManager.getLogger();

    public static final CustomFlagSources NONE = new CustomFlagSources();

    private final CustomFlagSource[] array;
    private final List<CustomFlagSource> unitTestFlagSources = new ArrayList<>();

    /**
     * Indexed by unsigned flag value 0..255. Slots for flags that are not configured stay null.
     */
    private final CustomFlagSource[] byteCodeMap;
    private final EntrySet<CustomFlagSource> set;

    private CustomFlagSources() {
        array = CustomFlagSource.clasz.emptyArray();
        byteCodeMap = new CustomFlagSource[256];
        set = new EntrySet<>();
    }

    private CustomFlagSources(CustomFlagSource[] byteCodeMap, EntrySet<CustomFlagSource> set) {
        this.byteCodeMap = byteCodeMap;
        this.array = CustomFlagSource.clasz.newArray(set.size());
        // Each index is below set.size(), because create hands out entrySet.size() as the index
        // and keeps a source only when it joins the set. The array therefore has no gaps.
        set.forEach(source -> this.array[source.getIndex()] = source);
        this.set = set;
    }

    public static boolean isCustomFlagSource(byte byteFlag) {
        // Reads the signed byte. Values 100..127 pass directly, and 128..255 arrive as -128..-1,
        // so the method accepts unsigned flags 100 to 255.
        return byteFlag < 0 || byteFlag >= 100;
    }

    public CustomFlagSource get(byte byteFlag) {
        Arguments.require.isTrue(isCustomFlagSource(byteFlag));
        // Checks the table first for configured flags, then scans the unit-test sources in order.
        // Returns null when neither holds the flag.
        if (byteCodeMap[byteFlag & 0xFF] != null) return byteCodeMap[byteFlag & 0xFF];
        for (final CustomFlagSource customFlagSource : unitTestFlagSources) {
            if (customFlagSource.toUnsignedByte() == (byteFlag & 0xFF)) return customFlagSource;
        }
        return null;
    }

    public CustomFlagSource get(String id) {
        Arguments.require.notNull(id);
        if (set == null) return null;
        return set.get(id);
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public boolean contains(CustomFlagSource element) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public CustomFlagSource get(int index) {
        // Positions past the configured array address unit-test sources. Each of these got index
        // set.size() when created, so the numbering continues after the array.
        if (index < array.length) return array[index];
        return unitTestFlagSources.get(index - array.length);
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        return super.toString();
    }

    public CustomFlagSource.Builder createBuilderForUnitTest() {
        return new CustomFlagSource.Builder(builder -> {
            final CustomFlagSource customFlagSource = new CustomFlagSource(builder, set.size());
            set.extend(customFlagSource);
            unitTestFlagSources.add(customFlagSource);
            return customFlagSource;
        });
    }

    static CustomFlagSources create(ConfigFileSelection<RegionConfigType> configFileSelection) {
        final ConfigFile configFile = configFileSelection.get(RegionConfigType.CUSTOM_FLAG_SOURCES);
        // A missing config file gives the shared empty instance. So does any exception below,
        // after it is logged.
        if (configFile == null) return CustomFlagSources.NONE;

        try {
            final CustomFlagSourcesComplexType complexType = configFile.unmarshal(CustomFlagSourcesComplexType.class);
            final EntrySet<CustomFlagSource> entrySet = new EntrySet<>();
            final CustomFlagSource[] byteCodeMap = new CustomFlagSource[256];

            for (int i = 0, size = complexType.getCustomFlagSourcesComplexTypeItemCount(); i < size; i++) {
                final CustomFlagSourceComplexType customFlagSourceComplexType = complexType.getCustomFlagSourcesComplexTypeItem(i).getCustomFlagSource();
                final String id = TextUtils.intern(customFlagSourceComplexType.getId());
                final String name = TextUtils.intern(customFlagSourceComplexType.getName(), id);
                final int flag = customFlagSourceComplexType.getFlag();
                // With assertions off, a flag above 255 or below 0 would index past byteCodeMap
                // and throw. The outer catch then turns that into NONE.
                assert 100 <= flag && flag <= 255;
                // The first source to claim a flag wins. Later items with the same flag are
                // skipped.
                if (byteCodeMap[flag] != null) {
                    log.warn("Config.Error: CustomFlagSources contains a duplicate flag " + flag + "\n" + configFile);
                    continue;
                }
                // The index is taken from entrySet.size() before extend. A skipped duplicate
                // therefore leaves no hole: the next source reuses that index.
                final CustomFlagSource customFlagSource = new CustomFlagSource(id, name, entrySet.size(), (byte) flag);
                try {
                    entrySet.extend(customFlagSource);
                } catch (DuplicateException e) {
                    log.error("Config.Error: CustomFlagSources contains a duplicate id " + id + "\n" + configFile);
                    continue;
                }
                // Filled only after the id was accepted, so a source dropped for a repeated id
                // never appears in the byte table.
                byteCodeMap[flag] = customFlagSource;
            }
            return new CustomFlagSources(byteCodeMap, entrySet);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }
    }

    @Override
    public long getMemorySize() {
        if (this == NONE) return 0;
        return clasz.getShallowMemorySize() + MemorySizeUtils.getMemorySize(array) + MemorySizeUtils.getShallowSizeOf(byteCodeMap) + set.getShallowMemUsage();
    }
}

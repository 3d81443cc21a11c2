/*
 * Holds the custom flag sources configured for a region, and looks them up by byte flag code, by
 * string id or by position. create reads the custom flag sources config file. It gives each
 * accepted entry the next dense index in reading order and files it in a 256-slot table keyed by
 * its unsigned flag code. A missing file or a failure while reading yields the shared NONE
 * instance. Sources added through createBuilderForUnitTest go into the id set and a separate list,
 * which lookups by byte and by position consult after the configured sources.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.CustomFlagSourceComplexType;
import nl.ixvodex.fews.castor.CustomFlagSourcesComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class CustomFlagSources implements UnmodifiableList<CustomFlagSource>, MemorySizeProvider, None {

    public static final Clasz<CustomFlagSources> clasz = Clasz.get(CustomFlagSources.class);
    private static final Logger log = LogManager.getLogger();

    public static final CustomFlagSources NONE = new CustomFlagSources();

    /**
     * Ordered by source index, so for configured sources array[i].getIndex() equals i.
     */
    private final CustomFlagSource[] array;

    // Modifiable list to support adding flag sources while unit testing
    private final List<CustomFlagSource> unitTestFlagSources = new ArrayList<>();

    /**
     * Indexed by the unsigned flag code 0..255; a slot with no source holds null.
     */
    private final CustomFlagSource[] byteCodeMap;
    private final EntrySet<CustomFlagSource> set;

    @NoneConstructor(ReferencesOtherNones.NO)
    private CustomFlagSources() {
        array = Clasz.get(CustomFlagSource.class).emptyArray();
        byteCodeMap = new CustomFlagSource[256];
        set = new EntrySet<>(Clasz.get(CustomFlagSource.class), 0);
    }

    private CustomFlagSources(CustomFlagSource[] byteCodeMap, EntrySet<CustomFlagSource> set) {
        this.byteCodeMap = byteCodeMap;
        array = CustomFlagSource.clasz.newArray(set.size());
        // Every index lies in 0..size-1 because create hands out set.size() as the next index, so
        // each slot is filled once.
        set.forEach(source -> array[source.getIndex()] = source);
        this.set = set;
    }

    /**
     * Read as unsigned, the byte is custom when it is 100..255: negative bytes stand for 128..255,
     * and the second test admits 100..127. For example (byte) 200 is -56 and counts as custom,
     * while 50 does not.
     */
    public static boolean isCustomFlagSource(byte b) {
        return b < 0 || b >= 100;
    }

    @Nullable
    public CustomFlagSource get(byte b) {
        Arguments.require.isTrue(isCustomFlagSource(b));
        // Masking with 0xff turns the signed byte into its unsigned table slot, so -56 maps to
        // slot 200.
        if (byteCodeMap[b & 0xff] != null) return byteCodeMap[b & 0xff];

        // Reached only when no configured source has this code; sources added for unit tests are
        // matched by their unsigned byte value.
        for (CustomFlagSource custom : unitTestFlagSources) {
            if (custom.toUnsignedByte() == (b & 0xff)) return custom;
        }

        return null;
    }

    @Nullable
    public CustomFlagSource get(String id) {
        Arguments.require.notNull(id);
        return set.get(id);
    }

    public int size() {
        return set.size();
    }

    public boolean contains(CustomFlagSource o) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public CustomFlagSource get(int index) {
        // Positions past the configured array continue into the unit test list, so with 3
        // configured sources, index 4 returns the second unit test source.
        if (index < array.length) return array[index];
        return unitTestFlagSources.get(index - array.length);
    }

    @Override
    public String toString() {
        return this == NONE ? "NONE" : super.toString();
    }

    CustomFlagSource.Builder createBuilderForUnitTest() {
        return new CustomFlagSource.Builder(builder -> {
            // The new source takes the next free index, which is the position get(int) resolves it
            // to.
            CustomFlagSource flagSource = new CustomFlagSource(builder, set.size());
            set.extend(flagSource);
            unitTestFlagSources.add(flagSource);
            return flagSource;
        });
    }

    static CustomFlagSources create(ConfigFileSelection<Type.Regions> configFileSelection) {
        ConfigFile file = configFileSelection.get(RegionConfigType.CUSTOM_FLAG_SOURCES);
        // A missing config file is not an error; the region simply has no custom flag sources.
        if (file == null) return CustomFlagSources.NONE;

        try {
            CustomFlagSourcesComplexType type = file.unmarshal(CustomFlagSourcesComplexType.class);
            EntrySet<CustomFlagSource> set = new EntrySet<>(CustomFlagSource.clasz);
            CustomFlagSource[] sources = new CustomFlagSource[256];
            for (int i = 0, n = type.getCustomFlagSourcesComplexTypeItemCount(); i < n; i++) {
                CustomFlagSourceComplexType itemType = type.getCustomFlagSourcesComplexTypeItem(i).getCustomFlagSource();
                String id = TextUtils.intern(itemType.getId());
                String name = TextUtils.intern(itemType.getName(), id);
                int flag = itemType.getFlag();
                // Checked only when assertions are enabled.
                assert 100 <= flag && flag <= 255;

                // The first entry with a given flag code wins. Later ones are logged and skipped
                // before a source is built, so they use up no index.
                if (sources[flag] != null) {
                    log.warn("Config.Error: CustomFlagSources contains a duplicate flag %d%n%s", flag, file);
                    continue;
                }

                CustomFlagSource source = new CustomFlagSource(id, name, set.size(), (byte) flag);
                try {
                    set.extend(source);
                } catch (DuplicateException e) {
                    log.error("Config.Error: CustomFlagSources contains a duplicate id %s%n%s", id, file);
                    continue;
                }
                sources[flag] = source;
            }
            return new CustomFlagSources(sources, set);
        } catch (Exception e) {
            // Any failure while unmarshalling or building discards every entry read so far and
            // falls back to NONE.
            log.error("Config.Error:%s", e);
            return NONE;
        }
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0L;
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(array)
                + MemorySizeUtils.getShallowSizeOf(byteCodeMap)
                + set.getShallowMemUsage();
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

}

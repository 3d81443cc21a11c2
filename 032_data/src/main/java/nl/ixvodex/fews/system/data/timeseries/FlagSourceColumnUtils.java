/*
 * Static helpers that flatten flag source configuration into plain arrays. Column ids follow the
 * order of the columns collection. Storage keys and custom flag source ids are placed at a slot
 * derived from each entry.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.util.Clasz;

@Deprecated
public final class FlagSourceColumnUtils {
    private FlagSourceColumnUtils() {
    }

    @Deprecated
    public static String[] getFlagSourceColumnIds(final FlagSourceColumns flagSourceColumns) {
        return Clasz.strings.newArrayFromMapped(flagSourceColumns, object -> object.getId());
    }

    @Deprecated
    public static byte[] getFlagSourceColumnStorageKeys(final FlagSourceColumns flagSourceColumns) {
        byte[] storageKeys = Clasz.bytes.newArray(flagSourceColumns.size());
        // Each key goes to the slot given by getIndex(), not to its position in the iteration.
        // Indexes must therefore lie in 0..size-1, and two columns with the same index leave only
        // the last one's key.
        flagSourceColumns.forEach(flagSourceColumn -> storageKeys[flagSourceColumn.getIndex()] = flagSourceColumn.getStorageKey());
        return storageKeys;
    }

    @Deprecated
    public static String[] getCustomFlagSourceIds(final CustomFlagSources customFlagSources) {
        // custom flag sources occupy the unsigned byte values 100..255
        String[] ids = new String[156];
        // Subtracting 100 maps value 100 to slot 0 and 255 to slot 155; for example 137 lands in
        // slot 37. Slots with no matching source stay null, and a value below 100 would give a
        // negative index and throw.
        customFlagSources.forEach(c->ids[c.toUnsignedByte() - 100] = c.getId());
        return ids;
    }
}

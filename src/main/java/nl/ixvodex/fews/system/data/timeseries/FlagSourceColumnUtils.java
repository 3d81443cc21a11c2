/*
 * Deprecated helpers that turn flag source configuration into plain arrays: column ids by list
 * position, storage keys placed at each column's own index, and custom flag source ids placed by
 * their unsigned byte value.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;

@Deprecated
public final class FlagSourceColumnUtils {
    private FlagSourceColumnUtils() {
    }

    @Deprecated
    public static String[] getFlagSourceColumnIds(FlagSourceColumns flagSourceColumns) {
        String[] res = new String[flagSourceColumns.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = flagSourceColumns.get(i).getId();
        }
        return res;
    }

    @Deprecated
    public static byte[] getFlagSourceColumnStorageKeys(FlagSourceColumns flagSourceColumns) {
        final byte[] res = new byte[flagSourceColumns.size()];
        // Each key goes to the slot given by the column's getIndex, not by its position in the
        // list.
        flagSourceColumns.forEach(e ->res[e.getIndex()] = e.getStorageKey());
        return res;
    }

    @Deprecated
    public static String[] getCustomFlagSourceIds(CustomFlagSources customFlagSources) {
        // custom flag sources occupy the unsigned byte range 100..255
        final String[] res = new String[156];
        // Subtracting 100 maps byte 100 to slot 0 and byte 255 to slot 155; slots with no source
        // stay null.
        customFlagSources.forEach(e -> res[e.toUnsignedByte() - 100] = e.getId());
        return res;
    }
}

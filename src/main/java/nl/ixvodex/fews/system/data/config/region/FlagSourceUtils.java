/*
 * Resolves a flag source id to its byte. Built-in FlagSource ids are tried first, so they win over
 * a custom flag source with the same id. A null or unmatched id yields FlagSource.Bytes.NONE.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.util.timeseries.FlagSource;

public final class FlagSourceUtils {
    private FlagSourceUtils() {
    }

    public static byte toFlagSourceByte(final CustomFlagSources flagSources, final @Nullable String id) {
        if (id == null)
            return FlagSource.Bytes.NONE;

        final FlagSource flagSource = FlagSource.get(id);
        if (flagSource != null)
            return flagSource.toByte();

        final CustomFlagSource customFlagSource = flagSources.get(id);
        if (customFlagSource != null)
            return customFlagSource.toByte();

        return FlagSource.Bytes.NONE;
    }

}

package nl.ixvodex.fews.system.data.config.idmap;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.util.MemorySizeProvider;

@Immutable
public interface IdMap extends MemorySizeProvider {

    ConfigFile getConfigFile();

    /**
     * Fills result with the external ids mapped from id rather than returning a new list, which
     * avoids many small objects.
     */
    void toExternal(InternalId id, ExternalIds result);

    /**
     * Fills the result with the internal ids to which the specified external id is mapped. Passing in the result
     * instead of returning a new object avoids creating many small objects.
     *
     * @param id external id to translate
     * @param result receives the mapped internal ids
     */
    void toInternal(ExternalId id, InternalIds result);

    /**
     * Like toInternal(id, result); the maps that use qualifierCriteria override this.
     */
    default void toInternal(ExternalId id, @Nullable String qualifierCriteria, InternalIds result) {
        toInternal(id, result);
    }

    /**
     * The descriptor of the configured id map; null for the maps that are not configured as one
     * (one to one and threshold maps).
     */
    default IdMapDescriptor getDescriptor() {
        return null;
    }

    /**
     * The shallow size, for the maps that do not measure their content.
     */
    @Override
    default long getMemorySize() {
        return nl.ixvodex.util.MemorySizeUtils.getShallowSizeOfInstanceOf(getClass());
    }

    default boolean isOneToOneMappingEnabled() {
          return false;
    }

    @Nullable
    default String toExternalThresholdId(final String internalThresholdId) {
        // By default a threshold id is passed through unchanged.
        return internalThresholdId;
    }

}

package nl.ixvodex.fews.system.data.config.idmap;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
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
    void toInternal(ExternalId id, @Nullable String qualifierCriteria, InternalIds result);

    default boolean isOneToOneMappingEnabled() {
          return false;
    }

    @Nullable
    default String toExternalThresholdId(final String internalThresholdId) {
        // By default a threshold id is passed through unchanged.
        return internalThresholdId;
    }

}

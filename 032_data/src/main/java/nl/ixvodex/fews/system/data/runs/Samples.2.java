package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.tables.external.ExternalTables;

public final class Samples implements Iterable<Sample>, CollectionMemorySizeProvider {

    private final ExternalTables externalTables;

    public Samples(SamplesStorage storage, SystemActivityDescriptors systemActivityDescriptors, ExternalTables externalTables, ListenersFactory listenersFactory, long defaultExpiryTimeSpanMillis) {
        Arguments.require.notNull(storage).notNull(systemActivityDescriptors).notNull(externalTables);
        this.externalTables = externalTables;
        ...
    }

    ... add(...) {
        ...
        // The sample goes into the set and the unsaved queue before the external table insert. If
        // that insert throws, the sample stays added and will still be flushed.
        ...
        if (externalTables.getSamplesTable() != null)
            try {
                externalTables.getSamplesTable().addIfAbsent(sample, location, regionConfig);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        ...
    }
}

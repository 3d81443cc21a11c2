/*
 * Tracks distinct forecasts per key made of qualifier id, module instance, ensemble id, time step,
 * time series type and value type. Keys live as Forecasts entries in an EntrySet that is searched
 * by a precomputed hash plus a field-by-field match. addIfAbsent returns the existing entry or
 * interns a new one. Depending on its time series type, each entry collects either external
 * forecast times or forecast run descriptors, and count() reports the size of that collection.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.TimeStep;

public final class ForecastCounter implements MemorySizeProvider {
    public static final Clasz<ForecastCounter> clasz = Clasz.get(ForecastCounter.class);

    /**
     * One Forecasts entry per key; lookups go through the hash from hash() and a fastEquals
     * predicate.
     */
    private final EntrySet<Forecasts> forecasts = new EntrySet<>();

    /**
     * Combines the key fields with the usual 31-multiplier chain, and a null qualifier contributes
     * 0. The Forecasts constructor uses the same function, so get() finds entries that addIfAbsent
     * created. Equality compares time steps by encoded form while the hash uses
     * timeStep.hashCode(), so time steps with equal encodings must hash equally for a lookup to
     * succeed.
     */
    private static int hash(final @Nullable String qualifierId,
                            final int moduleInstance, final String ensembleId, final TimeStep timeStep,
                            final TimeSeriesType timeSeriesType, final TimeSeriesValueType valueType) {
        int hash = (qualifierId == null) ? 0 : qualifierId.hashCode();
        hash = 31 * hash + moduleInstance;
        hash = 31 * hash + ensembleId.hashCode();
        hash = 31 * hash + timeStep.hashCode();
        hash = 31 * hash + timeSeriesType.hashCode();
        hash = 31 * hash + valueType.hashCode();
        return Entry.hash(hash);
    }

    /**
     * timeSeriesId fills the qualifier slot of the key. A second call with the same key returns
     * the instance created by the first call, so forecasts added through it accumulate in one
     * place.
     */
    public Forecasts addIfAbsent(final String timeSeriesId,
                                 final int moduleInstance, final String ensembleId, final TimeStep timeStep,
                                 final TimeSeriesType timeSeriesType, final TimeSeriesValueType valueType) {
        Forecasts f = get(timeSeriesId, moduleInstance, ensembleId, timeStep, timeSeriesType, valueType);
        return f != null ? f : forecasts.intern(new Forecasts(timeSeriesId, moduleInstance, ensembleId, timeStep, timeSeriesType, valueType));
    }

    /**
     * Returns null when no entry matches. A null qualifierId only matches an entry whose qualifier
     * is also null.
     */
    public @Nullable Forecasts get(final @Nullable String qualifierId,
                                   final int moduleInstance, final String ensembleId, final TimeStep timeStep,
                                   final TimeSeriesType timeSeriesType, final TimeSeriesValueType valueType) {
        final int hash = hash(qualifierId, moduleInstance, ensembleId, timeStep, timeSeriesType, valueType);
        return forecasts.get(hash, f -> f.fastEquals(qualifierId, moduleInstance, ensembleId, timeStep, timeSeriesType, valueType));
    }

    /**
     * Adds the set's own table size and the size of each entry to this object's shallow size.
     */
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long memorySize = clasz.getShallowMemorySize() + forecasts.getShallowMemUsage();
        for (final Forecasts f : forecasts) memorySize += f.getMemorySize();
        return memorySize;
    }

    /**
     * Per-key collector; its hash is fixed at construction from the same fields that get() hashes.
     */
    public static final class Forecasts extends Entry<Forecasts> implements MemorySizeProvider {
        public static final Clasz<Forecasts> clasz = Clasz.get(Forecasts.class);

        private final String qualifierId;
        private final int moduleInstance;
        private final String ensembleId;
        private final TimeStep timeStep;
        private final TimeSeriesType timeSeriesType;
        private final TimeSeriesValueType valueType;
        private final @Nullable TimeSet externalForecastTimes;
        private final @Nullable Set<SystemActivityDescriptor> forecastRuns;

        private Forecasts(final String qualifierId,
                          final int moduleInstance, final String ensembleId, final TimeStep timeStep,
                          final TimeSeriesType timeSeriesType, final TimeSeriesValueType valueType) {
            super(hash(qualifierId, moduleInstance, ensembleId, timeStep, timeSeriesType, valueType));
            this.qualifierId = qualifierId;
            this.moduleInstance = moduleInstance;
            this.ensembleId = ensembleId;
            this.timeStep = timeStep;
            this.timeSeriesType = timeSeriesType;
            this.valueType = valueType;
            // A type with external forecast times gets a TimeSet and a simulated type gets a run
            // set. A type with both gets both, and a type with neither gets neither, in which case
            // count() fails its assertion.
            this.externalForecastTimes = timeSeriesType.hasExternalForecastTime() ? new TimeSet() : null;
            this.forecastRuns = timeSeriesType.isSimulated() ? new HashSet<>() : null;
        }

        /**
         * Identity shortcut first, then a field-by-field comparison with time steps compared by
         * encoded string and enums by reference.
         */
        public boolean fastEquals(final @Nullable Forecasts other) {
            if (this == other) return true;
            if (other == null) return false;

            if (forecastRuns == null) return false;

            if (!TextUtils.equals(qualifierId, other.qualifierId)) return false;
            if (moduleInstance != other.moduleInstance) return false;
            if (!TextUtils.equals(ensembleId, other.ensembleId)) return false;
            if (!TextUtils.equals(timeStep.getEncoded(), other.timeStep.getEncoded())) return false;
            if (timeSeriesType != other.timeSeriesType) return false;
            if (valueType != other.valueType) return false;
            return true;
        }

        /**
         * Predicate used by get(): the stored key must match the given fields exactly, with the
         * time step matched by its encoded form.
         */
        public boolean fastEquals(final @Nullable String qualifierId,
                                  final int moduleInstance, final String ensembleId, final TimeStep timeStep,
                                  final TimeSeriesType timeSeriesType, final TimeSeriesValueType valueType) {
            if (!TextUtils.equals(this.qualifierId, qualifierId)) return false;
            if (this.moduleInstance != moduleInstance) return false;
            if (!TextUtils.equals(this.ensembleId, ensembleId)) return false;
            if (!TextUtils.equals(this.timeStep.getEncoded(), timeStep.getEncoded())) return false;
            if (this.timeSeriesType != timeSeriesType) return false;
            if (this.valueType != valueType) return false;
            return true;
        }

        /**
         * Callers must only use this for types with external forecast times. The assert runs only
         * when assertions are enabled, and otherwise a null set throws on add.
         */
        public void addExternalForecastTime(final long forecastTime) {
            assert externalForecastTimes != null;
            externalForecastTimes.add(forecastTime);
        }

        /**
         * Callers must only use this for simulated types. Adding the same run again does not
         * change count(), because the runs are held in a Set.
         */
        public void addForecastRun(final SystemActivityDescriptor forecastRun) {
            assert forecastRuns != null;
            forecastRuns.add(forecastRun);
        }

        /**
         * Forecast runs take precedence, so a type with both collections is counted by its runs.
         */
        public int count() {
            if (forecastRuns != null) return forecastRuns.size();
            assert externalForecastTimes != null;
            return externalForecastTimes.size();
        }

        @Override
        public long getMemorySize() {
            if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
            return clasz.getShallowMemorySize()
                    + MemorySizeUtils.sizeOf(externalForecastTimes)
                    + MemorySizeUtils.sizeOf(forecastRuns);
        }
    }
}

/*
 * Declares a store of external forecast times that is read and written by an integer index
 * together with a value resolution period, and that reports its own memory use through
 * MemorySizeProvider. Besides plain get and set, it exposes capacity control, creation of a finer
 * instance for an index and a left shift of entries, plus searches for the last matching time. The
 * search methods take caller-owned buffer arrays and a count of the index entries to use, and the
 * final search hands each time it finds to a consumer instead of returning one.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.timeseries.TimeStep;

public interface ExternalForecastTimes extends MemorySizeProvider {
    long get(int index, Period valueResolution);

    boolean set(int index, Period valueResolution, long externalForecastTime);

    void setCapacity(int capacity);

    ExternalForecastTimes createFiner(int index);
    
    int getUnusedCapacityMemory(int index);

    void shiftLeft(int fromIndexInclusive, int shift);

    long getLastNonWhatIfNonModifierExternalForecastTime(ModuleInstanceIds id, @Nullable String waterBalanceArea, EnsembleMember ensembleMember, @Nullable short[] externalForecastTimeIndices, @Nullable Ensemble[] ensemblesBuffer, @Nullable SystemActivityDescriptor[] systemActivityDescriptorBuffer, Period[] valueResolutions, int externalForecastTimeIndicesCount);

    long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(Period valueResolution, TimeStep interval, @Nullable TimeSet productTimes, int productId, EnsembleMember ensembleMember, @Nullable RowIdSet locationIds, @Nullable SystemActivityDescriptor[] systemActivityDescriptorBuffer, Period[] valueResolutions, @Nullable short[] externalForecastTimeIndices, @Nullable Ensemble[] ensemblesBuffer, long[] externalForecastTimesBuffer, int externalForecastTimeIndicesCount);

    void findsExternalForecastTimeNonWhatIfNonModifierNonTemporary(TimeSet searchTimes, int productId, EnsembleMember ensembleMember, @Nullable SystemActivityDescriptor[] systemActivityDescriptorBuffer, Period[] valueResolutions, @Nullable short[] externalForecastTimeIndices, @Nullable Ensemble[] ensemblesBuffer, long[] externalForecastTimesBuffer, int externalForecastTimeIndicesCount, @Nullable RowIdSet locations, long lastExternalForecastTime, long lastForecastTime, LongConsumer<Error> externalForecastTimeFound);
}

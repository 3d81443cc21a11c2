/*
 * Caches TimeSeriesInfo objects so that a FewsTimeSeriesHeader can find its info through a hash
 * over location, any-location set, module run descriptor, ensemble member, view period and
 * external forecast time. put adds entries to a mutable EntrySet; once that set holds more than
 * 65520 entries, compact moves them all into a new UnmodifiableSet, joins it with the earlier
 * ones, sorts them and rebuilds the min/max hash arrays. get searches the mutable set first and
 * then the sorted sets. Hash codes must agree between infos and headers, and match decides the
 * final equality.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UnmodifiableSet;

/**
 * High performance read cache for TimeSeriesInfo's.
 * Use put/get for storing/retrieving TimeSeriesInfo's.
 * TimeSeriesInfo is indexed on Location, TimeSeriesSet, ModuleRunDescriptor, EnsembleMember, ViewPeriod
 * and last external forecast time.
 */
final class TimeSeriesInfoCache {
    /**
     * sets, minHashCodes and maxHashCodes are parallel: index i holds the smallest and largest
     * hash in sets[i]; compact rebuilds all three together.
     */
    private UnmodifiableSet<TimeSeriesInfo>[] sets = UnmodifiableSet.clasz.emptyArray();
    private int[] minHashCodes = Clasz.ints.emptyArray();
    private int[] maxHashCodes = Clasz.ints.emptyArray();
    private final EntrySet<InfoEntry> cache = new EntrySet<InfoEntry>(InfoEntry.clasz);

    private static final class InfoEntry extends Entry<InfoEntry> {
        static final Clasz<InfoEntry> clasz = Clasz.get(InfoEntry.class);
        private final TimeSeriesInfo info;

        private InfoEntry(final TimeSeriesInfo info) {
            // The hash is computed once from the info, so the fields it covers must not change
            // while the entry is cached.
            super(calculateHashCode(info));
            this.info = info;
        }
    }

    private static int calculateHashCode(TimeSeriesInfo timeSeriesInfo) {
        return calculateHashCode(
            timeSeriesInfo.getLocation(),
            timeSeriesInfo.getTimeSeriesSet(),
            timeSeriesInfo.getModuleRunDescriptor(),
            timeSeriesInfo.getEnsembleMember(),
            timeSeriesInfo.getViewPeriod(),
            timeSeriesInfo.getLastExternalForecastTime()
        );
    }

    private static int calculateHashCode(FewsTimeSeriesHeader timeSeriesHeader) {
        return calculateHashCode(
            timeSeriesHeader.getLocation(),
            timeSeriesHeader.getTimeSeriesSet().forAnyLocation(),
            timeSeriesHeader.getModuleRunDescriptor(),
            timeSeriesHeader.getEnsembleMember(),
            timeSeriesHeader.getViewPeriod(),
            timeSeriesHeader.getExternalForecastTime()
        );
    }

    // Infos and headers must produce the same hash code for the same key
    private static int calculateHashCode(
        Location location,
        TimeSeriesSet.AnyLocation anyLocationTimeSeriesSet,
        ModuleRunDescriptor moduleRunDescriptor,
        EnsembleMember ensembleMember,
        Period viewPeriod,
        long lastExternalForecastTime
    ) {
        // Optional parts only contribute when present; for example, with a none descriptor, MAIN
        // member and Long.MIN_VALUE forecast time, the hash is 31*(31*location + set) + period
        // before Entry.hash.
        int hashCode = 31*location.hashCode() + anyLocationTimeSeriesSet.hashCode();
        if (!moduleRunDescriptor.isNone()) hashCode = 31*hashCode + moduleRunDescriptor.hashCode();
        if (ensembleMember != EnsembleMember.MAIN) hashCode = 31*hashCode + ensembleMember.hashCode();
        hashCode = 31*hashCode + viewPeriod.hashCode();
        if ( lastExternalForecastTime != Long.MIN_VALUE) {
            hashCode = 31*hashCode + Long.hashCode(lastExternalForecastTime);
        }
        if (hashCode == 0) ++hashCode; // never use 0 as hash code
        // we add a little more hash
        return Entry.hash(hashCode);
    }

    private static boolean match(final TimeSeriesInfo info, final FewsTimeSeriesHeader timeSeriesHeader) {
        if (timeSeriesHeader.getLocation() != info.getLocation()) return false;
        if (timeSeriesHeader.getTimeSeriesSet().forAnyLocation() != info.getTimeSeriesSet()) return false;
        // The original location takes part in matching but not in the hash, so headers that differ
        // only in it share a hash and are told apart here.
        if (timeSeriesHeader.getOriginalLocation() != info.getOriginalLocation()) return false;
        if (timeSeriesHeader.getExternalForecastTime() != info.getLastExternalForecastTime()) return false;
        if (timeSeriesHeader.getModuleRunDescriptor() != info.getModuleRunDescriptor()) return false;
        if (!timeSeriesHeader.getEnsembleMember().fastEquals(info.getEnsembleMember())) return false;
        return timeSeriesHeader.getViewPeriod().fastEquals(info.getViewPeriod());
    }

    void clear() {
        cache.clear();
        sets = UnmodifiableSet.clasz.emptyArray();
    }

    @Nullable TimeSeriesInfo get(FewsTimeSeriesHeader timeSeriesHeader) {
        int hashCode = calculateHashCode(timeSeriesHeader);
        // Recent puts live in the mutable set, so it is searched before the compacted sets.
        final InfoEntry entry = cache.get(hashCode, timeSeriesHeader, (o1, o2) -> match(((InfoEntry) o1).info, (FewsTimeSeriesHeader) o2));
        if (entry != null) {
            return entry.info;
        }

        int firstIndex = UnmodifiableSet.getFirstIndex(minHashCodes, maxHashCodes, hashCode);
        // A result of -1 from getFirstIndex is treated as no candidate set.
        if (firstIndex == -1) {
            return null;
        }
        final int[] minHashCodes = this.minHashCodes; // use local variable for efficiency
        final UnmodifiableSet<TimeSeriesInfo>[] sets = this.sets; // use local variable for efficiency
        for (int n = sets.length; firstIndex < n; ++firstIndex) {
            // The scan relies on the sets being ordered by UnmodifiableSet.sort and stops at the
            // first set whose minimum exceeds the hash.
            if (hashCode < minHashCodes[firstIndex]) {
                return null;
            }
            TimeSeriesInfo info = sets[firstIndex].get(hashCode, timeSeriesHeader, TimeSeriesInfoCache::match);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    void put(TimeSeriesInfo timeSeriesInfo) {
        cache.add(new InfoEntry(timeSeriesInfo));
        // More than 65520 pending entries triggers a merge into the sorted sets.
        if (cache.size() > 65520) compact();
    }

    /**
     * Merges all cached entries into the 'sorted' entry sets.
     */
    private void compact() {
        InfoEntry[] array = cache.toArray(new InfoEntry[cache.size()]);
        TimeSeriesInfo[] infos = new TimeSeriesInfo[array.length];
        for (int i = 0; i < infos.length; ++i) infos[i] = array[i].info;
        // The mutable set is emptied after its infos are copied out, so each info ends up in
        // exactly one place.
        cache.clear();

        // The new set hashes its infos with the same function as put, so lookups by header keep
        // finding them.
        UnmodifiableSet<TimeSeriesInfo>[] array2 = ObjectUtils.unchecked(UnmodifiableSet.clasz.join(sets, new UnmodifiableSet[]{new UnmodifiableSet<>(
            infos,
            info -> calculateHashCode((TimeSeriesInfo) info)
        )}));
        sets = UnmodifiableSet.sort(array2);
        // Min and max arrays are recomputed from the newly sorted order so that their indices line
        // up with sets.
        minHashCodes = Clasz.ints.newArrayFromMapped(
            sets, unmodEntrySet -> unmodEntrySet.getMinHashCode()
        );
        maxHashCodes = Clasz.ints.newArrayFromMapped(
            sets, unmodtModuleInstanceDescriptorEntrySet -> unmodtModuleInstanceDescriptorEntrySet.getMaxHashCode()
        );
    }
}

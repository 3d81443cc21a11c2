/*
 * Caches TimeSeriesInfo objects so a FewsTimeSeriesHeader can be resolved to the matching info,
 * using two tiers. Each put goes into a mutable EntrySet. Once that set passes 65520 entries,
 * compact moves its contents into a new read-only hash set, and that set is joined with the
 * earlier ones and re-sorted. The parallel minHashCodes and maxHashCodes arrays are rebuilt
 * alongside. A lookup computes the same hash from the header as was computed from the info, tries
 * the mutable tier first, and then scans the read-only sets.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReadOnlyHashSet;

class TimeSeriesInfoCache {
    private ReadOnlyHashSet<TimeSeriesInfo>[] sets = ReadOnlyHashSet.clasz.emptyArray();
    private int[] minHashCodes = Clasz.ints.emptyArray();
    private int[] maxHashCodes = Clasz.ints.emptyArray();
    private EntrySet<InfoEntry> cache = null;

    private static int calculateHashCode(TimeSeriesInfo info) {
        return calculateHashCode(info.getLocation(), info.getTimeSeriesSet(),
                info.getModuleRunDescriptor(), info.getEnsembleMember(),
                info.getViewPeriod(), info.getLastExternalForecastTime());
    }

    private static int calculateHashCode(FewsTimeSeriesHeader header) {
        return calculateHashCode(header.getLocation(), header.getTimeSeriesSet().forAnyLocation(),
                header.getModuleRunDescriptor(), header.getEnsembleMember(),
                header.getViewPeriod(), header.getExternalForecastTime());
    }

    private static int calculateHashCode(Location location, TimeSeriesSet.AnyLocation timeSeriesSet,
                                         ModuleRunDescriptor moduleRunDescriptor, EnsembleMember ensembleMember,
                                         Period viewPeriod, long externalForecastTime) {
        // Module run descriptor, ensemble member and external forecast time are mixed in only when
        // they differ from NONE, MAIN and Long.MIN_VALUE. So a default value leaves the hash
        // exactly as if the field were absent.
        int hashCode = 31 * location.hashCode() + timeSeriesSet.hashCode();
        if (moduleRunDescriptor != ModuleRunDescriptor.NONE) {
            hashCode = 31 * hashCode + moduleRunDescriptor.hashCode();
        }
        if (ensembleMember != EnsembleMember.MAIN) {
            hashCode = 31 * hashCode + ensembleMember.hashCode();
        }
        hashCode = 31 * hashCode + viewPeriod.hashCode();
        if (externalForecastTime != Long.MIN_VALUE) {
            hashCode = 31 * hashCode + Long.hashCode(externalForecastTime);
        }
        // A combined value of 0 is mapped to 1, so Entry.hash never receives zero from this
        // method.
        if (hashCode == 0) {
            hashCode = 1;
        }
        return Entry.hash(hashCode);
    }

    /**
     * Location, time series set, original location and module run descriptor are compared by
     * identity, while ensemble member and view period use equals. Original location is checked
     * here but is not part of the hash, so infos that differ only in it share a hash code and are
     * told apart only by this test.
     */
    private static boolean match(TimeSeriesInfo info, FewsTimeSeriesHeader header) {
        if (header.getLocation() != info.getLocation()) return false;
        if (header.getTimeSeriesSet().forAnyLocation() != info.getTimeSeriesSet()) return false;
        if (header.getOriginalLocation() != info.getOriginalLocation()) return false;
        if (header.getExternalForecastTime() != info.getLastExternalForecastTime()) return false;
        if (header.getModuleRunDescriptor() != info.getModuleRunDescriptor()) return false;
        if (!header.getEnsembleMember().equals(info.getEnsembleMember())) return false;
        return header.getViewPeriod().equals(info.getViewPeriod());
    }

    void clear() {
        if (cache != null) cache.clear();
        sets = ReadOnlyHashSet.clasz.emptyArray();
    }

    TimeSeriesInfo get(FewsTimeSeriesHeader header) {
        if (cache == null) return null;
        int hashCode = calculateHashCode(header);
        // The mutable tier is searched first because entries added since the last compact exist
        // only there.
        InfoEntry infoEntry = cache.get(hashCode, header, (entry, fewsTimeSeriesHeader) -> match(((InfoEntry) entry).info, (FewsTimeSeriesHeader) fewsTimeSeriesHeader));
        if (infoEntry != null) return infoEntry.info;
        int[] mins = minHashCodes;
        // getFirstIndex picks the first read-only set whose hash range may contain the code; -1
        // means no set can contain it.
        int i = ReadOnlyHashSet.getFirstIndex(mins, maxHashCodes, hashCode);
        if (i == -1) return null;
        ReadOnlyHashSet<TimeSeriesInfo>[] sets = this.sets;
        for (; i < sets.length; ++i) {
            // The loop relies on the sets being ordered so that, once the hash is below a set's
            // minimum, no later set can hold it.
            if (hashCode < mins[i]) return null;
            TimeSeriesInfo timeSeriesInfo = sets[i].get(hashCode, header, TimeSeriesInfoCache::match);
            if (timeSeriesInfo != null) return timeSeriesInfo;
        }
        return null;
    }

    void put(TimeSeriesInfo info) {
        if (cache == null) cache = new EntrySet<>();
        cache.add(new InfoEntry(info));
        // Compacting at this size keeps the mutable set bounded and pushes older entries into the
        // read-only sets.
        if (cache.size() > 65520) compact();
    }

    // moves the entries of the mutable cache into a new sorted read-only set
    private void compact() {
        InfoEntry[] oldInfos = cache.toArray(new InfoEntry[cache.size()]);
        TimeSeriesInfo[] newInfos = new TimeSeriesInfo[oldInfos.length];
        for (int i = 0; i < newInfos.length; ++i) newInfos[i] = oldInfos[i].info;
        // The mutable set is emptied after copying, so each entry lives in only one tier.
        cache.clear();
        sets = ReadOnlyHashSet.sort(ReadOnlyHashSet.clasz.join(sets, new ReadOnlyHashSet[]{new ReadOnlyHashSet<>(newInfos, TimeSeriesInfoCache::calculateHashCode)}));
        // Both arrays are rebuilt from the freshly sorted sets, so index i of each array describes
        // sets[i], as get requires.
        minHashCodes = Clasz.ints.newArrayFromMapped(sets, ReadOnlyHashSet::getMinHashCode);
        maxHashCodes = Clasz.ints.newArrayFromMapped(sets, ReadOnlyHashSet::getMaxHashCode);
    }

    /**
     * The hash is computed once from the wrapped info at construction, with the same combiner used
     * for header lookups.
     */
    private static final class InfoEntry extends Entry {
        private final TimeSeriesInfo info;

        private InfoEntry(TimeSeriesInfo info) {
            super(calculateHashCode(info));
            this.info = info;
        }
    }
}

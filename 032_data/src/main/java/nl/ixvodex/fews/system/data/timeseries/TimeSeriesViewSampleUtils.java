/*
 * Supports stored sample time series by grouping sample times per location, turning samples into
 * time series queries, indexing converted sample arrays by module instance, ensemble member and
 * group, and blanking old sample values that new data does not overwrite. The map built by sort is
 * keyed through getKey, and the clearing step looks up the same keys, creating empty arrays where
 * a group has none and appending them to the converted list. Sample times must reach the clearing
 * step sorted per location, since membership is tested by binary search.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

final class TimeSeriesViewSampleUtils
{

	private TimeSeriesViewSampleUtils() { }

	/**
	 * Times are collected per location id, then each array is sorted ascending so
	 * clearNonOverwrittenOldSampleValue can binary search it; duplicate times are kept. Example:
	 * samples (A,300), (A,100), (B,50) give A -> [100, 300] and B -> [50].
	 */
	static Map<String, long[]> getSortedSampleTimesPerLocation(Sample[] samples)
	{
		HashMap<String, LongArrayBuilder> samplesPerLocation = new HashMap<>();
		for (Sample sample : samples)
			samplesPerLocation.computeIfAbsent(sample.getLocationId(), Clasz.longs::newArrayBuilder).add(sample.getTime());
		Map<String, long[]> result = new HashMap<>();
		for (Map.Entry<String, LongArrayBuilder> entry : samplesPerLocation.entrySet())
		{
			long[] times = entry.getValue().build();
			Arrays.sort(times);
			result.put(entry.getKey(), times);
		}
		return result;
	}

	/**
	 * Adds one query per time series key found for each sample, each query covering only the
	 * instant of that sample; samples whose location id is unknown to locations add nothing.
	 */
	static TimeSeriesQueries getSampleQueries(TimeSeriesBlobs timeSeriesBlobs,
																						Sample[] samples,
																						RegionLocations locations,
																						TimeSeriesKeys timeSeriesKeys)
	{
		TimeSeriesQueries timeSeriesQueries = new TimeSeriesQueries(10);
		for (Sample sample : samples)
		{
			// The keys object is a reused buffer filled by findSampleTimeSeriesKeys, so it is
			// emptied per sample to keep out the keys of earlier samples.
			timeSeriesKeys.clear();
			Location location = locations.getByPersistentId(sample.getLocationId());
			if (location == null)
				continue;
			timeSeriesBlobs.findSampleTimeSeriesKeys(location, Period.create(sample.getTime()), timeSeriesKeys);
			long time = sample.getTime();
			Period period = new Period(time, time);
			for (int i = 0, size = timeSeriesKeys.size(); i < size; i++)
				timeSeriesQueries.add(
						timeSeriesKeys.getTimeSeriesGroup(i),
						timeSeriesKeys.getModuleInstanceId(i),
						timeSeriesKeys.getEnsembleMember(i),
						period);
		}
		return timeSeriesQueries;
	}

	/**
	 * Indexes converted arrays by module instance plus ensemble member and then by group index,
	 * keeping only arrays that have a resolved group, a SAMPLE value type and a module instance
	 * other than none.
	 */
	static Map<Object, IntMap<TimeSeriesArray<FewsTimeSeriesHeader>>> sort(TimeSeriesArrays<FewsTimeSeriesHeader> arrays)
	{
		Map<Object, IntMap<TimeSeriesArray<FewsTimeSeriesHeader>>> timeSeriesArraysPerInstance = new HashMap<>();
		ModuleInstanceDescriptor instance = null;
		EnsembleMember member = null;
		IntMap<TimeSeriesArray<FewsTimeSeriesHeader>> timeSeriesArrays = null;
		for (int i = 0, size = arrays.size(); i < size; i++)
		{
			TimeSeriesArray<FewsTimeSeriesHeader> array = arrays.get(i);
			FewsTimeSeriesHeader header = array.getHeader();
			TimeSeriesGroup group = header.getResolvedTimeSeriesGroup();
			if (group != null && header.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE && !header.getModuleInstanceDescriptor().isNone())
			{
				// The map lookup is repeated only when the instance (compared by identity) or the
				// member differs from the previous kept array, so consecutive arrays of one
				// instance and member reuse the last IntMap.
				if (instance != header.getModuleInstanceDescriptor() || !header.getEnsembleMember().fastEquals(member))
				{
					timeSeriesArrays = timeSeriesArraysPerInstance.computeIfAbsent(getKey(header.getModuleInstanceDescriptor(), header.getEnsembleMember()), k -> new IntMap<>());
					instance = header.getModuleInstanceDescriptor();
					member = header.getEnsembleMember();
				}
				assert timeSeriesArrays != null;
				try
				{
					timeSeriesArrays.extend(group.getIndex(), array);
				}
				catch (DuplicateException e)
				{
					// A second array for the same group index under one key is rejected, because
					// each group maps to exactly one array.
					throw new IllegalArgumentException(String.format("Only one array per sample time series allowed %s", group));
				}
			}
		}
		return timeSeriesArraysPerInstance;
	}

	/**
	 * The main member keys by the module instance alone and any other member by a compound key;
	 * sort and the clearing step both use this method, so their keys match.
	 */
	private static Object getKey(ModuleInstanceDescriptor instance, EnsembleMember member)
	{
		return member == EnsembleMember.MAIN ? instance : new CompoundKey(instance, member);
	}

	private static int clearNonOverwrittenOldSampleValues(TimeSeriesBlob blob,
																												TimeSeriesGroup group,
																												EnsembleMember member,
																												TimeSeriesArray<?> timeSeries,
																												long[] sampleTimes,
																												byte[] inputStepsBytes,
																												TimeSeriesBlobs timeSeriesBlobs)
	{
		// Stored steps of at most 8 bytes are handled as one time without decoding the blob: the
		// shared empty array, compared by identity, stands for the blob start time, and otherwise
		// the first 8 bytes are read as a long.
		if (inputStepsBytes.length <= 8)
			return clearNonOverwrittenOldSampleValue(timeSeries,
					sampleTimes, inputStepsBytes == Clasz.bytes.emptyArray() ?
							blob.getPeriod().getStartTime() :  // empty block, compare with blob start time
							BinaryUtils.getLong(inputStepsBytes, 0));

		// Longer step data is decoded into an array over any time with no task run, and each
		// stored time is checked in turn; the result counts the values cleared.
		TimeSeriesArray<?> inputTimesArray = blob.toTimeSeriesArray(
				group, member, null, timeSeriesBlobs,
				inputStepsBytes, null, Period.ANY_TIME, TaskRunDescriptor.NONE);
		assert inputTimesArray != null;
		int result = 0;
		for (int i = 0, size = inputTimesArray.size(); i < size; i++)
		{
			result += clearNonOverwrittenOldSampleValue(timeSeries, sampleTimes, inputTimesArray.getTime(i));
		}
		return result;
	}

	/**
	 * An old time is blanked only if the new series has no value there and the time is one of the
	 * location's sample times. Example: with sample times [100, 200], old times 100, 200 and 300,
	 * and a new series holding 100, only 200 becomes NaN flagged DELETED.
	 */
	private static int clearNonOverwrittenOldSampleValue(TimeSeriesArray<?> timeSeries, long[] sampleTimes, long time)
	{
		if (timeSeries.containsTime(time))
			return 0;
		if (Arrays.binarySearch(sampleTimes, time) < 0)
			return 0;
		timeSeries.putValue(time, Float.NaN, Flag.Bytes.DELETED);
		return 1;
	}

	/* package private */
	static int clearNonOverwrittenOldSampleValues(TimeSeriesArrays<FewsTimeSeriesHeader> converted,
																								Map<Object, IntMap<TimeSeriesArray<FewsTimeSeriesHeader>>> converters,
																								Map<String, long[]> sampleTimesPerLocationId,
																								TimeSeriesBlob blob,
																								TimeSeriesBlobs timeSeriesBlobs,
																								RegionConfig regionConfig,
																								TimeSeriesHeaderFactory headerFactory) throws DataStoreException
	{
		// Synch level and expiry span come from the first converted header; when nothing was
		// converted they fall back to -1 and Long.MIN_VALUE.
		FewsTimeSeriesHeader firstHeader = converted.isEmpty() ? null : converted.get(0).getHeader();
		int synchLevel = firstHeader == null ? -1 : firstHeader.getTimeSeriesSet().getSynchLevel();
		long expiryTimeSpanMillis = firstHeader == null ? Long.MIN_VALUE : firstHeader.getTimeSeriesSet().getExpiryTimeSpanMillis();
		TimeSeriesGroup groups = blob.getTimeSeriesGroup();
		Ensemble ensembleMembers = blob.getEnsembleMembers();
		// Reused by createEmptyArray as the buffer for each header it builds.
		FewsTimeSeriesHeaders emptyHeaders = new FewsTimeSeriesHeaders(1);
		String moduleInstanceId = blob.getModuleInstanceId();
		assert moduleInstanceId != null;
		ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().getByPersistentId(moduleInstanceId);
		// A blob whose module instance is not in the region configuration clears nothing.
		if (moduleInstanceDescriptor == null)
			return 0;
		int result = 0;
		EnsembleMember prevMember = null;
		IntMap<TimeSeriesArray<FewsTimeSeriesHeader>> timeSeriesArrays = null;
		for (int e = 0, ensembleSize = ensembleMembers.size(); e < ensembleSize; e++)
		{
			EnsembleMember ensembleMember = ensembleMembers.get(e);
			for (int g = 0, groupSize = groups.size(); g < groupSize; g++)
			{
				TimeSeriesGroup group = groups.get(g);
				assert group.isResolved();
				// prevMember is null only while timeSeriesArrays is null, so the short-circuit
				// keeps fastEquals off null; the IntMap is fetched or created again only when the
				// member changes.
				if (timeSeriesArrays == null || !prevMember.fastEquals(ensembleMember))
				{
					timeSeriesArrays = converters.computeIfAbsent(getKey(moduleInstanceDescriptor, ensembleMember), o -> new IntMap<>());
					prevMember = ensembleMember;
				}
				TimeSeriesArray<FewsTimeSeriesHeader> timeSeries = getTimeSeriesArray(converted, timeSeriesArrays, group, moduleInstanceDescriptor,
						ensembleMember, regionConfig, headerFactory, synchLevel, expiryTimeSpanMillis, emptyHeaders);
				if (timeSeries == null)
					continue;
				// A location without sample times gets the empty array, so nothing is cleared for
				// it; getBytes supplies the stored steps of group g in this blob.
				result += clearNonOverwrittenOldSampleValues(blob, group, ensembleMember, timeSeries,
						ObjectUtils.defaultIfNull(sampleTimesPerLocationId.get(group.getLocationId()), Clasz.longs.emptyArray()),
						timeSeriesBlobs.getBytes(blob, g), timeSeriesBlobs);
			}
		}
		return result;
	}

	@Nullable
	private static TimeSeriesArray<FewsTimeSeriesHeader> getTimeSeriesArray(TimeSeriesArrays<FewsTimeSeriesHeader> converted,
																																					IntMap<TimeSeriesArray<FewsTimeSeriesHeader>> timeSeriesArrays, TimeSeriesGroup group,
																																					ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember,
																																					RegionConfig regionConfig, TimeSeriesHeaderFactory headerFactory, int synchLevel,
																																					long expiryTimeSpanMillis, FewsTimeSeriesHeaders emptyHeaders) throws DataStoreException
	{
		// Returns the array already indexed for the group, or else a new empty one added both to
		// the IntMap and to converted, so the caller's list grows and later lookups find it.
		TimeSeriesArray<FewsTimeSeriesHeader> timeSeries = timeSeriesArrays.get(group.getIndex());
		if (timeSeries != null)
			return timeSeries;
		timeSeries = createEmptyArray(regionConfig, headerFactory, synchLevel, expiryTimeSpanMillis, emptyHeaders, group, moduleInstanceDescriptor, ensembleMember);
		if (timeSeries == null)
			return null;
		timeSeriesArrays.put(group.getIndex(), timeSeries);
		converted.add(timeSeries);
		return timeSeries;
	}

	@Nullable
	private static TimeSeriesArray<FewsTimeSeriesHeader> createEmptyArray(RegionConfig regionConfig,
																																				TimeSeriesHeaderFactory headerFactory,
																																				int synchLevel,
																																				long expiryTimeSpanMillis,
																																				FewsTimeSeriesHeaders emptyHeaders,
																																				TimeSeriesGroup oldGroup,
																																				ModuleInstanceDescriptor moduleInstanceDescriptor,
																																				EnsembleMember ensembleMember) throws DataStoreException
	{
		// The set is resolved for the main member first and narrowed to the ensemble member
		// afterwards; a group that yields no set gives null.
		TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(oldGroup, moduleInstanceDescriptor.getPersistentId(),
				EnsembleMember.MAIN, synchLevel, regionConfig, RelativePeriod.NEVER, false, false, headerFactory.getTimeSeriesSetBuilder());
		if (timeSeriesSet == null)
			return null;
		if (ensembleMember != EnsembleMember.MAIN)
			timeSeriesSet = timeSeriesSet.createForEnsembleSelection(ensembleMember.toSelection());
		TimeSeriesSet expiredRunTimeSet = timeSeriesSet.createForExpiryTime(expiryTimeSpanMillis);
		// The buffer is cleared before use and only the first header created is taken; no header
		// means no array.
		emptyHeaders.clear();
		headerFactory.createTimeSeriesHeader(expiredRunTimeSet, emptyHeaders::add);
		if (emptyHeaders.isEmpty())
			return null;
		FewsTimeSeriesHeader header = emptyHeaders.get(0);
		// The new array starts empty and takes its value resolution from the header's parameter.
		TimeSeriesArray<FewsTimeSeriesHeader> timeSeries = new TimeSeriesArray<>(TimeSeriesArray.Type.SCALAR, header, IrregularTimeStep.INSTANCE, 0);
		timeSeries.setDefaultValueResolution(header.getParameter().getValueResolution());
		return timeSeries;
	}
}

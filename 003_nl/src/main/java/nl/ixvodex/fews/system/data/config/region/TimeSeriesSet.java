/*
 * Describes, for one workflow step, which time series to read or write: module instances,
 * parameter with qualifiers, locations, time series type, time step, periods and ensemble
 * selection. The createFromCastor methods look up the ids of a parsed configuration element in
 * region configuration, check them, and build an instance through the validating public
 * constructor. getCastorObject turns an instance back into such an element. Each create and new
 * method returns either this instance or a copy made by the private constructor, which shares the
 * OptionalFields holder and, unless locations or relation change, the location caches.
 * Configuration fields are final; only the cache fields, filled on first use, change after
 * construction.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType;
import nl.ixvodex.fews.castor.ExternalForecastSearchPeriodChoice;
import nl.ixvodex.fews.castor.ExternalForecastSearchPeriodChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice3;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice4;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.TimeSeriesValueTypeEnumStringType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * A definition which parameters to read for which locations in a workflow step.
 *
 * The definition contains an optional module instance, a parameter (with qualifiers), a location selection, and a reference timestamp.
 * This information can be used to read a collection of time series from a database.
 * Multiple users can share (manipulate) the object, therefore instances of this class are immutable.
 * Internal caching is done to speed up the process.
 *
 * In order to create a derived object with slightly different properties pick any 'create' method.
 */
public final class TimeSeriesSet implements MemorySizeProvider, nl.ixvodex.fews.openapi.TimeSeriesSet {

	/**
	 * The logger for this class.
	 */
	private static final Logger log = Logger.getLogger(TimeSeriesSet.class);

	/** The number of bytes used to represent an instance of the receiving class. */
	private static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesSet.class);

	/**
	 * Starts at -1 so that incrementAndGet gives the first instance identity 0 and each later
	 * instance the next integer. It is shared by all instances through the initializer of the
	 * identity field, so derived copies get their own numbers too.
	 */
	private static final AtomicInteger IDENTITY_FACTORY = new AtomicInteger(-1);


	/**
	 * An empty array.
	 */
	public static final TimeSeriesSet[] EMPTY_ARRAY = {};

	/** Unique identity nummer */
	private final int identity = IDENTITY_FACTORY.incrementAndGet();

	/** The module instance ids. */
	private final ModuleInstanceDescriptors moduleInstanceDescriptors;

	/** Possible value types for this instance. */
	private final TimeSeriesValueType valueType;

	/** The parameters to read. */
	private final Parameter parameter;

	/** Optional domain parameters - only used for spectra and rating curves. */
	private final Parameters domainParameters;

	/** The qualifier set. */
	private final QualifierSet qualifierSet;

	/** Time series type */
	private final TimeSeriesType timeSeriesType;

	/** The optional time step. If omitted an irregular time step is used. */
	private final TimeStep timeStep;

	/** Defines which ensemble members to write and/or read, NONE represents 'do not use info in timeseriesset */
	private final EnsembleSelection ensembleSelection;

	/** The relation for which the timeseriesset is used (NONE means no relation). */
	private final LocationRelation locationRelation;

	/**
	 * The locations as configured, before visibility filtering and before the location relation is
	 * applied. It may be a LocationSet, which getLocationSet, getRelationAndVisibilityTimes,
	 * getSubTimeSeriesSets and getCastorObject detect with instanceof.
	 */
	private final Locations originalLocations;

	/** If no view period specified then {@link RelativePeriod#NEVER} is used. */
	private final RelativePeriod relativeViewPeriod;

	/**
	 * True when the start of the configured view or forecast period may be overruled;
	 * createFromCastor also sets it when the period element has no start at all.
	 */
	private final boolean startOverrulable;

	/**
	 * Counterpart of startOverrulable for the period end, set when endOverrulable is configured or
	 * the period element has no end.
	 */
	private final boolean endOverrulable;

	/**
	 * Expiry span in milliseconds; Long.MIN_VALUE stands for no expiry, and getCastorObject writes
	 * an expiry element only when the value is positive.
	 */
	private final long expiryTimeSpanMillis;

	/**
	 * The value -1 stands for no synch level; getSynchLevel maps configured values into this
	 * field, and temporary time series get 9.
	 */
	private final int synchLevel;

	/**
	 * Combined with the time series type in isWritable: only external types with a writable mode
	 * count as writable.
	 */
	private final TimeSeriesReadWriteMode readWriteMode;

	/**
	 * Holder for rarely set properties; when all of them have their defaults it is the shared
	 * OptionalFields.NONE, so most instances keep one reference instead of nine fields.
	 */
	private final OptionalFields o;

	/**
	 * The base times series set is at the top of the stack of nested time series sets.
	 */
	private final TimeSeriesSet baseTimeSeriesSet;


	/** Hash code. */
	private int cachedHashCode = 0; // memoized


	/**
	 * Last result of getLocations together with the normalized period it was computed for,
	 * replaced as a new Box on each cache miss. Derived instances that keep the same locations and
	 * relation receive the Box reference held at the moment of derivation; later replacements in
	 * either instance are not seen by the other.
	 */
	private Box<Period, Locations> cachedRelatedVisibleLocations = null;
	/**
	 * Result of LocationUtils.getRelationAndVisibilityTimes for the original locations, relation
	 * and optional constraint. It is null until first needed, then reused by normalizePeriod and
	 * normalizedPeriodEquals without recomputation.
	 */
	private long[] cachedRelationAndVisibilityTimes = null;

	/** Create new instance if needed to improve performance */
	private TimeSeriesSets cachedSubTimeSeriesSets = null;

	/**
	 * Lazily built counterparts returned by getHistoricalSimulatedTimeSeriesSet and
	 * getForecastSimulatedTimeSeriesSet; null until the first call that passes all the conditions
	 * of the matching method.
	 */
	private TimeSeriesSet cachedHistoricalTimeSeriesSet = null;
	private TimeSeriesSet cachedForecastTimeSeriesSet = null;


	/**
	 * Adds to the shallow size of this object the original locations, but only when they are an
	 * UnmodifiableLocationList, plus the cached times array and, when present, the cached Box with
	 * its period and locations. Other referenced objects such as parameter, module instances or
	 * location sets are not added here.
	 */
	@Override
	public long getMemorySize() {
		long res = SHALLOW_MEMORY_SIZE;
		if (originalLocations instanceof UnmodifiableLocationList)
			res += MemorySizeUtils.sizeOf((MemorySizeProvider) originalLocations);
		res += MemorySizeUtils.sizeOf(cachedRelationAndVisibilityTimes);
		// Without a cached Box the total stops after the times array; the Box itself and both of
		// its contents are counted only when it exists.
		if (cachedRelatedVisibleLocations == null) return res;
		res += Box.SHALLOW_MEMORY_SIZE;
		res += MemorySizeUtils.sizeOf((Object) cachedRelatedVisibleLocations.getObject0());
		res += MemorySizeUtils.sizeOf((MemorySizeProvider) cachedRelatedVisibleLocations.getObject1());
		return res;
	}

	/**
	 * Returns this when the set is not writable, that is for non-external types or for a mode that
	 * is not writable. Otherwise every field is copied with TimeSeriesReadWriteMode.READ_ONLY; the
	 * location caches are passed on because locations and relation stay the same.
	 */
	public TimeSeriesSet toReadOnly() {
		if (!isWritable())
			return this;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				TimeSeriesReadWriteMode.READ_ONLY,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	/**
	 * For more concise implementation of TimeSeriesSet class in memory.
	 */
	private static final class OptionalFields {

		/**
		 * The shared instance used whenever every optional property has its default value; get
		 * compares its arguments against these very constants by identity to decide whether to
		 * return it.
		 */
		static final OptionalFields NONE = new OptionalFields("", RelativePeriod.NEVER, TimeSpan.NONE, RelativePeriod.NEVER, RelativePeriod.TO_ZERO, IrregularTimeStep.INSTANCE, TimeSeriesPostProcessingType.NONE, EmptyGeoMultiPoint.WGS_1984, ReadTransformation.NONE);

		/**
		 * Empty string when no description is configured; createFromCastor replaces a null
		 * description with it before building the holder.
		 */
		final String description;
		/** If no aggregation period specified then {@link RelativePeriod#NEVER} is used. */
		final RelativePeriod aggregationPeriod;
		/**
		 * TimeSpan.NONE when no cycle is configured; getCastorObject writes a cycle element only
		 * for other values.
		 */
		final TimeSpan cycle;
		/**
		 * RelativePeriod.NEVER when no forecast period is configured;
		 * getHistoricalSimulatedTimeSeriesSet returns null for any other value.
		 */
		final RelativePeriod relativeForecastPeriod;
		/**
		 * Defaults to RelativePeriod.TO_ZERO; built by getRelativeForecastSearchPeriod from either
		 * an explicit relative period or a minimum and maximum forecast age.
		 */
		final RelativePeriod relativeExternalForecastSearchPeriod;

		/** The optional time step. If omitted an irregular time step is used. */
		final TimeStep externalForecastTimeCardinalTimeStep;

		/**
		 * NONE by default; getArrayType checks this type before it looks at the value type.
		 */
		final TimeSeriesPostProcessingType postProcessingType;
		/**
		 * EmptyGeoMultiPoint.WGS_1984 by default; the public constructor rejects an empty point
		 * set for post-processing types other than NONE and VERTICAL_PROFILE.
		 */
		final GeoMultiPoint postProcessingGeoMultiPoint;
		/**
		 * Delay, multiplier, divider, incrementer and flag source column as one object;
		 * ReadTransformation.NONE by default, and getCastorObject writes only its non-default
		 * parts.
		 */
		final ReadTransformation readTransformation;

		/**
		 * Returns the shared NONE when every argument is the identical default constant, else a
		 * new holder. Defaults are tested with != rather than equals, so an argument that is
		 * merely equal to a default but a different object still yields a separate holder.
		 */
		static OptionalFields get(
				final String description,
				final RelativePeriod aggregationPeriod,
				final TimeSpan cycle,
				final RelativePeriod relativeForecastPeriod,
				final RelativePeriod relativeExternalForecastSearchPeriod,
				final TimeStep externalForecastTimeCardinalTimeStep,
				final TimeSeriesPostProcessingType timeSeriesPostProcessingType,
				final GeoMultiPoint geoMultiPoint,
				final ReadTransformation readTransformation) {
			// Example: description "" with every other argument being its default constant gives
			// false and NONE is returned; a description "Inflow" alone, or any non-default period,
			// makes it true.
			final boolean hasOptionals = description.length() > 0 ||
					aggregationPeriod != RelativePeriod.NEVER ||
					cycle != TimeSpan.NONE ||
					relativeForecastPeriod != RelativePeriod.NEVER ||
					relativeExternalForecastSearchPeriod != RelativePeriod.TO_ZERO ||
					externalForecastTimeCardinalTimeStep != IrregularTimeStep.INSTANCE ||
					readTransformation != ReadTransformation.NONE ||
					geoMultiPoint != EmptyGeoMultiPoint.WGS_1984 ||
					timeSeriesPostProcessingType != TimeSeriesPostProcessingType.NONE;
			if (!hasOptionals) return NONE;

			return new OptionalFields(
					description,
					aggregationPeriod,
					cycle,
					relativeForecastPeriod,
					relativeExternalForecastSearchPeriod,
					externalForecastTimeCardinalTimeStep,
					timeSeriesPostProcessingType,
					geoMultiPoint,
					readTransformation);
		}

		/**
		 * Private so that holders are made only through get and the NONE constant, which keeps the
		 * default case collapsed to one shared instance.
		 */
		private OptionalFields(
				final String description,
				final RelativePeriod aggregationPeriod,
				final TimeSpan cycle,
				final RelativePeriod relativeForecastPeriod,
				final RelativePeriod relativeExternalForecastSearchPeriod,
				final TimeStep externalForecastTimeCardinalTimeStep,
				final TimeSeriesPostProcessingType postProcessingType,
				final GeoMultiPoint postProcessingGeoMultiPoint,
				final ReadTransformation readTransformation) {
			this.description = description;
			this.aggregationPeriod = aggregationPeriod;
			this.cycle = cycle;
			this.relativeForecastPeriod = relativeForecastPeriod;
			this.relativeExternalForecastSearchPeriod = relativeExternalForecastSearchPeriod;
			this.externalForecastTimeCardinalTimeStep = externalForecastTimeCardinalTimeStep;
			this.postProcessingType = postProcessingType;
			this.postProcessingGeoMultiPoint = postProcessingGeoMultiPoint;
			this.readTransformation = readTransformation;
		}

		/**
		 * Compares all nine fields. Only description and post-processing points are null-checked;
		 * the other fields are dereferenced directly, so a holder with null there would throw a
		 * NullPointerException here.
		 */
		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final OptionalFields that = (OptionalFields) o;

			if (!relativeExternalForecastSearchPeriod.equals(that.relativeExternalForecastSearchPeriod)) return false;
			if (!aggregationPeriod.equals(that.aggregationPeriod)) return false;
			if (!cycle.equals(that.cycle)) return false;
			if (description != null ? !description.equals(that.description) : that.description != null) return false;
			if (!externalForecastTimeCardinalTimeStep.equals(that.externalForecastTimeCardinalTimeStep)) return false;
			if (postProcessingGeoMultiPoint != null ? !postProcessingGeoMultiPoint.equals(that.postProcessingGeoMultiPoint) : that.postProcessingGeoMultiPoint != null)
				return false;
			if (postProcessingType != that.postProcessingType) return false;
			if (!relativeForecastPeriod.equals(that.relativeForecastPeriod)) return false;
			return readTransformation.equals(that.readTransformation);
		}

		/**
		 * Hashes only the five period, span and step fields. Equal holders still get equal hashes
		 * because equals compares these same fields, while holders differing only in description,
		 * post-processing or transformation share a hash.
		 */
		@Override
		public int hashCode() {
			int result = aggregationPeriod.hashCode();
			result = 31 * result + cycle.hashCode();
			result = 31 * result + relativeForecastPeriod.hashCode();
			result = 31 * result + relativeExternalForecastSearchPeriod.hashCode();
			result = 31 * result + externalForecastTimeCardinalTimeStep.hashCode();
			return result;
		}

		/**
		 * Each createFor method copies every other field and goes through get, so setting a
		 * property back to its default can collapse the result to the shared NONE again.
		 */
		OptionalFields createForPostProcessingType(final GeoMultiPoint geoMultiPoint, final TimeSeriesPostProcessingType timeSeriesPostProcessingType) {
			return get(
					description,
					aggregationPeriod,
					cycle,
					relativeForecastPeriod,
					relativeExternalForecastSearchPeriod,
					externalForecastTimeCardinalTimeStep,
					timeSeriesPostProcessingType,
					geoMultiPoint,
					readTransformation);
		}

		OptionalFields createForReadTransformation(final ReadTransformation readTransformation) {
			return get(
					description,
					aggregationPeriod,
					cycle,
					relativeForecastPeriod,
					relativeExternalForecastSearchPeriod,
					externalForecastTimeCardinalTimeStep,
					postProcessingType,
					postProcessingGeoMultiPoint,
					readTransformation);
		}

		OptionalFields createForAggregationPeriod(final RelativePeriod aggregationPeriod) {
			return get(
					description,
					aggregationPeriod,
					cycle,
					relativeForecastPeriod,
					relativeExternalForecastSearchPeriod,
					externalForecastTimeCardinalTimeStep,
					postProcessingType,
					postProcessingGeoMultiPoint,
					readTransformation);
		}

		OptionalFields createForCycle(final TimeSpan cycle) {
			return get(
					description,
					aggregationPeriod,
					cycle,
					relativeForecastPeriod,
					relativeExternalForecastSearchPeriod,
					externalForecastTimeCardinalTimeStep,
					postProcessingType,
					postProcessingGeoMultiPoint,
					readTransformation);
		}

		/**
		 * Prints "NONE" for the shared default holder; every other holder falls back to
		 * Object.toString with its class name and identity hash.
		 */
		@Override
		public String toString() {
			if (this == NONE) return "NONE";
			return super.toString();
		}

	}

	// ----------------------------------------------------------------------
	// Constructor methods
	// ----------------------------------------------------------------------


	public static TimeSeriesSet createFromCastor(
			final TimeSeriesSetComplexType castor,
			final RegionConfig regionConfig,
			final TimeZone defaultTimeStepTimeZone) throws ValidationException {
		// Unpacks the lookup tables of the region configuration and delegates with
		// logErrorOnInvalidSynchLevel set to true, so configured synch levels 0 and 1 are
		// validated rather than mapped to -1.
		return createFromCastor(
				castor,
				regionConfig.getLocationSets(),
				regionConfig.getParameters(),
				regionConfig.getQualifiers(),
				regionConfig.getModuleInstanceDescriptors(),
				regionConfig.getModuleInstanceSets(),
				regionConfig.getLocations(),
				regionConfig.getTimeSteps(),
				defaultTimeStepTimeZone,
				regionConfig.getFlagSourceColumns(),
				true);
	}

	public static TimeSeriesSet createFromCastor(final TimeSeriesSetComplexType castor, final TaskRunDescriptor runningTaskRunDescriptor) throws ValidationException {
		// The workflow time zone becomes the default zone for time steps that are resolved from
		// this element.
		final TaskRunTime runTime = runningTaskRunDescriptor.getRunTime();

		final TimeSeriesSet res = createFromCastor(
				castor,
				runTime.getRegionConfig(),
				runTime.getWorkflowDescriptor().getTimeZone());
		// Synch level 5 is refused only for sets created inside a workflow: it is logged together
		// with the running module config file and replaced with -1 through createForSynchLevel, so
		// the caller still receives a usable set instead of an exception.
		if (res.synchLevel != 5) return res;
		log.error("Config.Error: Synch level 5 is not allowed in workflow\n" +
				runTime.getRunningModuleConfigFile());
		return res.createForSynchLevel(-1);
	}

	/**
	 * Converts the elements in order into an array of the same length; the first invalid element
	 * aborts with its ValidationException and no partial TimeSeriesSets is returned.
	 */
	public static TimeSeriesSets createFromCastor(
			final TimeSeriesSetComplexType[] castor,
			final RegionConfig regionConfig,
			final TimeZone defaultTimeStepTimeZone) throws ValidationException {
		final TimeSeriesSet[] res = new TimeSeriesSet[castor.length];
		for (int i = 0; i < res.length; ++i)
			res[i] = createFromCastor(
					castor[i],
					regionConfig,
					defaultTimeStepTimeZone);
		return new TimeSeriesSets(res);
	}

	/**
	 * Same per-element conversion, but through the task run overload, so every element also gets
	 * the synch level 5 check.
	 */
	public static TimeSeriesSets createFromCastor(
			final TimeSeriesSetComplexType[] castor,
			final TaskRunDescriptor runningTaskRunDescriptor) throws ValidationException {
		final TimeSeriesSet[] res = new TimeSeriesSet[castor.length];
		for (int i = 0; i < res.length; ++i)
			res[i] = createFromCastor(
					castor[i],
					runningTaskRunDescriptor);
		return new TimeSeriesSets(res);
	}

	/**
	 * Delegates with logErrorOnInvalidSynchLevel true, the same choice as the single-element
	 * overload taking a RegionConfig.
	 */
	public static TimeSeriesSets createFromCastor(
			final TimeSeriesSetComplexType[] castor,
			final LocationSets locationSets,
			final RegionParameters parameters,
			final RegionQualifiers qualifiers,
			final ModuleInstanceDescriptors moduleInstanceDescriptors,
			final ModuleInstanceSets moduleInstanceSets,
			final RegionLocations locations,
			final TimeSteps timeSteps,
			final TimeZone defaultTimeStepTimeZone,
			final FlagSourceColumns flagSourceColumns) throws ValidationException {
		return createFromCastor(
				castor,
				locationSets,
				parameters,
				qualifiers,
				moduleInstanceDescriptors,
				moduleInstanceSets,
				locations,
				timeSteps,
				defaultTimeStepTimeZone,
				flagSourceColumns,
				true);
	}

	/**
	 * The flag is passed unchanged to every element; with false, configured synch levels 0 and 1
	 * become -1 instead of being validated.
	 */
	public static TimeSeriesSets createFromCastor(
			final TimeSeriesSetComplexType[] castor,
			final LocationSets locationSets,
			final RegionParameters parameters,
			final RegionQualifiers qualifiers,
			final ModuleInstanceDescriptors moduleInstanceDescriptors,
			final ModuleInstanceSets moduleInstanceSets,
			final RegionLocations locations,
			final TimeSteps timeSteps,
			final TimeZone defaultTimeStepTimeZone,
			final FlagSourceColumns flagSourceColumns,
			boolean logErrorOnInvalidSynchLevel) throws ValidationException {
		final TimeSeriesSet[] res = new TimeSeriesSet[castor.length];
		for (int i = 0; i < res.length; ++i)
			res[i] = createFromCastor(
					castor[i],
					locationSets,
					parameters,
					qualifiers,
					moduleInstanceDescriptors,
					moduleInstanceSets,
					locations,
					timeSteps,
					defaultTimeStepTimeZone,
					flagSourceColumns,
					logErrorOnInvalidSynchLevel);
		return new TimeSeriesSets(res);
	}


	public static TimeSeriesSet createFromCastor(
			final TimeSeriesSetComplexType castor,
			final LocationSets locationSets,
			final RegionParameters parameters,
			final RegionQualifiers qualifiers,
			final ModuleInstanceDescriptors moduleInstanceDescriptors,
			final ModuleInstanceSets moduleInstanceSets,
			final RegionLocations allLocations,
			final TimeSteps timeSteps,
			final TimeZone defaultTimeStepTimeZone,
			final FlagSourceColumns flagSourceColumns,
			final boolean logErrorOnInvalidSynchLevel) throws ValidationException {
		// Every later lookup resolves an id from the element against the given tables and throws
		// ValidationException naming the id, usually with the description appended, when nothing
		// is found. Resolved ids are written back into the element, so the caller's castor object
		// is modified by this method.
		Arguments.require.notNull(castor);
		
		String description = castor.getDescription();
		// Replacing null with an empty string keeps OptionalFields.NONE reachable and lets the
		// error messages below append the description safely.
		if (description == null) description = "";

		final TimeSeriesType timeSeriesType = TimeSeriesType.get(castor.getTimeSeriesType());
		// TimeSeriesType.get returns null for an unknown name, which is turned into a
		// ValidationException instead of a later NullPointerException.
		if (timeSeriesType == null) throw new ValidationException("Property $ used for timeSeriesType is invalid " + castor.getTimeSeriesType());

		// Set moduleInstanceIds
		final ModuleInstanceDescriptors moduleInstanceList;
		final TimeSeriesSetComplexTypeChoice timeSeriesSetChoice = castor.getTimeSeriesSetComplexTypeChoice();
		// Module instances come either as explicit ids or as one module instance set id; the
		// schema choice makes one of them present, so the final else only guards that assumption
		// with a RuntimeException.
		if (timeSeriesSetChoice.getModuleInstanceIdCount() > 0) {
			final ModuleInstanceDescriptor[] descriptors = new ModuleInstanceDescriptor[timeSeriesSetChoice.getModuleInstanceIdCount()];
			for (int i = 0, n = timeSeriesSetChoice.getModuleInstanceIdCount(); i < n; ++i) {
				final ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.get(timeSeriesSetChoice.getModuleInstanceId(i));
				if (descriptor == null) throw new ValidationException("ModuleInstance with id " + timeSeriesSetChoice.getModuleInstanceId(i) + " does not exist; " + description);
				descriptors[i] = descriptor;
				timeSeriesSetChoice.setModuleInstanceId(i, descriptor.getId()); // be nice to memory if we intern the ids here
			}
			moduleInstanceList = ModuleInstanceUtils.asList(descriptors);
		} else if (timeSeriesSetChoice.getModuleInstanceSetId() != null) {
			final ModuleInstanceSet moduleInstanceSet = moduleInstanceSets.get(timeSeriesSetChoice.getModuleInstanceSetId());
			if (moduleInstanceSet == null) {
				// When the set id is unknown as a set but names a single module instance
				// descriptor, the message tells the user to use moduleInstanceId instead of
				// moduleInstanceSetId.
				if (moduleInstanceDescriptors.get(timeSeriesSetChoice.getModuleInstanceSetId()) != null) {
					throw new ValidationException("The ModuleInstanceSETid " + timeSeriesSetChoice.getModuleInstanceSetId() +
							" specified refers to a moduleInstanceDESCRIPTOR instead of a moduleInstanceSET, use <moduleInstanceId> instead of <moduleInstanceSetId> " + description);
				} else {
					throw new ValidationException("ModuleInstanceSET with id " + timeSeriesSetChoice.getModuleInstanceSetId() + " does not exist;" + description);
				}
			}
			moduleInstanceList = moduleInstanceSet;
			timeSeriesSetChoice.setModuleInstanceSetId(moduleInstanceSet.getId());
		} else {
			throw new RuntimeException("Not possible because it is a choice in the schema");
		}

		// Cross-checks every module instance against the time series type: a descriptor referenced
		// by a simulated forecast module instance cannot serve a SIMULATED_FORECASTING set, and a
		// descriptor that references a simulated historical descriptor cannot serve a
		// SIMULATED_HISTORICAL set. The parameter receives the same pair of checks further down.
		for (int i = 0, n = moduleInstanceList.size(); i < n; ++i) {
			final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceList.get(i);
			if (moduleInstanceDescriptor.isReferencedBySimulatedForecastModuleInstance() && timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING)
				throw new ValidationException("Module instance with id " + moduleInstanceDescriptor.getId() +
						" can not be used for simulated forecasting," +
						" it is referenced by a forecast module instance descriptor (simulatedHistoricalModuleInstanceId);" +
						description);

			if (moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor() != ModuleInstanceDescriptor.NONE && timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL)
				throw new ValidationException("Module instance with id " + moduleInstanceDescriptor.getId() +
						" can not be used for simulated historical," +
						" it is referencing a simulated historical module instance);" +
						description);
		}
		
		// An unknown value type name gives null; when the name is SPECTRUM and resolves to no
		// TimeSeriesValueType it is stored as SCALAR, and its domain parameter is filled in
		// further down.
		TimeSeriesValueType valueType = TimeSeriesValueType.get(castor.getValueType());
		
		if (valueType == null && TextUtils.equals(
				castor.getValueType(),
				TimeSeriesValueTypeEnumStringType.SPECTRUM.toString())) {
			// the SPECTRUM valueType is handled as SCALAR
			valueType = TimeSeriesValueType.SCALAR; 
		}
		
		if (valueType == null) throw new ValidationException("Property $ used for valueType is not valid " + castor.getValueType());
		
		final TimeStep timeStep = CastorUtils.createTimeStepFromCastor(castor.getTimeStep(), timeSteps, defaultTimeStepTimeZone);
		// Time step ids of 64 characters or more are refused here with a ValidationException, as
		// the message says the id must fit in the database.
		if (timeStep.getId().length() >= 64) throw new ValidationException("Time step contains too many elements to store in database " + timeStep + '\n' + timeStep.getId());

		// Get aggregationPeriod
		final RelativePeriod aggregationPeriod = castor.getAggregationPeriod() == null ? RelativePeriod.NEVER : CastorUtils.createRelativePeriodFromCastor(castor.getAggregationPeriod());

		final TimeSpan cycle = castor.getCycle() == null ? TimeSpan.NONE : CastorUtils.createTimeSpanObjectFromCastor(castor.getCycle());

		final Parameter parameter = parameters.get(castor.getParameterId());
		if (parameter == null) throw new ValidationException("Parameter with id " + castor.getParameterId() + " does not exist;" + description);
		// The parameter id in the element is replaced with the id of the resolved Parameter object
		// before the simulated type checks below use it in their messages.
		castor.setParameterId(parameter.getId());
		if (parameter.isReferencedBySimulatedForecastParameter() && timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING)
			throw new ValidationException("Parameter with id " + castor.getParameterId() +
					" can not be used for simulated forecasting," +
					" it is referenced by a forecast parameter (simulatedHistoricalParameterId);" +
					description);

		if (parameter.getSimulatedHistoricalParameter() != null && timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL)
			throw new ValidationException("Parameter with id " + castor.getParameterId() +
					" can not be used for simulated historical," +
					" it is referencing a simulated historical parameter);" +
					description);

		// Domain Parameters is used for spectra and rating curves
		// here we will set the default domain parameter for spectra.
		final Parameters domainParameters;
		// A SPECTRUM value type without listed domain parameters takes the default spectrum domain
		// parameter of the region parameters as a one-element list, and fails when none is
		// configured. In every other case getDomainParameters resolves the listed ids, giving
		// Parameters.NONE when the list is empty.
		if (TextUtils.equals(castor.getValueType(), TimeSeriesValueTypeEnumStringType.SPECTRUM.toString()) && castor.getDomainParameterIdCount() == 0) {
			if (parameters.getDefaultSpectrumDomainParameter() == Parameter.NONE)
				throw new ValidationException("Default domain parameter not configured in parameters.xml, can not create time series set for " + castor.getParameterId());
			
			domainParameters = parameters.getDefaultSpectrumDomainParameter().asList();
		} else {
			domainParameters = getDomainParameters(castor, parameters);
			
		}

		final QualifierSet qualifierSet;
		if (castor.getQualifierIdCount() == 0) {
			qualifierSet = QualifierSet.NONE;
		} else {
			Qualifier[] array = new Qualifier[castor.getQualifierIdCount()];
			int j = 0;
			// Empty ids are skipped; ids with the special characters checked by IdsCompressUtils
			// or with '*' are refused; unknown ids are refused unless the region qualifiers allow
			// undefined references, in which case a temporary qualifier is built. Example: ids
			// "a", "", "b" keep j at 2 and the array is shrunk from 3 to 2 entries.
			for (int i = 0, n = castor.getQualifierIdCount(); i < n; ++i) {
				final String qualifierId = castor.getQualifierId(i);
				if (qualifierId.isEmpty()) continue;
				if (IdsCompressUtils.containsSpecialChar(qualifierId)) throw new ValidationException("@#$ are not allowed in qualifier id " + qualifierId + ';' + description);
				if (qualifierId.indexOf('*') != -1) throw new ValidationException("* character is not allowed in qualifier id " + qualifierId + ';' + description);
				Qualifier qualifier = qualifiers.get(qualifierId);
				if (qualifier == null) {
					if (!qualifiers.isReferencingUndefinedAllowed()) throw new ValidationException("Qualifier with id " + qualifierId + " does not exist;" + description);
					qualifier = qualifiers.createTemporaryQualifierBuilder().setId(qualifierId).build();
				}
				castor.setQualifierId(i, qualifier.getId());
				array[j++] = qualifier;
			}
			// When every listed qualifier id was empty, j stays 0 and the set falls back to
			// QualifierSet.NONE as if none were listed.
			if (j == 0) {
				qualifierSet = QualifierSet.NONE;
			} else {
				if (j != array.length) array = ObjectArrayUtils.resize(array, new Qualifier[j]);
				// The QualifierSet constructor may refuse the array with IllegalArgumentException;
				// a sorted copy is then checked for duplicates only to choose between a
				// duplicate-qualifiers message and a general invalid-qualifiers message that keeps
				// the cause.
				try {
					qualifierSet = new QualifierSet(array);
				} catch (IllegalArgumentException e) {
					final Qualifier[] sorted = ObjectArrayUtils.copyOf(array, new Qualifier[j]);
					Arrays.sort(sorted);
					if (ObjectArrayUtils.containsDuplicates(sorted)) throw new ValidationException("Duplicate qualifiers " + TextUtils.join(array, ',') + " in time series set for " + castor.getParameterId());
					throw new ValidationException("Invalid qualifiers " + TextUtils.join(array, ',') + " in time series set for " + castor.getParameterId(), e);
				}
			}
		}

		final LocationRelation locationRelation;
		// No relation id gives LocationRelation.NONE; an id unknown to LocationRelations gives a
		// ValidationException.
		if (castor.getLocationRelationId() == null) {
			locationRelation = LocationRelation.NONE;
		} else {
			locationRelation = LocationRelations.get(castor.getLocationRelationId());
			if (locationRelation == null) throw new ValidationException("Location relation  with id " + castor.getLocationRelationId() + " does not exist; " + description);
		}

		final TimeSeriesSetComplexTypeChoice2 timeSeriesSetChoice2 = castor.getTimeSeriesSetComplexTypeChoice2();
		final Locations originalLocations;
		// Exactly one id: an empty id gives Locations.NONE, an unknown one fails. Several ids:
		// empty ones are skipped, unknown ones fail, and a repeated id fails because the HashSet
		// refuses it. Example: "A", "", "B" builds a list from the first 2 array entries.
		// Otherwise a location set id is required.
		if (timeSeriesSetChoice2.getLocationIdCount() == 1) {
			final String id = timeSeriesSetChoice2.getLocationId(0);
			if (id.isEmpty()) {
				originalLocations = Locations.NONE;
			} else {
				final Location location = allLocations.get(id);
				if (location == null) throw new ValidationException("Location  with id " + id + " does not exist; " + description);
				originalLocations = location.asList();
			}
		} else if (timeSeriesSetChoice2.getLocationIdCount() > 1) {
			final Location[] array = new Location[timeSeriesSetChoice2.getLocationIdCount()];
			final Set<String> ids = new HashSet<String>();
			int j = 0;
			for (int i = 0, n = timeSeriesSetChoice2.getLocationIdCount(); i < n; ++i) {
				final String id = timeSeriesSetChoice2.getLocationId(i);
				if (id.isEmpty()) continue;
				final Location location = allLocations.get(id);
				if (location == null) throw new ValidationException("Location  with id " + id + " does not exist; " + description);
				final boolean successful = ids.add(id);
				if (!successful) throw new ValidationException("Location with id " + id + " is listed twice; " + description);
				timeSeriesSetChoice2.setLocationId(i, location.getId());
				array[j++] = location;
			}
			originalLocations = LocationUtils.asList(array, 0, j);			
		} else if (timeSeriesSetChoice2.getLocationSetId() != null) {
			final LocationSet locationSet = locationSets.get(timeSeriesSetChoice2.getLocationSetId());
			if (locationSet == null) throw new ValidationException("Location Set  with id " + timeSeriesSetChoice2.getLocationSetId() + " does not exist;" + description);
			timeSeriesSetChoice2.setLocationSetId(locationSet.getId());
			originalLocations = locationSet;
		} else {
			throw new RuntimeException("Not possible because it is a choice in the schema");
		}

		// With a relation configured, every original location must have a related location at the
		// end of its visibility period, otherwise configuration fails here rather than at read
		// time; other moments in time are not checked.
		if (locationRelation != LocationRelation.NONE) {
			for (int i = 0, n = originalLocations.size(); i < n; ++i) {
				Location location = originalLocations.get(i);
				RelatedLocations relatedLocations = location.getRelatedLocations(location.getVisibilityPeriod().getEndTime());
				Location relatedLocation = relatedLocations.get(locationRelation);
				if (relatedLocation == null) throw new ValidationException("Can not find location relation " + locationRelation + " for location " + location);
			}
		}

		final TimeSeriesSetComplexTypeChoice3 choice3 = castor.getTimeSeriesSetComplexTypeChoice3();
		final TimeSeriesSetRelativePeriodComplexType relativeViewPeriodComplexType = choice3 == null ? null : choice3.getRelativeViewPeriod();
		final RelativePeriod relativePeriod;
        boolean startOverrulable = false;
        boolean endOverrulable = false;
		// No view period gives RelativePeriod.NEVER. A configured view period must have an end: a
		// relative end time of Long.MAX_VALUE is rejected as an unspecified end.
		if (relativeViewPeriodComplexType == null) {
			relativePeriod = RelativePeriod.NEVER;
		} else {
			relativePeriod = CastorUtils.createRelativePeriodFromCastor(relativeViewPeriodComplexType);
			if (relativePeriod.getRelativeEndTime() == Long.MAX_VALUE) throw new ValidationException("End time not specified for TimeSeriesSet:" + parameter);
            // An overrulable flag is true when it is configured as true or when the matching start
            // or end element is missing, so an open side of the period can always be overruled.
            startOverrulable = CastorUtils.parseBoolean(relativeViewPeriodComplexType.getStartOverrulable(), false, "startOverrulable")
                    ||  relativeViewPeriodComplexType.getStart() == null;
            endOverrulable = CastorUtils.parseBoolean(relativeViewPeriodComplexType.getEndOverrulable(), false, "endOverrulable")
                    ||  relativeViewPeriodComplexType.getEnd() == null;
		}

		final TimeSeriesSetRelativePeriodComplexType relativeForecastPeriodComplexType = choice3 == null ? null : choice3.getRelativeForecastPeriod();
		final RelativePeriod relativeForecastPeriod;
		if (relativeForecastPeriodComplexType == null) {
			relativeForecastPeriod = RelativePeriod.NEVER;
		} else {
			// A forecast period is allowed only for forecast time series types. When both periods
			// are configured, the overrulable flags of the forecast period replace those just
			// derived from the view period.
			if (!timeSeriesType.isForecast()) throw new ValidationException("Do not specify a forecast period in time series set for " + timeSeriesType + ' ' + parameter);
			relativeForecastPeriod = CastorUtils.createRelativePeriodFromCastor(relativeForecastPeriodComplexType);
            startOverrulable = CastorUtils.parseBoolean(relativeForecastPeriodComplexType.getStartOverrulable(), false, "startOverrulable")
                    ||  relativeForecastPeriodComplexType.getStart() == null;
            endOverrulable = CastorUtils.parseBoolean(relativeForecastPeriodComplexType.getEndOverrulable(), false, "endOverrulable")
                    ||  relativeForecastPeriodComplexType.getEnd() == null;
		}

		final RelativePeriod relativeExternalForecastSearchPeriod = getRelativeForecastSearchPeriod(castor.getExternalForecastSearchPeriodChoice());
		// The cardinal time step is parsed in GMT, not in the default time step zone, and is
		// irregular when absent.
		final TimeStep externalForecastTimeCardinalTimeStep = castor.getExternalForecastTimeCardinalTimeStep() == null ? IrregularTimeStep.INSTANCE : CastorUtils.createTimeStepFromCastor(castor.getExternalForecastTimeCardinalTimeStep(), timeSteps, TimeZoneUtils.GMT);

		final TimeSeriesReadWriteMode readWriteMode = TimeSeriesReadWriteMode.get(castor.getReadWriteMode());
		if (readWriteMode == null) throw new ValidationException("Property $ used for readWriteMode is invalid " + castor.getReadWriteMode());

		final CalendarTimeSpanComplexType timeSpanComplexType = castor.getExpiryTime();
		long expiryTimeSpanMillis;
		if (timeSpanComplexType != null) {
			// The configured expiry is capped at 100 times TimeUnit.YEAR.getMaximumMillis(). For
			// temporary series an expiry above one day (86,400,000 ms) is logged and dropped to
			// Long.MIN_VALUE, while an expiry of up to one day is kept.
			expiryTimeSpanMillis = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(timeSpanComplexType), 100L * TimeUnit.YEAR.getMaximumMillis());
			if (timeSeriesType == TimeSeriesType.TEMPORARY && expiryTimeSpanMillis > 86400000L) {
				log.error("Config.Error: Do not configure an expiry time for temporary time series " + parameter);
				expiryTimeSpanMillis = Long.MIN_VALUE;
			}
		} else {
			// Long.MIN_VALUE marks an absent expiry, matching what the public convenience
			// constructor uses.
			expiryTimeSpanMillis = Long.MIN_VALUE;
		}

		// getSynchLevel normalizes the configured value before construction; see the rules there.
		final int synchLevel = getSynchLevel(castor, timeSeriesType, parameter, logErrorOnInvalidSynchLevel);
		final long delayMillis;
		if (castor.getDelay() != null) delayMillis = CastorUtils.createTimeShiftFromCastor(castor.getDelay());
		else delayMillis = 0L;
		// Multiplier defaults to 1, divider to 1 and incrementer to 0, and the delay is 0 when
		// absent; these and the flag source column are combined by ReadTransformation.create.
		final float multiplier = CastorUtils.parseFloat(castor.getMultiplier(), 1f, "multiplier");
		final float divider = CastorUtils.parseFloat(castor.getDivider(), 1f, "divider");
		// A divider of exactly 0 is refused here.
		if (divider == 0f) throw new ValidationException("0 for divider in time series set not allowed");
		final float incrementer = CastorUtils.parseFloat(castor.getIncrementer(), 0f, "incrementer");

		// Samples need an irregular time step and the EXTERNAL_HISTORICAL type; checking here
		// reports a ValidationException before the constructor would refuse the same combination
		// with its own argument checks.
		if (valueType == TimeSeriesValueType.SAMPLE && timeStep != IrregularTimeStep.INSTANCE) throw new ValidationException("Non equidistant time step required for all samples");
		if (valueType == TimeSeriesValueType.SAMPLE && timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL) throw new ValidationException("External historical type required for all samples");

		final FlagSourceColumn flagSourceColumn = parseFlagSourceColumn(flagSourceColumns, castor.getVisibilityControllingFlagSourceColumnId());

		// Construction goes through the public constructor, which repeats and extends the checks;
		// the post-processing point set and type start at their defaults here.
		return new TimeSeriesSet(
				description,
				moduleInstanceList,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				aggregationPeriod,
				cycle,
				relativePeriod,
				startOverrulable,
				endOverrulable,
				relativeForecastPeriod,
				relativeExternalForecastSearchPeriod,
				externalForecastTimeCardinalTimeStep,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				ReadTransformation.create(delayMillis, multiplier, divider, incrementer, flagSourceColumn),
				getEnsembleSelection(castor),
				EmptyGeoMultiPoint.WGS_1984,
				TimeSeriesPostProcessingType.NONE);
	}

	private static FlagSourceColumn parseFlagSourceColumn(final FlagSourceColumns flagSourceColumns, final String flagSourceColumnId) throws ValidationException {
		// A missing id gives FlagSourceColumn.NONE; a configured id that the table does not know
		// gives a ValidationException.
		if (flagSourceColumnId == null) return FlagSourceColumn.NONE;
		final FlagSourceColumn res = flagSourceColumns.get(flagSourceColumnId);
		if (res != null) return res;
		throw new ValidationException("Unknown flag source column " + flagSourceColumnId + " specified in time series set");
	}

	private static RelativePeriod getRelativeForecastSearchPeriod(final ExternalForecastSearchPeriodChoice castor) throws ValidationException {
		// A missing choice gives RelativePeriod.TO_ZERO, the default that keeps
		// OptionalFields.NONE possible; an explicit relative period takes precedence over ages.
		if (castor == null) return RelativePeriod.TO_ZERO;

		if (castor.getRelativeForecastSearchPeriod() != null) return CastorUtils.createRelativePeriodFromCastor(castor.getRelativeForecastSearchPeriod());

		final ExternalForecastSearchPeriodChoiceSequence sequence = castor.getExternalForecastSearchPeriodChoiceSequence();
		final TimeSpanComplexType minAge = sequence.getExternalForecastMinAge();
		final TimeSpanComplexType maxAge = sequence.getExternalForecastMaxAge();
		final long minAgeMillis = minAge == null ? 0L : CastorUtils.createTimeSpanFromCastor(minAge);
		// A missing minimum age counts as 0 and a missing maximum age as Long.MAX_VALUE, so the
		// relative start then becomes -Long.MAX_VALUE.
		final long maxAgeMillis = maxAge == null ? Long.MAX_VALUE : CastorUtils.createTimeSpanFromCastor(maxAge);

		if (maxAgeMillis < minAgeMillis) throw new ValidationException("ExternalForecastMaxAge should be equal or larger than externalForecastMinAge");

		// Ages are negated and swapped: minimum age 1 hour and maximum age 2 days give a relative
		// start of -172,800,000 and a relative end of -3,600,000. Equal ages are allowed and give
		// a zero-length period.
		return RelativePeriod.create(-maxAgeMillis, -minAgeMillis);
	}

	private static int getSynchLevel(final TimeSeriesSetComplexType castor, final TimeSeriesType timeSeriesType, final Parameter parameter, boolean logErrorOnInvalidSynchLevel) throws ValidationException {
		final int res = CastorUtils.parseNonNegativeInt(castor.getSynchLevel(), -1, "synchLevel");
		// An absent value gives 9 for temporary series and -1 for all others.
		if (res == -1) return timeSeriesType == TimeSeriesType.TEMPORARY ? 9 : -1;
		// With logging turned off, configured 0 and 1 both become -1 before any other rule runs;
		// for example an external set configured with 0 gets -1 here instead of the 1 the external
		// rule below would give.
		if (!logErrorOnInvalidSynchLevel) {
			// synch levels 0 and 1 are mapped to none
			if (res == 0) return -1;
			if (res == 1) return -1;
		}
		if (res < 0) {
			log.error("Config.Error: Negative synch level " + res + " is not allowed for time series set " + parameter);
			return -1;
		}
		// Each rule below logs a Config.Error and returns a corrected value rather than failing: a
		// temporary set with any level other than 9 gets 9, for example 5 becomes 9.
		if (timeSeriesType == TimeSeriesType.TEMPORARY && res != 9) {
			log.error("Config.Error: Only 9 is allowed as synch level for temporary time series set " + parameter);
			return 9;
		}
		// Levels 90 to 100 inclusive are reserved and become -1; 89 and 101 pass.
		if (res >= 90 && res <= 100) {
			log.error("Config.Error: Synch levels [90-100] are reserved for internal use in time series set " + parameter);
			return -1;
		}
		// Simulated series with 1 get 0 and external series with 0 get 1; these two rules only
		// matter when logErrorOnInvalidSynchLevel is true, since otherwise 0 and 1 already became
		// -1.
		if (timeSeriesType.isSimulated() && res == 1) {
			log.error("Config.Error: Synch level 1 is not allowed for simulated " + parameter);
			return 0;
		}
		if (timeSeriesType.isExternal() && res == 0) {
			log.error("Config.Error: Synch level 0 is not allowed for external " + parameter);
			return 1;
		}
		return res;
	}

	private static Parameters getDomainParameters(
			final TimeSeriesSetComplexType castor,
			final RegionParameters allParameters) throws ValidationException {
		// Resolves each listed id in order; an unknown id throws, and an empty list gives the
		// shared Parameters.NONE, which hashCode and isExternalHistoricalScalarOrSample compare by
		// identity.
		final int n = castor.getDomainParameterIdCount();
		if (n == 0) return Parameters.NONE;
		final Parameter[] res = new Parameter[n];
		for (int i = 0; i < n; i++) {
			final Parameter parameter = allParameters.get(castor.getDomainParameterId(i));
			if (parameter == null) {
				throw new ValidationException("Parameter with id " + castor.getDomainParameterId(i) + " does not exist");
			}
			res[i] = parameter;
		}
		return ParameterUtils.asList(res);
	}

	private static EnsembleSelection getEnsembleSelection(final TimeSeriesSetComplexType castor) throws ValidationException {
		// The ensemble id is interned and written back into the element. The id "main" gives
		// ONLY_MAIN, and any member specification is then ignored with a warning.
		final String ensembleId = TextUtils.intern(castor.getEnsembleId());
		castor.setEnsembleId(ensembleId);
		final TimeSeriesSetComplexTypeChoice4 ensembleMemberChoice = castor.getTimeSeriesSetComplexTypeChoice4();
		if (TextUtils.equals(ensembleId, "main")) {
			if (ensembleMemberChoice != null) log.warn("Config.Warn: Do not specify members or regular expression for ensemble main in time series set");
			return EnsembleSelection.ONLY_MAIN;
		}
		// Special characters are refused only in a non-null ensemble id.
		if (ensembleId != null && IdsCompressUtils.containsSpecialChar(ensembleId)) throw new ValidationException("@$# characters are not allowed in ensemble id " + ensembleId);

		// Without id and members the result is EnsembleSelection.NONE; with only an id, a
		// selection that carries the id alone.
		if (ensembleMemberChoice == null && ensembleId == null) return EnsembleSelection.NONE;
		if (ensembleMemberChoice == null) return new EnsembleSelection(ensembleId);

		if (ensembleMemberChoice.getEnsembleMemberIdCount() > 0) {
			return new EnsembleSelection(ensembleId, getEnsembleMemberIds(ensembleMemberChoice));
		}

		// Members come from explicit ids, a single index, or an index range, tested in that order;
		// -1 means no single index was configured.
		final int ensembleMemberIndex = CastorUtils.parseNonNegativeInt(ensembleMemberChoice.getEnsembleMemberIndex(), -1, "ensembleMemberIndex");
		if (ensembleMemberIndex != -1) return new EnsembleSelection(ensembleId, IntRange.create(ensembleMemberIndex));

		final EnsembleMemberIndexRangeComplexType range = ensembleMemberChoice.getEnsembleMemberIndexRange();
		// A missing range start becomes Integer.MIN_VALUE and a missing end Integer.MAX_VALUE,
		// leaving that side open. Example: start 2 and end 5 give IntRange 2..5, while start 5 and
		// end 2 are refused.
		final int firstEnsembleMemberId = CastorUtils.parseNonNegativeInt(range.getStart(), Integer.MIN_VALUE, "start");
		final int lastEnsembleMemberId = CastorUtils.parseNonNegativeInt(range.getEnd(), Integer.MAX_VALUE, "end");
		if (lastEnsembleMemberId < firstEnsembleMemberId) throw new ValidationException("ensembleMemberEndIndex < ensembleMemberStartIndex " + lastEnsembleMemberId + " < " + firstEnsembleMemberId + " TimeSeriesSet " + castor.getParameterId());
		return new EnsembleSelection(ensembleId, IntRange.create(firstEnsembleMemberId, lastEnsembleMemberId));
	}

	private static String[] getEnsembleMemberIds(final TimeSeriesSetComplexTypeChoice4 ensembleMemberChoice) throws ValidationException {
		// Copies the member ids in order and refuses any id with the special characters checked by
		// IdsCompressUtils.
		final String[] res = new String[ensembleMemberChoice.getEnsembleMemberIdCount()];
		for (int i = 0; i < res.length; i++) {
			String id = ensembleMemberChoice.getEnsembleMemberId(i);
			res[i] = id;
			if (IdsCompressUtils.containsSpecialChar(id)) throw new ValidationException("@$# characters are not allowed in ensemble member id " + id);
		}
		return res;
	}

	/**
	 * Builds a fresh castor element holding module instances, parameter, qualifiers, time step,
	 * view period, time series type, value type, locations, relation, read/write mode and ensemble
	 * selection. Synch level, expiry, aggregation period, cycle and read transformation are
	 * written only when they differ from their defaults.
	 */
	public static TimeSeriesSetComplexType getCastorObject(final TimeSeriesSet timeSeriesSet) {
		final TimeSeriesSetComplexType timeSeriesSetComplexType = new TimeSeriesSetComplexType();

		final ModuleInstanceDescriptors moduleInstanceList = timeSeriesSet.moduleInstanceDescriptors;

		final TimeSeriesSetComplexTypeChoice choice1 = new TimeSeriesSetComplexTypeChoice();
		// A ModuleInstanceSet is written back as its set id; any other list is written as the
		// individual module instance ids.
		if (timeSeriesSet.getModuleInstanceSet() != null) {
			choice1.setModuleInstanceSetId(timeSeriesSet.getModuleInstanceSet().getId());
		} else {
			for (int i = 0, n = moduleInstanceList.size(); i < n; ++i)
				choice1.addModuleInstanceId(moduleInstanceList.get(i).getId());
		}

		timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice(choice1);
		timeSeriesSetComplexType.setParameterId(timeSeriesSet.parameter.getId());

		final QualifierSet qualifierSet = timeSeriesSet.qualifierSet;
		if (qualifierSet != QualifierSet.NONE) {
			final String[] qualifierIds = new String[qualifierSet.size()];
			for (int i = 0, n = qualifierSet.size(); i < n; ++i)
				qualifierIds[i] = qualifierSet.get(i).getId();
			timeSeriesSetComplexType.setQualifierId(qualifierIds);
		}

		timeSeriesSetComplexType.setTimeStep(CastorUtils.getTimeStepCastorObject(timeSeriesSet.timeStep));

		final TimeSeriesSetComplexTypeChoice3 choice3 = new TimeSeriesSetComplexTypeChoice3();
		// CastorUtils builds the view period element from the whole set rather than from the
		// RelativePeriod alone.
		choice3.setRelativeViewPeriod(CastorUtils.getTimeSeriesSetRelativePeriodCastorObject(timeSeriesSet));
		timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice3(choice3);

		final String seriesTypeName = timeSeriesSet.timeSeriesType.getName();
		timeSeriesSetComplexType.setTimeSeriesType(seriesTypeName);

		final String typeName = timeSeriesSet.valueType.getName();
		timeSeriesSetComplexType.setValueType(typeName);

		final TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();

		// A LocationSet is written back as its set id; any other Locations is written as the
		// individual location ids.
		if(timeSeriesSet.getLocationSet() != null) {		    
			choice2.setLocationSetId(timeSeriesSet.getLocationSet().getId());
		} else {
			for (int i = 0, iSize = timeSeriesSet.originalLocations.size(); i < iSize; i++) {
				choice2.addLocationId(timeSeriesSet.originalLocations.get(i).getId());		
			}
		}
		
		if (timeSeriesSet.locationRelation != LocationRelation.NONE) {
			timeSeriesSetComplexType.setLocationRelationId(timeSeriesSet.locationRelation.getId());
		}
		timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice2(choice2);
		final String rwModeName = timeSeriesSet.readWriteMode.getName();
		timeSeriesSetComplexType.setReadWriteMode(rwModeName);
		
		copyEnsembleSelectionToCastor(timeSeriesSet.ensembleSelection, timeSeriesSetComplexType);
		
 		// -1 means no synch level, so no element is written for it.
 		if (timeSeriesSet.synchLevel != -1) timeSeriesSetComplexType.setSynchLevel(Integer.toString(timeSeriesSet.synchLevel));
		// Both Long.MIN_VALUE and 0 are left out; only positive expiry spans are written.
		if (timeSeriesSet.expiryTimeSpanMillis > 0) {
			timeSeriesSetComplexType.setExpiryTime(CastorUtils.getCalendarTimeSpanCastorObject(timeSeriesSet.expiryTimeSpanMillis));
		}

		if (timeSeriesSet.getAggregationPeriod() != RelativePeriod.NEVER) {
			timeSeriesSetComplexType.setAggregationPeriod(CastorUtils.getRelativePeriodCastorObject(timeSeriesSet.getAggregationPeriod()));
		}

		if (timeSeriesSet.getCycle() != TimeSpan.NONE) {
			timeSeriesSetComplexType.setCycle(CastorUtils.getCalendarTimeSpanCastorObject(timeSeriesSet.getCycle()));
		}

		final ReadTransformation readTransformation = timeSeriesSet.o.readTransformation;
		// Only non-default parts are written: a multiplier of 2 with divider 1, incrementer 0 and
		// no delay writes just the multiplier "2.0".
		if (readTransformation != ReadTransformation.NONE) {
			final long delayMillis = readTransformation.getDelayMillis();
			final float divider = readTransformation.getDivider();
			final float multiplier = readTransformation.getMultiplier();
			final float incrementer = readTransformation.getIncrementer();

			if (delayMillis != 0L) timeSeriesSetComplexType.setDelay(CastorUtils.getTimeShiftCastorObject(delayMillis));
			if (divider != 1f) timeSeriesSetComplexType.setDivider(Float.toString(divider));
			if (multiplier != 1f) timeSeriesSetComplexType.setMultiplier(Float.toString(multiplier));
			if (incrementer != 0f) timeSeriesSetComplexType.setIncrementer(Float.toString(incrementer));
		}

		return timeSeriesSetComplexType;
	}

	private static void copyEnsembleSelectionToCastor(final EnsembleSelection ensembleSelection, final TimeSeriesSetComplexType timeSeriesSetComplexType) {
		// NONE writes nothing at all; a present ensemble id is written even when no member
		// selection follows.
		assert ensembleSelection != null;
		if (ensembleSelection == EnsembleSelection.NONE) {
			return;
		}
		if (ensembleSelection.getEnsembleId() != null) timeSeriesSetComplexType.setEnsembleId(ensembleSelection.getEnsembleId());
		if (!ensembleSelection.hasMemberSelection()) {
			return;
		}

		final TimeSeriesSetComplexTypeChoice4 ensembleMemberChoice = new TimeSeriesSetComplexTypeChoice4();
		final IntRange memberRange = ensembleSelection.getMemberRange();
		// A range of size 1 is written as a single member index and wider ranges as start and end,
		// each only when bounded. This mirrors getEnsembleSelection, so index 4 read from
		// configuration becomes IntRange of size 1 and is written back as index "4".
		if (memberRange != null) {
			if (memberRange.size() == 1) {
				ensembleMemberChoice.setEnsembleMemberIndex(Integer.toString(memberRange.getMinInt()));
			} else {
				final EnsembleMemberIndexRangeComplexType range = new EnsembleMemberIndexRangeComplexType();
				if (memberRange.hasMin()) {
					range.setStart(Integer.toString(memberRange.getMinInt()));
				}
				if (memberRange.hasMax()) {
					range.setEnd(Integer.toString(memberRange.getMaxInt()));
				}
				ensembleMemberChoice.setEnsembleMemberIndexRange(range);
			}
			timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice4(ensembleMemberChoice);
			return;
		}
		// Explicit member ids are listed in order; a member selection with neither range nor ids
		// is not supported and throws.
		if (ensembleSelection.getFixedMemberIdCount() > 0) {
			for (int i = 0, n = ensembleSelection.getFixedMemberIdCount(); i < n; i++)
				ensembleMemberChoice.addEnsembleMemberId(ensembleSelection.getFixedMemberId(i));
		} else {
			throw new UnsupportedOperationException("Ensemble selection type not implemented yet");
		}
		timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice4(ensembleMemberChoice);
	}

	/**
	 * Constructs a new instance.
	 */
	private TimeSeriesSet(
			final OptionalFields o,
			final ModuleInstanceDescriptors moduleInstanceDescriptors,
			final TimeSeriesValueType valueType,
			final Parameter parameter,
			final Parameters domainParameters,
			final QualifierSet qualifierSet,
			final LocationRelation locationRelation,
			final Locations originalLocations,
			final TimeSeriesType timeSeriesType,
			final TimeStep timeStep,
			final EnsembleSelection ensembleSelection,
			final RelativePeriod relativeViewPeriod,
			final boolean startOverrulable,
			final boolean endOverrulable,
			final TimeSeriesReadWriteMode readWriteMode,
			final long expiryTimeSpanMillis,
			final int synchLevel,
			final TimeSeriesSet baseTimeSeriesSet,
			final Box<Period, Locations> cachedRelatedVisibleLocations,
			final long[] cachedRelationAndVisibilityTimes) {
		// Only these two assertions run, and only when assertions are enabled: module instances
		// are empty exactly for rating curves and historical events, and the parameter is NONE
		// exactly for rating curves. All other rules rely on the source instance having passed the
		// public constructor and on checks done by the calling create method.
		assert moduleInstanceDescriptors.isEmpty() == (valueType == TimeSeriesValueType.RATING_CURVE || timeSeriesType == TimeSeriesType.HISTORICAL_EVENT);
		assert (parameter == Parameter.NONE) == (valueType == TimeSeriesValueType.RATING_CURVE);
		this.o = o;
		this.moduleInstanceDescriptors = moduleInstanceDescriptors;
		this.valueType = valueType;
		this.parameter = parameter;
		this.domainParameters = domainParameters;
		this.qualifierSet = qualifierSet;
		this.locationRelation = locationRelation;
		this.originalLocations = originalLocations;
		this.timeSeriesType = timeSeriesType;
		this.timeStep = timeStep;
		this.ensembleSelection = ensembleSelection;
		this.relativeViewPeriod = relativeViewPeriod;
		this.startOverrulable = startOverrulable;
		this.endOverrulable = endOverrulable;
		this.readWriteMode = readWriteMode;
		this.expiryTimeSpanMillis = expiryTimeSpanMillis;
		this.synchLevel = synchLevel;
		// Each create method passes this, so the field refers to the instance the copy was derived
		// from.
		this.baseTimeSeriesSet = baseTimeSeriesSet;
		// Callers pass null for both caches when locations or relation change, because both cached
		// values depend on them.
		this.cachedRelatedVisibleLocations = cachedRelatedVisibleLocations;
		this.cachedRelationAndVisibilityTimes = cachedRelationAndVisibilityTimes;
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param description
	 *            an description
	 * @param moduleInstanceDescriptor
	 *            id of the module that created the time series
	 * @param valueType
	 *            the value type, the type of value to store in the time series data objects
	 * @param parameter
	 *            the identifier of the parameter to read
	 * @param qualifierSet
	 *            number of qualifier set
	 * @param originalLocations
	 *            all selected stations
	 * @param timeSeriesType
	 *            type of time series set
	 * @param timeStep
	 *            optional time step, IrregularTimeStep if no discrete time step used.
	 * @param aggregationPeriod
	 *            optional aggregation period, if none then RelativePeriod.NEVER is used
	 * @param cycle
	 *            used as modulo for location timeseries selection when the dates do not overlap
	 * @param relativeViewPeriod
	 *            used to specify the period to read
	 * @param readWriteMode
	 *            the read write mode
	 */
	public TimeSeriesSet(
			final String description,
			final ModuleInstanceDescriptor moduleInstanceDescriptor,
			final TimeSeriesValueType valueType,
			final Parameter parameter,
			final QualifierSet qualifierSet,
			final Locations originalLocations,
			final TimeSeriesType timeSeriesType,
			final TimeStep timeStep,
			final RelativePeriod aggregationPeriod,
			final TimeSpan cycle,
			final RelativePeriod relativeViewPeriod,
			final TimeSeriesReadWriteMode readWriteMode) {
		// Wraps the single descriptor in a list and fills defaults: no domain parameters, no
		// relation, both overrulable flags false, no forecast period, TO_ZERO search period,
		// irregular cardinal step, Long.MIN_VALUE expiry, the default synch level, and no
		// transformation, ensemble selection or post-processing.
		this(
				description,
				moduleInstanceDescriptor.asList(),
				valueType,
				parameter,
				Parameters.NONE,
				qualifierSet,
				LocationRelation.NONE,
				originalLocations,
				timeSeriesType,
				timeStep,
				aggregationPeriod,
				cycle,
				relativeViewPeriod,
				false,
				false,
				RelativePeriod.NEVER,
				RelativePeriod.TO_ZERO,
				IrregularTimeStep.INSTANCE,
				readWriteMode,
				Long.MIN_VALUE,
				getDefaultSyncLevel(timeSeriesType),
				ReadTransformation.NONE,
				EnsembleSelection.NONE,
				EmptyGeoMultiPoint.WGS_1984,
				TimeSeriesPostProcessingType.NONE);
	}

	public static int getDefaultSyncLevel(final TimeSeriesType timeSeriesType) {
		// Temporary series get 9 and all others 0, unlike getSynchLevel, which gives -1 when
		// nothing is configured for a non-temporary series.
		if (timeSeriesType == TimeSeriesType.TEMPORARY) return 9;
		return 0;
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param description
	 *            an description
	 * @param moduleInstanceDescriptors
	 *            list of module ids that created the time series
	 * @param valueType
	 *            the value type, the type of value to store in the time series data objects
	 * @param parameter
	 *            the parameter to read
	 * @param domainParameters
	 *            the domain parameters
	 * @param qualifierSet
	 *            number of qualifier set
	 * @param originalLocations
	 *            all selected stations
	 * @param timeSeriesType
	 *            type of time series set
	 * @param timeStep
	 *            optional time step, IrregularTimeStep if no discrete time step used.
	 * @param aggregationPeriod
	 *            optional aggregation period, if none then RelativePeriod.NEVER is used
	 * @param cycle
	 *            used as modulo for location timeseries selection when the dates do not overlap
	 * @param relativeViewPeriod
	 *            used to specify the period to read
	 * @param startOverrulable
	 * @param endOverrulable
	 * @param relativeForecastPeriod
	 * @param externalForecastTimeCardinalTimeStep
	 * @param readWriteMode
	 *            the read write mode
	 * @param expiryTimeSpanMillis
	 *            the expiryTime in millis
	 * @param synchLevel
	 *            the synchLevel
	 * @param readTransformation
	 * @param ensembleSelection
	 */
	public TimeSeriesSet(
			final String description,
			final ModuleInstanceDescriptors moduleInstanceDescriptors,
			final TimeSeriesValueType valueType,
			final Parameter parameter,
			final Parameters domainParameters,
			final QualifierSet qualifierSet,
			final LocationRelation locationRelation,
			final Locations originalLocations,
			final TimeSeriesType timeSeriesType,
			final TimeStep timeStep,
			final RelativePeriod aggregationPeriod,
			final TimeSpan cycle,
			final RelativePeriod relativeViewPeriod,
			final boolean startOverrulable,
			final boolean endOverrulable,
			final RelativePeriod relativeForecastPeriod,
			final RelativePeriod relativeExternalForecastSearchPeriod,
			final TimeStep externalForecastTimeCardinalTimeStep,
			final TimeSeriesReadWriteMode readWriteMode,
			final long expiryTimeSpanMillis,
			final int synchLevel,
			final ReadTransformation readTransformation,
			final EnsembleSelection ensembleSelection,
			final GeoMultiPoint postProcessingGeoMultiPoint,
			final TimeSeriesPostProcessingType postProcessingType) {
		// @formatter:off
		Arguments.require
				.notNull(description)
				.notNull(moduleInstanceDescriptors)
				.not(moduleInstanceDescriptors.isEmpty() != (valueType == TimeSeriesValueType.RATING_CURVE || timeSeriesType == TimeSeriesType.HISTORICAL_EVENT))
				.notNull(valueType)
				.not((valueType == TimeSeriesValueType.RATING_CURVE) != (parameter == Parameter.NONE))
				.notNull(domainParameters).not(!valueType.isScalarOrSample() && !domainParameters.isEmpty())
				.notNull(qualifierSet)
				.notNull(locationRelation)
				.notNull(originalLocations)
				.notNull(timeSeriesType)
                .not(valueType == TimeSeriesValueType.SAMPLE && timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
                .notNull(timeStep).max(64, timeStep.getId().length())
                .not(valueType == TimeSeriesValueType.SAMPLE && timeStep != IrregularTimeStep.INSTANCE)
                .notNull(aggregationPeriod)
                .notNullAndNotSame(RelativePeriod.ANY_TIME, relativeViewPeriod)
                .notNullAndNotSame(RelativePeriod.ANY_TIME, relativeForecastPeriod)
                .notNull(readWriteMode)
                .notNull(ensembleSelection)
            .notNull(externalForecastTimeCardinalTimeStep)
            .notNull(postProcessingGeoMultiPoint)
            .notNull(postProcessingType)
            .notNull(readTransformation)
            .not(timeSeriesType != TimeSeriesType.TEMPORARY && parameter.isTemporary())
            .not(timeSeriesType != TimeSeriesType.TEMPORARY && originalLocations.getClass() != RegionLocations.class&& LocationUtils.containsTemporary(originalLocations))
            .not(timeSeriesType == TimeSeriesType.TEMPORARY && synchLevel != -1 && synchLevel != 9)
            .not(postProcessingType != TimeSeriesPostProcessingType.NONE && postProcessingType != TimeSeriesPostProcessingType.VERTICAL_PROFILE && postProcessingGeoMultiPoint.isEmpty())
            .not(valueType == TimeSeriesValueType.RATING_CURVE && timeStep != IrregularTimeStep.INSTANCE)
            .not(valueType == TimeSeriesValueType.RATING_CURVE && timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
            ;
		// Every location of a longitudinal profile set must have profile geometry as of
		// Long.MAX_VALUE; the first location without one fails with an IllegalArgumentException
		// naming its id.
		if (valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
			for (int i = 0, n = originalLocations.size(); i < n; i++) {
				Location location = originalLocations.get(i);
				if (location.getProfileGeometry(Long.MAX_VALUE) == null) {
					throw new IllegalArgumentException("Can not create longitudinal profile time series set for location (" + location.getId() + ") without branch");
				}
			}
		}
		// Measures the combined length with TextUtils.getUtfLen: the parameter id unless the
		// parameter is NONE, plus "~" and the id for each domain parameter. Example: lengths 20,
		// 21 and 21 give 20 + 1 + 21 + 1 + 21 = 64, which is accepted; one more character gives 65
		// and is refused.
		if (!domainParameters.isEmpty()) {
			int totalLength = 0;
			if (parameter != Parameter.NONE) totalLength += TextUtils.getUtfLen(parameter.getId());
			for (int i = 0, n = domainParameters.size(); i < n; i++) {
				totalLength += TextUtils.getUtfLen("~");
				totalLength += TextUtils.getUtfLen(domainParameters.get(i).getId());
			}
			if (totalLength > 64)
				throw new IllegalArgumentException("Total length of (domain) parameter ids > 64");
		}
		//@formatter:on

		// Set the values of the instance
		// todo do we want to intern ids here?
		this.moduleInstanceDescriptors = moduleInstanceDescriptors;
		this.valueType = valueType;
		this.parameter = parameter;
		this.domainParameters = domainParameters;
		this.qualifierSet = qualifierSet;
		this.locationRelation = locationRelation;
		this.originalLocations = originalLocations;
		this.timeSeriesType = timeSeriesType;
		this.timeStep = timeStep;
		this.ensembleSelection = ensembleSelection;
		this.relativeViewPeriod = relativeViewPeriod;
        this.startOverrulable = startOverrulable;
        this.endOverrulable = endOverrulable;
		this.readWriteMode = readWriteMode;
		this.expiryTimeSpanMillis = expiryTimeSpanMillis;
		this.synchLevel = synchLevel;

		// Keep the optionals in a separate object
		this.o = OptionalFields.get(
				description,
				aggregationPeriod,
				cycle,
				relativeForecastPeriod,
				relativeExternalForecastSearchPeriod,
				externalForecastTimeCardinalTimeStep,
				postProcessingType,
				postProcessingGeoMultiPoint,
				readTransformation);

		// A set made by a public constructor is its own base; derived sets refer to the instance
		// they came from.
		this.baseTimeSeriesSet = this;

	}

	// Getter methods: object remains the same

	public String getDescription() {
		return o.description;
	}

	public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
		// Returns only the first descriptor of the list, even when several module instances are
		// configured.
		return moduleInstanceDescriptors.get(0);
	}
	
	public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
		return moduleInstanceDescriptors;
	}

	/**
	 * Non-null only when the module instances are a ModuleInstanceSet, as built from a
	 * moduleInstanceSetId; getCastorObject relies on this to write the set id back.
	 */
	public ModuleInstanceSet getModuleInstanceSet() {
		if (moduleInstanceDescriptors instanceof ModuleInstanceSet) return (ModuleInstanceSet) moduleInstanceDescriptors;
		return null;
	}

	public TimeSeriesValueType getValueType() {
		return valueType;
	}

	/**
	 * Returns the number of locations, and so the minimal number of time series, that the time series set accesses for the given period.
	 *
	 * @return the numbers of time series
	 */
	public int getMinimalTimeSeriesCount(Period period) {
		// Counts the locations returned by getLocations for the period, so visibility and any
		// relation are applied, and the related-location cache may be refreshed.
		return getLocations(period).size();
	}

	public TimeSeriesArray.Type getArrayType() {
		// The post-processing type decides first: profile types give COVERAGE and the amplitude
		// and grid cell aggregate types give SCALAR; only NONE falls through to the value type.
		switch (o.postProcessingType) {
			case LONGITUDINAL_PROFILE:
			case VERTICAL_PROFILE:
				return TimeSeriesArray.Type.COVERAGE;
			case AMPLITUDE_UV:
			case GRID_CELLS_AVERAGE:
			case AREA_MASS_BALANCE:
			case GRID_CELLS_AREA_TIMES_AVERAGE:
			case GRID_CELLS_SUMMATION:
				return TimeSeriesArray.Type.SCALAR;
			case NONE:
				break;
		}
		switch (valueType) {
			case SCALAR:
				// A scalar set with domain parameters, such as a SPECTRUM configuration turned
				// into SCALAR with its default domain parameter, gives SCALAR_MAP.
				return domainParameters.isEmpty() ? TimeSeriesArray.Type.SCALAR : TimeSeriesArray.Type.SCALAR_MAP;
			case GRID:
			case LONGITUDINAL_PROFILE:
			case POLYGON:
				return TimeSeriesArray.Type.COVERAGE;
			case SAMPLE:
				return TimeSeriesArray.Type.SCALAR;
			case RATING_CURVE:
				return TimeSeriesArray.Type.RATING_CURVE;
		}
		// Reached only for a value type that none of the cases above covers.
		throw new RuntimeException("Missing switch branch");
	}

	public Parameter getParameter() {
		return parameter;
	}
	
	@Override
	public boolean parameterEquals(Parameter parameter) {
		return this.parameter.equals(parameter);
	}

	public Parameters getDomainParameters() {
		return domainParameters;
	}

	public QualifierSet getQualifierSet() {
		return qualifierSet;
	}

	public LocationRelation getLocationRelation() {
		return locationRelation;
	}



	/**
	 * Returns a list of Location objects for which time series will be selected.
	 * 
	 * @param time the time
	 * @return list of Locations to use in data search
	 */
	public Locations getLocations(final long time) {
		final Box<Period, Locations> cache = cachedRelatedVisibleLocations;
		// The cache hits when the cached period equals [time, time] exactly or normalizes to the
		// same period. On a miss the instant is normalized, visibility is filtered over the
		// normalized period, the relation is applied, and the Box is replaced; this overload
		// caches even without a relation.
		if (cache != null && normalizedPeriodEquals(cache.getObject0(), time, time)) return cache.getObject1();

		final Period normalizedPeriod = normalizePeriod(time, time);
		final Locations res = LocationUtils.toRelatedLocations(originalLocations.getVisible(normalizedPeriod), locationRelation, normalizedPeriod);
		cachedRelatedVisibleLocations = new Box<Period, Locations>(normalizedPeriod, res);
		return res;
	}


	public Period getValidPeriod(final long time) {
		// Normalizes the single instant against the cached change times, which are computed on the
		// first call.
		return normalizePeriod(time, time);
	}

	/**
	 * Returns the list of locations with in the given time period
	 * @param period the given time period
	 * @return list of locations
	 */
	public Locations getLocations(Period period) {
		final Locations originalLocations = this.originalLocations;
		final LocationRelation locationRelation = this.locationRelation;
		// Without a relation the visible locations are returned directly and the cache is neither
		// read nor written.
		if (locationRelation == LocationRelation.NONE) return originalLocations.getVisible(period);

		final Box<Period, Locations> res = cachedRelatedVisibleLocations;
		if (res != null && normalizedPeriodEquals(res.getObject0(), period.getStartTime(), period.getEndTime()))
			return res.getObject1();

		final Period normalizedPeriod = normalizePeriod(period.getStartTime(), period.getEndTime());
		// Visibility is filtered with the requested period, while the relation is applied and the
		// result cached with the normalized period.
		final Locations locations = LocationUtils.toRelatedLocations(originalLocations.getVisible(period), locationRelation, normalizedPeriod);
		cachedRelatedVisibleLocations = new Box<Period, Locations>(normalizedPeriod, locations);
		return locations;
	}


	private long[] getRelationAndVisibilityTimes() {
		long[] res = cachedRelationAndVisibilityTimes;
		// Computed once per instance; a derived instance that received this array from its source
		// skips the computation.
		if (res != null) return res;

		final LocationSet locationSet = getLocationSet();
		// A constraint is passed only for a location set with a time-dependent constraint; in
		// every other case null is passed.
		final Constraint constraint = locationSet != null && locationSet.hasTimeDependentConstraint() ? locationSet.getConstraint() : null;

		res = LocationUtils.getRelationAndVisibilityTimes(originalLocations, locationRelation, constraint);
		cachedRelationAndVisibilityTimes = res;
		return res;
	}

	private Period normalizePeriod(long startTime, long endTime) {
		return LocationUtils.normalizePeriod(getRelationAndVisibilityTimes(), startTime, endTime);
	}

	private boolean normalizedPeriodEquals(Period cachedPeriod, long startTime, long endTime) {
		// The exact-match test runs first, so a repeated identical request never needs the change
		// times.
		if (cachedPeriod.equals(startTime, endTime)) return true;
		return LocationUtils.normalizedPeriodEquals(getRelationAndVisibilityTimes(), startTime, endTime, cachedPeriod);
	}

	
	/**
	 * Get locations.
	 *
	 * @return the original requested locations
	 * @deprecated as it contains also the locations that may not be visible!
	 */
	@Deprecated
	public Locations getOriginalLocations() {
		// Returns the configured locations unfiltered, including those not visible at any
		// requested time.
		return originalLocations;
	}

	
	public Locations getOriginalLocations(final long time) {
		// Filters visibility at a single instant; neither the relation nor the cache is involved.
		return originalLocations.getVisible(Period.create(time));
	}

	public Locations getOriginalLocations(final Period period) {
		return originalLocations.getVisible((period));
	}

	public TimeSeriesType getTimeSeriesType() {
		return timeSeriesType;
	}

	public TimeStep getTimeStep() {
		return timeStep;
	}

	public RelativePeriod getAggregationPeriod() {
		return o.aggregationPeriod;
	}

	public long getAggregationMillis() {
		RelativePeriod aggregationPeriod = o.aggregationPeriod;
		// A configured aggregation period wins and its duration is returned.
		if (aggregationPeriod != RelativePeriod.NEVER) return aggregationPeriod.getDuration();
		TimeStep timeStep = this.timeStep;
		// Without an aggregation period an equidistant time step gives its step length, for
		// example 3,600,000 for an hourly step; an irregular or non-equidistant step gives 0.
		if (!timeStep.isEquidistantMillis()) return 0L;
		return timeStep.getStepMillis();
	}

	public TimeSpan getCycle() {
		return o.cycle;
	}

	public RelativePeriod getRelativeViewPeriod() {
		return relativeViewPeriod;
	}

	public RelativePeriod getRelativeForecastPeriod() {
		return o.relativeForecastPeriod;
	}

	public TimeSeriesReadWriteMode getReadWriteMode() {
		return readWriteMode;
	}

	public ReadTransformation getReadTransformation() {
		return o.readTransformation;
	}

	public EnsembleSelection getEnsembleSelection() {
		return ensembleSelection;
	}

	public TimeSeriesPostProcessingType getPostProcessingType() {
		return o.postProcessingType;
	}

	public GeoMultiPoint getPostProcessingGeoMultiPoint() {
		return o.postProcessingGeoMultiPoint;
	}

	public boolean isWritable() {
		// Non-external time series types are never writable, whatever the read/write mode says.
		if (!timeSeriesType.isExternal()) return false;
		return readWriteMode.isWritable();
	}

	// Create methods
	// ----------------------------------------------------------------------


	public TimeSeriesSet createForLocation(final Location location) {
		// Refuses null and Location.NONE. It returns this only for a single identical location
		// without relation; otherwise the relation is dropped, the location becomes a one-element
		// list and both caches are cleared.
		Arguments.require.notNullAndNotSame(Location.NONE, location);
		if (originalLocations.size() == 1 && originalLocations.get(0) == location && locationRelation == LocationRelation.NONE)
			return this;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				LocationRelation.NONE,
				location.asList(),
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				null, null);
	}

	public TimeSeriesSet createForValueType(final TimeSeriesValueType valueType) {
		// Same value type returns this; the sample rules are checked here because the private
		// constructor does not check them.
		if (this.valueType == valueType) return this;
		Arguments.require
				.notNull(valueType)
				.not(valueType == TimeSeriesValueType.SAMPLE && timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
				.not(valueType == TimeSeriesValueType.SAMPLE && timeStep != IrregularTimeStep.INSTANCE);
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	/**
	 * Always builds a new instance with both overrulable flags set, even when they are already
	 * true.
	 */
	public TimeSeriesSet createForOverrulable() {
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				true,
				true,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet createForSynchLevel(final int synchLevel) {
		// The level is not validated here; createFromCastor uses this to replace the refused level
		// 5 with -1.
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet createForRelation(final LocationRelation locationRelation) {
		// Returns this when the relations are equal; otherwise both caches are cleared because the
		// related locations depend on the relation.
		if (this.locationRelation.equals(locationRelation)) return this;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				null, null);
	}

	public TimeSeriesSet createForOriginalLocations(final Locations originalLocations) {
		// Compares the Locations by identity and keeps the current relation, unlike
		// createForLocations, which drops it.
		if (this.originalLocations == originalLocations) return this;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				null, null);
	}

	public TimeSeriesSet createForLocations(final Locations locations) {
		// Drops any relation; returns this only when the same Locations object is passed and no
		// relation is set.
		if (originalLocations == locations && locationRelation == LocationRelation.NONE) return this;

		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				LocationRelation.NONE,
				locations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				null, null);
	}

	public TimeSeriesSet createForParameter(final Parameter parameter) {
		// Compares the parameter by identity; the caches are kept because locations and relation
		// are unchanged.
		if (this.parameter == parameter) return this;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet createForModuleInstance(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
		// Returns this only when the single current descriptor is that very object; otherwise the
		// descriptor is wrapped in a one-element list.
		if (moduleInstanceDescriptors.size() == 1 && moduleInstanceDescriptors.get(0) == moduleInstanceDescriptor) return this;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptor.asList(),
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations, cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet createForTimeSeriesType(final TimeSeriesType timeSeriesType) {
		Arguments.require.notNull(timeSeriesType);
		if (this.timeSeriesType == timeSeriesType) return this;
		// Sample sets cannot change type, since samples require EXTERNAL_HISTORICAL.
		if (valueType == TimeSeriesValueType.SAMPLE) {
			assert this.timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL;
			throw new IllegalStateException("valueType == TimeSeriesValueType.SAMPLE");
		}
		// HISTORICAL_EVENT sets carry no module instances, which keeps the constructor assertion
		// that empty module instances go with historical events or rating curves.
		ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesType == TimeSeriesType.HISTORICAL_EVENT ? ModuleInstanceDescriptors.NONE : this.moduleInstanceDescriptors;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet createForQualifierSet(final QualifierSet qualifierSet) {
		// Returns this for an equal qualifier set; equals is used here, while equals on the whole
		// set compares qualifiers ignoring order.
		if (this.qualifierSet.equals(qualifierSet)) return this;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet createForRelativeViewPeriod(final RelativePeriod relativeViewPeriod) {
		// Returns this for an equal view period; the overrulable flags are copied unchanged.
		if (this.relativeViewPeriod.equals(relativeViewPeriod)) return this;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet createForReadWriteMode(final TimeSeriesReadWriteMode readWriteMode) {
		// Compares modes by identity; changing the mode can change what isWritable reports.
		if (this.readWriteMode == readWriteMode) return this;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet createForAggregationPeriod(final RelativePeriod aggregationPeriod) {
		// Returns this when the periods are equal; otherwise the holder is rebuilt and may become
		// OptionalFields.NONE when the period is RelativePeriod.NEVER and all other optionals are
		// defaults.
		if (o.aggregationPeriod.equals(aggregationPeriod)) return this;
		return new TimeSeriesSet(
				o.createForAggregationPeriod(aggregationPeriod),
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet createForCycle(final TimeSpan cycle) {
		// Always builds a new instance, even for an equal cycle.
		return new TimeSeriesSet(
				o.createForCycle(cycle),
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	/**
	 * Create subSet for the given location.
	 *
	 * @param location the location
	 * @return the subSet with the original locations that are also in the given location list
	 */
	public TimeSeriesSet createSubSet(Location location) {
		// Wraps the location in a one-element list and delegates to the Locations overload.
		return createSubSet(location.asList());
	}

	/**
	 * Create subSet for the given locations.
     *
	 * @param locations the locations
	 * @return the same instance if the locations are the original locations
	 *         Else the subSet with the original locations that are also in the given locations
	 */
	public TimeSeriesSet createSubSet(Locations locations) {
		// Returns this only for the identical Locations object. Otherwise retainAll keeps the
		// original locations that also occur in the given list, the relation is kept and both
		// caches are cleared.
		if (this.originalLocations == locations)
			return this;

		Locations newLocations = originalLocations.retainAll(locations);
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				newLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				null, null);
	}

	/**
	 * Create subSet with the given module instance list
	 * @param moduleInstanceList moduleInstanceDescripor object from database
	 * @return newly created sub time series set. Null if there are no matching module instance descriptors
	 */
	public TimeSeriesSet createSubSet(ModuleInstanceDescriptors moduleInstanceList) {
		// Keeps the descriptors of the given list that this set also contains, in the given list's
		// order; returns null when none match. Caches are kept since locations are unchanged.
		List<ModuleInstanceDescriptor> list = new ArrayList<ModuleInstanceDescriptor>();
		for (int i = 0; i < moduleInstanceList.size(); i++) {
            if (moduleInstanceDescriptors.contains(moduleInstanceList.get(i))) {
                list.add(moduleInstanceList.get(i));
            }
        }
		if (list.isEmpty()) return null;
		final ModuleInstanceDescriptors descriptors = ModuleInstanceUtils.asList(list);
		return new TimeSeriesSet(o, descriptors, valueType, parameter, domainParameters, qualifierSet, locationRelation, originalLocations, timeSeriesType, timeStep, ensembleSelection, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel, this, cachedRelatedVisibleLocations, cachedRelationAndVisibilityTimes);
	}

	/**
	 * Create subSet with the module instances that match the given patterns
	 * @param moduleInstanceWildcardPatterns	moduleInstanceDescriptor ids
	 * @param excludeModuleInstanceWildcardPatterns: ignored in case of null
	 * @return newly created sub time series set. Null if there are no matching module instance descriptors
	 */
	public TimeSeriesSet createSubSet(final WildcardPattern[] moduleInstanceWildcardPatterns, final WildcardPattern[] excludeModuleInstanceWildcardPatterns) {
		// With both pattern arrays null the set is returned unchanged. A null include array lets
		// every descriptor pass the include test and a null exclude array excludes nothing; a
		// descriptor is kept when it matches an include pattern and no exclude pattern.
		if (moduleInstanceWildcardPatterns == null && excludeModuleInstanceWildcardPatterns == null) return this;
		// todo make efficient implementation
		List<ModuleInstanceDescriptor> list = new ArrayList<ModuleInstanceDescriptor>();
		for (int i = 0, n = moduleInstanceDescriptors.size(); i < n; ++i) {
			ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(i);
			if ((moduleInstanceWildcardPatterns == null || WildcardPattern.matchesAny(moduleInstanceWildcardPatterns, moduleInstanceDescriptor.getId()))
					&& (excludeModuleInstanceWildcardPatterns == null || !WildcardPattern.matchesAny(excludeModuleInstanceWildcardPatterns, moduleInstanceDescriptor.getId()))) {
				list.add(moduleInstanceDescriptor);
			}
		}
		// No remaining descriptor gives null rather than a set with an empty module instance list.
		if (list.isEmpty()) return null;
		final ModuleInstanceDescriptors descriptors = ModuleInstanceUtils.asList(list);
		return new TimeSeriesSet(o, descriptors, valueType, parameter, domainParameters, qualifierSet, locationRelation, originalLocations, timeSeriesType, timeStep, ensembleSelection, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel, this, cachedRelatedVisibleLocations, cachedRelationAndVisibilityTimes);
	}

    /**
     * Create subSet with the original locations accepted by the filter.
     * 
     * @param locationFilter
     *            the location filter
     * @return the time series set, or null if no location is accepted
     */
    public TimeSeriesSet createSubSet(nl.ixvodex.util.Filter<Location> locationFilter) {
        // Collects accepted locations into an array that starts with room for 10 and grows through
        // ensureCapacity. The relation is kept because the result goes through
        // createForOriginalLocations.
        Location[] res = new Location[10];
        int j = 0;
        for (int i = 0; i < originalLocations.size(); i++) {
            Location loc = originalLocations.get(i);
            if (!locationFilter.accept(loc))
                continue;
            if (j >= res.length)
                res = ObjectArrayUtils.ensureCapacity(res, j + 1);
            res[j++] = loc;
        }

        // Returns null when the filter accepts no location.
        if (j == 0)
            return null;
        return this.createForOriginalLocations(LocationUtils.asList(res, 0, j));
    }
    
	/**
	 * Creates a subset for the locations that satisfy the given filter criteria
	 * @return subset or null if there is no filtered subset
	 */
	public TimeSeriesSet createSubSet(final Constraint<Location> constraint) {
		// The always-valid constraint is tested by identity and returns this; any other constraint
		// that leaves no location gives null.
		if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
		final Locations locations = originalLocations.getSubSet(constraint);
		if (locations.isEmpty()) return null;
		return createForOriginalLocations(locations);
	}

	/**
	 * Create object only when the locations changes.
	 *
	 * @param locations all selected stations
	 * @return this
	 *             Else a new object with the new locations.
	 */
	public TimeSeriesSet newLocations(Locations locations) {
		// Same behavior as createForLocations: any relation is dropped and this is returned only
		// for the identical Locations object without relation.
		if (originalLocations == locations && locationRelation == LocationRelation.NONE)
			return this;

		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				LocationRelation.NONE,
				locations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				null, null);
	}

	// Standard methods
	// ----------------------------------------------------------------------

	/**
	 * Compare two objects.
	 *
	 * @param o the object to compare with
	 * @return <code>true</code> if object is equal to <code>this</code>, <br> <code>false</code> otherwise.
	 */
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Comparing the memoized hash codes first gives a cheap exit for most unequal objects
		// before the class is checked.
		if (hashCode() != o.hashCode()) return false;
		if (TimeSeriesSet.class != o.getClass()) return false;
		return equals((TimeSeriesSet) o);
	}

	/**
	 * Compares all configuration fields, qualifiers ignoring order; identity, the base set and the
	 * caches are ignored, so a derived copy with equal fields equals its source.
	 */
	public boolean equals(final TimeSeriesSet o) {
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		if (!parameter.equals(o.parameter)) return false;
		if (!domainParameters.equals(o.domainParameters)) return false;
		if (!qualifierSet.equalsIgnoreOrder(o.qualifierSet)) return false;
		if (readWriteMode != o.readWriteMode) return false;
		if (!relativeViewPeriod.equals(o.relativeViewPeriod)) return false;
        if (this.startOverrulable != o.startOverrulable) return false;
        if (this.endOverrulable != o.endOverrulable) return false;
		if (timeSeriesType != o.timeSeriesType) return false;
		if (!timeStep.equals(o.timeStep)) return false;
		if (valueType != o.valueType) return false;
		if (expiryTimeSpanMillis != o.expiryTimeSpanMillis) return false;
		if (synchLevel != o.synchLevel) return false;
		if (!EnsembleSelection.equals(this.ensembleSelection, o.ensembleSelection)) return false;
		if (!moduleInstanceDescriptors.equals(o.moduleInstanceDescriptors)) return false;
		if (locationRelation != o.locationRelation) return false;
		if (!originalLocations.equals(o.originalLocations)) return false;
		if (!this.o.equals(o.o)) return false;
		return true;
	}

	public int hashCode() {
		// The hash is memoized; 0 means not yet computed, which is why a computed value of 0 is
		// stored as 1.
		int h = cachedHashCode;
		if (h != 0) return h;
		h = o.hashCode();
		h = 31 * h + moduleInstanceDescriptors.hashCode();
		h = 31 * h + valueType.hashCode();
		h = 31 * h + parameter.hashCode();
		// NONE domain parameters, qualifiers and relation add nothing. Expiry, synch level and the
		// overrulable flags are compared by equals but not hashed, which still keeps equal sets at
		// equal hashes.
		if (domainParameters != Parameters.NONE) h = 31 * h + domainParameters.hashCode();
		if (qualifierSet != QualifierSet.NONE) h = 31 * h + qualifierSet.hashCode();
		h = 31 * h + originalLocations.hashCode();
		if (locationRelation != LocationRelation.NONE) h = 31 * h + locationRelation.getIndex();
		if (ensembleSelection != null) h = 31 * h + ensembleSelection.hashCode();
		h = 31 * h + timeSeriesType.hashCode();
		h = 31 * h + timeStep.hashCode();
		h = 31 * h + relativeViewPeriod.hashCode();
		h = 31 * h + readWriteMode.hashCode();
		if (h == 0) h = 1;
		cachedHashCode = h;
		return h;
	}

	/**
	 * Check if other timeSeriesSet has the same read period as 'this' timeSeriesSet.
	 * Module instance, locations, parameters, qualifiers, values type etc are ignored.
	 * The time series type should always either historical or forecast.
	 *
	 * @param that the other timeSeriesSet
	 * @return true if the time series have same read period
	 */
	public boolean periodEquals(final TimeSeriesSet that) {
		if (this == that) return true;
		if (that == null) return false;
		// Only the complete-forecast mode, the view period and the forecast period are compared; a
		// set in READ_COMPLETE_FORECAST never has the same period as one in another mode.
		if ((readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) != (that.readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)) return false;
		if (!relativeViewPeriod.equals(that.relativeViewPeriod)) return false;
		if (!o.relativeForecastPeriod.equals(that.o.relativeForecastPeriod)) return false;
		return true;
	}

	/**
	 * Return the tag image description of the receiving object.
	 *
	 * @return the tag image description
	 */
	public String toString() {
		final StringBuilder s = new StringBuilder(16);
		s.append("par=" + parameter);
		if (qualifierSet != QualifierSet.NONE) s.append(";qualifierSet=" + qualifierSet);
		if (locationRelation != LocationRelation.NONE) s.append(";relation=" + locationRelation);
		// At most three locations are listed, each followed by a comma, then the total count; five
		// locations give "; loc=a,b,c,, ... 5". Module instances below are printed the same way.
		if (originalLocations.size() == 1) {
			s.append(";loc=" + originalLocations.get(0));
		} else {
			s.append("; loc=");
			int size = originalLocations.size();
			if (originalLocations.size() > 3) size = 3;
			for (int i = 0; i < size; i++) {
				s.append(originalLocations.get(i) + ",");
			}
			if (originalLocations.size() > 3) {
				s.append(", ... " + originalLocations.size());
			}
		}
		if (moduleInstanceDescriptors.size() == 1) {
			s.append(";mod=" + moduleInstanceDescriptors.get(0));
		} else {
			s.append("; mod=");
			int size = moduleInstanceDescriptors.size();
			if (moduleInstanceDescriptors.size() > 3) size = 3;
			for (int i = 0; i < size; i++) {
				s.append(moduleInstanceDescriptors.get(i) + ",");
			}
			if (moduleInstanceDescriptors.size() > 3) {
				s.append(", ... " + moduleInstanceDescriptors.size());
			}
		}
		s.append(";" + timeSeriesType);
		// Historical types show the view period and forecast types the forecast period.
		if (timeSeriesType.isHistorical()) {
			s.append(";" + relativeViewPeriod);
		} else if (timeSeriesType.isForecast()) {
			s.append(";" + o.relativeForecastPeriod);
		}
		if (ensembleSelection != EnsembleSelection.NONE) s.append(";" + ensembleSelection);

		return s.toString();
	}

	// Methods prefixed with new() shall return the same object if the value doesn't change.

	/**
	 * Create object only when the view period changes.
	 *
	 * @param relativeViewPeriod a period relative to a forecast time
	 * @return this
	 *             Else a new object with the new view period.
	 */
	public TimeSeriesSet newViewPeriod(RelativePeriod relativeViewPeriod) {
		// Returns this for an equal view period; the caches are kept.
		if (this.relativeViewPeriod.equals(relativeViewPeriod)) return this;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet newTimeStep(TimeStep timeStep) {
		Arguments.require.notNull(timeStep);
		if (this.timeStep.equals(timeStep)) return this;
		// Sample sets must keep the irregular time step, so any change of time step is refused
		// with an IllegalStateException.
		if (valueType == TimeSeriesValueType.SAMPLE) {
			assert this.timeStep == IrregularTimeStep.INSTANCE;
			throw new IllegalStateException("valueType == TimeSeriesValueType.SAMPLE");
		}
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	/**
	 * Create object only when the aggregation period changes.
	 *
	 * @param aggregationPeriod if none then RelativePeriod.NEVER is used
	 * @return this
	 *             Else a new object with the new aggregation period.
	 */
	public TimeSeriesSet newAggregationPeriod(RelativePeriod aggregationPeriod) {
		// Delegates, so an equal period returns this.
		return createForAggregationPeriod(aggregationPeriod);
	}

	/**
	 * Create object only when the read transformation changes.
	 *
	 * @param readTransformation
	 * @return this
	 *             Else a new object with the new read transformation.
	 */
	public TimeSeriesSet newWithTransformation(ReadTransformation readTransformation) {
		// Delegates, so an equal transformation returns this.
		return createForReadTransformation(readTransformation);
	}

	/**
	 * Retrieves the locationSet field.
	 * 
	 * @return a locationSet
	 */
	public LocationSet getLocationSet() {
		// Non-null only when the original locations are a LocationSet, as built from a
		// locationSetId or by a nested subset.
		if (originalLocations instanceof LocationSet) return (LocationSet) originalLocations;
		return null;
	}

	public long getExpiryTimeSpanMillis() {
		return expiryTimeSpanMillis;
	}

	public int getSynchLevel() {
		return synchLevel;
	}

	@Override
	public boolean isStartOverrulable() {
		return startOverrulable;
	}

    @Override
    public boolean isEndOverrulable() {
        return endOverrulable;
    }

	public RelativePeriod getRelativeExternalForecastSearchPeriod() {
		return o.relativeExternalForecastSearchPeriod;
	}

	public TimeStep getExternalForecastTimeCardinalTimeStep() {
		return o.externalForecastTimeCardinalTimeStep;
	}



	/**
	 * Creates a new object with new ensemble selection.
	 * 
	 * @param ensembleSelection
	 *            (should always be a direct one)
	 * @return the time series set
	 */
	public TimeSeriesSet createForEnsembleSelection(final EnsembleSelection ensembleSelection) {
		// Run-in-loop selections are refused; an equal selection returns this.
		Arguments.require.notNull(ensembleSelection).not(ensembleSelection.isRunInLoop());
		if (ensembleSelection.equals(this.ensembleSelection)) return this;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet createForExpiryTime(final long expiryTimeSpanMillis) {
		// Only Long.MIN_VALUE, meaning no expiry, or a non-negative span is accepted.
		Arguments.require.not(expiryTimeSpanMillis != Long.MIN_VALUE && expiryTimeSpanMillis < 0);
		if (this.expiryTimeSpanMillis == expiryTimeSpanMillis) return this;
		return new TimeSeriesSet(
				o,
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet createForPostProcessingType(final GeoMultiPoint geoMultiPoint, final TimeSeriesPostProcessingType timeSeriesPostProcessingType) {
		// Returns this only when both the point set and the type are unchanged.
		if (o.postProcessingGeoMultiPoint.equals(geoMultiPoint) && o.postProcessingType == timeSeriesPostProcessingType)
			return this;
		return new TimeSeriesSet(
				o.createForPostProcessingType(geoMultiPoint, timeSeriesPostProcessingType),
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public TimeSeriesSet createForReadTransformation(final ReadTransformation readTransformation) {
		// Returns this for an equal transformation; otherwise the optional holder is rebuilt and
		// may become OptionalFields.NONE again.
		if (o.readTransformation.equals(readTransformation)) return this;
		return new TimeSeriesSet(
				o.createForReadTransformation(readTransformation),
				moduleInstanceDescriptors,
				valueType,
				parameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				timeSeriesType,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
	}

	public boolean isScalarOrSample() {
		// Checks only the value type, unlike isExternalHistoricalScalarOrSample, which also needs
		// the external historical type and no domain parameters.
		return valueType == TimeSeriesValueType.SCALAR || valueType == TimeSeriesValueType.SAMPLE;
	}

	public TimeSeriesSets getSubTimeSeriesSets() {
		// The result is cached per instance. Without a location set, or with a set that has no
		// nested sets, the result holds only this instance.
		if (cachedSubTimeSeriesSets != null) return cachedSubTimeSeriesSets;
		final LocationSet locationSet = getLocationSet();
		if (locationSet == null || locationSet.getNestedLocationSets().isEmpty()) {
			cachedSubTimeSeriesSets = new TimeSeriesSets(this);
			return cachedSubTimeSeriesSets;
		}
		final ArrayList<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
		scanNestedLocationSets(res, locationSet);
		cachedSubTimeSeriesSets = new TimeSeriesSets(res);
		return cachedSubTimeSeriesSets;
	}

	private void scanNestedLocationSets(final ArrayList<TimeSeriesSet> res, final LocationSet locationSet) {
		// A set with a constraint other than the always-valid one becomes one subset as a whole
		// and is not descended into. Otherwise its leaf locations, when present, form one subset
		// and each nested set is scanned depth-first; a set with leaves and two unconstrained
		// nested sets with leaves gives three subsets.
		if (locationSet.getConstraint() != Constraint.ALWAYS_VALID_CONSTRAINT) {
			res.add(createForOriginalLocations(locationSet));
			return;
		}
		if (!locationSet.getLeafLocations().isEmpty()) res.add(createForOriginalLocations(locationSet.getLeafLocations()));
		final LocationSets nestedLocationSets = locationSet.getNestedLocationSets();
		for (int i = 0, n = nestedLocationSets.size(); i < n; ++i)
			scanNestedLocationSets(res, nestedLocationSets.get(i));
	}

	public TimeSeriesSet getHistoricalSimulatedTimeSeriesSet() {
		// Applies only to simulated forecasting sets that are not read as complete forecasts, have
		// no forecast period and whose module instances have simulated historical counterparts; in
		// every other case null is returned.
		if (timeSeriesType != TimeSeriesType.SIMULATED_FORECASTING) return null;
		if (readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) return null;
		if (o.relativeForecastPeriod != RelativePeriod.NEVER) return null;
		if (moduleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors() == ModuleInstanceDescriptors.NONE)
			return null;
		TimeSeriesSet res = cachedHistoricalTimeSeriesSet;
		if (res != null) return res;
		// Uses the simulated historical parameter when the parameter defines one, else the same
		// parameter.
		final Parameter historicalParameter = parameter.getSimulatedHistoricalParameter() == null ? parameter : parameter.getSimulatedHistoricalParameter();
		assert !moduleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors().isEmpty();
		res = new TimeSeriesSet(
				o,
				moduleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors(),
				valueType,
				historicalParameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				TimeSeriesType.SIMULATED_HISTORICAL,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
		cachedHistoricalTimeSeriesSet = res;
		return res;
	}

	/**
	 * Identity inside JVM
	 * @return unique id inside JVM
	 */
	public int getIdentity() {
		return identity;
	}

	public TimeSeriesSet getForecastSimulatedTimeSeriesSet() {
		// Applies only to simulated historical sets whose module instances have simulated forecast
		// counterparts; the parameter is kept unchanged.
		if (timeSeriesType != TimeSeriesType.SIMULATED_HISTORICAL) return null;
		if (moduleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors() == ModuleInstanceDescriptors.NONE)
			return null;
		TimeSeriesSet res = cachedForecastTimeSeriesSet;
		if (res != null) return res;
		final Parameter forecastParameter = parameter;
		assert !moduleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors().isEmpty();
		res = new TimeSeriesSet(
				o,
				moduleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors(),
				valueType,
				forecastParameter,
				domainParameters,
				qualifierSet,
				locationRelation,
				originalLocations,
				TimeSeriesType.SIMULATED_FORECASTING,
				timeStep,
				ensembleSelection,
				relativeViewPeriod,
				startOverrulable,
				endOverrulable,
				readWriteMode,
				expiryTimeSpanMillis,
				synchLevel,
				this,
				cachedRelatedVisibleLocations,
				cachedRelationAndVisibilityTimes);
		cachedForecastTimeSeriesSet = res;
		return res;
	}

	/**
	 * A time series set per default should have a period defined on when to read/write the data
	 *
	 * @return true when one of the period is defined
	 */
	public boolean isPeriodDefined() {
		// A view period, a forecast period or the complete-forecast mode each counts as a defined
		// period.
		if (relativeViewPeriod != RelativePeriod.NEVER) return true;
		if (o.relativeForecastPeriod != RelativePeriod.NEVER) return true;
		return readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
	}


	public TimeSeriesSet createEndOverrulable() {
        // Returns this when the end is already overrulable; the start flag is copied unchanged.
        if (endOverrulable) return this;
        return new TimeSeriesSet(
                o,
				moduleInstanceDescriptors,
				valueType,
                parameter,
                domainParameters,
                qualifierSet,
                locationRelation,
                originalLocations,
                timeSeriesType,
                timeStep,
                ensembleSelection,
                relativeViewPeriod,
                startOverrulable,
                true,
                readWriteMode,
                expiryTimeSpanMillis,
                synchLevel,
                this,
                cachedRelatedVisibleLocations,
                cachedRelationAndVisibilityTimes);
	}


	public TimeSeriesFilter toFilter(final Period period) {
		// The filter gets the locations for the given period, with visibility and relation
		// applied, and only the ensemble id of the ensemble selection.
		return new TimeSeriesFilter(
				moduleInstanceDescriptors,
                valueType,
                parameter.asList(),
                null,
                qualifierSet,
				getLocations(period),
				timeSeriesType,
                timeStep,
                o.aggregationPeriod,
                o.cycle,
                ensembleSelection.getEnsembleId());
	}

	public boolean isExternalHistoricalScalarOrSample() {
		// The domain parameters are compared by identity with Parameters.NONE, which
		// createFromCastor and getDomainParameters use for an empty list.
		return timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL && valueType.isScalarOrSample() && domainParameters == Parameters.NONE;
	}


	/**
	 * Returns the base time series set.
	 * @return the base time series set
	 */
	public TimeSeriesSet getBaseTimeSeriesSet() {
		// Returns the instance this set was derived from, or this instance itself when it was
		// built by a public constructor.
		return baseTimeSeriesSet;
	}

}

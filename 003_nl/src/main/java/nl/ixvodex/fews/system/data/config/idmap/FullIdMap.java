/*
 * Builds a two-way mapping between internal ids (parameter, location, qualifier set, ensemble) and
 * external text ids from parsed configuration, then answers lookups in either direction.
 * createFromCastor walks the configured items, sending plain entries to createSimpleMapFromCastor
 * and location-set entries to createFunctionMapFromCastor. Both add internal/external pairs to one
 * ordered set and report to one error log, which keeps the first error for a ValidationException
 * and logs the rest. The constructor turns the pairs into two hash maps through
 * IdMapUtils.buildMaps. toExternal and toInternal read those maps, copy the hits into the caller's
 * result and fill qualifiers and ensemble fields left empty from the id that was looked up.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FullIdMapSequence;
import nl.ixvodex.fews.castor.FullIdMapSequenceChoiceItem;
import nl.ixvodex.fews.castor.ParameterLocationIdFunctionMapComplexType;
import nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class FullIdMap implements IdMap
{
	private static final Logger log = Logger.getLogger(FullIdMap.class);

	/**
	 * Fixed part of the estimate returned by getMemorySize; the two maps are added to it there.
	 */
	public static final long SHALLOW_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(FullIdMap.class);
	
	/**
	 * Scratch internal id passed to IdMapUtils.toExternal on every lookup; ThreadLocal gives each
	 * thread its own instance, created by initialValue on that thread's first get.
	 */
	private static final ThreadLocal<InternalId> INTERNAL_ID_THREAD_LOCAL = new ThreadLocal<InternalId>()
	{
		protected InternalId initialValue()
		{
			return new InternalId();
		}
	};

	/**
	 * Scratch external id for IdMapUtils.toInternal, one per thread in the same way as the
	 * internal one above.
	 */
	private static final ThreadLocal<ExternalId> EXTERNAL_ID_THREAD_LOCAL = new ThreadLocal<ExternalId>()
	{
		protected ExternalId initialValue()
		{
			return new ExternalId();
		}
	};

    private final IdMapDescriptor descriptor;
	/**
	 * Filled once by IdMapUtils.buildMaps in the constructor and afterwards only read by
	 * toExternal and createDbfExportColumns; toInternalMap below is built from the same pairs.
	 */
	private final Map<InternalId, ExternalIds> toExternalMap;
	private final Map<ExternalId, InternalIds> toInternalMap;
	/**
	 * Every qualifier of the region, used by toInternal to derive a qualifier set for a mapped
	 * internal id that has none.
	 */
	private final RegionQualifiers allQualifiers;
	private final ConfigFile configFile;

	/**
	 * Factory that validates descriptor, castor and regionConfig but not configFile. The
	 * temporary-creation flag only affects simple entries, and time is only used to evaluate
	 * attribute functions. Throws ValidationException if any entry logged an error, so a partly
	 * valid map is never returned.
	 */
	static IdMap createFromCastor(IdMapDescriptor descriptor,
										 final FullIdMapSequence castor,
										 RegionConfig regionConfig,
										 final boolean addTemporaryForMissingLocationAndParameters,
										 final ConfigFile configFile,
										 final long time) throws ValidationException
	{
		if (descriptor == null) throw new IllegalArgumentException("descriptor == null");
		if (castor == null) throw new IllegalArgumentException("castor == null");
		if (regionConfig == null) throw new IllegalArgumentException("regionConfig == null");

		// A one-element array because the anonymous ErrorLog can only capture final locals but
		// must record the first message.
		final String[] firstError = new String[1];
		final ErrorLog errorLog = new ErrorLog()
        {
            public void log(final String msg)
            {
                // The first message is held back for the exception thrown at the end, while every
                // later one is logged right away together with the config file.
                if (firstError[0] == null) firstError[0] = msg;
                else log.error("Config.Error: " + msg + '\n' + configFile);
            }
        };

		final LocationSets locationSets = regionConfig.getLocationSets();
		final RegionParameters parameters = regionConfig.getParameters();
		final RegionQualifiers qualifiers = regionConfig.getQualifiers();
		final RegionLocations locations = regionConfig.getLocations();

        // LinkedHashSet keeps the pairs in configuration order and silently keeps one copy of
        // equal pairs; its initial size is the item count, although one function item can add a
        // pair per location.
        final Set<CompoundKey<InternalId,ExternalId>> mappings = new LinkedHashSet<CompoundKey<InternalId, ExternalId>>(castor.getFullIdMapSequenceChoiceCount());
		for(int i = 0, n = castor.getFullIdMapSequenceChoiceCount(); i < n; ++i)
		{
			final FullIdMapSequenceChoiceItem choice = castor.getFullIdMapSequenceChoice(i).getFullIdMapSequenceChoiceItem();
			// Each choice item carries either a simple map or a function map, so a missing map is
			// treated as a function.
			if (choice.getMap() != null)
			{
				createSimpleMapFromCastor(choice.getMap(), configFile, parameters, qualifiers, locations, addTemporaryForMissingLocationAndParameters, errorLog, mappings);
			}
			else
			{
				createFunctionMapFromCastor(choice.getFunction(), descriptor, configFile, locationSets, parameters, qualifiers, errorLog, mappings, time);
			}
		}
		// Throwing only after the loop lets every item run, so all errors after the first are
		// logged before the build fails.
		if (firstError[0] != null) throw new ValidationException(firstError[0] + '\n' + configFile);

		return new FullIdMap(descriptor, mappings, qualifiers, configFile);
	}

	/**
	 * Turns one plain config entry into at most one pair. A missing parameter or location either
	 * becomes a temporary one with just that id, when the flag is set, or is logged as an error
	 * and the whole entry is skipped.
	 */
	private static void createSimpleMapFromCastor(final ParameterLocationIdMapComplexType castor,
												  final ConfigFile configFile,
												  final RegionParameters parameters,
												  final RegionQualifiers qualifiers,
												  final RegionLocations locations,
												  final boolean addTemporaryForMissingLocationAndParameters,
												  final ErrorLog errorLog,
												  final Set<CompoundKey<InternalId, ExternalId>> mappings)
	{
		// A fresh id rather than the thread-local one, because this object is stored in the pair
		// set.
		final InternalId internalId = new InternalId();

		// internal id
		final String parameterId = castor.getInternalParameter();
		Parameter parameter = parameters.get(parameterId);
		if (parameter == null)
		{
			if (!addTemporaryForMissingLocationAndParameters)
			{
				errorLog.log("Parameter does not exist;" + parameterId);
				return;
			}
			parameter = parameters.createTemporaryParameterBuilder().setId(parameterId).build();
		}
		internalId.setParameter(parameter);

		// The five optional internal qualifier slots are resolved together against the region
		// qualifiers into one qualifier set.
		internalId.setQualifierSet(IdMapUtils.getQualifierSet(qualifiers,errorLog, new String[]{
			castor.getInternalQualifier(),
			castor.getInternalQualifier1(),
			castor.getInternalQualifier2(),
			castor.getInternalQualifier3(),
			castor.getInternalQualifier4()}));

		final String locId = castor.getInternalLocation();
		Location location = locations.get(locId);
		if (location == null)
		{
			if (!addTemporaryForMissingLocationAndParameters)
			{
				errorLog.log("Location does not exist;" + locId);
				return;
			}
			location = locations.createTemporaryLocationBuilder().setId(locId).build();
		}
		internalId.setLocation(location);

		//internal ensemble
		internalId.setEnsembleId(castor.getInternalEnsemble());
		final boolean hasInternalEnsembleMemberIndex = castor.hasInternalEnsembleMemberIndex();
		final String internalEnsembleMemberId = castor.getInternalEnsembleMemberId();
		// Both forms set is an error, but the index still wins below: index 3 with id "a" logs the
		// error and gives member id "3".
		if (hasInternalEnsembleMemberIndex && (internalEnsembleMemberId!= null)) errorLog.log("Don't configure both the internalEnsembleMemberIndex and the internalEnsembleMemberId");
		if (hasInternalEnsembleMemberIndex) internalId.setEnsembleMemberId(TextUtils.toString(castor.getInternalEnsembleMemberIndex()));
		else if (internalEnsembleMemberId != null) internalId.setEnsembleMemberId(internalEnsembleMemberId);

		// external id
		final ExternalId externalId = new ExternalId();
		externalId.setParameterId(castor.getExternalParameter());
		// The external parameter qualifier is added first, followed by the five plain external
		// qualifiers, so it takes the first qualifier position.
		externalId.addQualifierId(castor.getExternalParameterQualifier());
		externalId.addQualifierId(castor.getExternalQualifier());
		externalId.addQualifierId(castor.getExternalQualifier1());
		externalId.addQualifierId(castor.getExternalQualifier2());
		externalId.addQualifierId(castor.getExternalQualifier3());
		externalId.addQualifierId(castor.getExternalQualifier4());
		externalId.setLocationId(castor.getExternalLocation());

		// external ensemble
		externalId.setEnsembleId(castor.getExternalEnsemble());

		final boolean hasExternalEnsembleMemberIndex = castor.hasExternalEnsembleMemberIndex();
		final String externalEnsembleMemberId = castor.getExternalEnsembleMemberId();
		if (hasExternalEnsembleMemberIndex && (externalEnsembleMemberId!= null)) errorLog.log("Don't configure both the externalEnsembleMemberIndex and the externalEnsembleMemberId");
		if (hasExternalEnsembleMemberIndex) externalId.setEnsembleMemberId(Integer.toString(castor.getExternalEnsembleMemberIndex()));
		else if (externalEnsembleMemberId!= null) externalId.setEnsembleMemberId(externalEnsembleMemberId);

		// add to map
		final boolean successful = mappings.add(new CompoundKey<InternalId,ExternalId>(internalId, externalId));
		if (!successful)
		{
			log.warn("Config.Warn: Mapping listed twice: internal parameter:" + castor.getInternalParameter()
				+ ", internal ensemble member: " + castor.getInternalEnsemble() + ':' + castor.getInternalEnsembleMemberIndex()
				+ ", external parameter:" + castor.getExternalParameter()
				+ ", external parameter qualifier:" + castor.getExternalParameterQualifier()
				+ ", external location:" + castor.getExternalLocation()
				+ " in id map\n" + configFile);
		}
	}

	/**
	 * Expands one function entry into one pair per location of the named location set, computing
	 * external ids from attribute functions evaluated for that parameter and location at time.
	 * Unlike simple entries, a missing set or parameter is never replaced by a temporary one; it
	 * is logged and the entry adds nothing.
	 */
	private static void createFunctionMapFromCastor(final ParameterLocationIdFunctionMapComplexType castor,
													IdMapDescriptor descriptor,
													ConfigFile configFile,
													final LocationSets locationSets,
													final RegionParameters parameters,
													final RegionQualifiers qualifiers,
													final ErrorLog errorLog,
													final Set<CompoundKey<InternalId, ExternalId>> mappings,
													long time)
	{
		// internal location set
		final String locationSetId = castor.getInternalLocationSet();
		final LocationSet locationSet = locationSets.get(locationSetId);
		if (locationSet == null)
		{
			errorLog.log("Location set  " + locationSetId + " not found");
			return;
		}

		// internal id parameter
		final String parameterId = castor.getInternalParameter();
		final Parameter parameter = parameters.get(parameterId);
		if (parameter == null)
		{
			errorLog.log("Parameter " + parameterId + " not found");
			return;
		}

		// text functions
		final TextAttributeFunction locationIdFunction = createTextFunction(castor.getExternalLocationFunction(), descriptor, configFile, errorLog);
		final TextAttributeFunction parameterIdFunction = createTextFunction(castor.getExternalParameterFunction(), descriptor, configFile, errorLog);
		final TextAttributeFunction parameterQualifierFunction = createTextFunction(castor.getExternalQualifierFunction(), descriptor, configFile, errorLog);
		final TextAttributeFunction parameterQualifierFunction1 = createTextFunction(castor.getExternalQualifierFunction1(), descriptor, configFile, errorLog);
		final TextAttributeFunction parameterQualifierFunction2 = createTextFunction(castor.getExternalQualifierFunction2(), descriptor, configFile, errorLog);
		final TextAttributeFunction parameterQualifierFunction3 = createTextFunction(castor.getExternalQualifierFunction3(), descriptor, configFile, errorLog);
		final TextAttributeFunction parameterQualifierFunction4 = createTextFunction(castor.getExternalQualifierFunction4(), descriptor, configFile, errorLog);
		final TextAttributeFunction ensembleFunction = createTextFunction(castor.getExternalEnsembleFunction(), descriptor, configFile, errorLog);
		if (locationIdFunction.isError() || parameterIdFunction.isError()) return; // error already logged

		final boolean hasInternalEnsembleMemberIndex = castor.hasInternalEnsembleMemberIndex();
		final String internalEnsembleMemberId = castor.getInternalEnsembleMemberId();
		if (hasInternalEnsembleMemberIndex && (internalEnsembleMemberId != null)) errorLog.log("Don't configure both the internalEnsembleMemberIndex and the internalEnsembleMemberId");

		final String externalEnsembleMemberIndexFunctionText = castor.getExternalEnsembleMemberIndexFunction();
		final String externalEnsembleMemberIdFunctionText = castor.getExternalEnsembleMemberIdFunction();
		// As with the internal fields, both set is an error, and the index function is the one
		// used in the loop below.
		if ((externalEnsembleMemberIndexFunctionText != null) && (externalEnsembleMemberIdFunctionText != null)) errorLog.log("Don't configure both the externalEnsembleMemberIndexFunction and the externalEnsembleMemberIdFunction");
		// Both member functions are built even when their text is null; the loop evaluates one
		// only when its text is non-null.
		final NumberAttributeFunction ensembleMemberIndexFunction = createNumberFunction(externalEnsembleMemberIndexFunctionText, descriptor, configFile, errorLog);
		final TextAttributeFunction ensembleMemberIdFunction = createTextFunction(externalEnsembleMemberIdFunctionText, descriptor, configFile, errorLog);

		for(int i = 0, n = locationSet.size(); i < n ; ++i)
		{
			final Location location = locationSet.get(i);
			// A new internal id per location, since each one ends up stored in the pair set.
			final InternalId internalId = new InternalId();
			internalId.setParameter(parameter);
			internalId.setLocation(location);

			internalId.setEnsembleId(castor.getInternalEnsemble());
			// The same qualifier configuration is resolved again for every location, so each
			// stored id gets its own qualifier set object.
			internalId.setQualifierSet(IdMapUtils.getQualifierSet(qualifiers,errorLog, new String[]{
																  castor.getInternalQualifier(),
																  castor.getInternalQualifier1(),
																  castor.getInternalQualifier2(),
																  castor.getInternalQualifier3(),
																  castor.getInternalQualifier4()}));
			if (hasInternalEnsembleMemberIndex) internalId.setEnsembleMemberId(Integer.toString(castor.getInternalEnsembleMemberIndex()));
			else if (internalEnsembleMemberId != null) internalId.setEnsembleMemberId(internalEnsembleMemberId);

			final String externalParameterId = parameterIdFunction.getText(parameter, location, time);
			final String externalLocationId = locationIdFunction.getText(parameter, location, time);

			// A location whose attribute yields a null or blank external parameter id is logged
			// and skipped, and the loop continues with the next location.
			if (TextUtils.trimToNull(externalParameterId) == null)
			{
				errorLog.log("Function " + parameterIdFunction + " not available for " +
							 "location " + location.getId() + " in location set " + locationSet.getId() + '\n' +
							 "remove location from location set or complete missing attribute value");
				continue;
			}
			if (TextUtils.trimToNull(externalLocationId) == null)
			{
				errorLog.log("Function " + locationIdFunction + " not available for " +
							 "location " + location.getId() + " in location set " + locationSet.getId() + '\n' +
							 "remove location from location set or complete missing attribute value");
				continue;
			}

			final ExternalId externalId = new ExternalId();
			externalId.setParameterId(externalParameterId);
			externalId.addQualifierId(parameterQualifierFunction.getText(parameter, location, time));
			externalId.addQualifierId(parameterQualifierFunction1.getText(parameter, location, time));
			externalId.addQualifierId(parameterQualifierFunction2.getText(parameter, location, time));
			externalId.addQualifierId(parameterQualifierFunction3.getText(parameter, location, time));
			externalId.addQualifierId(parameterQualifierFunction4.getText(parameter, location, time));
			externalId.setLocationId(externalLocationId);
			externalId.setEnsembleId(ensembleFunction.getText(parameter, location, time));

			if (externalEnsembleMemberIndexFunctionText != null)
			{
				// NaN leaves the external member id unset, so toExternal later copies the member
				// id of the internal id; any other number is rounded to whole-number text.
				final float number = (float)ensembleMemberIndexFunction.getNumber(parameter, location, time);
				if (!Float.isNaN(number)) externalId.setEnsembleMemberId(TextUtils.toString(MathUtils.round(number)));
			}
			else if (externalEnsembleMemberIdFunctionText != null)
			{
				externalId.setEnsembleMemberId(ensembleMemberIdFunction.getText(parameter, location, time));
			}

			// Locations producing identical pairs, for example two locations with the same
			// attribute values and ids, only lead to a warning.
			final boolean successful = mappings.add(new CompoundKey<InternalId, ExternalId>(internalId,externalId));
			if (!successful)	log.warn("Config.Warn: Mapping listed twice: internal ids:" + internalId + " external ids " + externalId);
		}
	}

	/**
	 * Always returns the function, even when it failed to parse, after logging the error; callers
	 * check isError themselves where failure must stop work.
	 */
	private static TextAttributeFunction createTextFunction(final String function,
															final IdMapDescriptor descriptor,
															final ConfigFile configFile,
															final ErrorLog errorLog)
	{
		final TextAttributeFunction res = new TextAttributeFunction(TaskRunDescriptor.NONE, function, configFile, "id map %1$s", descriptor);
		if (res.isError()) errorLog.log("Error in attribute function " + function);
		return res;
	}

	/**
	 * Same as createTextFunction but for functions that evaluate to a number.
	 */
	private static NumberAttributeFunction createNumberFunction(final String function,
																final IdMapDescriptor descriptor,
																final ConfigFile configFile,
																final ErrorLog errorLog)
	{
		final NumberAttributeFunction res = new NumberAttributeFunction(TaskRunDescriptor.NONE, function, configFile, "id map %1$s", descriptor);
		if (res.isError()) errorLog.log("Error in attribute function " + function);
		return res;
	}

    /**
     * Private so instances only come from createFromCastor. The maps are sized to size / 0.75
     * rounded up so that HashMap's default load factor is not exceeded: 30 pairs give a capacity
     * of 40.
     */
    private FullIdMap(IdMapDescriptor descriptor,
					  Set<CompoundKey<InternalId,ExternalId>> mappings,
					  final RegionQualifiers allQualifiers,
					  final ConfigFile configFile)
    {
		if (descriptor == null) throw new NullPointerException("argument descriptor");
		if (mappings == null) throw new IllegalArgumentException("mappings == null");
        this.descriptor = descriptor;
		this.configFile = configFile;

		this.toExternalMap = new HashMap<InternalId, ExternalIds>(MathUtils.ceil(mappings.size() / 0.75));
		this.toInternalMap = new HashMap<ExternalId, InternalIds>(MathUtils.ceil(mappings.size() / 0.75));
		this.allQualifiers = allQualifiers;

		// Must run after both maps exist; it is the only place they are filled.
		IdMapUtils.buildMaps(mappings, toExternalMap, toInternalMap);
    }

	public IdMapDescriptor getDescriptor()
	{
		return descriptor;
	}

	public ConfigFile getConfigFile()
	{
		return configFile;
	}

	/**
	 * Clears result first, so an id with no mapping leaves the caller with an empty result rather
	 * than stale entries.
	 */
	public void toExternal(final InternalId internalId, final ExternalIds result)
    {
		if (internalId == null) throw new IllegalArgumentException("internalId == null");
		if (result == null) throw new IllegalArgumentException("result == null");
		result.clear();

		// The final argument asks for a full match on parameter and location, with none of them
		// ignored.
		final ExternalIds mapping = IdMapUtils.toExternal(toExternalMap, internalId, INTERNAL_ID_THREAD_LOCAL.get(), IdMapUtils.IgnoreParLoc.NONE);
		if (mapping == null) return;
		result.copyFrom(mapping);

		// fill missing values from the internal id
		for(int i=0, n = result.size(); i<n; i++)
		{
			final ExternalId res = result.get(i);
			// An external id configured without qualifiers takes its qualifiers one to one from
			// the internal id.
			if (res.getQualifierCount() == 0) IdMapUtils.toOneToOneExternalQualifiers(internalId,res);
			if (res.getEnsembleId() == null) res.setEnsembleId(internalId.getEnsembleId());
			if (res.getEnsembleMemberId() == null) res.setEnsembleMemberId(internalId.getEnsembleMemberId());
			// This runs after the fill above, so a configured qualifier "none" blocks the fill and
			// is then removed: count 1 skips the fill, then the list is cleared, giving an
			// external id with no qualifiers.
			if ((res.getQualifierCount() == 1) && res.getQualifierId(0).equals("none")) res.clearQualifiers();
		}

		// The isDebugEnabled check avoids building the message text when debug logging is off.
		if (!result.isEmpty() && log.isDebugEnabled())	log.debug(internalId + " was mapped to " + result + " using full id mapping");
	}

	/**
	 * Mirror of toExternal: clears result, looks up the external id, copies the hits and fills
	 * their empty fields from externalId.
	 */
	public void toInternal(final ExternalId externalId, final InternalIds result)
	{
		if (externalId == null) throw new IllegalArgumentException("externalId == null");
		if (result == null) throw new IllegalArgumentException("result == null");
		result.clear();

		final InternalIds mapping = IdMapUtils.toInternal(toInternalMap, externalId, EXTERNAL_ID_THREAD_LOCAL.get(), IdMapUtils.IgnoreParLoc.NONE);
		if (mapping == null) return;
		result.copyFrom(mapping);
		for(int i=0,n=result.size();i<n;i++)
		{
			final InternalId internalId = result.get(i);
			// A mapped internal id without a qualifier set gets one derived from the external
			// qualifiers, matched against all region qualifiers.
			if (internalId.getQualifierSet() == null) {
				internalId.setQualifierSet(IdMapUtils.toOneToOneInternalQualifiers(externalId, allQualifiers));
			}
			// Ensemble and member ids left unconfigured fall back to the values of the external id
			// being looked up.
			if (internalId.getEnsembleId() == null) internalId.setEnsembleId(externalId.getEnsembleId());
			if (internalId.getEnsembleMemberId() == null) internalId.setEnsembleMemberId(externalId.getEnsembleMemberId());
		}

		if (!result.isEmpty() && log.isDebugEnabled())
		{
			log.debug(externalId + " was mapped to " + result + " using full id mapping");
		}
	}

	/**
	 * Adds the text attribute "CSV_EXPORT_" plus the descriptor id to every mapped location whose
	 * first external location id differs from its own id.
	 */
	public void createDbfExportColumns() {
		// location attribute holding the external location id
		final AttributeDef locAttributeDef = AttributeDefs.addIfAbsent("CSV_EXPORT_" + descriptor.getId(), AttributeDef.Type.TEXT);
		// only the first external id of every internal id is used
		for (Map.Entry<InternalId, ExternalIds> entry : toExternalMap.entrySet()) {
			final InternalId internalId = entry.getKey();
			final ExternalId externalId = entry.getValue().get(0);
			// Locations whose external id equals their internal id get no attribute.
			if (internalId.getLocation().getId().equals(externalId.getLocationId())) continue;
			final Location location = entry.getKey().getLocation();
			// The attributes at Long.MIN_VALUE are unfrozen before writing, and the value is
			// written through initTextPreventOverwrite with no config file.
			final Attributes attributes = location.getAttributes(Long.MIN_VALUE);
			attributes.unfreeze();
			attributes.initTextPreventOverwrite(locAttributeDef, externalId.getLocationId(), ConfigFile.NONE);
		}
	}

	// Java API

	public void toExternal(final nl.ixvodex.fews.openapi.InternalId internalId, final nl.ixvodex.fews.openapi.ExternalIds result)
	{
		// Casts to the implementation types, so callers must pass objects of those classes or get
		// a ClassCastException.
		toExternal((InternalId)internalId, (ExternalIds)result);
	}

	public void toInternal(final nl.ixvodex.fews.openapi.ExternalId externalId, final nl.ixvodex.fews.openapi.InternalIds result)
	{
		toInternal((ExternalId)externalId, (InternalIds)result);
	}

	/**
	 * Uses the config file's short URL, so the map reads as the file it was loaded from in log
	 * messages such as the one in createFromCastor.
	 */
	public String toString()
	{
		return configFile.getShortUrl();
	}

	/**
	 * Counts the fixed size plus both maps; the descriptor, qualifiers and config file are not
	 * included.
	 */
	public long getMemorySize(){
		long res = SHALLOW_SIZE;
		res+= MemorySizeUtils.sizeOf(toExternalMap);
		res+= MemorySizeUtils.sizeOf(toInternalMap);
		return res;
	}
}

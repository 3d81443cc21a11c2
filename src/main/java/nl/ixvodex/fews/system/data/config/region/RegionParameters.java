/*
 * Holds the parameters of a region as one indexed list: a fixed configured part built once by
 * create, followed by temporary parameters that may be appended at run time. create reads the
 * parameters config file, which may have either a parameters or a parameterGroups root. It then
 * fills parameters and groups from CSV/dBase files and XML groups, or otherwise from database
 * tables, and links each group to its parameters. After that it resolves the special parameters,
 * freezes attributes and builds the node tree before constructing the instance. Id lookups search
 * the configured set before the temporary set, and temporary parameters are appended under a lock
 * on additionalSet with index configuredSize plus the current temporary count.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ParameterAttributeFileComplexType;
import nl.ixvodex.fews.castor.ParameterComplexTypeSequence;
import nl.ixvodex.fews.castor.ParameterGroupComplexType;
import nl.ixvodex.fews.castor.ParameterGroupsComplexType;
import nl.ixvodex.fews.castor.ParametersComplexType;
import nl.ixvodex.fews.castor.ParametersCsvFileComplexType;
import nl.ixvodex.fews.castor.ParametersResourceSequence;
import nl.ixvodex.fews.castor.SpecialParametersSequence;
import nl.ixvodex.fews.castor.UnitConversionSequence;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.tables.external.ParameterGroupsTable;
import nl.ixvodex.fews.system.data.tables.external.ParameterNodeParametersTable;
import nl.ixvodex.fews.system.data.tables.external.ParameterNodesTable;
import nl.ixvodex.fews.system.data.tables.external.ParametersTable;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.timeseries.StandardName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RegionParameters implements Parameters, CollectionMemorySizeProvider
{
	/**
	 * Type descriptor used by getMemorySize for the shallow size of this object.
	 */
	public static final Clasz<RegionParameters> clasz = Clasz.get(RegionParameters.class);
	private static final Logger log = LogManager.getLogger();
	/**
	 * Hashed set of the configured parameters; get searches it before any temporary parameter, so
	 * a configured id wins over a temporary one with the same id.
	 */
	private final UnmodifiableSet<Parameter> configuredSet;
	/**
	 * Null when no parameter has a persistent id differing from its id; persistent-id lookups then
	 * go straight to the plain id lookup.
	 */
	@Nullable private final UnmodifiableSet<Parameter> persistentIds;
	private final Parameters configuredParameters;
	/**
	 * Cached count of configured parameters: indices below it map to configuredParameters, indices
	 * from it upwards map to additionalArray at index minus configuredSize.
	 */
	private final int configuredSize;
	/**
	 * Hashed lookup for temporary parameters; it is also the monitor that serialises index
	 * assignment and appending in the builder callbacks.
	 */
	private final ConcurrentEntrySet<Parameter> additionalSet = new ConcurrentEntrySet<>(Parameter.clasz);
	/**
	 * Temporary parameters in index order; its length is added to configuredSize for size() and
	 * for the next temporary index.
	 */
	private final AtomicSparseArray<Parameter> additionalArray = Parameter.clasz.newAtomicSparseArray(0);
	private final ParameterGroups groups;
	private final ParameterNodes nodes;
	private final ParameterNode rootNode;
	@Nullable private final UnitConversions displayUnitConversions;
	@Nullable private final UnitConversions configUnitConversions;
	private final RatingCurveParameters ratingCurveParameters;
	private final Parameter chainageParameter;
	private final Parameter tideNumberParameter;
	@Deprecated
	private final Parameter defaultSpectrumDomainParameter;

	public RegionParameters(
		EntrySet<Parameter> configuredSet,
		Parameters configuredParameters,
		ParameterGroups groups,
		ParameterNodes nodes, ParameterNode rootNode,
		@Nullable UnitConversions displayUnitConversions,
		@Nullable UnitConversions configUnitConversions,
		RatingCurveParameters ratingCurveParameters,
		Parameter chainageParameter,
		Parameter tideNumberParameter,
		@Deprecated Parameter defaultSpectrumDomainParameter,
		@Nullable UnmodifiableSet<Parameter> persistentIds)
	{
		this.configuredSet = new UnmodifiableSet<>(Parameter.clasz.newArrayFrom(configuredSet));
		this.configuredParameters = configuredParameters;
		this.configuredSize = configuredParameters.size();
		this.persistentIds = persistentIds;
		this.groups = groups;
		this.nodes = nodes;
		// A none root node is replaced by a root covering all parameters of this instance; this is
		// passed while the constructor is still running, so fields assigned below this line are
		// not yet set when that factory runs.
		this.rootNode = rootNode.isNone() ? ParameterNode.createAllParametersRootNode(this) : rootNode;
		this.displayUnitConversions = displayUnitConversions;
		this.configUnitConversions = configUnitConversions;
		this.ratingCurveParameters = ratingCurveParameters;
		this.chainageParameter = chainageParameter;
		this.tideNumberParameter = tideNumberParameter;
		this.defaultSpectrumDomainParameter = defaultSpectrumDomainParameter;
	}

	/**
	 * Builds a set of only those parameters whose persistent id differs from their id, hashed with
	 * String.hashCode of the persistent id to match the lookups in getByPersistentId; returns null
	 * when there are none.
	 */
	@Nullable
	private static UnmodifiableSet<Parameter> getPersistentIds(final Parameters parameters)
	{
		return parameters.anyMatch(p -> !TextUtils.internEquals(p.getId(), p.getPersistentId()))
			?
			new UnmodifiableSet<>(Parameter.clasz.newArrayFromWhere(parameters, p -> !TextUtils.internEquals(p.getId(), p.getPersistentId())), p -> p.getPersistentId().hashCode())
			:
			null;
	}

	/**
	 * Places each entry at its own index, so the indices must be exactly 0..size-1; the assert
	 * catches two entries sharing an index, and an index of size or more fails on the array store.
	 */
	private static Parameters asList(final EntrySet<Parameter> entries)
	{
		final Parameter[] values = new Parameter[entries.size()];
		for (Parameter value : entries)
		{
			assert values[value.getIndex()] == null;
			values[value.getIndex()] = value;
		}
		return ParameterUtils.asList(values);
	}

	/**
	 * Exact id lookup over configured and temporary parameters; returns null when absent and
	 * rejects a null id.
	 */
	@Nullable public Parameter get(final String id)
	{
		Arguments.require.notNull(id);
		return get(id, (Parameter p, String i) -> p.idEquals(i));
	}

	/**
	 * Same two-stage search as get, but matching with idEqualsIgnoreCase.
	 */
	@Nullable public Parameter getByIdIgnoreCase(final String idOrPersistentId)
	{
		Arguments.require.notNull(idOrPersistentId);
		return get(idOrPersistentId, (Parameter p, String i) -> p.idEqualsIgnoreCase(i));
	}

	/**
	 * Hashes the id once with Parameter.calculateHashCode and reuses it for both sets; the
	 * temporary set is queried only when additionalArray is non-empty.
	 */
	@Nullable private Parameter get(final String id, final BiPredicate<Parameter, String, Error> idEquals)
	{
		final int hashCode = Parameter.calculateHashCode(id);
		final Parameter configured = configuredSet.get(hashCode, id, idEquals);
		if (configured != null)
			return configured;
		if (additionalArray.isEmpty())
			return null;
		return additionalSet.get(hashCode, id, idEquals);
	}

	/**
	 * Searches the persistent-id set first; a parameter whose persistent id equals its id is not
	 * in that set, so the fallback to a plain id lookup finds it.
	 */
	@Nullable public Parameter getByPersistentId(final String persistentId)
	{
		if (persistentIds == null)
			return get(persistentId);
		final Parameter match = persistentIds.get(
			persistentId.hashCode(),
			persistentId,
			(Parameter parameter, String parameterId) -> parameter.persistentIdEquals(parameterId)
		);
		if (match != null)
			return match;
		// match is null, check id match.
		return get(persistentId);
	}

	/**
	 * Variant matching with persistentInternIdEquals; without a persistent-id set that predicate
	 * is applied to the id sets, while after a persistent-id miss the fallback uses the plain
	 * idEquals lookup.
	 */
	@Nullable public Parameter getByInternPersistentId(final String persistentId)
	{
		if (persistentIds == null)
			return get(persistentId, (Parameter parameter, String parameterId) -> parameter.persistentInternIdEquals(parameterId));
		final Parameter match = persistentIds.get(
			persistentId.hashCode(),
			persistentId,
			(Parameter parameter, String parameterId) -> parameter.persistentInternIdEquals(parameterId)
		);
		if (match != null)
			return match;
		// match is null, check id match.
		return get(persistentId);
	}

	/**
	 * Chooses between persistent-id and plain id lookup.
	 */
	@Nullable public Parameter get(final String idOrPersistentId, final boolean usePersistentIds)
	{
		return usePersistentIds ? getByPersistentId(idOrPersistentId) : get(idOrPersistentId);
	}

	/**
	 * Each set bit at word i, bit j selects the parameter at index i*64+j, collected in ascending
	 * order; for example {0b101} gives indices 0 and 2. When the bit count equals size() this
	 * instance itself is returned.
	 */
	public Parameters get(final long[] bitSet)
	{
		final int bitCount = BinaryUtils.bitCount(bitSet);
		if (bitCount == size())
			return this;
		final Parameter[] parameters = new Parameter[bitCount];
		int index = 0;
		for (int i = 0; i < bitSet.length; i++)
		{
			final long value = bitSet[i];
			if (value == 0)
				continue;
			// Scans all 64 bits of a non-zero word; zero words were skipped above.
			for (int j = 0; j < Long.SIZE; j++)
			{
				final long mask = 1L << j;
				if ((value & mask) != 0)
					parameters[index++] = get(i * Long.SIZE + j);
			}
		}
		return ParameterUtils.asList(parameters);
	}

	/**
	 * Returns the parameter's own stored index without checking that it belongs to this instance.
	 */
	@Override public int indexOf(final Parameter p)
	{
		return p.getIndex();
	}

	/**
	 * Visits configured parameters first and then temporary ones in index order, the same order as
	 * get(int).
	 */
	@Override public <E extends Throwable> void forEach(final Consumer<? super Parameter, E> consumer) throws E
	{
		configuredParameters.forEach(consumer);
		if (additionalArray.isEmpty())
			return;
		additionalArray.forEachNonNull(consumer::accept);
	}

	/**
	 * The two identity-compared constants are answered without scanning; other constraints filter
	 * a snapshot from getParameters.
	 */
	@Override public Parameters getSubSet(final Constraint<Parameter> search)
	{
		if (search == Constraint.ALWAYS_VALID_CONSTRAINT)
			return this;
		if (search == Constraint.NEVER_VALID_CONSTRAINT)
			return Parameter.NONE;
		return getParameters().getSubSet(search);
	}

	/**
	 * For size 130, words 0 and 1 are filled with all ones (bits 0..127), then bits 128 and 129
	 * are set one by one; bits beyond size() are left as they were.
	 */
	@Override public void addTo(final long[] bitSet)
	{
		// fill the complete words, then set the remaining bits one by one
		Arrays.fill(bitSet, 0, size() / Long.SIZE, ~0L);
		for (int i = size() / Long.SIZE * Long.SIZE, n = size(); i < n; i++)
			BinaryUtils.setBit(bitSet, i);
	}

	/**
	 * Without temporary parameters the configured list is returned directly; otherwise a new list
	 * of both parts is built by forEach, reflecting the state at this moment.
	 */
	private Parameters getParameters()
	{
		if (additionalArray.isEmpty())
			return configuredParameters;
		final ArrayBuilder<Parameter> builder = Parameter.clasz.newArrayBuilder();
		forEach(builder::add);
		return ParameterUtils.asList(builder.build());
	}

	/**
	 * Returns 0 when this object was already counted. Inside the deduplication block it adds
	 * container shallow sizes, the root node and the deep size of each configured and each
	 * non-null temporary parameter.
	 */
	@Override public long getMemorySize()
	{
		if (MemorySizeUtils.isAlreadyCounted(this))
			return 0;
		try (UncheckedAutoCloseable ignored = MemorySizeUtils.deduplicateBlock())
		{
			return clasz.getShallowMemorySize()
			       + configuredSet.getShallowMemUsage()
			       + configuredParameters.getMemorySize()
			       + additionalArray.getShallowMemorySize()
			       + additionalSet.getShallowMemUsage()
			       + rootNode.getMemorySize()
			       + configuredParameters.getSum(Parameter::getMemorySize)
			       + additionalArray.sumLongSkipNull(Parameter::getMemorySize);
		}
	}

	/**
	 * Configured count plus the number of temporary parameters appended so far.
	 */
	@Override public int size()
	{
		return configuredSize + additionalArray.length();
	}

	/**
	 * Reports the bucket statistic of the temporary set only.
	 */
	@Override public int getMaxElementsPerBucket()
	{
		return additionalSet.getMaxElementsPerBucket();
	}

	/**
	 * Accepts any non-null parameter that is not NONE, without checking whether it is in this
	 * instance.
	 */
	@Override public boolean contains(final Parameter parameter)
	{
		Arguments.require.notNull(parameter);
		return !parameter.isNone();
	}

	/**
	 * With configuredSize 100 and one temporary parameter, index 99 reads the configured list, 100
	 * reads additionalArray slot 0 and 101 throws.
	 */
	@Override public Parameter get(final int index)
	{
		if (index < configuredSize)
			return configuredParameters.get(index);
		if (index < configuredSize + additionalArray.length())
			return additionalArray.get(index - configuredSize);
		throw new IllegalArgumentException("index >= size()");
	}

	/**
	 * Returns a builder whose build step runs inside the lock on additionalSet. A temporary
	 * parameter with the same id already present is returned instead of the newly built one, but
	 * the configured parameters are not checked here.
	 */
	public Parameter.Builder createTemporaryParameterBuilder()
	{
		return new Parameter.Builder(builder -> {
			synchronized (additionalSet)
			{
				// The index is computed inside the lock so two concurrent builds cannot receive
				// the same index.
				final Parameter parameter = new Parameter(builder, true, configuredSize + additionalArray.length(), true);
				final String parameterId = parameter.getId();
				final int hashCode = Parameter.calculateHashCode(parameterId);
				Parameter p = additionalSet.get(hashCode, parameterId, (Parameter p1, String id) -> p1.idEquals(id));
				if (p != null)
					return p;
				// The set is extended before the array is appended; get only queries additionalSet
				// once additionalArray is non-empty.
				additionalSet.extend(parameter);
				additionalArray.add(parameter);
				return parameter;
			}
		});
	}

	/**
	 * Test-only builder: appends every built parameter without checking for an existing id and
	 * passes false as the second constructor flag.
	 */
	Parameter.Builder createBuilderForUnitTest()
	{
		return new Parameter.Builder(builder -> {
			final Parameter parameter;
			synchronized (additionalSet)
			{
				parameter = new Parameter(builder, false, configuredSize + additionalArray.length(), true);
				additionalSet.extend(parameter);
				additionalArray.add(parameter);
			}
			return parameter;
		});
	}

	public ParameterGroups getGroups()
	{
		return groups;
	}

	public ParameterNodes getNodes()
	{
		return nodes;
	}

	public ParameterNode getRootNode()
	{
		return rootNode;
	}

	@Nullable public UnitConversions getDisplayUnitConversions()
	{
		return displayUnitConversions;
	}

	@Nullable public UnitConversions getConfigUnitConversions()
	{
		return configUnitConversions;
	}

	public RatingCurveParameters getRatingCurveParameters()
	{
		return ratingCurveParameters;
	}

	public Parameter getChainageParameter()
	{
		return chainageParameter;
	}

	public Parameter getTideNumberParameter()
	{
		return tideNumberParameter;
	}

	@Deprecated
	public Parameter getDefaultSpectrumDomainParameter()
	{
		return defaultSpectrumDomainParameter;
	}

	public static RegionParameters create(
		AttributeDefs attributeDefs,
		LocationRelations relations,
		ConfigFileSelection<Type.Regions> regions,
		ConfigFileSelection<Type.UnitConversions> unitConversionsFiles,
		@Nullable final ParameterGroupsTable parameterGroupsTable,
		ParametersTable parametersTable,
		ParameterNodesTable parameterNodesTable,
		ParameterNodeParametersTable parameterNodeParametersTable,
		ConfigFileSelection<Type.MapLayers> shapeFiles,
		ArrayBuilder<TabularConfigFileInfo> tabularConfigFileInfos)
	{
		Arguments.require.notNull(regions)
			.notNull(shapeFiles);
		// The parameters file may be absent; getCastor then yields an empty definition, so neither
		// file-based branch below is taken.
		final ConfigFile configFile = regions.get(RegionConfigType.PARAMETERS);
		final ParametersComplexType castor = getCastor(configFile);
		final Map<String, ParameterGroup> parameterGroupMap = new LinkedHashMap<>();
		final EntrySet<Parameter> parameters = new EntrySet<>(Parameter.clasz);
		// Persistent ids from CSV files are parsed up front because both the CSV parser and group
		// creation consume them.
		final PersistentIds persistentIds = PersistentIds.parsePersistentIdsCsvFiles(configFile, castor.getPersistentIdsCsvFilesGroup(), shapeFiles);

		final ParameterGroupsComplexType parameterGroupsComplexType = castor.getParameterGroups();
		// The unit conversion and special-parameter settings may sit at the parameters level or at
		// the groups level; the helpers pick one.
		final UnitConversionSequence unitConversionSequence = getUnitConversionSequence(configFile, castor);
		final SpecialParametersSequence specialParametersSequence = getSpecialParametersSequence(configFile, castor);
		final String displayUnitConversionsId = unitConversionSequence == null ? null
			: unitConversionSequence.getDisplayUnitConversionsId();
		final String configUnitConversionsId = unitConversionSequence == null ? null
			: unitConversionSequence.getConfigUnitConversionsId();
		final UnitConversions displayUnitConversions = getUnitConversions(configFile, unitConversionsFiles, displayUnitConversionsId);
		final UnitConversions configUnitConversions = getUnitConversions(configFile, unitConversionsFiles, configUnitConversionsId);
		final TimeSeriesValueEnumerations enumerations = castor.getEnumerations() == null ? TimeSeriesValueEnumerations.NONE
			: TimeSeriesValueEnumerations.createFromCastor(castor.getEnumerations(), attributeDefs, relations, configFile);

		// The file-based path is chosen when CSV files or XML groups are configured. The database
		// tables are read only when neither is present and a groups table is given, and the
		// remaining case ends with no parameters.
		if (castor.getParametersCsvFileCount() > 0
		    || (parameterGroupsComplexType != null && parameterGroupsComplexType.getParameterGroupCount() > 0))
		{
			readFromCsvFiles(shapeFiles, configFile, castor, parameters, parameterGroupMap,
				displayUnitConversions, configUnitConversions, attributeDefs, relations, enumerations, persistentIds, tabularConfigFileInfos);
			initChildren(parameters);
			// Collects all standard names of the XML groups in one batch before the groups are
			// parsed.
			prefetchStandardNames(parameterGroupsComplexType);
			final int parameterGroupCount = parameterGroupsComplexType == null ? 0 : parameterGroupsComplexType.getParameterGroupCount();
			for (int i = 0; i < parameterGroupCount; i++)
			{
				final ParameterGroupComplexType parameterGroupComplexType = parameterGroupsComplexType.getParameterGroup(i);
				final String sourceId = parameterGroupComplexType.getId();
				try
				{
					// A duplicate group id is renamed on the castor object for the duration of one
					// creation, for example "H" at position 3 becomes "H#DUPLICATE_3", so both
					// groups are kept in the map.
					if (parameterGroupMap.get(sourceId) != null)
					{
						log.error("Config.Error: Duplicate parameter group %s%n%s", sourceId, configFile);
						parameterGroupComplexType.setId(String.format("%s#DUPLICATE_%d", sourceId, i));
					}
					final ParameterGroup group = ParameterGroup.createParameterGroup(
						attributeDefs,
						relations,
						parameterGroupComplexType,
						configFile,
						parameters,
						displayUnitConversions,
						configUnitConversions,
						enumerations,
						persistentIds,
						parameterGroupMap.size());
					CollectionUtils.extend(parameterGroupMap, group.getId(), group);
				}
				catch (Exception e)
				{
					log.error("Config.Error: parameter group id %s %s%n%s", sourceId, e, configFile);
				}
				finally
				{
					// Restores the original id on the castor object whether creation succeeded,
					// failed or was renamed.
					parameterGroupComplexType.setId(sourceId);
				}
			}
		}
		else if (parameterGroupsTable != null)
		{
			try
			{
				// A failure reading groups is logged and the parameters are still read against
				// whatever groups were loaded.
				parameterGroupsTable.readAll(parameterGroupMap);
			}
			catch (Exception e)
			{
				log.error("Can not read %s %s", parameterGroupsTable, e);
			}
			try
			{
				parametersTable.readAll(parameterGroupMap, attributeDefs, new Parameter.Builder(
					builder -> {
						// Database parameters are indexed in insertion order, which keeps indices
						// contiguous for asList.
						final Parameter parameter = new Parameter(builder, false, parameters.size(), false);
						parameters.extend(parameter);
						return parameter;
					}));
			}
			catch (Exception e)
			{
				log.error("Can not read %s %s", parametersTable, e);
			}
			// Runs before the unused-group removal so that groups that received parameters have
			// been initialised by then.
			initChildren(parameters);
			removeUnusedOpenDatabaseGroups(parameterGroupMap);
		}
		else
		{
			initChildren(parameters);
		}

		// Special parameters are resolved against the complete parameter set, before freezing.
		final RatingCurveParameters ratingCurveParameters = createRatingCurveParameters(configFile, parameters, specialParametersSequence);
		final Parameter chainageParameter = getChainageParameter(configFile, parameters, specialParametersSequence);
		final Parameter tideNumberParameter = getTideNumberParameter(configFile, parameters, specialParametersSequence);
		final Parameter defaultSpectrumDomainParameter = getDefaultSpectrumDomainParameter(configFile, parameters, parameterGroupsComplexType);
		// Freezing comes after all parameters exist because each one resolves its simulated
		// historical parameter against the whole set.
		freezeParameters(configFile, parameters);

		final ParameterGroups groups = new ParameterGroups(parameterGroupMap);
		final Map<String, ParameterNode> parameterNodes = new LinkedHashMap<>();
		// Relies on the contiguous indices assigned during reading.
		final Parameters parametersList = asList(parameters);
		final UnmodifiableSet<Parameter> persistentIdsSet = getPersistentIds(parametersList);
		final ParameterNode rootNode = ParameterNode.create(configFile, castor.getParameterRootNode(), attributeDefs, parameters, parameterNodesTable, parameterNodeParametersTable, parameterNodes, persistentIdsSet);
		final ParameterNodes nodes = ParameterNodes.createParameterNodes(ParameterNode.clasz.newArrayFrom(parameterNodes.values()));

		final RegionParameters regionParameters = new RegionParameters(
			parameters,
			parametersList,
			groups,
			nodes,
			rootNode,
			displayUnitConversions,
			configUnitConversions,
			ratingCurveParameters,
			chainageParameter,
			tideNumberParameter,
			defaultSpectrumDomainParameter,
			persistentIdsSet);

		// Persistent-id uniqueness is checked on the finished instance, after all lookup
		// structures exist.
		PersistentIds.checkUniquenessPersistentIds(regionParameters);

		return regionParameters;
	}

	/**
	 * Drops every group from the database tables that was not initialised, keeping the map's order
	 * for the remaining groups.
	 */
	private static void removeUnusedOpenDatabaseGroups(final Map<String, ParameterGroup> parameterGroupMap)
	{
		final Iterator<ParameterGroup> iterator = parameterGroupMap.values().iterator();
		while (iterator.hasNext())
		{
			final ParameterGroup parameterGroup = iterator.next();
			if (parameterGroup.isInitialised())
				continue;
			log.debug("Unused parameter group %s detected in open database parameter groups table", parameterGroup.getId());
			iterator.remove();
		}
	}

	/**
	 * Gathers the standard names of parameters that have a complex-type sequence; the set is
	 * created lazily so nothing is prefetched when no such parameter exists.
	 */
	private static void prefetchStandardNames(@Nullable final ParameterGroupsComplexType parameterGroupsComplexType)
	{
		if (parameterGroupsComplexType == null)
			return;

		Set<String> standardNames = null;

		final int pg = parameterGroupsComplexType.getParameterGroupCount();
		for (int i = 0; i < pg; i++)
		{
			final ParameterGroupComplexType parameterGroupComplexType = parameterGroupsComplexType.getParameterGroup(i);
			final int p = parameterGroupComplexType.getParameterCount();
			for (int j = 0; j < p; j++)
			{
				final ParameterComplexTypeSequence parameterComplexSequence = parameterGroupComplexType.getParameter(j).getParameterComplexTypeSequence();
				if (parameterComplexSequence == null)
					continue;
				if (standardNames == null)
					standardNames = new HashSet<>();
				// The schema is expected to make the standard name present whenever the sequence
				// is present.
				assert parameterComplexSequence.getStandardName() != null;
				standardNames.add(parameterComplexSequence.getStandardName());
			}
		}

		if (standardNames == null)
			return;

		StandardName.prefetch(standardNames);
	}

	/**
	 * The parameters-level setting wins. The groups-level one is used only when the parameters
	 * level has none, and having both logs an error and keeps the parameters level.
	 */
	@Nullable
	private static UnitConversionSequence getUnitConversionSequence(final ConfigFile configFile, final ParametersComplexType castor)
	{
		final UnitConversionSequence ucs = castor.getUnitConversionSequence();
		final ParameterGroupsComplexType pgs = castor.getParameterGroups();
		if (pgs == null)
			return ucs;
		if (pgs.getUnitConversionSequence() == null)
			return ucs;
		if (ucs == null)
			return pgs.getUnitConversionSequence();
		log.error("Config.Error: Don't configure the unit conversions at the parameter groups level when already defined at the parameter level%n%s", configFile);
		return ucs;
	}

	/**
	 * Same precedence as getUnitConversionSequence, applied to the special-parameter ids.
	 */
	private static SpecialParametersSequence getSpecialParametersSequence(final ConfigFile configFile, final ParametersComplexType castor)
	{
		final SpecialParametersSequence sps = castor.getSpecialParametersSequence();
		final ParameterGroupsComplexType pgs = castor.getParameterGroups();
		if (pgs == null)
			return sps;
		if (pgs.getSpecialParametersSequence() == null)
			return sps;
		if (sps == null)
			return pgs.getSpecialParametersSequence();
		log.error("Config.Error: Don't configure the rating curve and chainage parameters at the parameter groups level when already defined at the parameter level%n%s", configFile);
		return sps;
	}

	/**
	 * A parameterGroups root is wrapped into an otherwise empty parameters definition.
	 * Unmarshalling failures are logged and give an empty definition, so create continues with no
	 * parameters.
	 */
	private static ParametersComplexType getCastor(@Nullable final ConfigFile configFile)
	{
		if (configFile == null)
			return new ParametersComplexType();
		try
		{
			if ("parameterGroups".equals(configFile.getRootElementName()))
			{
				final ParameterGroupsComplexType parameterGroups = configFile.unmarshal(ParameterGroupsComplexType.class);
				final ParametersComplexType parameters = new ParametersComplexType();
				parameters.setParameterGroups(parameterGroups);
				return parameters;
			}
			return configFile.unmarshal(ParametersComplexType.class);
		}
		catch (Exception e)
		{
			log.error("Config.Error: %s", e);
			return new ParametersComplexType();
		}
	}

	/**
	 * Resolves each parameter's simulated historical link, then freezes its attributes; both need
	 * the full set to be read first.
	 */
	private static void freezeParameters(final ConfigFile configFile, final EntrySet<Parameter> parameters)
	{
		for (Parameter parameter : parameters)
		{
			parameter.initSimulatedHistoricalParameter(parameters, configFile);
			parameter.getAttributes().freeze();
		}
	}

	/**
	 * Deduplicates attribute values of configured parameters only; temporary parameters are not
	 * touched.
	 */
	void deduplicate(final Deduplicator deduplicator)
	{
		configuredSet.forEach(p -> p.getAttributes().deduplicate(deduplicator));
	}

	/**
	 * An unconfigured id gives NONE silently, while a configured id that is not found is logged
	 * and also gives NONE; stage and discharge are resolved independently.
	 */
	private static RatingCurveParameters createRatingCurveParameters(final ConfigFile configFile, final EntrySet<Parameter> parameters, @Nullable final SpecialParametersSequence sps)
	{
		final String stageId = sps == null ? null : sps.getRatingCurveStageParameterId();
		Parameter stageParameter = stageId == null ? Parameter.NONE :
			parameters.get(
				Parameter.calculateHashCode(stageId),
				stageId,
				(Parameter p, String id) ->  p.idEquals(id)
			);
		if (stageParameter == null)
		{
			log.error("Config.Error: rating curve stage parameter id not found %s%n%s", stageId, configFile);
			stageParameter = Parameter.NONE;
		}
		final String dischargeId = sps == null ? null : sps.getRatingCurveDischargeParameterId();
		Parameter dischargeParameter = dischargeId == null ? Parameter.NONE :
			parameters.get(
				Parameter.calculateHashCode(dischargeId),
				dischargeId,
				(Parameter p, String id) ->  p.idEquals(id)
			);
		if (dischargeParameter == null)
		{
			log.error("Config.Error: rating curve discharge parameter id not found %s%n%s", dischargeId, configFile);
			dischargeParameter = Parameter.NONE;
		}
		return new RatingCurveParameters(stageParameter, dischargeParameter);
	}

	/**
	 * The id is read from the groups element only, not from the parameters-level sequence.
	 */
	@Deprecated
	private static Parameter getDefaultSpectrumDomainParameter(
		ConfigFile configFile,
		EntrySet<Parameter> parameters,
		@Nullable ParameterGroupsComplexType castor)
	{
		String defaultSpectrumDomainParameterId = castor == null ? null : castor.getDefaultSpectrumDomainParameterId();
		if (defaultSpectrumDomainParameterId == null)
			return Parameter.NONE;
		final Parameter parameter = parameters.get(
			Parameter.calculateHashCode(defaultSpectrumDomainParameterId),
			defaultSpectrumDomainParameterId,
			(Parameter p, String id) -> p.idEquals(id)
		);
		if (parameter != null)
			return parameter;
		log.error("Config.Error: Configured default spectrum domain parameter id not found %s%n%s",
            defaultSpectrumDomainParameterId, configFile);
		return Parameter.NONE;
	}

	/**
	 * No configured id gives NONE; an unknown id is logged and gives NONE.
	 */
	private static Parameter getChainageParameter(final ConfigFile configFile, final EntrySet<Parameter> parameters,
		@Nullable final SpecialParametersSequence sps)
	{
		final String chainageId = sps == null ? null : sps.getChainageParameterId();
		if (chainageId == null)
			return Parameter.NONE;
		final Parameter parameter = parameters.get(
			Parameter.calculateHashCode(chainageId), chainageId, (Parameter p, String id) -> p.idEquals(id));
		if (parameter != null)
			return parameter;

		log.error("Config.Error: Configured chainage  parameter id not found %s%n%s", chainageId, configFile);
		return Parameter.NONE;
	}

	/**
	 * Same resolution rule as getChainageParameter, for the tide number id.
	 */
	private static Parameter getTideNumberParameter(final ConfigFile configFile, final EntrySet<Parameter> parameters,
		@Nullable final SpecialParametersSequence sps)
	{
		final String tideNumberId = sps == null ? null : sps.getTideNumberParameterId();
		if (tideNumberId == null)
			return Parameter.NONE;
		final Parameter parameter = parameters.get(
			Parameter.calculateHashCode(tideNumberId), tideNumberId, (Parameter p, String id) -> p.idEquals(id));
		if (parameter != null)
			return parameter;

		log.error("Config.Error: Configured tide number parameter id not found %s%n%s", tideNumberId, configFile);
		return Parameter.NONE;
	}

	/**
	 * Groups parameters by their group and initialises each group with them. A group with one
	 * parameter stores the Parameter itself rather than a builder, and within a group parameters
	 * keep the collection's iteration order.
	 */
	private static void initChildren(final Collection<Parameter> parameters)
	{
		final Map<ParameterGroup, Object> map = new HashMap<>(); // value is a single Parameter or an ArrayBuilder of parameters
		for (Parameter p : parameters)
		{
			final ParameterGroup group = p.getGroup();
			final Object value = map.get(group);
			final Object newValue = add(value, p);
			if (value == newValue)
				continue;
			map.put(group, newValue);
		}
		for (Map.Entry<ParameterGroup, Object> e : map.entrySet())
		{
			final ParameterGroup group = e.getKey();
			final Object value = e.getValue();
			// add never returns null, so every stored value is a Parameter or a builder.
			if (value == null)
				throw new IllegalStateException();
			// Exact class comparison distinguishes a single stored parameter from a builder.
			if (value.getClass() == Parameter.class)
				group.init((Parameter) value);
			else
				group.init(ParameterUtils.asList(((ArrayBuilder) value)));
		}
	}

	/**
	 * First call with null returns p1; the next returns a new builder [p1, p2]; later calls append
	 * to that builder and return it unchanged, so the caller skips the map update.
	 */
	private static Object add(@Nullable Object old, Parameter newValue)
	{
		if (old == null)
			return newValue;
		if (old.getClass() == Parameter.class)
		{
			final ArrayBuilder<Parameter> builder = Parameter.clasz.newArrayBuilder();
			builder.add((Parameter) old);
			builder.add(newValue);
			return builder;
		}
		((ArrayBuilder) old).add(newValue);
		return old;
	}

	/**
	 * Processes each configured CSV file in turn; a missing file or an invalid time zone or date
	 * pattern skips just that file and continues with the next.
	 */
	private static void readFromCsvFiles(
		final ConfigFileSelection<Type.MapLayers> shapeFiles,
		ConfigFile configFile,
		ParametersComplexType parameters,
		EntrySet<Parameter> parameterEntrySet,
		Map<String, ParameterGroup> parameterGroupMap,
		UnitConversions displayUnitConversions,
		UnitConversions configUnitConversions,
		AttributeDefs attributeDefs,
		LocationRelations locationRelations,
		TimeSeriesValueEnumerations enumerations,
		PersistentIds persistentIds, ArrayBuilder<TabularConfigFileInfo> tabularConfigFileInfos)
	{
		for (int i = 0, n = parameters.getParametersCsvFileCount(); i < n; i++)
		{
			final ParametersCsvFileComplexType dbfFile = parameters.getParametersCsvFile(i);
			final ConfigFile csvFile = shapeFiles.get(dbfFile.getFile());
			if (csvFile == null)
			{
				log.error("Config.Error: Parameter csv file missing %s%n%s", dbfFile.getFile(), configFile);
				continue;
			}
			final ParametersResourceSequence defaultAttributes = dbfFile.getParametersResourceSequence();

			final FastDateFormat format;
			try
			{
				// Without a configured offset the dates are read in GMT.
				final TimeZone parameterTimeZone = defaultAttributes.getTimeZoneOffset() == null ? TimeZoneUtils.GMT :
					CastorUtils.createTimeZoneFromCastor(null, defaultAttributes.getTimeZoneOffset(), configFile);
				format = FastDateFormat.getInstance(TextUtils.intern(defaultAttributes.getDateTimePattern(), "yyyyMMdd"), parameterTimeZone, Locale.US, null);
			}
			catch (Exception e)
			{
				log.error(ConfigException.setLocation(e, "%s", csvFile));
				continue;
			}

			final Charset charSet = Charset.forName(dbfFile.getCharset().toString());
			final ParametersResourceParser resourceParser = new ParametersResourceParser(configFile, csvFile, defaultAttributes,
				displayUnitConversions, configUnitConversions, attributeDefs, locationRelations, enumerations, persistentIds, format);

			// Records the size before parsing so the range covers only parameters this file added;
			// for 10 before and 13 after the range is 10..12.
			final int minIndex = parameterEntrySet.size();
			try (final DBaseFileReader reader = csvFile.createDBaseFileReader(charSet, TimeZoneUtils.GMT))
			{
				resourceParser.parse(reader, parameterEntrySet, parameterGroupMap);
			}
			catch (Exception e)
			{
				log.error("Config.Error: Failed parsing %s%n%s%n%s", e, csvFile, configFile);
			}
			// Computed even after a parse failure, so parameters added before the failure are
			// still covered.
			final IntRange elementIndexRange = IntRange.create(minIndex, parameterEntrySet.size() - 1);

			// Attribute files are matched against the parameters of this CSV file only, through
			// the index range.
			readAttributeCsvFiles(shapeFiles, configFile, parameterEntrySet, attributeDefs, dbfFile, csvFile, format, elementIndexRange,
				tabularConfigFileInfos);

			// Tabular info is recorded only when this file added at least one parameter.
			if (!elementIndexRange.isNone())
				tabularConfigFileInfos.add(resourceParser.getTabularConfigFileInfo(elementIndexRange));
		}
	}

	/**
	 * Parses every attribute file attached to one parameters CSV file. A missing file is skipped
	 * and a failing file is logged without stopping the others.
	 */
	private static void readAttributeCsvFiles(
		final ConfigFileSelection<Type.MapLayers> shapeFiles,
		final ConfigFile configFile,
		final EntrySet<Parameter> parameterEntrySet,
		final AttributeDefs attributeDefs,
		final ParametersCsvFileComplexType parametersCsvFile,
		final ConfigFile mainCsvFile,
		final FastDateFormat defaultFormat,
		final IntRange elementIndexRange,
		final ArrayBuilder<TabularConfigFileInfo> tabularConfigFileInfos)
	{
		// One deduplicator is shared by all attribute files of this main file, so equal values
		// across them can be shared.
		final Deduplicator valueDeduplicator = new Deduplicator();
		for (int i = 0, n = parametersCsvFile.getAttributeFileCount(); i < n; i++)
		{
			final ParameterAttributeFileComplexType parameterAttributeFile = parametersCsvFile.getAttributeFile(i);

			final String csvFileId = parameterAttributeFile.getCsvFile();
			final ConfigFile csvFile = shapeFiles.get(csvFileId);
			if (csvFile == null)
			{
				log.error("Config.Error: Parameter csv file missing %s%n%s", csvFileId, configFile);
				continue;
			}
			final Charset charSet = Charset.forName(parameterAttributeFile.getCharset().toString());
			try (final DBaseFileReader reader = csvFile.createDBaseFileReader(charSet, TimeZoneUtils.GMT))
			{
				// A fresh set per attribute file, so used attribute ids are tracked per file.
				final Set<String> usedRegionAttributeIds = new HashSet<>();
				final ParameterAttributesResourceParser parameterAttributesResourceParser = new ParameterAttributesResourceParser(
					attributeDefs,
					parameterAttributeFile.getParameterId(),
					parameterAttributeFile.getAttributesSequence(),
					configFile, csvFile,
					usedRegionAttributeIds, defaultFormat);
				parameterAttributesResourceParser.parse(reader, parameterEntrySet, elementIndexRange.getMinInt(), valueDeduplicator);
				tabularConfigFileInfos.add(parameterAttributesResourceParser.getTabularConfigFileInfo(elementIndexRange));
			}
			catch (Exception e)
			{
				log.error("Config.Error: Failed parsing %s%n%s%n%s", e, mainCsvFile, configFile);
			}
		}
	}

	/**
	 * A null id gives null without logging. A missing file or a failing load is logged and also
	 * gives null, so the parameters keep working without conversions.
	 */
	@Nullable
	private static UnitConversions getUnitConversions(final ConfigFile parametersFile,
		ConfigFileSelection<Type.UnitConversions> unitConversionsConfigFiles, @Nullable final String id)
	{
		if (id == null)
			return null;
		final ConfigFile configFile = unitConversionsConfigFiles.get(id);
		if (configFile == null)
		{
			log.error("Config.Error: cannot find unit conversion config file %s%n%s", id, parametersFile);
			return null;
		}
		try
		{
			return UnitConversions.createFromConfigFile(configFile, Caches.NONE);
		}
		catch (Exception e)
		{
			log.error(e);
			return null;
		}
	}

	/**
	 * Reports only the combined size, which includes temporary parameters.
	 */
	@Override public String toString()
	{
		return String.format("size=%d", size());
	}

	/**
	 * Count of configured parameters, excluding temporary ones.
	 */
	public int getConfiguredSize()	{ return configuredSize; }
}

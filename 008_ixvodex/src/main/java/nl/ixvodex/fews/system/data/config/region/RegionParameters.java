/*
 * Builds and holds a region's parameter catalogue. The static create method reads the parameters
 * config file, or, when that file configures no parameter CSV files and no parameter groups, the
 * parameter group and parameter tables. It turns the result into Parameter entries in an EntrySet,
 * attaches them to their groups, resolves the special parameters and freezes attributes before
 * wrapping everything in a RegionParameters. An instance answers lookups by id, case-insensitive
 * id, persistent id and index across two ranges: the configured parameters fixed at construction,
 * then temporary parameters appended later while holding the lock on additionalSet. Appended
 * parameters take indexes that continue after configuredSize, so get(int), indexOf and the bit-set
 * methods treat both ranges as one list, and readers use volatile snapshots of the appended range
 * without locking.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReferenceArray;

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
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.ConcurrentEntrySet;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.tables.external.ParameterGroupsTable;
import nl.ixvodex.fews.system.data.tables.external.ParameterNodeParametersTable;
import nl.ixvodex.fews.system.data.tables.external.ParameterNodesTable;
import nl.ixvodex.fews.system.data.tables.external.ParametersTable;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.timeseries.StandardName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class RegionParameters implements Parameters, CollectionMemorySizeProvider {
	public static final Clasz<RegionParameters> clasz = Clasz.get(RegionParameters.class);
	private static final Logger log = LogManager.getLogger();

	/**
	 * Hash set of the configured parameters, probed with Parameter.calculateHashCode of an id;
	 * only iterated or read after construction.
	 */
	private final EntrySet<Parameter> configuredSet;
	/**
	 * Holds only parameters whose getPersistentId() is not the very id reference, hashed by
	 * persistent id; null when no parameter has such a persistent id, so lookups go straight to
	 * the id path.
	 */
	private final ReadOnlyHashSet<Parameter> persistentIds;
	private final Parameters configuredParameters;
	/**
	 * Cached so index arithmetic stays fixed: configured indexes are 0..configuredSize-1 and
	 * appended ones start at configuredSize.
	 */
	private final int configuredSize;
	/**
	 * Temporary parameters added after construction; also the monitor that serialises every
	 * append.
	 */
	private final ConcurrentEntrySet<Parameter> additionalSet = new ConcurrentEntrySet<>();
	/**
	 * Replaced with a larger array when capacity runs out; only slots below additionalSize are
	 * meaningful.
	 */
	private volatile AtomicReferenceArray<Parameter> additionalArray = new AtomicReferenceArray<>(0);
	/**
	 * Incremented only after the new element is stored, so a reader that sees the new size also
	 * finds the element in the array.
	 */
	private volatile int additionalSize = 0;
	private final ParameterGroups groups;
	private final ParameterNodes nodes;
	private final ParameterNode rootNode;
	private final UnitConversions displayUnitConversions;
	private final UnitConversions configUnitConversions;
	private final RatingCurveParameters ratingCurveParameters;
	private final Parameter chainageParameter;
	@Deprecated
	private final Parameter defaultSpectrumDomainParameter;

	public RegionParameters(EntrySet<Parameter> configuredSet, Parameters configuredParameters,
			ParameterGroups groups, ParameterNodes nodes, ParameterNode rootNode, UnitConversions displayUnitConversions, UnitConversions configUnitConversions, RatingCurveParameters ratingCurveParameters, Parameter chainageParameter, @Deprecated Parameter defaultSpectrumDomainParameter, ReadOnlyHashSet<Parameter> persistentIds) {
		this.configuredSet = configuredSet;
		this.configuredParameters = configuredParameters;
		this.configuredSize = configuredParameters.size();
		this.persistentIds = persistentIds;

		this.groups = groups;
		this.nodes = nodes;
		// A NONE root node is replaced by a root covering all parameters of this instance, so
		// getRootNode never returns NONE.
		this.rootNode = rootNode == ParameterNode.NONE ? ParameterNode.createAllParametersRootNode(this) : rootNode;

		this.displayUnitConversions = displayUnitConversions;
		this.configUnitConversions = configUnitConversions;

		this.ratingCurveParameters = ratingCurveParameters;
		this.chainageParameter = chainageParameter;
		this.defaultSpectrumDomainParameter = defaultSpectrumDomainParameter;
	}

	/**
	 * Returns null rather than an empty set when every parameter's persistent id is its id
	 * reference, which lets getByPersistentId skip the extra probe. Entries are hashed by
	 * persistentId.hashCode(), matching the hash used when the set is probed.
	 */
	private static ReadOnlyHashSet<Parameter> getPersistentIds(Parameters parameters) {
		if (!parameters.anyMatch(parameter -> parameter.getId() != parameter.getPersistentId())) {
			return null;
		}
		return new ReadOnlyHashSet<>(Parameter.clasz.newArrayFromWhere(parameters, parameter -> parameter.getId() != parameter.getPersistentId()), parameter -> parameter.getPersistentId().hashCode());
	}

	/**
	 * Builds a list in which each parameter sits at its own getIndex(); the database builder in
	 * create assigns indexes 0..n-1 from the set's size, and the assert catches two parameters
	 * claiming one slot.
	 */
	private static Parameters asList(EntrySet<Parameter> configuredSet) {
		Parameter[] array = new Parameter[configuredSet.size()];
		for (Parameter parameter : configuredSet) {
			assert array[parameter.getIndex()] == null;
			array[parameter.getIndex()] = parameter;
		}
		return ParameterUtils.asList(array);
	}

	@Override
	public Parameter get(String parameterId) {
		Arguments.require.notNull(parameterId);
		return get(parameterId, Parameter::idEquals);
	}

	public Parameter getByIdIgnoreCase(String parameterId) {
		Arguments.require.notNull(parameterId);
		return get(parameterId, Parameter::idEqualsIgnoreCase);
	}

	/**
	 * Configured parameters are searched first, so an appended parameter with the same id as a
	 * configured one is never returned here; the additional set is probed only when something has
	 * been appended.
	 */
	private Parameter get(String parameterId, BiPredicate<Parameter, String, Error> equalsFunc) {
		int hashCode = Parameter.calculateHashCode(parameterId);

		Parameter parameter = configuredSet.get(hashCode, parameterId, equalsFunc);
		if (parameter != null) return parameter;

		if (additionalSize == 0) return null;
		return additionalSet.get(hashCode, parameterId, equalsFunc);
	}

	/**
	 * A match on persistent id wins; otherwise, or when there is no persistent-id set, the string
	 * is looked up as a plain id, so callers may pass either kind.
	 */
	public Parameter getByPersistentId(String persistentId) {
		if (persistentIds == null) {
			return get(persistentId);
		}
		Parameter parameter = persistentIds.get(persistentId.hashCode(), persistentId, Parameter::persistentIdEquals);
		if (parameter != null) {
			return parameter;
		}
		return get(persistentId);
	}

	public Parameter get(String parameterIdOrPersistentId, boolean isPersistentId) {
		return isPersistentId ? getByPersistentId(parameterIdOrPersistentId) : get(parameterIdOrPersistentId);
	}

	/**
	 * Each set bit b of word a selects index a*64+b. For example {0b101L} gives two parameters, at
	 * indexes 0 and 2. When the bit count equals size() the whole instance is returned instead of
	 * a copy.
	 */
	public Parameters get(long[] indexes) {
		int size = BinaryUtils.bitCount(indexes);

		if (size == size()) return this;

		Parameter[] parameters = new Parameter[size];
		for (int a = 0, i = 0; a < indexes.length; a++) {
			long bits = indexes[a];
			if (bits == 0) continue;
			for (int b = 0; b < 64; b++)
				if ((bits & (1L << b)) != 0)
					parameters[i++] = get(a * 64 + b);
		}

		return ParameterUtils.asList(parameters);
	}

	/**
	 * Configured parameters are found through the list's own indexOf; appended ones by an identity
	 * scan of the snapshot array. For example, with configuredSize 10 a parameter in slot 2 of the
	 * appended array gets index 12.
	 */
	@Override
	public int indexOf(Parameter parameter) {
		int index = configuredParameters.indexOf(parameter);
		if (index != -1) return index;

		if (additionalSize == 0) return -1;
		AtomicReferenceArray<Parameter> additionalArray = this.additionalArray;
		for (int i = 0; i < additionalSize; i++) {
			if (additionalArray.get(i) == parameter) return configuredSize + i;
		}
		return -1;
	}

	@Override
	public Parameters getSubSet(Constraint<Parameter> constraint) {
		if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
		if (constraint == Constraint.NEVER_VALID_CONSTRAINT) return Parameter.NONE;
		return getParameters().getSubSet(constraint);
	}

	@Override
	public void addTo(long[] indexes) {
		Arrays.fill(indexes, 0, size() / 64, -1);
		for (int i = size() / 64 * 64, size = size(); i < size; i++)
			BinaryUtils.setBit(indexes, i);
	}

	/**
	 * Returns the configured list itself when nothing has been appended; otherwise it copies both
	 * ranges into one array using a local snapshot of additionalSize, so a concurrent append
	 * cannot change the length mid-copy.
	 */
	private Parameters getParameters() {
		int additionalSize = this.additionalSize;
		if (additionalSize == 0) return configuredParameters;
		Parameter[] parameters = new Parameter[configuredSize + additionalSize];
		for (int i = 0, size = configuredParameters.size(); i < size; i++)
			parameters[i] = configuredParameters.get(i);
		for (int i = 0; i < additionalSize; i++)
			parameters[configuredSize + i] = additionalArray.get(i);
		return ParameterUtils.asList(parameters);
	}

	@Override
	public long getMemorySize() {
		long memSize = clasz.getShallowMemorySize() +
				configuredSet.getShallowMemUsage() +
				configuredParameters.getMemorySize() +
				MemorySizeUtils.getShallowSizeOfObjectArray(additionalArray.length()) +
				additionalSet.getShallowMemUsage() +
				this.rootNode.getMemorySize();

		IdentityHashMap<Object, Void> cycleSet = new IdentityHashMap<>();
		for (int i = 0, size = configuredParameters.size(); i < size; i++)
			memSize += configuredParameters.get(i).getMemorySize(cycleSet);

		// Size and array are read once so the loop bound and the array stay consistent with each
		// other while appends happen.
		int additionalSize = this.additionalSize;
		AtomicReferenceArray<Parameter> additionalArray = this.additionalArray;
		for (int i = 0; i < additionalSize; i++)
			memSize += additionalArray.get(i).getMemorySize(cycleSet);

		return memSize;
	}

	@Override
	public int size() {
		return configuredSize + additionalSize;
	}

	/**
	 * Reports the worst bucket across both hash sets, a measure of hash collisions.
	 */
	public int getMaxElementsPerBucket() {
		return Math.max(configuredSet.getMaxElementsPerBucket(), additionalSet.getMaxElementsPerBucket());
	}

	@Override
	public boolean contains(Parameter parameter) {
		Arguments.require.notNull(parameter);
		return parameter != Parameter.NONE;
	}

	@Override
	public Parameter get(int index) {
		if (index < configuredSize) return configuredParameters.get(index);
		if (index < configuredSize + additionalSize) return additionalArray.get(index - configuredSize);
		throw new IllegalArgumentException("index >= size()");
	}

	/**
	 * The builder's callback performs the append. If additionalSet already holds a matching
	 * parameter, intern returns that one and the new object is discarded without using an index;
	 * only the additional set is consulted, not the configured one. Otherwise the array is grown,
	 * the parameter stored at index configuredSize+additionalSize, and the size incremented last.
	 */
	public Parameter.Builder createTemporaryParameterBuilder() {
		return new Parameter.Builder(builder -> {
			synchronized (additionalSet) {
				Parameter parameter = new Parameter(builder, true, configuredSize + additionalSize, true);
				Parameter result = additionalSet.intern(parameter);
				if (result != parameter) return result;

				additionalArray = ObjectArrayUtils.ensureCapacity(additionalArray, additionalSize + 1);
				additionalArray.set(additionalSize, parameter);
				additionalSize++;

				return parameter;
			}
		});
	}

	/**
	 * Same append sequence as createTemporaryParameterBuilder, but uses extend instead of intern
	 * and passes false as the second constructor flag.
	 */
	Parameter.Builder createBuilderForUnitTest() {
		return new Parameter.Builder(builder -> {
			Parameter parameter;
			synchronized (additionalSet) {
				parameter = new Parameter(builder, false, configuredSize + additionalSize, true);
				additionalSet.extend(parameter);
				additionalArray = ObjectArrayUtils.ensureCapacity(additionalArray, additionalSize + 1);
				additionalArray.set(additionalSize++, parameter);
			}
			return parameter;
		});
	}


	public ParameterGroups getGroups() {
		return groups;
	}

	public ParameterNodes getNodes() {
		return nodes;
	}

	public ParameterNode getRootNode() {
		return rootNode;
	}

	public UnitConversions getDisplayUnitConversions() {
		return displayUnitConversions;
	}

	public UnitConversions getConfigUnitConversions() {
		return configUnitConversions;
	}

	public RatingCurveParameters getRatingCurveParameters() {
		return ratingCurveParameters;
	}

	public Parameter getChainageParameter() {
		return chainageParameter;
	}

	@Deprecated
	public Parameter getDefaultSpectrumDomainParameter() {
		return defaultSpectrumDomainParameter;
	}

	/**
	 * Every failure is logged as a config error and the affected part is skipped, so a broken file
	 * or table yields fewer parameters rather than an exception.
	 */
	public static RegionParameters create(AttributeDefs attributeDefs, LocationRelations locationRelations, ConfigFileSelection<RegionConfigType> configFiles, ConfigFileSelection<UnitConversions> unitConversionsConfigFiles, ParameterGroupsTable parameterGroupsTable, ParametersTable attributesTable, ParameterNodesTable nodesTable, ParameterNodeParametersTable nodeParametersTable, ConfigFileSelection<MapLayerDescriptor> mapLayers) {
		Arguments.require.notNull(configFiles)
				.notNull(mapLayers);

		ConfigFile file = configFiles.get(RegionConfigType.PARAMETERS);
		ParametersComplexType castor = getCastor(file);

		Map<String, ParameterGroup> groups = new LinkedHashMap<>();
		EntrySet<Parameter> parameters = new EntrySet<>();

		// Parsed up front because both the CSV parsers and group creation receive the same
		// persistent ids.
		PersistentIds persistentIds = PersistentIds.parsePersistentIdsCsvFiles(file, castor.getPersistentIdsCsvFilesGroup(), mapLayers);

		ParameterGroupsComplexType parameterGroups = castor.getParameterGroups();
		// The unit conversion and special parameter sections may sit at the parameters level or
		// the parameter groups level; the helpers pick one.
		UnitConversionSequence unitConversionSequence = getUnitConversionSequence(file, castor);
		SpecialParametersSequence specialParametersSequence = getSpecialParametersSequence(file, castor);

		String displayUnitConversionsId = unitConversionSequence == null ? null : unitConversionSequence.getDisplayUnitConversionsId();
		String configUnitConversionsId = unitConversionSequence == null ? null : unitConversionSequence.getConfigUnitConversionsId();
		UnitConversions displayUnitConversions = getUnitConversions(file, unitConversionsConfigFiles, displayUnitConversionsId);
		UnitConversions configUnitConversions = getUnitConversions(file, unitConversionsConfigFiles, configUnitConversionsId);

		// Extra value enumerations from the file, or NONE, handed to every parameter builder
		// below.
		TimeSeriesValueEnumerations additionalEnumerations = castor.getEnumerations() == null ? TimeSeriesValueEnumerations.NONE :
				TimeSeriesValueEnumerations.createFromCastor(castor.getEnumerations(), attributeDefs, locationRelations, file);


		// Database path: taken only when the file configures no CSV files and no parameter groups.
		// With no group table, no parameters are read at all.
		if (castor.getParametersCsvFileCount() == 0 && (parameterGroups == null || parameterGroups.getParameterGroupCount() == 0)) {
			if (parameterGroupsTable != null) {
				try {
					parameterGroupsTable.readAll(groups);
				} catch (Exception e) {
					log.error("Can not read " + parameterGroupsTable, e);
				}

				try {
					// Each parameter receives the current set size as its index, so indexes are
					// dense from 0 and asList can place them directly.
					attributesTable.readAll(groups, attributeDefs, new Parameter.Builder(builder -> {
						Parameter parameter = new Parameter(builder, false, parameters.size(), false);
						parameters.extend(parameter);
						return parameter;
					}));
				} catch (Exception e) {
					log.error("Can not read " + parameterGroupsTable, e);
				}
			}
			// Groups must be initialised with their children before unused ones can be recognised
			// in the next call.
			initChildren(parameters);
			removeUnusedOpenDatabaseGroups(groups);
		} else {
			// Config path: CSV parameters first, then children of the CSV groups, then the groups
			// configured inline in the XML.
			readFromCsvFiles(mapLayers, file, castor, parameters, groups, displayUnitConversions, configUnitConversions, attributeDefs, additionalEnumerations, persistentIds);
			initChildren(parameters);
			prefetchStandardNames(parameterGroups);

			int parametersGroupCount = parameterGroups == null ? 0 : parameterGroups.getParameterGroupCount();
			for (int g = 0; g < parametersGroupCount; g++) {
				ParameterGroupComplexType castorGroup = parameterGroups.getParameterGroup(g);

				String castorGroupId = castorGroup.getId();
				try {
					// A repeated group id is renamed for this call only. For example, id "rain" at
					// position 3 becomes "rain#DUPLICATE_3", so both groups are kept; the finally
					// block restores the castor id whether creation succeeds or fails.
					if (groups.get(castorGroupId) != null) {
						log.error("Config.Error: Duplicate parameter group " + castorGroupId + "\n" + file);
						castorGroup.setId(castorGroupId + "#DUPLICATE_" + g);
					}

					// groups.size() gives the new group its position among the groups read so far.
					ParameterGroup group = ParameterGroup.createParameterGroup(attributeDefs, castorGroup, file, parameters, displayUnitConversions, configUnitConversions, additionalEnumerations, persistentIds, groups.size());
					CollectionUtils.extend(groups, group.getId(), group);
				} catch (Exception e) {
					log.error("Config.Error: parameter group id " + castorGroupId + " " + ExceptionUtils.getMessage(e) + "\n" + file, e);
				} finally {
					castorGroup.setId(castorGroupId);
				}
			}
		}

		// Special parameters are resolved after every group has added its parameters, and before
		// attributes are frozen.
		RatingCurveParameters ratingCurveParameters = createRatingCurveParameters(file, parameters, specialParametersSequence);
		Parameter chainageParameter = getChainageParameter(file, parameters, specialParametersSequence);
		Parameter defaultSpectrumDomainParameter = getDefaultSpectrumDomainParameter(file, parameters, parameterGroups);
		freezeParameters(file, parameters);

		ParameterGroups parameterGroup = new ParameterGroups(groups, configUnitConversions);
		Map<String, ParameterNode> nodes = new LinkedHashMap<>();
		// The indexed list is the basis for the persistent-id set, the node tree and the
		// instance's configured range.
		Parameters subSet = asList(parameters);

		ReadOnlyHashSet<Parameter> persistentIdParameters = getPersistentIds(subSet);
		ParameterNode rootNode = ParameterNode.create(file, castor.getParameterRootNode(), attributeDefs, parameters, nodesTable, nodeParametersTable, nodes, persistentIdParameters);
		ParameterNodes subset = ParameterNodes.createParameterNodes(ParameterNode.clasz.newArrayFrom(nodes.values()));

		RegionParameters regionParameters = new RegionParameters(parameters, subSet, parameterGroup, subset, rootNode, displayUnitConversions, configUnitConversions, ratingCurveParameters, chainageParameter, defaultSpectrumDomainParameter, persistentIdParameters);
		// Uniqueness is checked on the finished instance because it needs its lookup methods.
		PersistentIds.checkUniquenessPersistentIds(regionParameters);
		return regionParameters;
	}

	/**
	 * Groups read from the database table that received no parameter in initChildren are dropped
	 * through the iterator, which permits removal while iterating.
	 */
	private static void removeUnusedOpenDatabaseGroups(Map<String, ParameterGroup> groups) {
		Iterator<ParameterGroup> itr = groups.values().iterator();
		while (itr.hasNext()) {
			ParameterGroup group = itr.next();
			if (group.isInitialised()) continue;
			if (log.isDebugEnabled()) {
				log.debug("Unused parameter group " + group.getId() + " detected in open database parameter groups table");
			}
			itr.remove();
		}
	}

	/**
	 * Collects the standard name of every inline parameter that has a parameter sequence and
	 * prefetches them in one call through a membership predicate; nothing is prefetched when no
	 * such parameter exists.
	 */
	private static void prefetchStandardNames(ParameterGroupsComplexType parameterGroups) {
		if (parameterGroups == null) return;
		Set<String> standardNames = null;
		for (int g = 0, c = parameterGroups.getParameterGroupCount(); g < c; g++) {
			ParameterGroupComplexType castorGroup = parameterGroups.getParameterGroup(g);
			for (int p = 0, d = castorGroup.getParameterCount(); p < d; p++) {
				ParameterComplexTypeSequence parameter = castorGroup.getParameter(p).getParameterComplexTypeSequence();
				if (parameter == null) continue;
				if (standardNames == null) standardNames = new HashSet<>();
				assert parameter.getStandardName() != null;
				standardNames.add(parameter.getStandardName());
			}
		}

		if (standardNames == null) return;
		StandardName.prefetch(standardNames::contains);
	}

	/**
	 * The parameters-level section wins. The groups-level one is used only when the parameters
	 * level has none; when both exist an error is logged and the parameters-level one is kept.
	 */
	private static UnitConversionSequence getUnitConversionSequence(ConfigFile file, ParametersComplexType parameters) {
		UnitConversionSequence unitConversionSequence = parameters.getUnitConversionSequence();
		ParameterGroupsComplexType parameterGroups = parameters.getParameterGroups();
		if (parameterGroups == null) {
			return unitConversionSequence;
		}
		if (parameterGroups.getUnitConversionSequence() == null) {
			return unitConversionSequence;
		} else {
			if (unitConversionSequence == null) {
				unitConversionSequence = parameterGroups.getUnitConversionSequence();
			} else {
				log.error("Config.Error: Don't configure the unit conversions at the parameter groups level when already defined at the parameter level\n" + file);
			}
		}
		return unitConversionSequence;
	}


	/**
	 * Same precedence as getUnitConversionSequence: parameters level first, groups level only as a
	 * fallback, and an error when both are configured.
	 */
	private static SpecialParametersSequence getSpecialParametersSequence(ConfigFile file, ParametersComplexType parameters) {
		SpecialParametersSequence specialParametersSequence = parameters.getSpecialParametersSequence();
		ParameterGroupsComplexType parameterGroups = parameters.getParameterGroups();
		if (parameterGroups == null) {
			return specialParametersSequence;
		}
		if (parameterGroups.getSpecialParametersSequence() == null) {
			return specialParametersSequence;
		} else {
			if (specialParametersSequence == null) {
				specialParametersSequence = parameterGroups.getSpecialParametersSequence();
			} else {
				log.error("Config.Error: Don't configure the rating curve and chainage parameters at the parameter groups level when already defined at the parameter level\n" + file);
			}
		}
		return specialParametersSequence;
	}

	/**
	 * A file whose root element is parameterGroups is wrapped in an otherwise empty
	 * ParametersComplexType, so create handles both layouts alike. A missing file or an unmarshal
	 * failure gives an empty object, so create proceeds with no configured content.
	 */
	private static ParametersComplexType getCastor(ConfigFile file) {
		if (file == null) return new ParametersComplexType();
		try {
			if ("parameterGroups".equals(file.getRootElementName())) {
				ParameterGroupsComplexType parameterGroups = file.unmarshal(ParameterGroupsComplexType.class);
				ParametersComplexType parametersComplexType = new ParametersComplexType();
				parametersComplexType.setParameterGroups(parameterGroups);
				return parametersComplexType;
			} else {
				return file.unmarshal(ParametersComplexType.class);
			}
		} catch (Exception e) {
			log.error("Config.Error: " + e.getMessage(), e);
			return new ParametersComplexType();
		}
	}

	/**
	 * initSimulatedHistoricalParameter receives the full set, so it runs only after every
	 * parameter exists; attributes are frozen in the same pass, after that call.
	 */
	private static void freezeParameters(ConfigFile file, EntrySet<Parameter> parameters) {
		for (Parameter parameter : parameters) {
			parameter.initSimulatedHistoricalParameter(parameters, file);
			parameter.getAttributes().freeze();
		}
	}

	/**
	 * Only configured parameters are visited; appended temporary parameters are left as they are.
	 */
	void deduplicate(UniqueList<Object> set) {
		for (Parameter parameter : configuredSet) {
			parameter.getAttributes().deduplicate(set);
		}
	}

	/**
	 * An absent id quietly yields Parameter.NONE; an id that names no parameter logs an error and
	 * also yields NONE. Both stage and discharge follow this rule independently.
	 */
	private static RatingCurveParameters createRatingCurveParameters(ConfigFile file, EntrySet<Parameter> parameters, SpecialParametersSequence specialParameters) {
		String id = specialParameters == null ? null : specialParameters.getRatingCurveStageParameterId();
		Parameter stageParameter = id == null ? Parameter.NONE : parameters.get(Parameter.calculateHashCode(id), id, Parameter::idEquals);
		if (stageParameter == null) {
			log.error("Config.Error: rating curve stage parameter id not found " + id + "\n" + file);
			stageParameter = Parameter.NONE;
		}

		id = specialParameters == null ? null : specialParameters.getRatingCurveDischargeParameterId();
		Parameter dischargeParameter = id == null ? Parameter.NONE : parameters.get(Parameter.calculateHashCode(id), id, Parameter::idEquals);
		if (dischargeParameter == null) {
			log.error("Config.Error: rating curve discharge parameter id not found " + id + "\n" + file);
			dischargeParameter = Parameter.NONE;
		}

		return new RatingCurveParameters(stageParameter, dischargeParameter);
	}

	@Deprecated
	private static Parameter getDefaultSpectrumDomainParameter(ConfigFile file, EntrySet<Parameter> parameters, ParameterGroupsComplexType parameterStructure) {
		String id = parameterStructure == null ? null : parameterStructure.getDefaultSpectrumDomainParameterId();
		if (id == null) return Parameter.NONE;

		Parameter parameter = parameters.get(Parameter.calculateHashCode(id), id, Parameter::idEquals);
		if (parameter != null) return parameter;

		log.error("Config.Error: Configured default spectrum domain parameter id not found " + id + "\n" + file);
		return Parameter.NONE;
	}

	/**
	 * An absent id gives NONE silently; an unknown id is logged and also gives NONE.
	 */
	private static Parameter getChainageParameter(ConfigFile file, EntrySet<Parameter> parameters, SpecialParametersSequence specialParameters) {
		String id = specialParameters == null ? null : specialParameters.getChainageParameterId();
		if (id == null) return Parameter.NONE;

		Parameter parameter = parameters.get(Parameter.calculateHashCode(id), id, Parameter::idEquals);
		if (parameter != null) return parameter;

		log.error("Config.Error: Configured chainage  parameter id not found " + id + "\n" + file);
		return Parameter.NONE;
	}

	/**
	 * Gathers each group's parameters in iteration order, then initialises every group once. For
	 * example, parameters A, B in group G1 and C in G2 give G1 a two-element list and G2 the
	 * single parameter C.
	 */
	private static void initChildren(Collection<Parameter> parameters) {
		Map<ParameterGroup, Object> groups = new HashMap<>();

		for (Parameter parameter : parameters) {
			ParameterGroup parameterGroup = parameter.getGroup();
			Object oldChildren = groups.get(parameterGroup);
			Object newChildren = add(oldChildren, parameter);
			// add returns the same list after appending, so the map needs a put only when the
			// holder changes from nothing to a Parameter or from a Parameter to a list.
			if (oldChildren == newChildren) continue;
			groups.put(parameterGroup, newChildren);
		}

		for (Map.Entry<ParameterGroup, Object> entry : groups.entrySet()) {
			ParameterGroup group = entry.getKey();
			Object children = entry.getValue();

			if (children == null)
				throw new IllegalStateException();

			// An exact class check tells a single parameter from the ArrayList holder built by
			// add.
			if (children.getClass() == Parameter.class) {
				group.init((Parameter) children);
				continue;
			}

			//noinspection unchecked
			List<Parameter> parametersList = (List<Parameter>) children;
			group.init(ParameterUtils.asList(parametersList));
		}
	}

	// children are held as a single Parameter until a second one arrives, then as an ArrayList
	@SuppressWarnings("unchecked")
	private static Object add(Object oldChildren, Parameter parameter) {
		if (oldChildren == null) {
			return parameter;
		}

		// The second parameter turns the single holder into a list; later ones are appended in
		// place.
		if (oldChildren.getClass() == Parameter.class) {
			ArrayList<Parameter> list = new ArrayList<>(2);
			list.add((Parameter) oldChildren);
			list.add(parameter);
			return list;
		}

		((ArrayList<Parameter>) oldChildren).add(parameter);
		return oldChildren;
	}

	/**
	 * Each configured CSV file is handled independently: a missing file or an invalid time zone
	 * skips that file. Parse errors are logged, and its attribute files are still read afterwards.
	 */
	private static void readFromCsvFiles(ConfigFileSelection<MapLayerDescriptor> mapLayers, ConfigFile file, ParametersComplexType parameters, EntrySet<Parameter> entries, Map<String, ParameterGroup> groups, UnitConversions displayUnitConversions, UnitConversions configUnitConversions, AttributeDefs attributeDefs, TimeSeriesValueEnumerations additionalEnumerations, PersistentIds persistentIds) {
		for (int f = 0, c = parameters.getParametersCsvFileCount(); f < c; f++) {
			ParametersCsvFileComplexType parametersCsvFile = parameters.getParametersCsvFile(f);
			ConfigFile parametersCsvConfigFile = mapLayers.get(parametersCsvFile.getFile());

			if (parametersCsvConfigFile == null) {
				log.error("Config.Error: Parameter csv file missing " + parametersCsvFile.getFile() + "\n" + file);
				continue;
			}

			ParametersResourceSequence parametersResource = parametersCsvFile.getParametersResourceSequence();
			FastDateFormat dateFormat;
			try {
				// Dates default to GMT when no time zone offset is configured.
				TimeZone dateTimeZone = parametersResource.getTimeZoneOffset() == null ? TimeZoneUtils.GMT :
						CastorUtils.createTimeZoneFromCastor(null, parametersResource.getTimeZoneOffset());
				dateFormat = FastDateFormat.getInstance(
						TextUtils.intern(parametersResource.getDateTimePattern(), "yyyyMMdd"),
						dateTimeZone, Locale.US, null);
			} catch (ValidationException e) {
				log.error("Config.Error: Failed parsing " + e.getMessage() + "\n" + parametersCsvConfigFile + "\n\n" + file, e);
				continue;
			}

			// Parsing writes straight into the shared entries set and groups map, so parameters
			// from earlier files are already present when later ones are read.
			Charset charset = Charset.forName(parametersCsvFile.getCharset().toString());
			ParametersResourceParser parametersParser = new ParametersResourceParser(file, parametersCsvConfigFile, parametersResource, displayUnitConversions, configUnitConversions,
					attributeDefs, additionalEnumerations, persistentIds, dateFormat);
			try (DBaseFileReader reader = parametersCsvConfigFile.createDBaseFileReader(charset, TimeZoneUtils.GMT)) {
				parametersParser.parse(reader, entries, groups);
			} catch (Exception e) {
				log.error("Config.Error: Failed parsing " + e.getMessage() + "\n" + parametersCsvConfigFile + "\n" + file, e);
			}

			readAttributeCsvFiles(mapLayers, file, entries, attributeDefs, parametersCsvFile, parametersCsvConfigFile, dateFormat);
		}
	}


	/**
	 * Each attribute file is matched against the parameters already in entries. A missing file is
	 * logged and skipped, and each parser gets a fresh HashSet.
	 */
	private static void readAttributeCsvFiles(ConfigFileSelection<MapLayerDescriptor> mapLayers, ConfigFile file, EntrySet<Parameter> entries, AttributeDefs attributeDefs, ParametersCsvFileComplexType parametersCsvFile, ConfigFile parametersCsvConfigFile, FastDateFormat dateFormat) {
		for (int a = 0, b = parametersCsvFile.getAttributeFileCount(); a < b; a++) {
			ParameterAttributeFileComplexType attributesFile = parametersCsvFile.getAttributeFile(a);
			String csvFileName = attributesFile.getCsvFile();
			ConfigFile attributesConfigFile = mapLayers.get(csvFileName);
			if (attributesConfigFile == null) {
				log.error("Config.Error: Parameter csv file missing " + csvFileName + "\n" + file);
				continue;
			}
			Charset charset = Charset.forName(attributesFile.getCharset().toString());
			try (DBaseFileReader reader = attributesConfigFile.createDBaseFileReader(charset, TimeZoneUtils.GMT)) {
				ParameterAttributesResourceParser attributesParser = new ParameterAttributesResourceParser(
						attributeDefs, attributesFile.getParameterId(), attributesFile.getAttributesSequence(),
						file, attributesConfigFile, new HashSet<>(), dateFormat);
				attributesParser.parse(reader, entries, 0);
			} catch (Exception e) {
				log.error("Config.Error: Failed parsing " + e.getMessage() + "\n" + parametersCsvConfigFile + "\n" + file, e);
			}
		}
	}

	/**
	 * Any failure, or no id, returns null, so the caller gets null for unconfigured conversions as
	 * well as for broken ones. The file is loaded with Caches.NONE.
	 */
	private static UnitConversions getUnitConversions(ConfigFile file, ConfigFileSelection<UnitConversions> unitConversionsConfigFiles, String id) {
		if (id == null)
			return null;
		ConfigFile configFile = unitConversionsConfigFiles.get(id);
		if (configFile == null) {
			log.error("Config.Error: cannot find unit conversion config file " + id + "\n" + file);
			return null;
		}
		try {
			return UnitConversions.createFromConfigFile(configFile, Caches.NONE);
		} catch (DataStoreException e) {
			log.error("Config.Error: can not unmarshal default unit conversion config file " + id + "\n" + file + "\n" + configFile, e);
			return null;
		}
	}

	@Override
	public String toString() {
		return "size=" + size();
	}

	/**
	 * Counts only parameters fixed at construction, excluding those appended later through the
	 * temporary builder.
	 */
	public int getConfiguredSize() {
		return configuredSize;
	}
}

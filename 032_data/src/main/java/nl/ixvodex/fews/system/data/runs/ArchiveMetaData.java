/*
 * Holds the metadata stored with an archived task run. It records the creating task run and the
 * task runs, module runs and modifiers that run used. It also keeps the latest dispatch time per
 * forecasting shell and the JRE, build and configuration versions. Fields are final, and the
 * getters hand out arrays through copyOfArray. marshall maps the fields onto the Castor
 * archiveMetaData type and writes XML, plain through getXmlText or GZIP-compressed through
 * getCompressedXmlText. createFromCompressedXmlText reverses this, resolving the ids in the XML
 * back to descriptors through a Runs instance.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ArchiveMetaDataComplexType;
import nl.ixvodex.fews.castor.LatestAvailableData;
import nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType;
import nl.ixvodex.fews.castor.TaskRunKeyComplexType;
import nl.ixvodex.fews.castor.UsedModifierDescriptors;
import nl.ixvodex.fews.castor.UsedModuleInstanceRuns;
import nl.ixvodex.fews.castor.UsedTaskRuns;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.LineReader;

public final class ArchiveMetaData implements MemorySizeProvider, None {
	private static final Clasz<ArchiveMetaData> clasz = Clasz.get(ArchiveMetaData.class);
	/**
	 * Shared placeholder with no creator task run, an empty map and arrays, build version "0" and
	 * an unknown configuration version; isNone recognises it by reference only.
	 */
	public static final ArchiveMetaData NONE = new ArchiveMetaData();

	/**
	 * Used when no configuration version is known; the builder also records it as the build
	 * version when the manifest gives none.
	 */
	public static final String UNKNOWN_CONFIGURATION_VERSION = "unknown";

	private final TaskRunDescriptor creatorTaskRunDescriptor;
	/**
	 * Filled with the builder's smallest expiry time; when read back from XML, this slot holds the
	 * creator's dispatch time instead, because marshall writes no expiry.
	 */
	private final long earliestExpiryTime;
	/**
	 * Forecasting shell id mapped to the latest dispatch time of any used task run for that shell.
	 */
	private final Map<String, Long> latestAvailableMap;
	private final String jreVersion;
	private final String buildVersion;
	private final String configVersion;

	private final TaskRunDescriptor[] taskRunDescriptors;
	private final ModuleRunDescriptor[] moduleRunDescriptors;
	private final ModifierDescriptor[] modifierDescriptors;

	@NoneConstructor(ReferencesOtherNones.YES)
	private ArchiveMetaData() {
		this.creatorTaskRunDescriptor = TaskRunDescriptor.NONE;
		this.earliestExpiryTime = Long.MIN_VALUE;
		this.latestAvailableMap = Collections.emptyMap();
		this.jreVersion = SystemUtils.JAVA_VERSION;
		this.buildVersion = "0";
		this.configVersion = UNKNOWN_CONFIGURATION_VERSION;
		this.moduleRunDescriptors = Clasz.get(ModuleRunDescriptor.class).emptyArray();
		this.taskRunDescriptors = Clasz.get(TaskRunDescriptor.class).emptyArray();
		this.modifierDescriptors = Clasz.get(ModifierDescriptor.class).emptyArray();
	}

	public ArchiveMetaData(final TaskRunDescriptor creatorTaskRunDescriptor,
					 final long earliestExpiryTime,
					 final Map<String, Long> latestAvailableMap,
					 final String jreVersion,
					 final String buildVersion,
					 final String configVersion,
					 final ModuleRunDescriptor[] usedModuleRuns,
					 final TaskRunDescriptor[] usedTaskRuns,
					 final ModifierDescriptor[] usedModifierDescriptors) {
		this.creatorTaskRunDescriptor = creatorTaskRunDescriptor;
		this.earliestExpiryTime = earliestExpiryTime;
		this.latestAvailableMap = ObjectUtils.unsafe(latestAvailableMap);
		this.jreVersion = jreVersion;
		this.buildVersion = buildVersion;
		this.configVersion = configVersion;
		this.moduleRunDescriptors = ObjectUtils.unsafe(usedModuleRuns);
		this.taskRunDescriptors = ObjectUtils.unsafe(usedTaskRuns);
		this.modifierDescriptors = ObjectUtils.unsafe(usedModifierDescriptors);
	}

	public TaskRunDescriptor getCreatorTaskRunDescriptor() {
		return creatorTaskRunDescriptor;
	}

	long getEarliestExpiryTime() {
		return earliestExpiryTime;
	}

	@SuppressWarnings("WeakerAccess")
	public long getLatestAvailableTime(@Nullable final String forecastingShellId) {
		if (forecastingShellId == null)
			return Long.MIN_VALUE;

		// Special case for tasks that don't have any (specific) forecasting shell dependencies.
		// If a tasks doesn't have the forecastingShellDependencies element, the archive will
		// not have any latestAvailaleData elements either => an empty map => MIN_VALUE would be
		// returned. This makes it impossible to start these tasks. By returning max value instead
		// this will be corrected in this situation and the task will be able to start.
		if (latestAvailableMap.isEmpty())
			return Long.MAX_VALUE;

		final Long latestAvailableTime = latestAvailableMap.get(forecastingShellId);
		return latestAvailableTime == null ? Long.MIN_VALUE : latestAvailableTime;
	}

	/**
	 * Looks only at the latest-available map, so an instance with used runs but no forecasting
	 * shell times still counts as empty.
	 */
	@Override public boolean isEmpty() {
		return latestAvailableMap.isEmpty();
	}

	/**
	 * Each of these getters returns the result of copyOfArray, not the field itself.
	 */
	public ModuleRunDescriptor[] getModuleRunDescriptors() {
		return ModuleRunDescriptor.clasz.copyOfArray(moduleRunDescriptors);
	}

	public TaskRunDescriptor[] getTaskRunDescriptors() {
		return TaskRunDescriptor.clasz.copyOfArray(taskRunDescriptors);
	}

	public ModifierDescriptor[] getModifierDescriptors() {
		return ModifierDescriptor.clasz.copyOfArray(modifierDescriptors);
	}

	/**
	 * Reads GZIP-compressed UTF-8 XML from the stream, unmarshals it without schema validation and
	 * resolves the ids through runs. The creator comes from the argument, not from the task run id
	 * in the XML. Any failure reaches the caller as an unchecked RuntimeException wrapping the
	 * cause.
	 */
	public static ArchiveMetaData createFromCompressedXmlText(final FastBufferedInputStream bufferedInputStream,
													   final Runs runs,
													   final TaskRunDescriptor creatorTaskRunDescriptor) {
		Arguments.require.notNull(bufferedInputStream);
		try (LineReader metaDataReader = new LineReader(FastBufferedInputStream.create(new SafeGZipInputStream(bufferedInputStream), "xmlCompressedText"), StandardCharsets.UTF_8)) {

			final ArchiveMetaDataComplexType castorMetaData = (ArchiveMetaDataComplexType) CastorUtils.unmarshallSkipValidation(metaDataReader, ArchiveMetaDataComplexType.class);
			return ArchiveMetaData.createFromCastor(castorMetaData, runs, creatorTaskRunDescriptor);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the Castor object field by field and marshals it to writer. States and time series
	 * blobs are always written as null. Empty descriptor arrays produce no element, because the
	 * getCastor helpers return null for them. Any failure is rethrown as DataStoreException
	 * carrying the cause's message.
	 */
	private void marshall(final Writer writer) throws DataStoreException {
		try {
			ArchiveMetaDataComplexType archiveMetaDataType = new ArchiveMetaDataComplexType();

			archiveMetaDataType.setTaskRunId(creatorTaskRunDescriptor.getId());
			// This dispatch time is what createFromCastor later reads back into the
			// earliest-expiry slot.
			archiveMetaDataType.setDispatchTime(CastorUtils.createDateTime(creatorTaskRunDescriptor.getDispatchTime(), TimeZoneUtils.GMT));
			archiveMetaDataType.setUsedTaskRuns(getCastorTaskRuns());
			archiveMetaDataType.setUsedModuleInstanceRuns(getCastorModuleRuns());
			archiveMetaDataType.setUsedStates(null);
			archiveMetaDataType.setUsedTimeSeriesBlobs(null);
			archiveMetaDataType.setLatestAvailableData(getLastAvailableData());
			archiveMetaDataType.setUsedModifierDescriptors(getCastorModifierDescriptors());
			archiveMetaDataType.setUsedBuild(buildVersion);
			archiveMetaDataType.setUsedJre(jreVersion);
			archiveMetaDataType.setUsedConfigurationVersion(configVersion);

			CastorUtils.marshal(writer, "archiveMetaData", archiveMetaDataType, "archiveMetaData", "archiveMetaData.xsd");
		} catch (Exception e) {
			throw new DataStoreException(String.format("Error creating xml task run properties:%s", ExceptionUtils.getMessage(e)), e);
		}
	}

	/**
	 * Produces one LatestAvailableData per map entry, with the time rendered in GMT.
	 */
	private LatestAvailableData[] getLastAvailableData() {
		return Clasz.get(LatestAvailableData.class).newArrayFromKeyValues(latestAvailableMap, (name, time) -> {
			LatestAvailableData latestAvailableData = new LatestAvailableData();
			latestAvailableData.setName(name);
			latestAvailableData.setLatestAvailableTime(CastorUtils.createDateTime(time, TimeZoneUtils.GMT));
			return latestAvailableData;
		});
	}

	/**
	 * Converts each section on its own; sections missing from the XML come back as empty arrays or
	 * an empty map. Version strings are interned, so equal versions read from many archives share
	 * one String instance.
	 */
	private static ArchiveMetaData createFromCastor(final ArchiveMetaDataComplexType castorMetaData,
													final Runs runs,
													final TaskRunDescriptor creatorTaskRunDescriptor) {
		long dispatchTime = CastorUtils.getDateTime(castorMetaData.getDispatchTime(), TimeZoneUtils.GMT);
		ModifierDescriptor[] modifierDescriptors = getModifierDescriptors(castorMetaData, runs);
		TaskRunDescriptor[] taskRunDescriptors = getTaskRunDescriptors(castorMetaData, runs);
		ModuleRunDescriptor[] moduleRunDescriptors = getModuleRunDescriptors(castorMetaData, runs);
		Map<String,Long> latestAvailableMap = getLastAvailableMap(castorMetaData);
		String jreVersion = TextUtils.intern(castorMetaData.getUsedJre());
		String buildVersion = TextUtils.intern(castorMetaData.getUsedBuild());
		String configurationVersion = TextUtils.intern(castorMetaData.getUsedConfigurationVersion());
		return new ArchiveMetaData(creatorTaskRunDescriptor, dispatchTime, latestAvailableMap, jreVersion, buildVersion, configurationVersion, moduleRunDescriptors, taskRunDescriptors, modifierDescriptors);
	}

	/**
	 * The key's task run id field carries a system activity descriptor id, as written by
	 * getCastorModifierDescriptors, so it is looked up among system activities. The mapper yields
	 * null when runs has no system activity with that id.
	 */
	private static ModifierDescriptor[] getModifierDescriptors(final ArchiveMetaDataComplexType castorMetaData, final Runs runs) {
		UsedModifierDescriptors usedModifierDescriptors = castorMetaData.getUsedModifierDescriptors();
		if (usedModifierDescriptors == null)
			return ModifierDescriptor.clasz.emptyArray();

		return ModifierDescriptor.clasz.newArrayFromMapped(usedModifierDescriptors.getModifierDescriptor(), usedModifierDescriptor -> {
			ModifierDescriptorKeyComplexType descriptorKey = (ModifierDescriptorKeyComplexType)usedModifierDescriptor;
			SystemActivityDescriptor systemActivityDescriptor = runs.getSystemActivityDescriptors().get(descriptorKey.getTaskRunId());
			return systemActivityDescriptor == null ? null : runs.getModifierDescriptors().get(systemActivityDescriptor, descriptorKey.getModifierId());
		});
	}

	/**
	 * When names repeat, the last entry read wins; a missing element gives an immutable empty map.
	 */
	private static Map<String, Long> getLastAvailableMap(final ArchiveMetaDataComplexType castorMetaData) {
		LatestAvailableData[] latestAvailableData = castorMetaData.getLatestAvailableData();
		if (latestAvailableData == null)
			return Collections.emptyMap();

		Map<String, Long> latestAvailableMap = new HashMap<>();
		for (LatestAvailableData data : latestAvailableData) {
			long latestAvailableTime = CastorUtils.getDateTime(data.getLatestAvailableTime(), TimeZoneUtils.GMT);
			latestAvailableMap.put(data.getName(), latestAvailableTime);
		}
		return latestAvailableMap;
	}

	/**
	 * Each module instance run key lists several module instance ids under one task run id. Every
	 * id is split into its module instance or prefixed group id and its ensemble id, then looked
	 * up within that task run. Ids whose task run or module run is unknown to runs are skipped, so
	 * the result can be shorter than the XML list.
	 */
	private static ModuleRunDescriptor[] getModuleRunDescriptors(final ArchiveMetaDataComplexType castorMetaData, final Runs runs) {
		UsedModuleInstanceRuns usedModuleInstanceRuns = castorMetaData.getUsedModuleInstanceRuns();
		if (usedModuleInstanceRuns == null)
			return ModuleRunDescriptor.clasz.emptyArray();

		ArrayBuilder<ModuleRunDescriptor> arrayBuilder = ModuleRunDescriptor.clasz.newArrayBuilder();
		for (int i = 0, moduleInstanceRunCount = usedModuleInstanceRuns.getModuleInstanceRunCount(); i < moduleInstanceRunCount; i++) {
			ModuleInstanceRunKeyComplexType moduleInstanceRun = usedModuleInstanceRuns.getModuleInstanceRun(i);
			for (int j = 0, moduleInstanceIdCount = moduleInstanceRun.getModuleInstanceIdCount(); j < moduleInstanceIdCount; j++) {
				TaskRunDescriptor taskRunDescriptor = runs.getTaskRunDescriptors().get(moduleInstanceRun.getTaskRunId());
				if (taskRunDescriptor == null) continue;
				String moduleInstanceId = moduleInstanceRun.getModuleInstanceId(j);
				String moduleInstanceOrPrefixedGroupId = ModuleInstanceIdDecorationUtils.getModuleInstanceOrPrefixedGroupId(moduleInstanceId);
				String ensembleId = ModuleInstanceIdDecorationUtils.getEnsembleId(moduleInstanceId, moduleInstanceOrPrefixedGroupId);
				ModuleRunDescriptor moduleRunDescriptor = runs.getModuleRunDescriptors().getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceOrPrefixedGroupId, ensembleId);
				if (moduleRunDescriptor == null) continue;
				arrayBuilder.add(moduleRunDescriptor);
			}
		}

		return arrayBuilder.build();
	}

	/**
	 * A missing usedTaskRuns element yields an empty array; otherwise each key's id is resolved
	 * through runs.
	 */
	private static TaskRunDescriptor[] getTaskRunDescriptors(final ArchiveMetaDataComplexType castorMetaData, final Runs runs) {
		final UsedTaskRuns usedTaskRuns = castorMetaData.getUsedTaskRuns();
		if (usedTaskRuns == null)
			return TaskRunDescriptor.clasz.emptyArray();

		return TaskRunDescriptor.clasz.newArrayFromMapped(usedTaskRuns.getTaskRun(),
				usedTaskRun -> runs.getTaskRunDescriptors().get(((TaskRunKeyComplexType)usedTaskRun).getTaskRunId()));
	}

	@Nullable
	private UsedModifierDescriptors getCastorModifierDescriptors() {
		if (modifierDescriptors.length == 0)
			return null;

		UsedModifierDescriptors usedModifierDescriptors = new UsedModifierDescriptors();
		for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
			ModifierDescriptorKeyComplexType modifierDescriptorKey = new ModifierDescriptorKeyComplexType();
			modifierDescriptorKey.setTaskRunId(modifierDescriptor.getSystemActivityDescriptor().getId());
			modifierDescriptorKey.setModifierId(modifierDescriptor.getModifierId());
			usedModifierDescriptors.addModifierDescriptor(modifierDescriptorKey);
		}
		return usedModifierDescriptors;
	}

	@Nullable
	private UsedModuleInstanceRuns getCastorModuleRuns() {
		if (moduleRunDescriptors.length == 0)
			return null;

		Map<SystemActivityDescriptor, ModuleInstanceRunKeyComplexType> systemActivityToModuleInstanceRunKeyType = new HashMap<>();
		UsedModuleInstanceRuns usedModuleInstanceRuns = new UsedModuleInstanceRuns();
		for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
			SystemActivityDescriptor systemActivityDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
			ModuleInstanceRunKeyComplexType key = systemActivityToModuleInstanceRunKeyType.get(systemActivityDescriptor);
			if (key == null) {
				key = new ModuleInstanceRunKeyComplexType();
				key.setTaskRunId(systemActivityDescriptor.getId());
				CollectionUtils.extend(systemActivityToModuleInstanceRunKeyType, systemActivityDescriptor, key);
				usedModuleInstanceRuns.addModuleInstanceRun(key);
			}
			// getModuleRunDescriptors splits this string form into group and ensemble ids when
			// reading.
			key.addModuleInstanceId(moduleRunDescriptor.getId().toString());
		}
		return usedModuleInstanceRuns;
	}

	@Nullable
	private UsedTaskRuns getCastorTaskRuns() {
		if (taskRunDescriptors.length == 0)
			return null;

		UsedTaskRuns usedTaskRuns = new UsedTaskRuns();
		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			TaskRunKeyComplexType key = new TaskRunKeyComplexType();
			key.setTaskRunId(taskRunDescriptor.getId());
			usedTaskRuns.addTaskRun(key);
		}
		return usedTaskRuns;
	}

	/**
	 * The inner try closes the writer before toByteArray, which flushes the buffered stream and
	 * writes the GZIP trailer; reading earlier would return truncated data. Marshalling failures
	 * propagate directly as DataStoreException; only stream IOExceptions are wrapped here.
	 */
	public byte[] getCompressedXmlText() throws DataStoreException {
		try (ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream()) {
			try (Writer writer = new OutputStreamWriter(FastBufferedOutputStream.create(new GZIPOutputStream(out)), StandardCharsets.UTF_8)) {
				marshall(writer);
			}
			return out.toByteArray();
		} catch (IOException e) {

			throw new DataStoreException("Error creating xml archive meta data", e);
		}
	}

	/**
	 * Produces the same XML as getCompressedXmlText, uncompressed.
	 */
	public String getXmlText() throws DataStoreException {
		StringWriter sw = new StringWriter();
		marshall(sw);
		return sw.toString();
	}

	public String getUsedConfigurationVersion() {
		return configVersion;
	}

	/**
	 * Returns 0 when MemorySizeUtils reports this instance as already counted, so shared
	 * references add nothing twice. Otherwise it sums the shallow sizes of the object, the map and
	 * the three arrays, leaving out the descriptors and strings they reference.
	 */
	@Override public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this))
			return 0;

		return clasz.getShallowMemorySize() +
				MemorySizeUtils.getShallowSizeOf(latestAvailableMap) +
				MemorySizeUtils.getShallowSizeOf(taskRunDescriptors) +
				MemorySizeUtils.getShallowSizeOf(moduleRunDescriptors) +
				MemorySizeUtils.getShallowSizeOf(modifierDescriptors);
	}

	@Override public boolean isNone() {
		return this == NONE;
	}

}

/*
 * Holds one MC configuration as two Castor MCComplexType trees, the one as read and a working one,
 * and works out typed settings from the working tree once, in the main constructor. Each logging,
 * dispatcher and admin-interface value that is absent gets a fixed default there. Every other
 * constructor ends in that main constructor, except the one taking only a late time, which sets
 * constants directly. Getters return the stored values, while getXml, getOriginalXml, setMcId and
 * newBuilder work on the trees themselves. newBuilder hands the same tree objects to
 * McConfigBuilder, so builder edits show in getXml here, but stored fields change only in the
 * McConfig that build() creates.
 */
package nl.ixvodex.fews.common.mc.config;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.AdminInterfaceComplexType;
import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.MCLoggingComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MINUTES;

public final class McConfig implements Comparable<McConfig> {
	/**
	 * NONE goes through the private constructor, so its original and working trees are one empty
	 * MCComplexType and its creation user is "none".
	 */
	public static final McConfig               NONE                        = (McConfig) ExceptionUtils.uncheck((Supplier) McConfig::new);
	/**
	 * Tree as first read, used by getOriginalXml and passed on to builders; the parsing
	 * constructor fills it by unmarshalling without validation.
	 */
	private final MCComplexType                originalMcComplexType;
	/**
	 * Working tree that getXml serializes and setMcId edits; isConfigFromDatabase compares it by
	 * identity with the tree of NONE.
	 */
	private final MCComplexType                mcComplexType;
	/**
	 * -1 when the tree has no database id or the id does not parse as an int.
	 */
	private final int                          databaseIntId;
	private final long                         logEntriesExpiryTime;
	private final boolean                      windowsSysLoggerEnabled;
	private final boolean                      logDebugEnabled;
	private final String                       linuxSyslogFacility;
	private final int                          loggingRollingTotalSizeMb;
	/**
	 * Long.MIN_VALUE when logging or its query minimal execution time is absent.
	 */
	private final long                         queryMinimalExecutionMillis;
	private final long                         taskRunMaxLateTime;
	private final long                         systemStatusRetentionTime;
	private final String                       adminInterfaceTitle;
	private final long                         activeSessionMaxAgeDisplayTime;
	private final int                          logEntriesLimit;
	private final long                         taskFormDefaultRunExpiryTime;
	private final long                         autoRefreshDelay;
	private final boolean                      singleMc;
	private final String[]                     visibleMcIds;
	private final String[]                     remoteMcIds;
	private final Folder[]                     folders;
	private final Bookmark[]                   bookmarks;
	private final TimeZone[]                   timeZones;
	private final String                       dateFormatPattern;
	private final String[]                     jvmOptions;
	private final AzureConfig[]                azure;
	private final String                       creationUserId;
	private final String                       commentText;
	private final long                         lastModificationTime;

	@NoneConstructor(ReferencesOtherNones.YES)
	private McConfig() throws Exception {
		this(new MCComplexType());
	}

	/**
	 * True exactly when the working tree is a different object from the tree of NONE. Configs from
	 * getMcNone share that tree and return false; the late-time constructor makes a fresh tree and
	 * returns true.
	 */
	public boolean isConfigFromDatabase() {
		return mcComplexType != NONE.mcComplexType;
	}

	/**
	 * A null mcId or a databaseIntId of -1 leaves that value alone. Both setters write into the
	 * tree held by NONE itself, and the result wraps that same tree, so NONE and every config
	 * returned here see the values of the latest call.
	 */
	public static McConfig getMcNone(final String mcId, final int databaseIntId) throws Exception {
		if (mcId != null) {
			NONE.mcComplexType.setMcId(mcId);
		}

		if (databaseIntId != -1) {
			NONE.mcComplexType.setDatabaseIntId(String.valueOf(databaseIntId));
		}

		return new McConfig(NONE.mcComplexType);
	}

	public McConfig(
			final String mcId,
			final int databaseIntId,
			final String xml,
			final String filename) throws Exception {
		// Lenient unmarshalling, with no creation user or comment and Long.MIN_VALUE as the
		// modification time.
		this(mcId, databaseIntId, xml, filename, true, null, null, Long.MIN_VALUE);
	}

	public McConfig(
			final String mcId,
			final int databaseIntId,
			final String xml,
			final String filename,
			final boolean lenient,
			final String creationUserId,
			final String commentText,
			final long lastModificationTime) throws Exception {
		// The same XML text is parsed twice: once without validation for the original tree, and
		// once through McConfigUtils.unmarshal, with mcId, databaseIntId and lenient, for the
		// working tree.
		this(
				CastorUtils.unmarshallSkipValidation(xml, filename, MCComplexType.class),
				McConfigUtils.unmarshal(mcId, databaseIntId, xml, ConfigFile.forFilename(filename), lenient),
				creationUserId,
				commentText,
				lastModificationTime);
	}

	/**
	 * Builds a config from constants with two separate empty trees. Its defaults differ from those
	 * the main constructor picks for an empty tree: log entry expiry is Long.MAX_VALUE here
	 * against 5 days there, rolling size is 1 MB against 5 MB, and the date pattern is null
	 * against "dd/MM/yyyy HH:mm:ss".
	 */
	public McConfig(final long taskRunMaxLateTime) {
		this.taskRunMaxLateTime = taskRunMaxLateTime;
		originalMcComplexType = new MCComplexType();
		mcComplexType = new MCComplexType();
		databaseIntId = -1;
		logEntriesExpiryTime = Long.MAX_VALUE;
		windowsSysLoggerEnabled = false;
		logDebugEnabled = false;
		linuxSyslogFacility = null;
		loggingRollingTotalSizeMb = 1;
		queryMinimalExecutionMillis = Long.MAX_VALUE;
		systemStatusRetentionTime = 0;
		activeSessionMaxAgeDisplayTime = 0;
		adminInterfaceTitle = null;
		logEntriesLimit = 0;
		taskFormDefaultRunExpiryTime = Long.MAX_VALUE;
		autoRefreshDelay = 60000L;
		singleMc = true;
		visibleMcIds = Clasz.strings.emptyArray();
		remoteMcIds = Clasz.strings.emptyArray();
		folders = Folder.clasz.emptyArray();
		bookmarks = Bookmark.clasz.emptyArray();
		timeZones = Clasz.timeZones.emptyArray();
		jvmOptions = Clasz.strings.emptyArray();
		azure = AzureConfig.clasz.emptyArray();
		dateFormatPattern = null;
		creationUserId = null;
		commentText = null;
		lastModificationTime = Long.MIN_VALUE;
	}

	public McConfig(final MCComplexType mcComplexType) throws Exception {
		// One tree serves as both the original and the working tree, so later edits to the working
		// tree also change what getOriginalXml returns.
		this(mcComplexType, mcComplexType, "none", null, Long.MIN_VALUE);
	}

	public McConfig(
			final MCComplexType originalMcComplexType,
			final MCComplexType mcComplexType,
			final String creationUserId,
			final String commentText,
			final long lastModificationTime) throws Exception {
		this.creationUserId = creationUserId;
		this.commentText = commentText;
		this.lastModificationTime = lastModificationTime;

		// This file handle is passed to each time-span conversion below and to the Azure step.
		final ConfigFile configFile = ConfigFile.forFilename("mcConfig.xml");
		this.originalMcComplexType = originalMcComplexType;
		this.mcComplexType = mcComplexType;
		final MCLoggingComplexType logging = mcComplexType.getLogging();

		// A missing id and an unparsable one both give -1; for example "42" gives 42.
		databaseIntId = mcComplexType.getDatabaseIntId() == null ? -1 : TextUtils.tryParseInt(mcComplexType.getDatabaseIntId(), -1);

		// Each setting below falls back to a default when its section or element is missing; here
		// the default is 5 days, that is 432000000 ms.
		logEntriesExpiryTime = logging == null || logging.getLogEntryExpiryTime() == null ? DAYS.toMillis(5) : CastorUtils.createTimeSpanFromCastor(logging.getLogEntryExpiryTime(), configFile);
		// The null check short-circuits, so a missing logging section reads as false instead of
		// failing.
		windowsSysLoggerEnabled = logging != null && logging.getWindowsEventLogEnabled();
		logDebugEnabled = logging != null && logging.getDebugEnabled();
		linuxSyslogFacility = logging == null || logging.getLinuxSyslogFacility() == null ? null : logging.getLinuxSyslogFacility().toString();
		// Without a logging section the total rolling size is 5 MB.
		loggingRollingTotalSizeMb = logging == null ? 5 : logging.getRollingTotalSizeMB();
		queryMinimalExecutionMillis = logging == null || logging.getQueryMinimalExecutionTime() == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(logging.getQueryMinimalExecutionTime(), configFile);
		// Default 15 minutes, that is 900000 ms.
		taskRunMaxLateTime = mcComplexType.getTaskRunDispatcher() == null || mcComplexType.getTaskRunDispatcher().getTaskRunMaxLateTime() == null ? MINUTES.toMillis(15) : CastorUtils.createTimeSpanFromCastor(mcComplexType.getTaskRunDispatcher().getTaskRunMaxLateTime(), configFile);

		final AdminInterfaceComplexType adminInterface = mcComplexType.getAdminInterface();
		// Default 120000 ms, two minutes.
		systemStatusRetentionTime = adminInterface == null || adminInterface.getHeartbeatMaxAge() == null ? 120000L : CastorUtils.createTimeSpanFromCastor(adminInterface.getHeartbeatMaxAge(), configFile);

		// Default one hour, 3600000 ms.
		activeSessionMaxAgeDisplayTime = adminInterface == null || adminInterface.getActiveSessionMaxAge() == null ? HOURS.toMillis(1) : CastorUtils.createTimeSpanFromCastor(adminInterface.getActiveSessionMaxAge(), configFile);

		adminInterfaceTitle = adminInterface == null ? null : adminInterface.getTitle();

		// Presence is tested with hasLogEntriesMaxDisplayCount, not a null check; the default is
		// 100 entries.
		logEntriesLimit = adminInterface != null && adminInterface.hasLogEntriesMaxDisplayCount() ? adminInterface.getLogEntriesMaxDisplayCount() : 100;

		// Unlike the other spans, this one goes through getMaximumMillisCastorCalendarTimeSpan;
		// the default is 10 days, 864000000 ms.
		taskFormDefaultRunExpiryTime = adminInterface == null || adminInterface.getTaskFormDefaultRunExpiryTime() == null ? DAYS.toMillis(10) : CastorUtils.getMaximumMillisCastorCalendarTimeSpan(adminInterface.getTaskFormDefaultRunExpiryTime(), configFile);

		autoRefreshDelay = adminInterface == null || adminInterface.getAutoRefreshDelay() == null ? 60000L : CastorUtils.createTimeSpanFromCastor(adminInterface.getAutoRefreshDelay(), configFile);

		dateFormatPattern = adminInterface == null || adminInterface.getDateFormat() == null ? "dd/MM/yyyy HH:mm:ss" : adminInterface.getDateFormat().getDateTimePattern();

		final ArrayBuilder<String> visibleMcBuilder = Clasz.strings.newArrayBuilder();
		final ArrayBuilder<String> remoteMcBuilder = Clasz.strings.newArrayBuilder();
		// determineSingleMC fills both builders as a side effect, so the two id arrays can only be
		// built after this call.
		singleMc = McConfigUtils.determineSingleMC(mcComplexType, visibleMcBuilder, remoteMcBuilder);
		visibleMcIds = visibleMcBuilder.build();
		remoteMcIds = remoteMcBuilder.build();
		folders = McConfigUtils.determineFolders(mcComplexType);
		bookmarks = McConfigUtils.determineBookmarks(mcComplexType);
		timeZones = McConfigUtils.determineTimeZones(mcComplexType);
		jvmOptions = McConfigUtils.determineJvmOptions(mcComplexType);
		azure = McConfigUtils.determineAzureConfiguration(mcComplexType, configFile);
	}

	/**
	 * Id and name are read live from the working tree, so they follow setMcId and builder edits,
	 * unlike the fields set in the constructor.
	 */
	public String getMcId() {
		return mcComplexType.getMcId();
	}

	public String getName() {
		return mcComplexType.getName();
	}

	public boolean isLogDebugEnabled() {
		return logDebugEnabled;
	}

	public boolean isWindowsSysLoggerEnabled() {
		return windowsSysLoggerEnabled;
	}

	public String getLinuxSysLogFacility() {
		return linuxSyslogFacility;
	}

	public int getLoggingRollingTotalSizeMb() {
		return loggingRollingTotalSizeMb;
	}

	public long getLogEntriesExpiryTime() {
		return logEntriesExpiryTime;
	}

	public long getQueryMinimalExecutionMillis() {
		return queryMinimalExecutionMillis;
	}

	/**
	 * Changes only the tree; the fields derived in the constructor keep their values.
	 */
	public void setMcId(final String mcId) {
		mcComplexType.setMcId(mcId);
	}

	public long getTaskRunMaxLateTime() {
		return taskRunMaxLateTime;
	}

	public int getDatabaseIntId() {
		return databaseIntId;
	}

	public long getSystemStatusRetentionTime() {
		return systemStatusRetentionTime;
	}

	public String[] getVisibleMcIds() {
		return visibleMcIds;
	}

	public String[] getRemoteMcIds() {
		return remoteMcIds;
	}

	public String getAdminInterfaceTitle() {
		// A missing title is replaced by the fixed admin interface name.
		return adminInterfaceTitle == null ? "Delft-FEWS Admin Interface" : adminInterfaceTitle;
	}

	public long getActiveSessionMaxAgeDisplayTime() {
		return activeSessionMaxAgeDisplayTime;
	}

	public int getLogEntriesLimit() {
		return logEntriesLimit;
	}

	public long getTaskFormDefaultRunExpiryTime() {
		return taskFormDefaultRunExpiryTime;
	}

	public long getAutoRefreshDelay() {
		return autoRefreshDelay;
	}

	public boolean isSingleMc() {
		return singleMc;
	}

	public void forEachFolder(final Consumer<Folder, Error> consumer) {
		for (final Folder folder : folders) {
			consumer.accept(folder);
		}
	}

	public Folder getFolderById(final String id) {
		// The first folder whose id equals the argument wins; null when none matches.
		if (folders == null) return null;

		for (final Folder folder : folders) {
			if (folder.getId().equals(id)) {
				return folder;
			}
		}
		return null;
	}

	public void forEachBookmark(final Consumer<Bookmark, Error> consumer) {
		for (final Bookmark bookmark : bookmarks) {
			consumer.accept(bookmark);
		}
	}

	public void forEachTimeZone(final Consumer<TimeZone, Error> consumer) {
		for (final TimeZone timeZone : timeZones) {
			consumer.accept(timeZone);
		}
	}

	public String getDateFormatPattern() {
		return dateFormatPattern;
	}

	/**
	 * Serializes the working tree with "mc" as the root name and "mc.xsd" as the schema; indent
	 * only chooses the layout.
	 */
	public String getXml(final boolean indent) throws Exception {
		return CastorUtils.getXmlText(mcComplexType, "mc", "mc.xsd", indent);
	}

	public void validate() throws Exception {
		// The text is discarded; the only effect is that any exception raised while producing the
		// XML reaches the caller.
		getXml(true);
	}

	public String getOriginalXml(final boolean indent) throws Exception {
		return CastorUtils.getXmlText(originalMcComplexType, "mc", "mc.xsd", indent);
	}

	/**
	 * The builder receives the same tree objects, together with this config's creation user,
	 * comment and modification time.
	 */
	public McConfigBuilder newBuilder() {
		return new McConfigBuilder(originalMcComplexType, mcComplexType, creationUserId, commentText, lastModificationTime);
	}

	public String[] getVmOptions() {
		return jvmOptions;
	}

	public AzureConfig[] getAzure() {
		return azure;
	}

	public AzureConfig getAzureConfigForFssGroup(@NotNull final String fssGroupId) {
		// Returns AzureConfig.NONE, not null, when no entry has the group id; calling equals on
		// the non-null argument lets entries without a group id simply fail to match.
		if (azure == null) return AzureConfig.NONE;

		for (final AzureConfig azureConfig : azure) {
			if (fssGroupId.equals(azureConfig.getFssGroupId())) {
				return azureConfig;
			}
		}
		return AzureConfig.NONE;
	}

	public String getCreationUserId() {
		return creationUserId;
	}

	public String getCommentText() {
		return commentText;
	}

	public long getLastModificationTime() {
		return lastModificationTime;
	}

	public boolean contentEquals(final McConfig mc) {
		try {
			// Compares the unindented XML of this working tree with that of the other config's
			// working tree, rebuilt into a fresh McConfig. Any exception, including one from the
			// rebuild, counts as not equal.
			return getXml(false).equals(new McConfig(mc.newBuilder().getMcComplexType()).getXml(false));
		} catch (final Exception e) {
			return false;
		}
	}

	public boolean idEquals(final McConfig other) {
		return true;
	}

	@Override
	public int compareTo(@NotNull final McConfig other) {
		try {
			// Orders configs by plain string comparison of their unindented XML; when serializing
			// or rebuilding fails, the pair is reported as equal (0).
			return getXml(false).compareTo(new McConfig(other.newBuilder().getMcComplexType()).getXml(false));
		} catch (final Exception e) {
			return 0;
		}
	}
}

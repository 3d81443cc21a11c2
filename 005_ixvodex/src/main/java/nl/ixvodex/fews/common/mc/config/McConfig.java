/*
 * Holds the settings of one MC configuration, derived from two Castor-bound MCComplexType objects:
 * the original as unmarshalled, and an effective one that supplies every derived value. The string
 * constructor obtains the effective one from McConfigUtils.unmarshal. The constructor turns
 * optional sections into fixed values with defaults, time spans in milliseconds, so most getters
 * return construction-time snapshots; the MC id alone is read live. NONE, built from an empty
 * type, is the fallback, and isConfigFromDatabase is false for any instance wrapping NONE's
 * complex type. XML output, comparisons and newBuilder all work from the held complex types.
 */
package nl.ixvodex.fews.common.mc.config;

import java.io.StringWriter;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AdminInterfaceComplexType;
import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.MCLoggingComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

public class McConfig implements Comparable<McConfig> {
	/**
	 * Millisecond durations used for the defaults below.
	 */
	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 3600000L;
	private static final long ONE_DAY = 86400000L;

	/**
	 * Kept apart from mcComplexType so getOriginalXml and newBuilder still see the configuration
	 * as unmarshalled.
	 */
	private final MCComplexType originalMcComplexType;
	private final MCComplexType mcComplexType;

	private final int databaseIntId;
	private final long logEntriesExpiryTime;
	private final boolean windowsSysLoggerEnabled;
	private final boolean logDebugEnabled;
	private final String linuxSyslogFacility;
	private final int loggingRollingTotalSizeMb;
	private final long queryMinimalExecutionMillis;
	private final long taskRunMaxLateTime;
	private final long systemStatusRetentionTime;
	private final String adminInterfaceTitle;
	private final long activeSessionMaxAgeDisplayTime;
	private final int logEntriesLimit;
	private final long taskFormDefaultRunExpiryTime;
	private final long autoRefreshDelay;
	private final boolean singleMc;
	private final String[] visibleMcIds;
	private final String[] remoteMcIds;
	private final Folder[] folders;
	private final Bookmark[] bookmarks;
	private final TimeZone[] timeZones;
	private final String dateFormatPattern;
	private final String[] jvmOptions;

	/**
	 * Built from an empty MCComplexType, so every setting takes its default; a checked failure
	 * becomes a RuntimeException during class initialisation.
	 */
	public static final McConfig NONE = createNone();

	private static McConfig createNone() {
		try {
			return new McConfig(new MCComplexType());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Identity comparison: true unless this instance wraps the very object held by NONE, as every
	 * instance from getMcNone does.
	 */
	public boolean isConfigFromDatabase() {
		return mcComplexType != NONE.mcComplexType;
	}

	/**
	 * Reads the same XML twice: once without validation into the original type, and once through
	 * McConfigUtils.unmarshal, with mcId and databaseIntId, into the effective type.
	 */
	public McConfig(String mcId, int databaseIntId, String xml, String fileName) throws Exception {
		this(CastorUtils.unmarshallSkipValidation(xml, fileName, MCComplexType.class),
				McConfigUtils.unmarshal(mcId, databaseIntId, xml, ConfigFile.forFilename(fileName)));
	}

	public McConfig(MCComplexType originalMcComplexType) throws Exception {
		this(originalMcComplexType, originalMcComplexType);
	}

	/**
	 * Every time span is converted with the fixed file name mcConfig.xml passed to CastorUtils. A
	 * missing section or element gives the default. For example, no logging section gives a log
	 * expiry of 5 days (432,000,000 ms), a rolling size of 5 MB, and debug and Windows event
	 * logging off.
	 */
	public McConfig(MCComplexType originalMcComplexType, MCComplexType mcComplexType) throws Exception {
		ConfigFile configFile = ConfigFile.forFilename("mcConfig.xml");

		this.originalMcComplexType = originalMcComplexType;
		this.mcComplexType = mcComplexType;

		MCLoggingComplexType logging = mcComplexType.getLogging();

		// -1 when the id is absent; -1 is also the fallback passed to tryParseInt.
		databaseIntId = mcComplexType.getDatabaseIntId() == null ? -1 : TextUtils.tryParseInt(mcComplexType.getDatabaseIntId(), -1);
		logEntriesExpiryTime = logging != null && logging.getLogEntryExpiryTime() != null ?
				                       CastorUtils.createTimeSpanFromCastor(logging.getLogEntryExpiryTime(), configFile) :
				                       ONE_DAY * 5;
		windowsSysLoggerEnabled = logging != null && logging.getWindowsEventLogEnabled();
		logDebugEnabled = logging != null && logging.getDebugEnabled();
		linuxSyslogFacility = logging != null && logging.getLinuxSyslogFacility() != null
				                      ? logging.getLinuxSyslogFacility().toString()
				                      : null;
		loggingRollingTotalSizeMb = logging == null ? 5 : logging.getRollingTotalSizeMB();
		// Long.MIN_VALUE when not configured, which lies below any real duration.
		queryMinimalExecutionMillis = (logging != null && logging.getQueryMinimalExecutionTime() != null) ?
				                              CastorUtils.createTimeSpanFromCastor(logging.getQueryMinimalExecutionTime(), configFile) : Long.MIN_VALUE;
		taskRunMaxLateTime = (mcComplexType.getTaskRunDispatcher() != null && mcComplexType.getTaskRunDispatcher()
		                                                                                   .getTaskRunMaxLateTime() != null) ?
				                     CastorUtils.createTimeSpanFromCastor(mcComplexType.getTaskRunDispatcher().getTaskRunMaxLateTime(), configFile) :
				                     ONE_MINUTE * 15;

		AdminInterfaceComplexType adminInterface = mcComplexType.getAdminInterface();
		systemStatusRetentionTime = adminInterface != null && adminInterface.getHeartbeatMaxAge() != null
				                            ? CastorUtils.createTimeSpanFromCastor(adminInterface.getHeartbeatMaxAge(), configFile)
				                            : ONE_MINUTE * 2;

		activeSessionMaxAgeDisplayTime = adminInterface != null && adminInterface.getActiveSessionMaxAge() != null
				                                 ? CastorUtils.createTimeSpanFromCastor(adminInterface.getActiveSessionMaxAge(), configFile)
				                                 : ONE_HOUR;
		adminInterfaceTitle = adminInterface == null ? null : adminInterface.getTitle();
		// Without an explicit count the limit is 100 entries.
		logEntriesLimit = adminInterface != null && adminInterface.hasLogEntriesMaxDisplayCount() ?
				                  adminInterface.getLogEntriesMaxDisplayCount() :
				                  100;

		// Uses getMaximumMillisCastorCalendarTimeSpan rather than createTimeSpanFromCastor; the
		// default is 10 days, 864,000,000 ms.
		taskFormDefaultRunExpiryTime = adminInterface != null && adminInterface.getTaskFormDefaultRunExpiryTime() != null
				                               ? CastorUtils.getMaximumMillisCastorCalendarTimeSpan(adminInterface.getTaskFormDefaultRunExpiryTime(), configFile)
				                               : ONE_DAY * 10;
		autoRefreshDelay = adminInterface != null && adminInterface.getAutoRefreshDelay() != null
				                   ? CastorUtils.createTimeSpanFromCastor(adminInterface.getAutoRefreshDelay(), configFile)
				                   : ONE_MINUTE;

		dateFormatPattern = adminInterface != null && adminInterface.getDateFormat() != null
				                    ? adminInterface.getDateFormat().getDateTimePattern()
				                    : "dd/MM/yyyy HH:mm:ss";

		ArrayBuilder visibleMcIds = Clasz.strings.newArrayBuilder();
		ArrayBuilder remoteMcIds = Clasz.strings.newArrayBuilder();
		// determineSingleMC fills both builders as it runs, so the arrays are built only after it
		// returns.
		singleMc = McConfigUtils.determineSingleMC(mcComplexType, visibleMcIds, remoteMcIds);
		this.visibleMcIds = (String[]) visibleMcIds.build();
		this.remoteMcIds = (String[]) remoteMcIds.build();
		folders = McConfigUtils.determineFolders(mcComplexType);
		bookmarks = McConfigUtils.determineBookmarks(mcComplexType);
		timeZones = McConfigUtils.determineTimeZones(mcComplexType);
		jvmOptions = McConfigUtils.determineJvmOptions(mcComplexType);

	}

	/**
	 * Read from the effective type on each call, so changes from setMcId and getMcNone show here,
	 * while the other getters keep their construction-time values.
	 */
	public String getMcId() {
		return mcComplexType.getMcId();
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

	public void setMcId(String mcId) {
		mcComplexType.setMcId(mcId);
	}

	public long getTaskRunMaxLateTime() {
		return taskRunMaxLateTime;
	}

	/**
	 * Writes the given ids into NONE's own complex type, so NONE and all later results see them,
	 * then wraps that same object, which makes isConfigFromDatabase false for the result. A null
	 * mcId or a databaseIntId of -1 leaves that field as it was.
	 */
	public static McConfig getMcNone(String mcId, int databaseIntId) throws Exception {
		if (mcId != null)
			NONE.mcComplexType.setMcId(mcId);
		if (databaseIntId != -1)
			NONE.mcComplexType.setDatabaseIntId(String.valueOf(databaseIntId));
		return new McConfig(NONE.mcComplexType);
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
		// Falls back to a fixed title when the admin interface section or its title is missing.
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

	public void forEachFolder(Consumer<Folder, Error> consumer) {
		for (Folder folder : folders)
			consumer.accept(folder);
	}

	/**
	 * Linear search by id that returns the first match, or null.
	 */
	public Folder getFolderById(String folderId) {
		if (folders == null)
			return null;
		for (Folder f : folders) {
			if (f.getId().equals(folderId))
				return f;
		}
		return null;
	}

	public void forEachBookmark(Consumer<Bookmark, Error> consumer) {
		for (Bookmark bookmark : bookmarks)
			consumer.accept(bookmark);
	}

	public Bookmark getBookmarkById(String id) {
		if (bookmarks == null)
			return null;
		for (Bookmark b : bookmarks) {
			if (b.getId().equals(id))
				return b;
		}
		return null;
	}

	public void forEachTimeZone(Consumer<TimeZone, Error> consumer) {
		for (TimeZone timeZone : timeZones)
			consumer.accept(timeZone);
	}

	public String getDateFormatPattern() {
		return dateFormatPattern;
	}

	/**
	 * Marshals the effective type as root element mc against mc.xsd; with validate true, this
	 * marshalling is the check that validate relies on.
	 */
	public String getXml(boolean validate) throws Exception {
		StringWriter sw = new StringWriter();
		CastorUtils.marshal(sw, "mc.xml", mcComplexType, "mc", "mc.xsd", validate);
		return sw.toString();
	}

	/**
	 * The output is discarded; only exceptions from marshalling matter.
	 */
	public void validate() throws Exception {
		getXml(true);
	}

	/**
	 * Same as getXml but from originalMcComplexType; the two are the same object when the
	 * single-type constructor was used.
	 */
	public String getOriginalXml(boolean validate) throws Exception {
		StringWriter sw = new StringWriter();
		CastorUtils.marshal(sw, "mc.xml", originalMcComplexType, "mc", "mc.xsd", validate);
		return sw.toString();
	}

	public McConfigBuilder newBuilder() {
		return new McConfigBuilder(originalMcComplexType, mcComplexType);
	}

	public String[] getVmOptions() {
		return jvmOptions;
	}

	/**
	 * Compares the unvalidated XML of this effective type with that of the other, after rebuilding
	 * the other through its builder and a new McConfig. Any exception counts as not equal.
	 */
	public boolean contentEquals(McConfig other) {
		try {
			String xml = getXml(false);
			MCComplexType mcct = other.newBuilder().getMcComplexType();
			McConfig mcConfig2 = new McConfig(mcct);
			String xml2 = mcConfig2.getXml(false);
			return (xml.equals(xml2));
		} catch (Exception e) {
			return false;
		}
	}

	public boolean idEquals(McConfig other) {
		return true;
	}

	/**
	 * Orders the two configurations by lexicographic comparison of XML strings built as in
	 * contentEquals; an exception makes the pair compare as equal (0).
	 */
	@Override
	public int compareTo(McConfig other) {
		try {
			String xml = getXml(false);
			MCComplexType mcct = other.newBuilder().getMcComplexType();
			McConfig mcConfig2 = new McConfig(mcct);
			String xml2 = mcConfig2.getXml(false);
			return (xml.compareTo(xml2));
		} catch (Exception e) {
			return 0;
		}
	}

}

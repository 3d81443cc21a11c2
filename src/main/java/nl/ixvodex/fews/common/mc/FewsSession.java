/*
 * Mutable holder of one client session's identifying strings and timestamps, set and read through
 * plain accessors. The session kind is kept as a SESSION_TYPE, but callers exchange it as an int
 * ordinal through getSessionType and setSessionType. Because of that, the declaration order of the
 * enum constants is part of what callers store and send.
 */
package nl.ixvodex.fews.common.mc;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

public final class FewsSession {

	/**
	 * Fixed to the GMT zone and the US locale so the formatted text does not depend on the host's
	 * default settings.
	 */
	private final SimpleDateFormat dateTimeFormat = FastDateFormat.getInstance("dd/MM/yyyy HH:mm:ss 'GMT'", TimeZoneUtils.GMT, Locale.US, null);

	/**
	 * Each constant carries a short code that getName returns.
	 */
	public enum SESSION_TYPE {
		TYPE_OCSESSION("OC"),
		TYPE_FSSESSION("FS"),
		TYPE_LOCALSESSION("LOC"),
		TYPE_SERVICESESSION("SERV"),
		TYPE_CMSESSION("CM"),
		TYPE_AISESSION("AI");

		private String shortName;

		SESSION_TYPE(String shortName) {
			this.shortName = shortName;
		}

		public String getName() {
			return shortName;
		}
	}

	private String taskRunId;
	private String ocAddress;
	private String userId;
	private String mcId;
	private long loginTime;
	private long lastRequestTime;
	private SESSION_TYPE sessionType;
	private String clientSystemInfo;
	private String pid;
	private String description;

	public String getTaskRunId() {
		return taskRunId;
	}

	public void setTaskRunId(final String taskRunId) {
		this.taskRunId = taskRunId;
	}

	public String getOcAddress() {
		return ocAddress;
	}

	public void setOcAddress(final String ocAddress) {
		this.ocAddress = ocAddress;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public String getMcId() {
		return mcId;
	}

	public void setMcId(String mcId) {
		this.mcId = mcId;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(final long loginTime) {
		this.loginTime = loginTime;
	}

	public long getLastRequestTime() {
		return lastRequestTime;
	}

	public void setLastRequestTime(final long lastRequestTime) {
		this.lastRequestTime = lastRequestTime;
	}

	/**
	 * sessionType starts as null, so this throws NullPointerException until a type has been set.
	 */
	public int getSessionType() {
		return sessionType.ordinal();
	}

	/**
	 * The ordinal indexes values(), so 2 selects TYPE_LOCALSESSION. Reordering or inserting
	 * constants changes which type a stored number means, and an out-of-range value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setSessionType(final int typeOrdinal) {
		sessionType = SESSION_TYPE.values()[typeOrdinal];
	}

	public String getClientSystemInfo() {
		return clientSystemInfo;
	}

	public void setClientSystemInfo(final String clientSystemInfo) {
		this.clientSystemInfo = clientSystemInfo;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(final String pid) {
		this.pid = pid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

/*
 * Defines every status a master controller can report, each with a numeric code, a set of flag
 * bits and a description. The flag constants in the nested Flags interface are OR-ed into each
 * constant and tested with bitwise AND by the is* queries, so a status can be both down and in
 * error at once. A static map built from all constants turns a stored integer code back into its
 * constant through get, with the caller choosing the fallback for unmatched codes.
 */
package nl.ixvodex.fews.common.mc;

import javax.annotation.Nullable;

import nl.ixvodex.util.Bits;
import nl.ixvodex.util.CompactIntMap;
import nl.ixvodex.util.TextUtils;

/**
 * Signals the current state of the {@link nl.ixvodex.fews.common.mc.MasterController}
 */
public enum McStatus
{
	/**
	 * Uses the two-argument constructor, so its flags are 0 and every is* query returns false for
	 * it.
	 */
	NOT_INITIALIZED(0," The mcStatus is not initialized because it is a new system, or just migrated from a pre-2020.02 version and/or there is no mcConfig.xml."),

	DOWNLOADING_PATCH(10, Flags.STARTUP, "A new patch has been detected and is being downloaded."),
	DOWNLOADING_BASE_BUILD(11, Flags.STARTUP, "Download a base build for the patch."),

	RESTARTING_PATCHED_BASE_BUILD(20, Flags.STARTUP | Flags.RESTARTING, "Restarting to use latest patch"),
	RESTARTING(21, Flags.STARTUP | Flags.RESTARTING, "Starting, or restarting, e.g. API restart or after upload of new mcConfig.xml."),
	RESTARTING_CONTAINER(22, Flags.STARTUP | Flags.RESTARTING, "Restarting container"),
	INITIALIZING(30, Flags.STARTUP, "Reading mcConfig.xml, starting subcomponents."),
	RUNNING(40, Flags.RUN, "Fully operational."),

	SUSPENDED_AFTER_ERROR(50, Flags.WAIT_MODE | Flags.ERROR_SUSPEND, "An error that could be temporary. After one minute a new attempt to restart will be made."),
	MAINTENANCE_MODE_DETECTED(51, Flags.WAIT_MODE, "Manually suspended due to maintenance mode."),
	WAITING_FOR_PATCH(52, Flags.WAIT_MODE, "Waiting until a suitable patch is uploaded."),
	WAITING_FOR_BASE_BUILD(53, Flags.WAIT_MODE, "Waiting until a suitable base build is uploaded."),

	/**
	 * Carries DOWN_ACKNOWLEDGED from the start and, unlike the other down statuses, has no
	 * unacknowledged counterpart.
	 */
	DOWN_AFTER_PENDING_SHUTDOWN(60, Flags.DOWN | Flags.DOWN_ACKNOWLEDGED, "Stopped after PENDING_SHUTDOWN."),
	STOPPED(61, Flags.DOWN | Flags.ERROR, "Stopped due to FatalException, e.g. when database full."),
	/**
	 * Each *_ACKNOWLEDGED constant repeats the flags of its unacknowledged partner plus
	 * DOWN_ACKNOWLEDGED, so isDown and isErrorMode give the same answer for both.
	 */
	STOPPED_ACKNOWLEDGED(62, Flags.DOWN | Flags.ERROR | Flags.DOWN_ACKNOWLEDGED, "Stopped due to FatalException, e.g. when database full."),
	MC_KILLED(63, Flags.DOWN, "Master Controller received a SIGTERM signal to shutdown."),
	MC_KILLED_ACKNOWLEDGED(64, Flags.DOWN | Flags.DOWN_ACKNOWLEDGED, "Master Controller received a SIGTERM signal to shutdown."),
	LAUNCHER_KILLED(65, Flags.DOWN, "No launcher running, e.g. the launcher pid file is missing."),
	LAUNCHER_KILLED_ACKNOWLEDGED(66, Flags.DOWN | Flags.DOWN_ACKNOWLEDGED, "No launcher running, e.g. the launcher pid file is missing."),

	PENDING_SHUTDOWN(70, Flags.COMMAND, "A shutdown request has been made using the API. If in a container, the container needs to be brought down."),
	PENDING_RESTART(71, Flags.COMMAND, "A Restart request made by the API or the Admin Interface."),

	PENDING_RESTART_CONTAINER(72, Flags.COMMAND, " Request to redeploy the container (only applicable to when using containers). Triggered by exitCode in container."),

	/**
	 * Marked VIRTUAL, ERROR and DOWN, so isVirtual, isErrorMode and isDown all return true for it.
	 */
	NO_HEARTBEAT(90, Flags.VIRTUAL | Flags.ERROR | Flags.DOWN, "The Master Controllers failed to update its heartbeats."),
	NO_HEARTBEAT_ACKNOWLEDGED(91, Flags.VIRTUAL | Flags.ERROR | Flags.DOWN | Flags.DOWN_ACKNOWLEDGED, "The Master Controllers failed to update its heartbeats."),
	UNKNOWN_STATUS_CODE(98, Flags.VIRTUAL | Flags.ERROR | Flags.DOWN, "The status is unknown"),
	UNKNOWN_STATUS_CODE_ACKNOWLEDGED(99, Flags.VIRTUAL | Flags.ERROR | Flags.DOWN | Flags.DOWN_ACKNOWLEDGED, "The status is unknown");

	interface Flags
	{
		/**
		 * Declared before the flag fields because interface fields are initialised in textual
		 * order, and each following field draws its value from this instance.
		 */
		Bits BITS = new Bits();
		int STARTUP = BITS.nextInt();
		int RESTARTING = BITS.nextInt();

		int RUN = BITS.nextInt();
		int WAIT_MODE = BITS.nextInt();
		int ERROR_SUSPEND = BITS.nextInt();
		int ERROR = BITS.nextInt();
		int DOWN = BITS.nextInt();
		int DOWN_ACKNOWLEDGED = BITS.nextInt();
		int COMMAND = BITS.nextInt();
		int VIRTUAL = BITS.nextInt();
	}

	/**
	 * Built while the class is initialised, after all enum constants exist, so every value() is
	 * indexed by its intId.
	 */
	private static final CompactIntMap<McStatus> INT_MAP = new CompactIntMap<>(values(), McStatus::getIntId);


	private final int intId;
	private final int flags;
	private final String name; // cached display name
	private final String description;                // additional description


	McStatus(final int intId, final String description)
	{
		this(intId, 0, description);
	}


	McStatus(final int intId, final int flags, final String description)
	{
		this.intId = intId;
		this.flags = flags;
		this.description = description;
		// The display form is computed once from the constant name so that toString does not redo
		// the conversion on every call.
		this.name = TextUtils.fromUpperCaseWithUnderScoresToCapitalizedWords(this.name());
	}


	public String toString()
	{
		return this.name;
	}


	public String getDescription()
	{
		return this.description;
	}


	/**
	 * Returns defaultStatus, which may itself be null, whenever no constant has the given code;
	 * for example, get(45, UNKNOWN_STATUS_CODE) yields UNKNOWN_STATUS_CODE because no constant
	 * uses 45.
	 */
	@Nullable
	public static McStatus get(final int intId, final McStatus defaultStatus)
	{
		final McStatus found = INT_MAP.get(intId);

		if (found == null)
		{
			return defaultStatus;
		}
		else
		{
			return found;
		}
	}


	public int getIntId()
	{
		return this.intId;
	}

	public boolean isRunMode()
	{
		return (this.flags & Flags.RUN) != 0;
	}

	public boolean isErrorMode()
	{
		return (this.flags & Flags.ERROR) != 0;
	}

	public boolean isDown()
	{
		return (this.flags & Flags.DOWN) != 0;
	}

	public boolean isDownAcknowledged()
	{
		return (this.flags & Flags.DOWN_ACKNOWLEDGED) != 0;
	}

	/**
	 * True when either flag is present; for example, MC_KILLED is down without being in error, and
	 * STOPPED is both.
	 */
	public boolean isDownOrErrorMode()
	{
		return this.isDown() || this.isErrorMode();
	}
	public boolean isRestarting()
	{
		return (this.flags & Flags.RESTARTING) != 0;
	}

	public boolean isVirtual()
	{
		return (this.flags & Flags.VIRTUAL) != 0;
	}
}

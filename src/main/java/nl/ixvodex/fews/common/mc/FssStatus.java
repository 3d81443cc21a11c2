/*
 * Lists the states an FSS can report and the pending commands that can be sent to it. Each
 * constant has a persistent int code, a bit set of Flags and an optional slot count. The static
 * lookups turn stored codes back into constants through a map built from all values. They also
 * derive sleeping or try-wake-up constants from a slot count by adding it to a base code. The
 * predicates test single flags or combine them, and sendCommandAllowed pairs the current state
 * with a command constant and checks the command's WHILE_* flag that matches that state.
 */
package nl.ixvodex.fews.common.mc;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Bits;
import nl.ixvodex.util.CompactIntMap;
import nl.ixvodex.util.TextUtils;

public enum FssStatus {
	/**
	 * Codes 0 to 8 run without gaps and equal their slot counts, which getSleeping relies on when
	 * it adds a count to code 0. The all-slots state breaks the pattern with code 98 and a count
	 * of Integer.MAX_VALUE.
	 */
	SLEEPING_NO_SLOTS_AVAILABLE(0, Flags.SLEEPING, 0),
	SLEEPING_ONE_SLOT_AVAILABLE(1, Flags.SLEEPING, 1),
	SLEEPING_TWO_SLOTS_AVAILABLE(2, Flags.SLEEPING, 2),
	SLEEPING_THREE_SLOTS_AVAILABLE(3, Flags.SLEEPING, 3),
	SLEEPING_FOUR_SLOTS_AVAILABLE(4, Flags.SLEEPING, 4),
	SLEEPING_FIVE_SLOTS_AVAILABLE(5, Flags.SLEEPING, 5),
	SLEEPING_SIX_SLOTS_AVAILABLE(6, Flags.SLEEPING, 6),
	SLEEPING_SEVEN_SLOTS_AVAILABLE(7, Flags.SLEEPING, 7),
	SLEEPING_EIGHT_SLOTS_AVAILABLE(8, Flags.SLEEPING, 8),
	SLEEPING_ALL_SLOTS_AVAILABLE(98, Flags.SLEEPING, Integer.MAX_VALUE),
	SUSPENDED_AFTER_ERROR(99, Flags.SUSPENDED_AFTER_ERROR),
	INITIALIZING(100, Flags.INITIALIZATION),
	CHECK_BUILD(101, Flags.INITIALIZATION),
	DOWNLOADING_BASE_BUILD(102, Flags.INITIALIZATION),
	LOAD_REGION_CONFIG(104, Flags.INITIALIZATION),
	INIT_DATA_STORE(105, Flags.INITIALIZATION),
	DOWNLOADING_INDEX_FILES(106, Flags.INITIALIZATION),
	UPDATING_MODULE_DATASETS(107, Flags.INITIALIZATION),
	WAIT_FOR_HOST_LOCK(108, Flags.INITIALIZATION),
	WAIT_FOR_INDEX_FILES(109, Flags.INITIALIZATION),
	READY(200, Flags.READY),
	COMPACTING_AND_UPLOADING_INDEX_FILES(300, Flags.EXECUTING | Flags.UPLOADING_INDEX_FILES),
	REBUILD_AND_UPLOADING_INDEX_FILES(301, Flags.EXECUTING | Flags.UPLOADING_INDEX_FILES),
	UPDATING_ENCODED_PARTITION_SEQUENCES(302, Flags.INITIALIZATION),
	READ_PENDING_TASK_RUN_ID(303, Flags.EXECUTING),
	RUNNING(304, Flags.EXECUTING),
	TERMINATING_TASK_RUN(305, Flags.EXECUTING),
	WAKING_UP(400, Flags.INITIALIZATION),
	RESTARTING_FSS(401, Flags.INITIALIZATION),
	REBOOTING_FSS_TO_DOWNLOAD_NEW_BASE_BUILD(402, Flags.INITIALIZATION),
	/**
	 * This constant and MAINTENANCE_MODE_DETECTED and SHUTTING_DOWN_HOST carry no flags, so every
	 * flag test is false for them. isAwake is true for them, because they are neither down,
	 * sleeping nor suspended.
	 */
	REBOOTING_FSS_TO_SLEEP(403),
	MAINTENANCE_MODE_DETECTED(404),
	RESTARTING_TO_USE_PATCHED_BASE_BUILD(405, Flags.INITIALIZATION),
	RESTARTING_CONTAINER(406, Flags.INITIALIZATION),
	WAITING_ON_DOWNLOAD_LARGE_FILE_LOCK(407, Flags.INITIALIZATION),
	SHUTTING_DOWN_HOST(408),
	/**
	 * Each acknowledged constant is declared before the constant that names it, because an enum
	 * constant's arguments may only refer to constants already declared. This is why codes such as
	 * 419 come before 409.
	 */
	LAUNCHER_KILLED_ACKNOWLEDGED(419, Flags.DOWN | Flags.DOWN_ACKNOWLEDGED),
	LAUNCHER_KILLED(409, Flags.DOWN, LAUNCHER_KILLED_ACKNOWLEDGED),
	FSS_KILLED_ACKNOWLEDGED(420, Flags.DOWN | Flags.DOWN_ACKNOWLEDGED),
	FSS_KILLED(410, Flags.DOWN, FSS_KILLED_ACKNOWLEDGED),
	FSS_ID_REPLACED(411, Flags.DOWN | Flags.DOWN_ACKNOWLEDGED),
	DOWN_AFTER_PENDING_SHUTDOWN(414, Flags.DOWN | Flags.DOWN_ACKNOWLEDGED),
	PENDING_GOING_TO_HIBERNATION(450, Flags.DOWN),
	GOING_TO_HIBERNATION(451, Flags.DOWN),
	HIBERNATED(452, Flags.DOWN),
	PENDING_WAKING_UP_FROM_HIBERNATION(453, Flags.DOWN),
	WAKING_UP_FROM_HIBERNATION(454, Flags.DOWN),
	PENDING_GOING_TO_HIBERNATION_AFTER_ERROR(455, Flags.DOWN),
	GOING_TO_HIBERNATION_AFTER_ERROR(456, Flags.DOWN),
	HIBERNATED_AFTER_ERROR(457, Flags.DOWN),
	NO_HEARTBEAT_ACKNOWLEDGED(499, Flags.DOWN | Flags.DOWN_ACKNOWLEDGED),
	NO_HEARTBEAT(900, Flags.DOWN | Flags.VIRTUAL, NO_HEARTBEAT_ACKNOWLEDGED),
	STATUS_DELETED(901, Flags.DOWN | Flags.DOWN_ACKNOWLEDGED | Flags.VIRTUAL),
	UNKNOWN_STATUS_CODE(902, Flags.DOWN | Flags.VIRTUAL),
	PENDING_WAKE_UP(500, Flags.COMMAND | Flags.WHILE_SLEEPING),
	/**
	 * Codes 501 to 504 equal 500 plus the slot count, which tryPendingWakeUp relies on.
	 */
	PENDING_TRY_WAKE_UP_ONE_SLOT(501, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.TRY_WAKE_UP, 1),
	PENDING_TRY_WAKE_UP_TWO_SLOTS(502, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.TRY_WAKE_UP, 2),
	PENDING_TRY_WAKE_UP_THREE_SLOTS(503, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.TRY_WAKE_UP, 3),
	PENDING_TRY_WAKE_UP_FOUR_SLOTS(504, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.TRY_WAKE_UP, 4),
	PENDING_TRY_WAKE_UP_ALL_SLOTS(505, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.TRY_WAKE_UP, Integer.MAX_VALUE),
	PENDING_TRY_SCALE_TO_ONE_SLOT(601, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.WHILE_READY | Flags.TRY_SCALE, 1),
	PENDING_TRY_SCALE_TO_TWO_SLOTS(602, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.WHILE_READY | Flags.TRY_SCALE, 2),
	PENDING_TRY_SCALE_TO_THREE_SLOTS(603, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.WHILE_READY | Flags.TRY_SCALE, 3),
	PENDING_TRY_SCALE_TO_FOUR_SLOTS(604, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.WHILE_READY | Flags.TRY_SCALE, 4),
	PENDING_TRY_SCALE_TO_ALL_SLOTS(605, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.WHILE_READY | Flags.TRY_SCALE, Integer.MAX_VALUE),
	PENDING_RELEASE_SLOTS(700, Flags.COMMAND | Flags.WHILE_SLEEPING),
	PENDING_SHUT_DOWN_HOST(701, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.WHILE_READY | Flags.WHILE_SUSPENDED_ON_ERROR),
	PENDING_RESTART_FSS(702, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.WHILE_READY | Flags.WHILE_SUSPENDED_ON_ERROR),
	PENDING_CLEAN_REGION_HOME(703, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.WHILE_READY | Flags.WHILE_SUSPENDED_ON_ERROR),
	PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES(704, Flags.COMMAND | Flags.WHILE_READY),
	PENDING_RESTART_CONTAINER(705, Flags.COMMAND | Flags.WHILE_SLEEPING | Flags.WHILE_READY | Flags.WHILE_SUSPENDED_ON_ERROR),
	PENDING_SLEEP_RELEASE_SLOTS(706, Flags.COMMAND | Flags.WHILE_READY),
	PENDING_SLEEP_KEEP_SLOTS(707, Flags.COMMAND | Flags.WHILE_READY),
	PENDING_RUN(801, Flags.COMMAND | Flags.WHILE_READY | Flags.RUN),
	PENDING_RUN_RESTART_CONTAINER_WHEN_FINISHED(802, Flags.COMMAND | Flags.WHILE_READY | Flags.RUN),
	PENDING_RUN_GOTO_SLEEP_RELEASE_SLOTS_WHEN_FINISHED(803, Flags.COMMAND | Flags.WHILE_READY | Flags.RUN),
	PENDING_RUN_GOTO_SLEEP_KEEP_SLOTS_WHEN_FINISHED(804, Flags.COMMAND | Flags.WHILE_READY | Flags.RUN),
	PENDING_RUN_SHUTDOWN_HOST_WHEN_FINISHED(805, Flags.COMMAND | Flags.WHILE_READY | Flags.RUN);

	/**
	 * Every constant takes its value from one shared Bits instance in declaration order. The enum
	 * combines flags with | and tests them with &, so each one must stay a separate bit.
	 */
	interface Flags {
		Bits BITS = new Bits();
		int COMMAND = BITS.nextInt();
		int SLEEPING = BITS.nextInt();
		int SUSPENDED_AFTER_ERROR = BITS.nextInt();
		int WHILE_SLEEPING = BITS.nextInt();
		int WHILE_READY = BITS.nextInt();
		int WHILE_SUSPENDED_ON_ERROR = BITS.nextInt();
		int TRY_WAKE_UP = BITS.nextInt();
		int TRY_SCALE = BITS.nextInt();
		int INITIALIZATION = BITS.nextInt();
		int EXECUTING = BITS.nextInt();
		int READY = BITS.nextInt();
		int RUN = BITS.nextInt();
		int UPLOADING_INDEX_FILES = BITS.nextInt();
		int DOWN = BITS.nextInt();
		int DOWN_ACKNOWLEDGED = BITS.nextInt();
		int VIRTUAL = BITS.nextInt();
	}
	/**
	 * Enum constants are created before other static fields, so every constant already exists when
	 * this map is built from values() keyed by code.
	 */
	private static final CompactIntMap<FssStatus> INT_MAP = new CompactIntMap<>(values(), FssStatus::getIntId);

	@Nullable
	public static FssStatus get(int intId) {
		// Unknown codes throw IllegalArgumentException, so a returned value is never null.
		FssStatus status = INT_MAP.get(intId);
		if (status == null)
			throw new IllegalArgumentException("Invalid int id " + intId);
		return status;
	}

	@Nullable
	public static FssStatus get(int intId, FssStatus defaultStatus) {
		FssStatus status = INT_MAP.get(intId);
		// Falls back to defaultStatus only when the code is unknown. For example, code 103, which
		// no constant uses, yields the default.
		return status != null ? status : defaultStatus;
	}

	public static FssStatus getSleeping(int slotCount) {
		Arguments.require.notNegative(slotCount);

		// Counts above 8 map to the all-slots state. Otherwise the count is added to code 0, so 3
		// gives code 3, SLEEPING_THREE_SLOTS_AVAILABLE.
		if (slotCount > 8)
			return SLEEPING_ALL_SLOTS_AVAILABLE;

		FssStatus status = FssStatus.get(SLEEPING_NO_SLOTS_AVAILABLE.intId + slotCount);
		assert status.slotCount == slotCount;
		return status;
	}

	public static FssStatus tryPendingWakeUp(int slotCount) {
		Arguments.require.notNegative(slotCount);

		// Counts above 4 map to the all-slots command. Otherwise 2 gives 501 - 1 + 2 = 502,
		// PENDING_TRY_WAKE_UP_TWO_SLOTS.
		if (slotCount > 4)
			return PENDING_TRY_WAKE_UP_ALL_SLOTS;

		FssStatus status = FssStatus.get(PENDING_TRY_WAKE_UP_ONE_SLOT.intId - 1 + slotCount);
		assert status.slotCount == slotCount;
		return status;
	}

	private final int intId;

	private final int flags;

	/**
	 * Holds -1 for constants built without a count, and Integer.MAX_VALUE for the all-slots
	 * sleeping, wake-up and scale constants.
	 */
	private final int slotCount;

	/**
	 * Set only for LAUNCHER_KILLED, FSS_KILLED and NO_HEARTBEAT, each pointing to its
	 * _ACKNOWLEDGED constant; it is null for every other constant.
	 */
	private final FssStatus toAcknowledged;
	/**
	 * Display text made from the constant name when the constant is built and returned by
	 * toString; name() still gives the identifier.
	 */
	private final String name;

	@Override
	public String toString() {
		return name;
	}

	FssStatus(int intId) {
		this(intId, 0, -1);
	}

	FssStatus(int intId, int flags) {
		this(intId, flags, -1, null);
	}

	FssStatus(int intId, int flags, int slotCount) {
		this(intId, flags, slotCount, null);
	}

	FssStatus(int intId, int flags, FssStatus toAcknowledged) {
		this(intId, flags, -1, toAcknowledged);
	}

	FssStatus(int intId, int flags, int slotCount, FssStatus toAcknowledged) {
		// Codes are checked while the enum loads, so a negative code would stop the class from
		// initializing.
		Arguments.require.notNegative(intId);

		this.intId = intId;
		this.flags = flags;
		this.slotCount = slotCount;
		this.toAcknowledged = toAcknowledged;
		this.name = TextUtils.fromUpperCaseWithUnderScoresToCapitalizedWords(name());
	}

	public int getIntId() {
		return intId;
	}

	public boolean isSleeping() {
		return (flags & Flags.SLEEPING) != 0;
	}

	public boolean isSuspendedAfterError() {
		return (flags & Flags.SUSPENDED_AFTER_ERROR) != 0;
	}

	public boolean isSleepingOrSuspendedAfterError() {
		return isSleeping() || isSuspendedAfterError();
	}

	/** Not down, not sleeping and not suspended after error. */
	public boolean isAwake() {
		return !isDown() && !isSleepingOrSuspendedAfterError();
	}

	/** May still be initializing. */
	public boolean isAvailableOrRunning() {
		// A sleeping state counts only with a positive slot count. SLEEPING_NO_SLOTS_AVAILABLE
		// gives false, while SLEEPING_ALL_SLOTS_AVAILABLE gives true. Command constants such as
		// PENDING_RUN count as awake because they carry no DOWN, SLEEPING or SUSPENDED_AFTER_ERROR
		// flag.
		return isAwake() || isSleeping() && slotCount > 0;
	}

	public boolean isReady() {
		return (flags & Flags.READY) != 0;
	}

	public boolean isInitializing() {
		return (flags & Flags.INITIALIZATION) != 0;
	}

	public boolean isTryWakeUpCommand() {
		return (flags & Flags.TRY_WAKE_UP) != 0;
	}

	public boolean isScaleCommand() {
		return (flags & Flags.TRY_SCALE) != 0;
	}

	public boolean isCommand() {
		return (flags & Flags.COMMAND) != 0;
	}

	public boolean isRunCommand() {
		return (flags & Flags.RUN) != 0;
	}

	public boolean isRunningOrPreparingToRun() {
		// Covers every initializing state, including WAKING_UP and RESTARTING_FSS, plus the three
		// executing states named here. The two index-file upload states also carry EXECUTING but
		// are not included.
		return isRunCommand()
				|| isInitializing()
				|| this == READ_PENDING_TASK_RUN_ID
				|| this == RUNNING
				|| this == TERMINATING_TASK_RUN;
	}

	public boolean isCommandAllowedWhileSleeping() {
		return (flags & Flags.WHILE_SLEEPING) != 0;
	}

	public boolean isCommandAllowedWhileSuspendedOnError() {
		return (flags & Flags.WHILE_SUSPENDED_ON_ERROR) != 0;
	}

	public boolean isCommandAllowedWhileReady() {
		return (flags & Flags.WHILE_READY) != 0;
	}

	/**
	 * The receiver is the current state and the argument is the command. For example, READY with
	 * PENDING_RUN finds WHILE_READY and returns true. SLEEPING_TWO_SLOTS_AVAILABLE with
	 * PENDING_RUN returns false, and any non-command argument lacks WHILE_* flags and returns
	 * false. Initializing, executing and down states refuse every command.
	 */
	public boolean sendCommandAllowed(FssStatus status) {
		if (isReady())
			return status.isCommandAllowedWhileReady();
		if (isSleeping())
			return status.isCommandAllowedWhileSleeping();
		if (isSuspendedAfterError())
			return status.isCommandAllowedWhileSuspendedOnError();
		return false;
	}

	/**
	 * These are the same three states in which sendCommandAllowed can return true.
	 */
	public boolean isReadySleepingOrSuspendedAfterError() {
		if (isReady())
			return true;
		if (isSleeping())
			return true;
		if (isSuspendedAfterError())
			return true;
		return false;
	}

	public boolean isUploadingIndexFiles() {
		return (flags & Flags.UPLOADING_INDEX_FILES) != 0;
	}

	public boolean isDown() {
		return (flags & Flags.DOWN) != 0;
	}

	/**
	 * In the constants above, DOWN_ACKNOWLEDGED only ever appears together with DOWN, so an
	 * acknowledged state is always down.
	 */
	public boolean isDownAcknowledged() {
		return (flags & Flags.DOWN_ACKNOWLEDGED) != 0;
	}

	public boolean isVirtual() {
		return (flags & Flags.VIRTUAL) != 0;
	}

	public int getSlotCount() {
		return slotCount;
	}
}

/*
 * Defines every status an FSS can report or be sent as a pending command, each with a numeric id,
 * a bitmask of Flags, an optional slot count and a display name. Ids are unique and below 1000,
 * which a static block checks at class load while filling a lookup array, so get can turn a stored
 * integer back into a constant. The predicates test flag bits, specific constants or the slot
 * count, and sendCommandAllowed combines them: the current status picks which WHILE_ flag a
 * pending command must carry. getSleeping and tryPendingWakeUp pick a constant by slot count
 * through id arithmetic, which relies on those constants having consecutive ids.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;

public enum FssStatus {
    /**
     * Sleeping statuses carry their free slot count, and for 0 to 8 their id equals that count,
     * which getSleeping relies on.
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
    /**
     * Used for any count above 8; Integer.MAX_VALUE makes a check such as slotCount > 0 hold.
     */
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
     * Without flags these statuses count as awake and busy, and sendCommandAllowed refuses every
     * command while in them.
     */
    REBOOTING_FSS_TO_SLEEP(403),
    MAINTENANCE_MODE_DETECTED(404),
    RESTARTING_TO_USE_PATCHED_BASE_BUILD(405, Flags.INITIALIZATION),
    RESTARTING_CONTAINER(406, Flags.INITIALIZATION),
    WAITING_ON_DOWNLOAD_LARGE_FILE_LOCK(407, Flags.INITIALIZATION),
    SHUTTING_DOWN_HOST(408),
    /**
     * These carry the DOWN flag, so isDown and isAwake treat them as down, but isBusy compares
     * only with DOWN itself and so counts them as busy.
     */
    LAUNCHER_KILLED_OR_RESTARTED(409, Flags.DOWN),
    FSS_KILLED(410, Flags.DOWN),
    FSS_ID_REPLACED(411, Flags.DOWN),

    DOWN(499, Flags.DOWN),

    /**
     * Commands carry COMMAND plus one WHILE_ flag per current state in which sendCommandAllowed
     * accepts them.
     */
    PENDING_WAKE_UP(500, Flags.COMMAND | Flags.WHILE_SLEEPING),

    /**
     * Ids 501 to 504 are 500 plus the slot count, which tryPendingWakeUp computes directly.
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

    PENDING_RUN_DO_NOT_RESTART_WHEN_FINISHED(800, Flags.COMMAND | Flags.WHILE_READY | Flags.RUN),
    PENDING_RUN_RESTART_FSS_WHEN_FINISHED(801, Flags.COMMAND | Flags.WHILE_READY | Flags.RUN),
    PENDING_RUN_RESTART_CONTAINER_WHEN_FINISHED(802, Flags.COMMAND | Flags.WHILE_READY | Flags.RUN),
    PENDING_RUN_GOTO_SLEEP_RELEASE_SLOTS_WHEN_FINISHED(803, Flags.COMMAND | Flags.WHILE_READY | Flags.RUN),
    PENDING_RUN_GOTO_SLEEP_KEEP_SLOTS_WHEN_FINISHED(804, Flags.COMMAND | Flags.WHILE_READY | Flags.RUN),
    PENDING_RUN_SHUTDOWN_HOST_WHEN_FINISHED(805, Flags.COMMAND | Flags.WHILE_READY | Flags.RUN),
    ;

    /**
     * Bitwise OR of Flags constants; 0 for statuses built with only an id.
     */
    private final int flags;
    /**
     * Number of slots, -1 when the constant gives none and Integer.MAX_VALUE for the all-slots
     * variants.
     */
    private final int slotCount;

    /**
     * Each constant takes the next single bit, in declaration order, by post-incrementing
     * flagIndex; COMMAND is bit 0 and DOWN bit 13, so count ends as 14.
     */
    interface Flags {
        int COMMAND = 1 << flagIndex++;
        int SLEEPING = 1 << flagIndex++;
        int SUSPENDED_AFTER_ERROR = 1 << flagIndex++;
        int WHILE_SLEEPING = 1 << flagIndex++;
        int WHILE_READY = 1 << flagIndex++;
        int WHILE_SUSPENDED_ON_ERROR = 1 << flagIndex++;
        int TRY_WAKE_UP = 1 << flagIndex++;
        int TRY_SCALE = 1 << flagIndex++;
        int INITIALIZATION = 1 << flagIndex++;
        int EXECUTING = 1 << flagIndex++;
        int READY = 1 << flagIndex++;
        int RUN = 1 << flagIndex++;
        int UPLOADING_INDEX_FILES = 1 << flagIndex++;
        int DOWN = 1 << flagIndex++;
        int count = flagIndex;
    }

    /**
     * Flags is first initialized while the enum constants above are constructed, before this
     * initializer runs, so its bits are already fixed when flagIndex is set to 0 here.
     */
    private static int flagIndex = 0;

    static {
        // Every flag must fit in an int bitmask, so 32 or more bits aborts class initialization.
        if (Flags.count >= 32) {
            throw new Error("Too many flags");
        }
    }

    private static final FssStatus[] MAP;

    static {
        final FssStatus[] values = FssStatus.class.getEnumConstants();
        // Indexed directly by intId; an id of 1000 or more would fail with
        // ArrayIndexOutOfBoundsException during class initialization.
        MAP = new FssStatus[1000];

        for (FssStatus value : values) {
            // Two constants sharing an id would make get ambiguous, so class loading fails
            // instead.
            if (MAP[value.intId] != null)
                throw new IllegalStateException("duplicate int id " + value.intId);
            MAP[value.intId] = value;
        }
    }

    /**
     * Returns the word-style name built in the constructor rather than the constant name; name()
     * still gives the latter.
     */
    @Override public String toString() {
        return name;
    }

    /**
     * @throws IllegalArgumentException for unsupported status type (when converting from integer)
     */
    public static FssStatus get(int intId) {
        // Ids outside 0 to 999 and unused ids inside that range, such as 103, both throw.
        if (intId < 0 || intId >= MAP.length)
            throw new IllegalArgumentException("Invalid int id " + intId);
        FssStatus map = MAP[intId];
        if (map == null) throw new IllegalArgumentException("Invalid int id " + intId);
        return map;
    }

    /**
     * Same lookup as get(int) but returns defaultStatus, which may be null, for any unknown id
     * instead of throwing.
     */
    public static FssStatus get(int intId, FssStatus defaultStatus) {
        if (intId < 0 || intId >= MAP.length)
            return defaultStatus;
        FssStatus map = MAP[intId];
        return map != null ? map : defaultStatus;
    }

    public static FssStatus getSleeping(int slotCount) {
        Arguments.require.notNegative(slotCount);
        // Counts of 9 and more share one status; for 0 to 8 the id equals the count, so 3 maps to
        // id 3, SLEEPING_THREE_SLOTS_AVAILABLE.
        if (slotCount > 8)
            return SLEEPING_ALL_SLOTS_AVAILABLE;
        FssStatus status = FssStatus.get(SLEEPING_NO_SLOTS_AVAILABLE.intId + slotCount);
        // Checked only with assertions enabled; guards the id arithmetic against reordered or
        // renumbered constants.
        assert status.slotCount == slotCount;
        return status;
    }

    public static FssStatus tryPendingWakeUp(int slotCount) {
        Arguments.require.notNegative(slotCount);
        // Counts above 4 map to the all-slots command; otherwise the id is 500 plus the count, so
        // 2 gives 502, PENDING_TRY_WAKE_UP_TWO_SLOTS.
        if (slotCount > 4)
            return PENDING_TRY_WAKE_UP_ALL_SLOTS;
        FssStatus status = FssStatus.get(PENDING_TRY_WAKE_UP_ONE_SLOT.intId - 1 + slotCount);
        assert status.slotCount == slotCount;
        return status;
    }

    private final int intId;
    private final String name;

    /**
     * Status without flags or slot count.
     */
    FssStatus(int intId) {
        this(intId, 0);
    }

    /**
     * Status with flags and a slot count of -1.
     */
    FssStatus(int intId, int flags) {
        this(intId, flags, -1);
    }

    FssStatus(int intId, int flags, int slotCount) {
        Arguments.require.notNegative(intId);
        this.intId = intId;
        this.flags = flags;
        this.slotCount = slotCount;
        // Computed once per constant from the enum name and returned by toString.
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

    /**
     * Covers every status that is neither down, sleeping nor suspended, including commands and the
     * flagless restart statuses.
     */
    public boolean isAwake() {
        return !isDown() && !isSleepingOrSuspendedAfterError();
    }

    /**
     * && binds tighter than ||, so this is awake or a sleeping status with at least one free slot;
     * SLEEPING_NO_SLOTS_AVAILABLE is the only sleeping status excluded.
     */
    public boolean isAvailableOrRunning() {
        return isAwake() || isSleeping() && slotCount > 0;
    }

    public boolean isReady() {
        return (flags & Flags.READY) != 0;
    }

    public boolean isInitializing() {
        return (flags & Flags.INITIALIZATION) != 0;
    }

    /**
     * Only the DOWN constant itself is excluded, not other statuses with the DOWN flag; READY and
     * the sleeping statuses are not busy.
     */
    public boolean isBusy() {
        return this != DOWN && !isReady() && !isSleeping();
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

    /**
     * Initializing includes WAKING_UP, the restart statuses and
     * UPDATING_ENCODED_PARTITION_SEQUENCES, which carries the INITIALIZATION flag despite its
     * 300-range id.
     */
    public boolean isRunningOrPreparingToRun() {
        return isRunCommand() || this == RUNNING || isInitializing();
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
     * The current status is tested in the order ready, sleeping, suspended, and the first match
     * decides which WHILE_ flag pendingCommand needs; READY accepts PENDING_SLEEP_KEEP_SLOTS,
     * while a sleeping status rejects every PENDING_RUN_ command. pendingCommand itself is not
     * checked for COMMAND.
     */
    public boolean sendCommandAllowed(FssStatus pendingCommand) {
        if (isReady())
            return pendingCommand.isCommandAllowedWhileReady();
        else if (isSleeping())
            return pendingCommand.isCommandAllowedWhileSleeping();
        else if (isSuspendedAfterError())
            return pendingCommand.isCommandAllowedWhileSuspendedOnError();
        // Initializing, executing, down, flagless and command statuses accept no command.
        return false;
    }

    public boolean isReadySleepingOrSuspendedAfterError() {
        if (isReady())
            return true;
        else if (isSleeping())
            return true;
        else if (isSuspendedAfterError())
            return true;
        return false;
    }

    public boolean isUploadingIndexFiles() {
        return (flags & Flags.UPLOADING_INDEX_FILES) != 0;
    }

    public boolean isDown() {
        return (flags & Flags.DOWN) != 0;
    }

    public int getSlotCount() {
        return slotCount;
    }
}

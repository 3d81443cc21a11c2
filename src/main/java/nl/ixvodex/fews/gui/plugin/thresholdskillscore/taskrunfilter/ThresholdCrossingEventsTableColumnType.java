/*
 * Column definitions for the threshold crossing events table. Each constant carries its localized
 * header, its column index, a preferred width, whether it is editable and the value class the
 * table model reports for it. A static block fills an array indexed by column index, and the
 * static helpers look columns up in that array, returning defaults instead of failing when the
 * index is out of range. Only INCLUDED is editable.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore.taskrunfilter;

import java.util.Date;

import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreDisplay;

public enum ThresholdCrossingEventsTableColumnType {

    /**
     * Headers are fetched from the display's language resources once, when the enum class is
     * initialized, and then stay fixed.
     */
    INCLUDED(ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogEventsTable.Include"), 0, 80, true, Boolean.class),
    LOCATION(ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogEventsTable.Location"), 1, 300, false, Object.class),
    PARAMETER(ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogEventsTable.Parameter"), 2, 300, false, Object.class),
    THRESHOLD(ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogEventsTable.Threshold"), 3, 250, false, Object.class),
    /**
     * The up/down column holds text, so it is declared as String rather than Object.
     */
    UP_DOWN_INT_ID(ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogEventsTable.UpDown"), 4, 150, false, String.class),
    TYPE(ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogEventsTable.Type"), 5, 300, false, Object.class),
    EVENT_TIME(ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogEventsTable.EventTime"), 6, 250, false, Date.class),
    TIME_ZERO(ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogEventsTable.T0"), 7, 250, false, Date.class);

    /**
     * Indexed by each constant's intId, not by its ordinal, so lookups follow the declared column
     * index.
     */
    private static final ThresholdCrossingEventsTableColumnType[] TYPES;

    static {
        final ThresholdCrossingEventsTableColumnType[] constants =
                ThresholdCrossingEventsTableColumnType.class.getEnumConstants();
        TYPES = new ThresholdCrossingEventsTableColumnType[constants.length];
        for (ThresholdCrossingEventsTableColumnType constant : constants) {
            // Requires intId values that are unique and run from 0 to the constant count minus 1.
            // A repeated id overwrites a slot and leaves another one null. An id at or above the
            // count throws ArrayIndexOutOfBoundsException during class initialization.
            TYPES[constant.intId] = constant; // Warning: BEWARE of EXCEPTION!
        }
    }

    private final String name;
    private final int intId;
    private final int width;
    private final boolean editable;
    private final Class<?> clazz;

    private ThresholdCrossingEventsTableColumnType(String name, int intId, int width, boolean editable, Class<?> clazz) {
        this.name = name;
        this.intId = intId;
        this.width = width;
        this.editable = editable;
        this.clazz = clazz;
    }

    public static ThresholdCrossingEventsTableColumnType getByIntId(int intId) {
        // An out-of-range index returns null instead of throwing; the helpers below turn that null
        // into a fallback value.
        if (intId < 0) return null;
        if (intId >= TYPES.length) return null;
        return TYPES[intId];
    }


    public static int getLength() {
        return TYPES.length;
    }

    public static int getWidth(int intId) {
        ThresholdCrossingEventsTableColumnType type = getByIntId(intId);
        // Unknown columns get a fallback width of 10.
        if (type == null) return 10;
        return type.width;
    }

    public static boolean isEditable(int intId) {
        ThresholdCrossingEventsTableColumnType type = getByIntId(intId);
        if (type == null) return false;
        return type.editable;
    }

    public static Class<?> getClass(int intId) {
        ThresholdCrossingEventsTableColumnType type = getByIntId(intId);
        // Unknown columns report Object.class, the most general value class.
        if (type == null) return Object.class;
        return type.clazz;
    }

    public String getName() {
        return name;
    }

    public int getIntId() {
        return intId;
    }

    /**
     * Returns the localized header, so a constant appears as its header wherever it is turned into
     * text.
     */
    public String toString() {
        return name;
    }
}

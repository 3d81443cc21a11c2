/*
 * Describes the eight columns of the threshold crossings table. Each constant holds its header
 * text from Messages, its column index, its preferred width, whether it is editable and the class
 * of its values. The static block builds TYPES so that a column index maps to its constant by
 * direct array access. The static helpers return a fallback (width 10, not editable, Object.class)
 * when the index is out of range. ThresholdCrossingEventsTableModel reads names, classes and
 * editability through these helpers.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore.taskrunfilter;

import java.util.Date;

import nl.ixvodex.fews.gui.plugin.thresholdskillscore.Messages;

/**
 * Describes all columns of the {@link javax.swing.JTable} in a
 * {@link TaskRunFilterDialog}.
 */
public enum ThresholdCrossingEventsTableColumnType {
    /**
     * INCLUDED is the only editable column, and its Boolean class lets a JTable show it as a
     * checkbox.
     */
    INCLUDED(Messages.get("TaskRunFilterDialogEventsTable.Include"), 0, 80, true, Boolean.class),
    LOCATION(Messages.get("TaskRunFilterDialogEventsTable.Location"), 1, 300, false, Object.class),
    PARAMETER(Messages.get("TaskRunFilterDialogEventsTable.Parameter"), 2, 300, false, Object.class),
    THRESHOLD(Messages.get("TaskRunFilterDialogEventsTable.Threshold"), 3, 250, false, Object.class),
    UP_DOWN_INT_ID(Messages.get("TaskRunFilterDialogEventsTable.UpDown"), 4, 150, false, String.class),
    TYPE(Messages.get("TaskRunFilterDialogEventsTable.Type"), 5, 300, false, Object.class),
    EVENT_TIME(Messages.get("TaskRunFilterDialogEventsTable.EventTime"), 6, 250, false, Date.class),
    TIME_ZERO(Messages.get("TaskRunFilterDialogEventsTable.T0"), 7, 250, false, Date.class);

    private final String name;
    private final int intId;
    private final int width;
    private final boolean editable;
    private final Class<?> clazz;

    /**
     * Lookup table indexed by intId, with one slot per constant.
     */
    private static final ThresholdCrossingEventsTableColumnType[] TYPES;

    ThresholdCrossingEventsTableColumnType(String nam, int id, int size, boolean edit, Class<?> clasz) {
        this.name = nam;
        this.intId = id;
        this.width = size;
        this.editable = edit;
        this.clazz = clasz;
    }

    static {
        // Each constant is stored at the slot given by its intId; for example, EVENT_TIME goes to
        // TYPES[6]. This requires the ids to run from 0 to the constant count minus one, each used
        // once.
        ThresholdCrossingEventsTableColumnType[] values = ThresholdCrossingEventsTableColumnType.class.getEnumConstants();
        TYPES = new ThresholdCrossingEventsTableColumnType[values.length];
        for (ThresholdCrossingEventsTableColumnType type : values) {
            TYPES[type.intId] = type;
        }
    }

    public static ThresholdCrossingEventsTableColumnType getByIntId(int index) {
        // Any index below 0 or at least 8 gives null, and the helpers below turn that null into
        // their fallback value.
        if (index < 0) return null;
        if (index >= TYPES.length) return null;
        return TYPES[index];
    }


    public static int getLength() {
        return TYPES.length;
    }


    public static int getWidth(int column) {
        ThresholdCrossingEventsTableColumnType type = getByIntId(column);
        if (type == null) return 10;
        return type.width;
    }

    public static boolean isEditable(int column) {
        ThresholdCrossingEventsTableColumnType type = getByIntId(column);
        if (type == null) return false;
        return type.editable;
    }

    public static Class<?> getClass(int column) {
        ThresholdCrossingEventsTableColumnType type = getByIntId(column);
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
     * Returns the localized header text, so anything that displays the constant shows the column
     * name.
     */
    public String toString() {
        return name;
    }
}

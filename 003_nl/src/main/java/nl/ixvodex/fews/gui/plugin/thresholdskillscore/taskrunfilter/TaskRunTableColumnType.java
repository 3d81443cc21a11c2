/*
 * Lists the task run table's columns, each with its caption, position, preferred width,
 * editability and value class. The static lookups by position let column-indexed code such as the
 * dialog and a table model resolve a column number to these properties. Each lookup has a fallback
 * for positions outside the range.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore.taskrunfilter;

import java.util.Date;

import nl.ixvodex.fews.gui.plugin.thresholdskillscore.Messages;

public enum TaskRunTableColumnType {
    /**
     * Only INCLUDED is editable, and its Boolean class makes JTable show a checkbox. TIMEZERO's
     * Date class lets the dialog's renderer format it as a time.
     */
    INCLUDED   (Messages.get("TaskRunFilterDialogTaskTable.Include"),     0,  80, true,  Boolean.class),
    TASKRUNID  (Messages.get("TaskRunFilterDialogTaskTable.TaskRunId"),   1,   200, false, Object.class),
    TIMEZERO   (Messages.get("TaskRunFilterDialogTaskTable.T0"),          2,   400, false, Date.class),
    WORKFLOW   (Messages.get("TaskRunFilterDialogTaskTable.Workflow"),    3,   400, false, Object.class),
    WHAT_IF    (Messages.get("TaskRunFilterDialogTaskTable.WhatIf"),      4,   300, false, Object.class),
    DESCRIPTION(Messages.get("TaskRunFilterDialogTaskTable.Description"), 5,   400, false, Object.class),
    FDO        (Messages.get("TaskRunFilterDialogTaskTable.FDO"),         6,   400, false, Object.class);

    private final String name;
    private final int intId;
    private final int width;
    private final boolean editable;
    private final Class<?> clazz;

    TaskRunTableColumnType(String name, int intId, int width, boolean editable, Class<?> clazz) {
        this.name = name;
        this.intId = intId;
        this.width = width;
        this.editable = editable;
        this.clazz = clazz;
    }

    public String getName() { return this.name; }

    public int getIntId() { return this.intId; }

    public String toString() { return name; }

    /**
     * Position-indexed lookup table filled by the static block. It requires the intIds to be
     * exactly 0 to n-1 with no duplicates, or entries are overwritten or out of range.
     */
    private static final TaskRunTableColumnType[] TYPES = new TaskRunTableColumnType[TaskRunTableColumnType.class.getEnumConstants().length];

    static {
        for (TaskRunTableColumnType columnType : TaskRunTableColumnType.class.getEnumConstants()) {
            TYPES[columnType.getIntId()] = columnType;
        }
    }

    /**
     * Returns null outside 0..6; for example, -1 and 7 both give null.
     */
    public static TaskRunTableColumnType getByIntId(int intId) {
        if (intId < 0)       return null;
        if (intId >= TYPES.length) return null;
        else                 return TYPES[intId];
    }

    public static int getLength() {
        return TYPES.length;
    }

    /**
     * An unknown position falls back to a width of 10.
     */
    public static int getWidth(int index) {
        TaskRunTableColumnType columnType =  TaskRunTableColumnType.getByIntId(index);
        if (columnType == null) return 10;
        else return columnType.width;
    }

    /**
     * An unknown position is treated as read-only.
     */
    public static boolean isEditable(int index) {
        TaskRunTableColumnType columnType =  TaskRunTableColumnType.getByIntId(index);
        if (columnType == null) return false;
        else                    return columnType.editable;
    }

    /**
     * An unknown position falls back to Object.class.
     */
    public static Class<?> getClass(int index) {
        TaskRunTableColumnType columnType =  TaskRunTableColumnType.getByIntId(index);
        if (columnType == null) return Object.class;
        else                    return columnType.clazz;
    }
}

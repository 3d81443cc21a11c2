/*
 * Describes each column of the task run table: a localized header caption, its column index, a
 * preferred width, whether it is editable and its value class. Static lookups by column index give
 * default values for indices outside the enum.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore.taskrunfilter;

import java.util.Date;

import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreDisplay;

public enum TaskRunTableColumnType
{
  /**
   * INCLUDED is the only editable column. Its Boolean class gives it a checkbox, and TIMEZERO's
   * Date class lets the dialog's renderer format it as a time.
   */
  INCLUDED    ( ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogTaskTable.Include"),     0, 80,  true, Boolean.class ),
  TASKRUNID   ( ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogTaskTable.TaskRunId"),  1, 200, false, Object.class ),
  TIMEZERO    ( ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogTaskTable.T0"),         2, 400, false, Date.class ),
  WORKFLOW    ( ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogTaskTable.Workflow"),   3, 400, false, Object.class ),
  WHAT_IF     ( ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogTaskTable.WhatIf"),     4, 300, false, Object.class ),
  DESCRIPTION ( ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogTaskTable.Description"),5, 400, false, Object.class),
  FDO         ( ThresholdSkillScoreDisplay.getLanguage().getString("TaskRunFilterDialogTaskTable.FDO"),        6, 400, false, Object.class );

  private static final TaskRunTableColumnType[] TYPES;
  /**
   * Builds an array indexed by intId. This requires the intIds to run from 0 to the constant count
   * minus 1 with no gap or duplicate; an intId outside that range throws while the class
   * initializes, and a duplicate leaves an empty slot.
   */
  static
  {
    TaskRunTableColumnType[] constants = TaskRunTableColumnType.class.getEnumConstants();
    TYPES = new TaskRunTableColumnType[constants.length];

    for (TaskRunTableColumnType constant : constants)
    {
      TYPES[constant.intId] = constant;
    }
  }

  private final String name;
  private final int intId;
  private final int width;
  private final boolean editable;
  private final Class<?> clazz;

  TaskRunTableColumnType( String name, int intId, int width, boolean editable, Class<?> clazz )
  {
    this.name = name;
    this.intId = intId;
    this.width = width;
    this.editable = editable;
    this.clazz = clazz;
  }

  /**
   * Returns null for any index outside 0 to 6, for example 7 or -1.
   */
  public static TaskRunTableColumnType getByIntId( int intId )
  {
    if (intId < 0)
    {
      return null;
    }
    if (intId >= TYPES.length)
    {
      return null;
    }
    return TYPES[intId];
  }

  public static int getLength()
  {
    return TYPES.length;
  }

  /**
   * An unknown index gets a width of 10.
   */
  public static int getWidth( int intId)
  {
    TaskRunTableColumnType type = getByIntId( intId );
    if (type == null)
    {
      return 10;
    }
    return type.width;
  }

  public static boolean isEditable( int intId )
  {
    TaskRunTableColumnType type = getByIntId( intId );
    if (type == null)
    {
      return false;
    }
    return type.editable;
  }

  /**
   * An unknown index gets Object.class, the most general column class.
   */
  public static Class<?> getClass( int intId )
  {
    TaskRunTableColumnType type = getByIntId( intId );
    if (type == null)
    {
      return Object.class;
    }
    return type.clazz;
  }

  public String getName()
  {
    return name;
  }

  public int getIntId()
  {
    return intId;
  }

  /**
   * Printing a constant gives its localized header caption, not its enum name.
   */
  public String toString()
  {
    return name;
  }
}

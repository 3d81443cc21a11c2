/*
 * Fixed set of three priorities, each pairing a name with an int value. The constructor is
 * private, so only the LOW, NORMAL and HIGH constants exist. JobComparator places a higher value
 * first, so HIGH (2) runs before LOW (0).
 */
package nl.ixvodex.fews.system.scheduler;

/**
 * Task priority enumeration class
 */
public class Priority
{
  private String name;
  private int value;

  /* int values */
  public final static int LOW_INT_VALUE = 0;
  public final static int NORMAL_INT_VALUE = 1;
  public final static int HIGH_INT_VALUE = 2;

  /* valid priority values */
  public final static String LOW_NAME = "low";
  public final static String NORMAL_NAME = "normal";
  public final static String HIGH_NAME = "high";

  public final static Priority LOW
      = new Priority(LOW_NAME, LOW_INT_VALUE);
  public final static Priority NORMAL
      = new Priority(NORMAL_NAME, NORMAL_INT_VALUE);
  public final static Priority HIGH
      = new Priority(HIGH_NAME, HIGH_INT_VALUE);

  /**
   * Constructor
   */
  private Priority(String name, int value)
  {
    this.name = name;
    this.value = value;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Priority:\n");
    sb.append(name + "\n");
    sb.append(value + "\n");
    return sb.toString();
  }

  /**
   * Equality compares the int value only and ignores the name.
   */
  public boolean equals(Object obj)
  {
    if (obj != null && obj instanceof Priority)
    {
      Priority priority = (Priority) obj;
      if (getValue() == priority.getValue())
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      return false;
    }
  }

  /**
   * Get the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Get the value
   */
  public int getValue()
  {
    return value;
  }
}

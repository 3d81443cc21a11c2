/*
 * Runner state with a numeric code and a name. Three shared constants cover created, started and
 * canceled.
 */
package nl.ixvodex.fews.system.scheduler;

public class RunnerStatus
{
  private int status;
  private String name;
  /**
   * Codes are 0, 1 and 4. equals is not overridden, so statuses compare by reference: a new
   * instance with code 1 is not == STATUS_STARTED.
   */
  public final static RunnerStatus STATUS_CREATED
      = new RunnerStatus(0, "created");
  public final static RunnerStatus STATUS_STARTED
      = new RunnerStatus(1, "started");
  public final static RunnerStatus STATUS_CANCELED
      = new RunnerStatus(4, "canceled");

  public RunnerStatus(int status, String name)
  {
    this.status = status;
    this.name = name;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("RunnerStatus:\n");
    sb.append(status + "\n");
    sb.append(name + "\n");
    return sb.toString();
  }

  public String getName()
  {
    return name;
  }

  public int getStatus()
  {
    return status;
  }
}

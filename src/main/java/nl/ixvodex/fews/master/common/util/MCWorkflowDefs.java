/*
 * Holds the fixed set of MC workflows and the synch level tables. Both spellings of every workflow
 * id are kept as constants. The default list is built from the underscore form and each MCWorkFlow
 * derives the colon form itself, so lookups by either spelling succeed. Static fields initialise
 * in textual order, with MCWORKFLOWS built last from the constant ids, and the lookup and listing
 * methods walk MCWORKFLOWS in list order.
 */
package nl.ixvodex.fews.master.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;

public class MCWorkflowDefs
{
  public static final String SYNCH_WORKFLOWID = "MC:Synchronisation";
  public static final String SYNCH_WORKFLOWID_UND = "MC_Synchronisation";
  public static final String ROLLINGBARREL_WORKFLOWID = "MC:RollingBarrel";
  public static final String ROLLINGBARREL_WORKFLOWID_UND = "MC_RollingBarrel";
  public static final String MARKED_RECORD_MANAGERID = "MC:MarkedRecordManager";
  public static final String MARKED_RECORD_MANAGERID_UND = "MC_MarkedRecordManager";
  public static final String SYSTEM_EMAILER_ID = "MC:SystemAlerter";
  public static final String SYSTEM_EMAILER_ID_UND = "MC_SystemAlerter";

  /**
   * Descriptions keyed by synch level; the LinkedHashMap keeps the ascending insertion order for
   * iteration. Levels 9, 10, 12 to 15 and 17 to 19 have no entry.
   */
  public static final Map<Integer, String> SYNCHLEVELDESCRIPTIONS = getSynchLevelDescriptions();
  /**
   * Each default level (0, 2, 5, 8 and 30) has an entry in SYNCHLEVELDESCRIPTIONS.
   */
  public static final ArrayList<Integer> DEFAULTSYNCHLEVELS = getDefaultSynchLevels();

  /**
   * The lookups below return these same instances, so a change made through their setters is seen
   * by every later caller.
   */
  public static final ArrayList<MCWorkFlow> MCWORKFLOWS = getMCWorkFlows();

  /**
   * Fill the array with defaults.
   * 0 = ROLLINGBARREL
   * 1 = MARKEDRECORDMANAGER
   * 2 = SYNCHRONISATION
   * 3 = SYSTEMALERTER
   *
   * @return the default MC workflows.
   */
  private static ArrayList<MCWorkFlow> getMCWorkFlows()
  {
    ArrayList<MCWorkFlow> list = new ArrayList<MCWorkFlow>();
    // List positions follow the type constants, so MCWORKFLOWS.get(MCWorkFlow.SYNCHRONISATION) is
    // the synchronisation entry. Default periods are 30, 10 and 5 minutes, and 1 day.
    list.add(new MCWorkFlow(ROLLINGBARREL_WORKFLOWID_UND, 30, TimeUnitEnumStringType.MINUTE, MCWorkFlow.ROLLINGBARREL));
    list.add(new MCWorkFlow(MARKED_RECORD_MANAGERID_UND, 10, TimeUnitEnumStringType.MINUTE, MCWorkFlow.MARKEDRECORDMANAGER));
    list.add(new MCWorkFlow(SYNCH_WORKFLOWID_UND, 5, TimeUnitEnumStringType.MINUTE, MCWorkFlow.SYNCHRONISATION));
    list.add(new MCWorkFlow(SYSTEM_EMAILER_ID_UND, 1, TimeUnitEnumStringType.DAY, MCWorkFlow.SYSTEMALERTER));

    return list;
  }

  /**
   * list the defined MC workflows.
   *
   * @return MC workflows.
   */
  public static String listMCWorkFlows()
  {
    // Needs a non-empty list, since the first pair is read before the loop. The output gives each
    // id and then its alternative, comma separated, in list order:
    // MC_RollingBarrel,MC:RollingBarrel,MC_MarkedRecordManager, and so on, ending with
    // MC:SystemAlerter.
    MCWorkFlow workFlow = MCWORKFLOWS.get(0);
    StringBuffer list = new StringBuffer(workFlow.getWorkFlowId() + "," + workFlow.getAlternativeWorkFlowId());
    for (int i = 1; i < MCWORKFLOWS.size(); i++)
    {
      workFlow = MCWORKFLOWS.get(i);
      list.append(",");
      list.append(workFlow.getWorkFlowId());
      list.append(",");
      list.append(workFlow.getAlternativeWorkFlowId());
    }
    return list.toString();

  }

  /**
   * Default SynchLevels
   */
  private static ArrayList<Integer> getDefaultSynchLevels()
  {
    ArrayList<Integer> list = new ArrayList<Integer>();
    list.add(0); // Default
    list.add(2);
    list.add(5);
    list.add(8);
    list.add(30);
    return list;
  }

  private static Map<Integer, String> getSynchLevelDescriptions()
  {
    LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();
    map.put(0, "Default synch level. All scalar data from a forecast run");
    map.put(1, "Scalar time series imported from telemetry");
    map.put(2, "All grid data from a forecast run (e.g. Flood Mapping results)");
    map.put(3, "Large volumes of scalar data such as CatAvg data (forecasts, actuals & NWP)");
    map.put(4, "Data imported infrequently such as astronomical data");
    map.put(5, "Data edited on OC");
    map.put(6, "(Small) Grid data imported from external forecast (synch to OC)");
    map.put(7, "Grid data imported from external forecast (not synched to OC; FSS & MC only)");
    map.put(8, "Performance indicator time series. Do not need to be synchronised with a short interval" +
            " or when a forecaster logs in with a minimum profile.");
    map.put(11, "Specific ModuleDataset files, to be downloaded and activated directly on log-in" +
            " and on upload of a new version of the file (synch to OC)");
    map.put(16, "Large grid data imported from external forecast (synch to OC)");
    map.put(20, "WarmStates (synch to OC)");
    map.put(21, "User-defined synch level");
    map.put(22, "User-defined synch level");
    map.put(23, "User-defined synch level");
    map.put(24, "User-defined synch level");
    map.put(25, "User-defined synch level");
    map.put(26, "User-defined synch level");
    map.put(27, "User-defined synch level");
    map.put(28, "User-defined synch level");
    map.put(29, "User-defined synch level");
    map.put(30, "Time series modifiers");
    map.put(31, "User-defined synch level");
    map.put(32, "User-defined synch level");
    map.put(33, "User-defined synch level");
    map.put(34, "User-defined synch level");
    map.put(35, "User-defined synch level");

    return map;
  }

  /**
   * get WorkFlow specs for one ID.
   *
   * @param workFlowId id of workflow.
   * @return workflow specifications.
   */
  public static MCWorkFlow getMCWorkFlow(String workFlowId)
  {
    // Compares exactly and case-sensitively against both spellings and returns the first match,
    // the shared instance and not a copy; an unknown or null id gives null. The alternative id is
    // dereferenced, which relies on every entry having one; each default does because it starts
    // with MC_.
    for (MCWorkFlow workFlow : MCWORKFLOWS)
    {
      if ((workFlow.getWorkFlowId().equals(workFlowId)) ||
              (workFlow.getAlternativeWorkFlowId().equals(workFlowId)))
        return workFlow;
    }
    return null;
  }

  /**
   * is this a good workflow ID?
   *
   * @param workFlowId workflow ID
   * @return true if OK.
   */
  public static boolean isMCWorkFlow(String workFlowId)
  {
    // Uses the same matching as getMCWorkFlow, so this is true exactly when that method returns
    // non-null.
    for (MCWorkFlow workFlow : MCWORKFLOWS)
    {
      if ((workFlow.getWorkFlowId().equals(workFlowId)) ||
              (workFlow.getAlternativeWorkFlowId().equals(workFlowId)))
        return true;
    }
    return false;
  }
}

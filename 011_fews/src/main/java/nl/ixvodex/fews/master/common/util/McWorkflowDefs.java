/*
 * Holds the fixed master-controller tables: descriptions of synch levels, the default synch
 * levels, and the list of known MC workflows. The static fields are filled in declaration order
 * when the class loads. The lookup methods search MCWORKFLOWS by either spelling of a workflow id.
 */
package nl.ixvodex.fews.master.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;

/**
 * defines for MC workflows
 * 
 */
public class McWorkflowDefs {

	public static final Map<Integer, String> SYNCHLEVELDESCRIPTIONS = getSynchLevelDescriptions();
	public static final ArrayList<Integer> DEFAULTSYNCHLEVELS = getDefaultSynchLevels();
	/**
	 * Built once at class load. Later calls to getMCWorkFlows return a new list and do not change
	 * this one.
	 */
	public static final ArrayList<McWorkFlow> MCWORKFLOWS = getMCWorkFlows();
		
	/**
	 * Returns a new list on each call, currently holding only the system alerter with a default of
	 * 1 DAY.
	 */
	public static ArrayList<McWorkFlow> getMCWorkFlows(){
		
		ArrayList<McWorkFlow> list = new ArrayList<McWorkFlow>();
		
        list.add(new McWorkFlow("MC_SystemAlerter", 1, TimeUnitEnumStringType.DAY, McWorkFlow.SYSTEMALERTER));

		return list;
	}
	
	/**
	 * Joins the id and the alternative id of each workflow with commas, giving
	 * "MC_SystemAlerter,MC:SystemAlerter" for the current list. It calls get(0) directly, so
	 * MCWORKFLOWS must not be empty.
	 */
	public static String listMCWorkFlows(){
		McWorkFlow wf = MCWORKFLOWS.get(0);
		StringBuffer flols = new StringBuffer(wf.getWorkFlowId()+","+wf.getAlternativeWorkFlowId());
		for(int i = 1; i <  MCWORKFLOWS.size(); i++){
			wf = MCWORKFLOWS.get(i);
			flols.append(",");
			flols.append(wf.getWorkFlowId());
			flols.append(",");
			flols.append(wf.getAlternativeWorkFlowId());			
		}
		return flols.toString();
	}
	
	/**
	 * Each of these levels is also a key in the description map.
	 */
	private static ArrayList<Integer> getDefaultSynchLevels(){
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(0);
		list.add(2);
		list.add(5);
		list.add(8);
		list.add(30);
		return list;
	}
		
	private static Map<Integer, String> getSynchLevelDescriptions(){
		// LinkedHashMap keeps insertion order, so iterating the map lists levels in ascending
		// order. The keys are not contiguous: 9, 10, 12–15 and 17–19 have no entry.
		LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>() ;
		map.put(0 , "Default synch level. All scalar data from a forecast run");
		map.put(1 , "Scalar time series imported from telemetry");
		map.put(2 , "All grid data from a forecast run (e.g. Flood Mapping results)");
		map.put(3 , "Large volumes of scalar data such as CatAvg data (forecasts, actuals & NWP)");
		map.put(4 , "Data imported infrequently such as astronomical data");
		map.put(5 , "Data edited on OC");
		map.put(6 , "(Small) Grid data imported from external forecast (synch to OC)");
		map.put(7 , "Grid data imported from external forecast (not synched to OC; FSS & MC only)");
		map.put(8 , "Performance indicator time series. Do not need to be synchronised with a short interval or when a forecaster logs in with a minimum profile.");
		map.put(11, "Specific ModuleDataset files, to be downloaded and activated directly on log-in and on upload of a new version of the file (synch to OC)");  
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
	 * @param id workflow id or alternative workflow id
	 * @return the matching MC workflow or null if there is none
	 */
	public static McWorkFlow getMCWorkFlow(String id){
		// Returns the first workflow whose id or alternative id equals id. A null id matches
		// nothing, because equals is called on the stored strings.
		for(McWorkFlow wf : MCWORKFLOWS){
			if(wf.getWorkFlowId().equals(id) || wf.getAlternativeWorkFlowId().equals(id))return wf;
		}
		return null;
	}
	
	/**
	 * Gives the same test as getMCWorkFlow but returns a boolean instead of the workflow.
	 */
	public static boolean isMCWorkFlow( String id){
		for(McWorkFlow wf : MCWORKFLOWS){
			if(wf.getWorkFlowId().equals(id) || wf.getAlternativeWorkFlowId().equals(id))return true;
		}
		return false;
	}
	
}

/*
 * Builds and holds the ordered set of report thresholds for an ensemble report table, each keyed
 * by its threshold's up int id. The configuration constructor resolves a single threshold, an
 * explicit id list or a threshold group into level thresholds. It picks a colour for each from a
 * value attribute map by warning severity, and gives each its own clone of the aggregation array
 * as counter. The map and the array snapshot taken from it share one insertion order, so
 * get(index) and iteration agree. getNew yields an independent copy with fresh zeroed counters.
 */
package nl.ixvodex.fews.system.plugin.report.reportEnsembles;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableComplexType;
import nl.ixvodex.fews.castor.SingleThresholdComplexType;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class ReportThresholds  {
    private final static Logger log = Logger.getLogger(ReportThresholds.class);
	private final static DateFormat debugDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Keyed by up int id; a LinkedHashMap so that order follows the input or configuration order.
     */
    private final LinkedHashMap<Integer, ReportThreshold> map;
    private final ReportThreshold[] list;
   
    /**
     * A repeated up int id replaces the earlier value but keeps its first position, so the result
     * can be shorter than the input: ids 3, 5, 3 give two entries, the later 3 first and then 5.
     */
    public ReportThresholds(ReportThreshold[] thresholds) {
		this.map = new LinkedHashMap<Integer, ReportThreshold>(thresholds.length);
		for (int i=0; i< thresholds.length; i++) {
			ReportThreshold thres = thresholds[i];
		    this.map.put(thres.getUpIntId(), thres);
		}
        this.list = map.values().toArray(new ReportThreshold[map.size()]);
    }
    
    /*
	 * Builds the report thresholds from the table configuration
	 */
	public ReportThresholds(ReportEnsembleThresholdsTableComplexType config,
			ThresholdGroups thresholdGroups,
			ValueAttributeMaps valueAttributeMaps,
			ThresholdWarningLevels thresholdWarningLevels,
            TimeSeriesArray aggregationArray)
			throws WorkflowPluginException {
		
        // A single threshold takes precedence over any map, id list or group, and it gets no
        // colour.
        SingleThresholdComplexType singleThreshold = config.getReportEnsembleThresholdsTableComplexTypeChoice2().getSingleThreshold();
        if (singleThreshold != null){
            this.map = new LinkedHashMap<Integer, ReportThreshold>(1); 
            Threshold thresh = getThreshold(singleThreshold.getThresholdId(), thresholdGroups);
            // Each threshold gets its own clone, since ReportThreshold zeroes and increments its
            // counter in place.
            this.map.put(thresh.getUpIntId(), new ReportThreshold(thresh, null, aggregationArray.clone()));            
        }else{
		
            ValueAttributeMap attributeMap = null;
            String attMapId = config.getMapId();
            // A configured map id that is not found is only logged; the colours then stay null for
            // every threshold.
            if (attMapId != null) {
                attributeMap = valueAttributeMaps.getValueAttributeMap(attMapId);
                if (attributeMap == null) {
                    log.error("No ValueAttributeMap found for map id " + attMapId);
                }
            } else {
                attributeMap = thresholdWarningLevels.getAsValueAttributeMap();
            }

            String[] thresholdIds;
            // Explicit threshold ids win over the group; a group yields all its level thresholds
            // in the order it lists them.
            if (config.getReportEnsembleThresholdsTableComplexTypeChoice2().getThresholdIdCount() > 0) {
                thresholdIds = config.getReportEnsembleThresholdsTableComplexTypeChoice2().getThresholdId();
            } else {
                String thresholdGroupId = config.getReportEnsembleThresholdsTableComplexTypeChoice2().getThresholdGroupId();
                ThresholdGroup thresholdGroup = thresholdGroups.get(thresholdGroupId);
                if (thresholdGroup == null) {
                    throw new WorkflowPluginException("Invalid configuration: threshold group with id '"
                            + thresholdGroupId + "'"
                            + " configured in reports configuration file is not defined in thresholds configuration file.");
                }
                ArrayList<LevelThreshold> thresholds = thresholdGroup.getLevelThresholdsList();
                ArrayList<String> thresholdIdsList = new ArrayList<String>();
                for (LevelThreshold levelThreshold: thresholds) {
                    thresholdIdsList.add(levelThreshold.getId());
                }
                thresholdIds = thresholdIdsList.toArray( new String[thresholdIdsList.size()]);
            }

            this.map = new LinkedHashMap<Integer, ReportThreshold>(thresholdIds.length);
            for (int i = 0; i < thresholdIds.length; i++) {
                LevelThreshold threshold = getThreshold(thresholdIds[i], thresholdGroups);
                String strColor = null;
                if (attributeMap != null) {
                    // The colour is looked up by the severity of the threshold's upward warning
                    // level; a missing entry or colour leaves it null.
                    ValueAttributeMap.Attributes attributes = attributeMap.getAttributes(threshold.getUpWarningLevel().getSeverity());
                    if ((attributes != null) && (attributes.getColour() != null)) {
                        strColor = attributes.getColour();
                    }
                }
                // Unlike the array constructor, a repeated up int id is a configuration error
                // here, because a second put would overwrite the first threshold's entry.
                if (this.map.containsKey(threshold.getUpIntId())){
                    throw new WorkflowPluginException("Table declaration " + config.getId()
                            + ": LevelThreshold " + threshold.getId()
                            + " configured more than once or the LevelThreshold's has the same UpIntId ! ");
                }           
                this.map.put(threshold.getUpIntId(), new ReportThreshold(threshold, strColor, aggregationArray.clone()));
            }
        }

        this.list = map.values().toArray(new ReportThreshold[map.size()]);
	}
	
	/**
	 * Resolves an id through all threshold groups and turns an unknown id into a
	 * WorkflowPluginException instead of returning null.
	 */
	private LevelThreshold getThreshold(String id, ThresholdGroups thresholdGroups) throws WorkflowPluginException {
		LevelThreshold threshold = thresholdGroups.getLevelThreshold(id);
		if (threshold == null) {
			throw new WorkflowPluginException("LevelThreshold id " + id + "does not exist !");
		}
		return threshold;
	}
    
    
	public int size() {
		return this.list.length;
	}
	
	/**
	 * Returns null when no threshold has this up int id.
	 */
	public ReportThreshold getForIntId(int upIntId) {
		return this.map.get(upIntId);
	}
    
    public ReportThreshold get(int index) {
		return this.list[index];
	}
    
    /**
     * Returns the held array itself, so writes to it change what get(index) returns.
     */
    public ReportThreshold[] toArray() {
		return list;
	}
    
    /**
     * Every copy gets its own clone of counterArray, zeroed by setCounterArray, so the new set
     * counts from zero and never touches this set's counters.
     */
    public final ReportThresholds getNew(TimeSeriesArray counterArray){
        ArrayList list = new ArrayList(map.size());
        Iterator iter = map.values().iterator();
        while (iter.hasNext()) {
            ReportThreshold thr = (ReportThreshold) iter.next();
            ReportThreshold newThr = thr.getNew();
            newThr.setCounterArray(counterArray.clone());
            list.add(newThr);
        }       
        ReportThreshold[] thresholds = (ReportThreshold[]) list.toArray(new ReportThreshold[list.size()]);
        return new ReportThresholds(thresholds);
    } 
    
    /**
     * Each name is followed by two spaces, including the last one.
     */
    public String getThresholdNames(){
        StringBuffer names = new StringBuffer();
        Iterator iter = map.values().iterator();
        while (iter.hasNext()) {
            ReportThreshold thr = (ReportThreshold) iter.next();
            names.append(thr.getName());
            names.append("  ");
        }
        return names.toString();
    }
}

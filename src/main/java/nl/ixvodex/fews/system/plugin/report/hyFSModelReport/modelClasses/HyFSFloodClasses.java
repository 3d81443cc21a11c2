/*
 * Builds a map from threshold id to flood class label from the flood class config, plus entries
 * with a null label for any additional threshold ids, and keeps the configured default label.
 */
package nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses;

import java.util.HashMap;

import nl.ixvodex.fews.castor.AdditionalThresholdsComplexType;
import nl.ixvodex.fews.castor.FloodClassesComplexType;

public class HyFSFloodClasses {
    private final String defaultString;
    private final HashMap<String, String> floodClassMap;

    public HyFSFloodClasses(FloodClassesComplexType floodClasses, AdditionalThresholdsComplexType additionalThresholds){
        this.defaultString = floodClasses.getDefault();

        this.floodClassMap = new HashMap<>();
        if( floodClasses.getFloodClass() != null && floodClasses.getFloodClass().length > 0)
        {
            for (int i = 0; i < floodClasses.getFloodClass().length; ++i)
            {
                floodClassMap.put(floodClasses.getFloodClass(i).getThresholdId(), floodClasses.getFloodClass(i).getContent());
            }
        }

        // Added after the flood classes, so an additional threshold id equal to a configured one
        // replaces its label with null.
        if(additionalThresholds != null) {
            for (int i = 0; i < additionalThresholds.getThresholdIdCount(); ++i) {
                floodClassMap.put(additionalThresholds.getThresholdId(i), null);
            }
        }
    }

    /**
     * Returns a copy, so callers cannot alter the stored map.
     */
    public HashMap<String,String> getFloodClassMap(){
        return new HashMap<>(floodClassMap);
    }
}

/*
 * Builds, per location, a lookup of rule criterias from a look-up sets configuration file.
 * getRuleCriterias unmarshals the file into castor look-up sets and turns each set's critical
 * condition lookup into rule criterias keyed by rule index. It then attaches those criterias to
 * each location reached through the set's output variable time series sets, giving a map from
 * location id to rule-index map.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import java.util.HashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.LookUpSetComplexType;
import nl.ixvodex.fews.castor.LookUpSetsComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.plugin.lookup.CriticalConditionLookup;
import nl.ixvodex.fews.system.plugin.lookup.LookupRuleCriterias;

import org.exolab.castor.xml.ValidationException;

public class LookUpWhatIfScenarioUtil {
	/**
	 * Private constructor: the class only offers a static method and is not meant to be
	 * instantiated.
	 */
	private LookUpWhatIfScenarioUtil() {}

	/**
	 * Every look-up set must carry a critical condition lookup, or an IllegalArgumentException
	 * with a localized message is thrown; a file with zero sets yields an empty map.
	 */
	public static HashMap<String, HashMap<String, Object>> getRuleCriterias(DataStore dataStore, ConfigFile configFile, TimeZone defaultTimeStepTimeZone, long time) throws ValidationException, DataStoreException, InterruptedException {
		HashMap<String, HashMap<String, Object>> lookUpRuleCriterias = new HashMap<String, HashMap<String, Object>>();
		// Created once before the set loop, so it gathers criterias from all sets and every
		// location is put against this same instance; a rule index seen again replaces the earlier
		// entry.
		HashMap<String, Object> map =new HashMap<String, Object>();
		RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		LookUpSetsComplexType setsComplexType = (LookUpSetsComplexType) configFile.unmarshal(LookUpSetsComplexType.class);
        int setCount = setsComplexType.getLookupSetCount();
        for (int setIndex = 0; setIndex < setCount; setIndex++) {
            LookUpSetComplexType setComplexType = setsComplexType.getLookupSet(setIndex);
            if(setComplexType.getLookUpSetComplexTypeChoice().getCriticalConditionLookup()==null){
            	throw new IllegalArgumentException(LookUpWhatIfScenarioDialog.getLanguage().getString("LookUpWhatIfScenarioUtil.0"));
            }
            CriticalConditionLookup criticalConditionLookUp = CriticalConditionLookup.createFromCastor(setComplexType.getLookUpSetComplexTypeChoice()
                    .getCriticalConditionLookup(),setComplexType.getDefaultValue());
			// Default rule criterias are optional; when present they are stored under their own
			// rule index like any other rule.
			if (criticalConditionLookUp.getDefaultRuleCriterias() != null) {
	            LookupRuleCriterias ruleCriterias = criticalConditionLookUp.getDefaultRuleCriterias();
	            map.put(ruleCriterias.getRuleIndexAsString(), ruleCriterias);
            }
			// The castor count is checked before the converted array is read, so a set without
			// critical conditions adds only its default.
			if (setComplexType.getLookUpSetComplexTypeChoice().getCriticalConditionLookup().getCriticalConditionCount() > 0) {
				LookupRuleCriterias[] ruleCriteriasList = criticalConditionLookUp.getCriticalConditionRuleCriterias();
				int ruleCriteriasCount = ruleCriteriasList.length;
				for (int ruleIndex = 0; ruleIndex < ruleCriteriasCount; ruleIndex++) {
			        LookupRuleCriterias ruleCriterias = ruleCriteriasList[ruleIndex];
			        map.put(ruleCriterias.getRuleIndexAsString(), ruleCriterias);
				}
			}
		    int variableCount = setComplexType.getOutputVariableCount();
		    for (int variableIndex = 0; variableIndex < variableCount; variableIndex++) {
		        VariableComplexType variableComplexType = setComplexType.getOutputVariable(variableIndex);
		        // Output variables without a time series set contribute no locations.
		        if (variableComplexType.getTimeSeriesSet() != null) {
		        	TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
					// Locations are resolved with the time passed in by the caller.
					Locations locations = timeSeriesSet.getLocations(time);
					int locationCount = locations.size();
					for (int locationIndex = 0; locationIndex < locationCount; locationIndex++) {
					    Location location = (Location) locations.get(locationIndex);
					    String locationID = location.getId();
					    // A location found again in another set or variable is put again, but the
					    // value is the same shared map, so the entry does not change.
					    lookUpRuleCriterias.put(locationID,map);
					}
		        }
		    }
		}              
		return lookUpRuleCriterias;
	}
}

/*
 * Turns a lookup-sets configuration file into a table that gives, for each output location ID, the
 * rule criteria of the lookup set that writes to it. For each lookup set, getRuleCriterias builds
 * a map keyed by rule index string, holding the set's default criteria and its critical-condition
 * criteria. It then registers that map under every location of the set's output time series sets.
 * A set without a critical-condition lookup stops the whole read with an IllegalArgumentException.
 * A file with no lookup sets gives an empty result.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import java.util.Enumeration;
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
     * Private so the class, which only offers a static method, cannot be instantiated.
     */
    private LookUpWhatIfScenarioUtil() {
    }

    public static HashMap<String, HashMap<String, Object>> getRuleCriterias(DataStore dataStore, ConfigFile configFile, TimeZone defaultTimeStepTimeZone) throws ValidationException, DataStoreException {
        HashMap<String, HashMap<String, Object>> lookUpRuleCriterias = new HashMap<String, HashMap<String, Object>>();
        // Each lookup set gets its own map, shared by the locations of that set.
        HashMap<String, Object> map;
        LookUpSetComplexType setComplexType;

        // Resolved once, before the loop, because every output time series set of every lookup set
        // is built against this same default region configuration.
        RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();

        // Unmarshalling can throw ValidationException, which is passed on to the caller unchanged.
        LookUpSetsComplexType setsComplexType = configFile.unmarshal(LookUpSetsComplexType.class);
        Enumeration lookUpSet = setsComplexType.enumerateLookupSet();
        while (lookUpSet.hasMoreElements()) {
            setComplexType = (LookUpSetComplexType) lookUpSet.nextElement();
            map = new HashMap<String, Object>();
            if (setComplexType.getLookUpSetComplexTypeChoice().getCriticalConditionLookup() == null) {
                throw new IllegalArgumentException(LookUpWhatIfScenarioDialog.getLanguage().getString("LookUpWhatIfScenarioUtil.0"));
            }

            // The set's own default value is passed in, and the lookup's default rule criteria
            // come from it.
            CriticalConditionLookup criticalConditionLookUp = CriticalConditionLookup.createFromCastor(setComplexType.getLookUpSetComplexTypeChoice().getCriticalConditionLookup(), setComplexType.getDefaultValue());

            if (criticalConditionLookUp.getDefaultRuleCriterias() != null) {
                LookupRuleCriterias ruleCriterias = criticalConditionLookUp.getDefaultRuleCriterias();
                // Entries are keyed by the rule index string, so a critical-condition criterion
                // with the same index, put later, replaces this default entry.
                map.put(ruleCriterias.getRuleIndexAsString(), ruleCriterias);
            }

            // The count is read from the castor object rather than from the built lookup, and when
            // it is zero no critical-condition criteria are added.
            if (setComplexType.getLookUpSetComplexTypeChoice().getCriticalConditionLookup().getCriticalConditionCount() > 0) {
                LookupRuleCriterias[] ruleCriteriasList = criticalConditionLookUp.getCriticalConditionRuleCriterias();
                for (LookupRuleCriterias ruleCriterias : ruleCriteriasList) {
                    map.put(ruleCriterias.getRuleIndexAsString(), ruleCriterias);
                }
            }

            Enumeration outputDataSet = setComplexType.enumerateOutputVariable();
            while (outputDataSet.hasMoreElements()) {
                VariableComplexType variableComplexType = (VariableComplexType) outputDataSet.nextElement();
                // Output variables without a time series set add no locations. A set whose
                // variables all lack one has its criteria built but never reachable from the
                // result.
                if (variableComplexType.getTimeSeriesSet() != null) {
                    TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
                    Locations locations = timeSeriesSet.getLocations();
                    int n = locations.size();
                    for (int i = 0; i < n; i++) {
                        Location location = locations.get(i);
                        String locationID = location.getId();
                        // A location listed by several sets ends up with the map of the last such set.
                        lookUpRuleCriterias.put(locationID, map);
                    }

                }
            }
        }
        return lookUpRuleCriterias;
    }
}

/*
 * Keeps a set of what-if scenario data sets keyed by id, with parallel lists of ids and names in
 * insertion order and a set of upper-cased ids for case-insensitive duplicate checks. Every add,
 * replace and remove updates all four structures together, so position i in mapKey and mapName
 * describes the same entry, which lookups by index or name rely on. Data sets come in from
 * scenario descriptors or from a castor scenarios object, and go back out as a castor object in
 * the same order.
 */
package nl.ixvodex.fews.util.whatIfScenario;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.castor.WhatIfScenariosComplexType;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class WhatIfScenarioDataSets {
    private static final Logger log = Logger.getLogger(WhatIfScenarioDataSets.class);
    /**
     * Primary store; LinkedHashMap keeps insertion order, which matches mapKey.
     */
    private LinkedHashMap<String, WhatIfScenarioDataSet> map;
    /**
     * Ids in insertion order, aligned index for index with mapName.
     */
    private ArrayList<String> mapKey;
    private ArrayList<String> mapName;
    /**
     * Upper-cased ids, read only by the case-insensitive duplicate id check.
     */
    private Set upperCaseIds;

    protected WhatIfScenarioDataSets() {
        this.map = new LinkedHashMap();
        mapKey = new ArrayList();
        mapName = new ArrayList();
        upperCaseIds = new HashSet();
    }

    public WhatIfScenarioDataSets(  LinkedHashMap map) {
        // Keeps the given map itself rather than a copy, then rebuilds the id list, name list and
        // upper-case set from its keys in iteration order.
        this.map = map;
        this.mapKey = new ArrayList();
        this.mapName = new ArrayList();
        upperCaseIds = new HashSet();
        for (Object o : map.keySet()) {
            String key =(String) o;
            mapKey.add(key);
            upperCaseIds.add(key.toUpperCase());
            WhatIfScenarioDataSet dataSet =  this.map.get(key);
            String name = dataSet.getName();
            mapName.add(name);
        }
    }

    public WhatIfScenarioDataSet setWhatIfScenarioDataSet(WhatIfScenarioDataSet dataSet) {
        WhatIfScenarioDataSet oldValue = null;
        if (dataSet != null) {
            String id = dataSet.getId();
            // An existing entry is removed first, so the replacement goes to the end of the order:
            // with ids a, b, c, replacing a gives b, c, a.
            if (map.containsKey(id)) {
                oldValue = map.get(id);
                remove(id);
            }
            map.put(id, dataSet);
            mapKey.add(id);
            upperCaseIds.add(id.toUpperCase());
            mapName.add(dataSet.getName());
        }
        return oldValue;
    }

    public boolean addWhatIfScenarioDataSet(WhatIfScenarioDataSet dataSet) {
        boolean flag = false;
        if( dataSet !=null ) {
            String id = dataSet.getId();
            String name = dataSet.getName();
            // Unlike setWhatIfScenarioDataSet, an existing id is left untouched and false is
            // returned.
            if( !map.containsKey(id)) {
                map.put(id, dataSet);
                mapKey.add(id);
                upperCaseIds.add(id.toUpperCase());
                mapName.add(name);
                flag = true;
            }
        }
        return flag;
    }

    public WhatIfScenarioDataSet getWhatIfScenarioDataSet(String id) {
        WhatIfScenarioDataSet whatIfScenarioDataSet = null;
        if( map.containsKey(id)) {
            whatIfScenarioDataSet =  map.get(id);
        }
        return whatIfScenarioDataSet;
    }

    public WhatIfScenarioDataSet getWhatIfScenarioDataSetForName(String selectedName) {
        WhatIfScenarioDataSet whatIfScenarioDataSet = null;
        // Names may repeat; indexOf picks the first match, and its position in mapName gives the
        // id at the same position in mapKey.
        if( mapName.contains(selectedName)) {
            int i = mapName.indexOf(selectedName);
            String id = mapKey.get(i);
            whatIfScenarioDataSet = map.get(id);
        }
        return whatIfScenarioDataSet;
    }

    public WhatIfScenarioDataSet getWhatIfScenarioDataSet(int index) {
        WhatIfScenarioDataSet whatIfScenarioDataSet = null;
        // Only the upper bound is checked; an index at or past size returns null.
        if( index<mapKey.size()) {
            String key = mapKey.get(index);
            whatIfScenarioDataSet = map.get(key);
        }
        return whatIfScenarioDataSet;
    }

    public static WhatIfScenarioDataSets createFromCastorNGMS(WhatIfScenarioDescriptors descriptors, Config config,
                                                              long timeZero) {
        LinkedHashMap map = new LinkedHashMap();
        WhatIfScenarioDescriptor[] scenarioDescriptors =  descriptors.toArray();
        for (int i = 0; i < scenarioDescriptors.length; i++) {
            WhatIfScenarioDescriptor descriptor = scenarioDescriptors[i];
            WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
            // Descriptors without a scenario are skipped.
            if( whatIfScenario != null) {
                WhatIfScenarioComplexType whatIfScenarioComplexType = whatIfScenario.getCastorObject();
                WhatIfScenarioDataSet dataSet;
                try {
                    dataSet = WhatIfScenarioDataSet.createFromCastorNGMS( whatIfScenarioComplexType,
                                                                          config,timeZero);
                }
                catch (ValidationException e) {
                    String msg = "Validation exception for "+  whatIfScenarioComplexType.getName() + " "
                                 + ExceptionUtils.getMessage(e);
                    log.warn("WhatIfScenario.Warn: "+msg);
                     continue;
                }
                String id = dataSet.getId();
                //skip scenarios whose id starts with "_"
                if( map.get(id)==null && !id.startsWith("_")) {
                    map.put(id, dataSet);
                }
            }
        }
        // The constructor builds the id and name lists from this map's order.
        return new WhatIfScenarioDataSets(map);
    }

    public WhatIfScenariosComplexType getWhatIfScenariosCastorObject () {
        WhatIfScenariosComplexType scenariosComplexType = new WhatIfScenariosComplexType();
        int iSize  = mapKey.size();
        for (int i = 0; i < iSize; i++) {
            WhatIfScenarioDataSet dataSet = map.get(mapKey.get(i));
            WhatIfScenarioComplexType whatIfScenarioComplexType = dataSet.getWhatIfScenarioCastorObject();
            // Data sets that give no castor object are left out of the result.
            if( whatIfScenarioComplexType!=null) {
                scenariosComplexType.addWhatifScenario(whatIfScenarioComplexType);
            }
        }
        return scenariosComplexType;
    }

    /**
     * Scenarios are handled one by one, so if an exception leaves this method, those handled
     * before it stay in place.
     */
    public void setWhatIfScenarios(WhatIfScenariosComplexType whatIfScenariosComplexType, Config config, long timeZero) throws ValidationException {
        Enumeration enumeration  =whatIfScenariosComplexType.enumerateWhatifScenario();
        while( enumeration.hasMoreElements()) {
            WhatIfScenarioComplexType whatIfScenarioComplexType =(WhatIfScenarioComplexType) enumeration.nextElement();
            String id = whatIfScenarioComplexType.getId();
            String name = whatIfScenarioComplexType.getName();
            // Unknown ids are added as new, after their name is made unique by appending a
            // counter.
            if( map.get(id)==null ) {
                String orgName = name;
                int count=1;
                boolean isNameChanged = false;
                // Tries suffixes in order until a free name is found: if Flood and Flood (1) are
                // taken, Flood becomes Flood (2), and the new name is written back to the castor
                // object.
                while( mapName.contains(name)) {
                    name = orgName+" ("+count++ +")";
                    isNameChanged = true;
                }
                if(isNameChanged){
                    log.info(" Name for WhatifScenario Id : "+ id + " changed to "+name);
                    whatIfScenarioComplexType.setName(name);
                }
                WhatIfScenarioDataSet dataSet = WhatIfScenarioDataSet.createFromCastor(   whatIfScenarioComplexType,
                                                                                          config,"new",timeZero );
                addWhatIfScenarioDataSet(  dataSet);
            }
            else {
                // A known id is rebuilt as changed, flagged for visibility change, and replaces
                // the old entry, which moves it to the end of the order.
                WhatIfScenarioDataSet dataSet = WhatIfScenarioDataSet.createFromCastor(   whatIfScenarioComplexType,
                                                                                          config,"changed",timeZero );
                dataSet.setVisibilityChanged();
                setWhatIfScenarioDataSet(dataSet);
            }
        }
    }

    public void remove(int index) {
        if( index<mapKey.size()) {
            String key = mapKey.get(index);
            map.remove(key);
            mapKey.remove(index);
            // Called after the id leaves mapKey, so the check sees only the remaining ids.
            removeUpperCaseId(key);
            mapName.remove(index);
        }
    }

    public void remove(String key) {
        if( map.containsKey(key) ) {
            // The containsKey guard means indexOf finds the id, since mapKey holds every key of
            // the map.
            int index = mapKey.indexOf(key);
            map.remove(key);
            mapKey.remove(index);
            removeUpperCaseId(key);
            mapName.remove(index);
        }
    }

    /**
     * Drops the upper-cased form only when no remaining id shares it: with ids a and A, removing a
     * keeps A in the set.
     */
    private void removeUpperCaseId(String key) {
        String upper = key.toUpperCase();
        for (String k : mapKey) {
            if (k.toUpperCase().equals(upper)) {
                return;
            }
        }
        upperCaseIds.remove(upper);
    }

    public int size() {
        return map.size();
    }

    /**
     * Counts entries in any pending state: new, changed, visibility changed or marked for
     * deletion.
     */
    public int countNewWhatIfScenarioDataSets() {
        int nrOfNewDataSets = 0;
        for (String aMapKey : mapKey) {
            WhatIfScenarioDataSet dataSet = map.get(aMapKey);
            if (dataSet.isNew() ||
                dataSet.isChanged() ||
                dataSet.isVisibilityChanged() ||
                dataSet.isMarkedForDeletion()) {
                nrOfNewDataSets++;
            }
        }
        return nrOfNewDataSets;
    }

    public WhatIfScenarioDataSet[] getWhatIfScenarioDataSets() {
        // Values come out in the map's insertion order.
        return map.values().toArray(new WhatIfScenarioDataSet[map.size()]);
    }

    public boolean checkForDuplicateDataSetIds(String id) {
        // Case-insensitive: Flood and FLOOD count as the same id.
        return upperCaseIds.contains(id.toUpperCase());
    }

    public boolean checkForDuplicateDataSetName(String name) {
        // Case-sensitive, unlike the id check.
        return mapName.contains(name);
    }
}

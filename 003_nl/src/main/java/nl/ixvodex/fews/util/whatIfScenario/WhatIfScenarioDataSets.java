/*
 * Keeps what-if scenario data sets keyed by user-defined id in insertion order, and mirrors the
 * ids and names in two index-aligned lists plus a set of upper-cased ids for case-insensitive
 * duplicate checks. Every add, replace and remove must update all four structures together, so
 * that an id's position in idMap still matches its name in mapName. Data sets enter through the
 * constructor, through createFromCastorNGMS from run descriptors, or through setWhatIfScenarios.
 * That method diffs an imported definition list against the current content, asks the user to
 * confirm overwrites, and then adds or replaces entries. getWhatIfScenariosCastorObject turns the
 * content back into a definition list in idMap order.
 */
package nl.ixvodex.fews.util.whatIfScenario;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.util.swing.ScenarioConfirmDialog;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WhatIfScenarioDataSets implements Iterable<WhatIfScenarioDataSet> {
    private static final Logger log = LogManager.getLogger();

    /**
     * Keyed by user-defined id; its insertion order drives iterator() and the name lookup built
     * during import.
     */
    private final LinkedHashMap<String, WhatIfScenarioDataSet> map;
    private final ArrayList<String> idMap = new ArrayList<String>();  // ids in the order they were added, index-aligned with mapName
    private final ArrayList<String> mapName = new ArrayList<String>();  // names in the order they were added, index-aligned with idMap
    /**
     * Used only by checkForDuplicateDataSetIds, so 'abc' and 'ABC' count as duplicates even though
     * the map keys themselves are case-sensitive.
     */
    private final Set<String> upperCaseIds = new HashSet<String>();

    public WhatIfScenarioDataSets(LinkedHashMap<String, WhatIfScenarioDataSet> map) {
        // Stores the caller's map itself rather than a copy, so later adds and removes here also
        // change that map.
        this.map = map;
        for (Map.Entry<String, WhatIfScenarioDataSet> entry : map.entrySet()) {
        	String id = entry.getKey();
            idMap.add(id);
            upperCaseIds.add(id.toUpperCase());
            mapName.add(entry.getValue().getName());
        }
    }

    /**
     * Replaces the entry with the same user-defined id, or simply adds it when none exists. The
     * old entry is removed and the new one re-added, so it moves to the end of the order. Example:
     * with ids a, b, c, replacing b leaves a, c, b.
     */
    public void setWhatIfScenarioDataSet(WhatIfScenarioDataSet whatIfScenario) {
        if (whatIfScenario != null) {
            String userDefinedId = whatIfScenario.getUserDefinedId();
            if (map.containsKey(userDefinedId)) { // remove current mapping
                // The index is read before anything is removed, so the same position can then be
                // dropped from both idMap and mapName.
                int index = idMap.indexOf(userDefinedId);
                map.remove(userDefinedId);
                idMap.remove(index);
                upperCaseIds.remove(userDefinedId.toUpperCase());
                mapName.remove(index);
            }
            addWhatIfScenarioDataSet(whatIfScenario);
        }
    }

    /**
     * Returns false for null or for an id already present as an exact key. Ids that differ only in
     * case are accepted as distinct keys.
     */
    public boolean addWhatIfScenarioDataSet(WhatIfScenarioDataSet whatIfScenario) {
        if (whatIfScenario != null) {
            String userDefinedId = whatIfScenario.getUserDefinedId();
            String name = whatIfScenario.getName();
            if (!map.containsKey(userDefinedId)) {
                map.put(userDefinedId, whatIfScenario);
                idMap.add(userDefinedId);
                upperCaseIds.add(userDefinedId.toUpperCase());
                mapName.add(name);
                return true;
            }
        }
        return false;
    }

    public WhatIfScenarioDataSet getWhatIfScenarioDataSet(String id) {
        return map.get(id);
    }

    /**
     * Finds the first data set with exactly this name in insertion order. It looks up the name's
     * index in mapName and reads the id at that same index in idMap. Returns null when no name
     * matches.
     */
    public WhatIfScenarioDataSet getWhatIfScenarioDataSetForName(String name) {
        if (mapName.contains(name)) {
            int index = mapName.indexOf(name);
            String id = idMap.get(index);
            return map.get(id);
        }
        return null;
    }

    @Override
    public Iterator<WhatIfScenarioDataSet> iterator() {
        return map.values().iterator();
    }


    /**
     * Skips descriptors without a scenario, and skips scenarios whose conversion throws; those are
     * only logged as warnings. config and runId are passed through to each scenario's conversion.
     */
    public static WhatIfScenarioDataSets createFromCastorNGMS(WhatIfScenarioDescriptors whatIfScenarioDescriptors, Config config, long runId) {
        LinkedHashMap<String, WhatIfScenarioDataSet> map = new LinkedHashMap<String, WhatIfScenarioDataSet>();

        for (WhatIfScenarioDescriptor descriptor : whatIfScenarioDescriptors) {
            WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
            if (whatIfScenario == null) { //do not freeze, skip this descriptor
                continue;
            }
            WhatIfScenarioDefinitionComplexType xmlWhatIfScenario = whatIfScenario.getCastorObject();

            WhatIfScenarioDataSet scenarioDataSet;
            try {
                scenarioDataSet = WhatIfScenarioDataSet.createFromCastorNGMS(xmlWhatIfScenario, config, runId);
            } catch (Exception e) {
                String msg = "Validation exception for " + xmlWhatIfScenario.getName() + " " + ExceptionUtils.getMessage(e);
                log.warn("WhatIfScenario.Warn: " + msg);
                continue; //do not freeze, only complain to logger
            }

            String id = scenarioDataSet.getUserDefinedId();
            // The first data set seen for an id wins; later duplicates and any id starting with an
            // underscore are dropped.
            if (map.get(id) == null && !id.startsWith("_"))
                map.put(id, scenarioDataSet);
        }

        return new WhatIfScenarioDataSets(map);
    }

    /**
     * Builds the list in idMap order and leaves out data sets whose castor object is null.
     */
    public WhatIfScenarioDefinitionsComplexType getWhatIfScenariosCastorObject() {
        WhatIfScenarioDefinitionsComplexType castorObject = new WhatIfScenarioDefinitionsComplexType();
        int count = idMap.size();
        for (int i = 0; i < count; i++) {
            WhatIfScenarioDefinitionComplexType definitionComplexType = map.get(idMap.get(i)).getWhatIfScenarioCastorObject();
            if (definitionComplexType != null) castorObject.addWhatifScenario(definitionComplexType);
        }
        return castorObject;
    }


    /**
     * Reports a conflict only when the two scenarios serialize to different XML text. A null
     * current data set, or an IOException while producing the XML, counts as no conflict.
     */
    private boolean isConflictingWhatIfScenario(WhatIfScenarioDataSet currentWhatIfScenario, WhatIfScenarioDefinitionComplexType whatIfScenario) {
        try {
            if (currentWhatIfScenario == null || TextUtils.equals(
                    CastorUtils.getXmlText(currentWhatIfScenario.getWhatIfScenarioCastorObject(), "whatIfScenarios", "whatIfScenarios.xsd"),
                    CastorUtils.getXmlText(whatIfScenario, "whatIfScenarios", "whatIfScenarios.xsd")))
                return false;
        } catch (IOException e) {
            log.error("Could not verify imported whatifscenarios %s", e);
            return false;
        }
        return true;
    }

    /**
     * Every imported definition whose id is not in the map goes to conflictingWhatIfScenarios as
     * new. So does any definition whose XML differs from an existing data set with the same id or
     * the same name. The ids of those existing data sets go into conflictingXmlIds.
     */
    private void determineWhatIfScenariosDifference(
    		WhatIfScenarioDefinitionsComplexType whatIfScenarios,
    		Set<String> conflictingXmlIds,
    		ArrayList<WhatIfScenarioDefinitionComplexType> conflictingWhatIfScenarios) {

        // make name map
        Map<String, String> nameMap = new HashMap<String, String>();
        // When several data sets share a name, the last one in insertion order ends up in nameMap.
        for (Map.Entry<String, WhatIfScenarioDataSet> entry : map.entrySet()) {
            String name = entry.getValue().getName();
            if (name != null)
                nameMap.put(name, entry.getKey());
        }

        int count = whatIfScenarios.getWhatifScenarioCount();
        for (int i = 0; i < count; i++) {
            WhatIfScenarioDefinitionComplexType complexType = whatIfScenarios.getWhatifScenario(i);
            WhatIfScenarioDataSet whatIfScenario = map.get(complexType.getId());
            if (whatIfScenario == null) {
            	conflictingWhatIfScenarios.add(complexType);
            }
            else if (isConflictingWhatIfScenario(whatIfScenario, complexType)) {
                conflictingXmlIds.add(whatIfScenario.getUserDefinedId());
                conflictingWhatIfScenarios.add(complexType);
            }

            // check for duplicate names
            String name = complexType.getName();
            if (name != null) {
                String existingId = nameMap.get(name);
                if (existingId != null) {
                    whatIfScenario = map.get(existingId);
                    if (isConflictingWhatIfScenario(whatIfScenario, complexType)) {
                    	conflictingXmlIds.add(whatIfScenario.getUserDefinedId());
                        // The id check above may already have listed this definition, so it is
                        // added only once.
                        if (!conflictingWhatIfScenarios.contains(complexType)) {
                            conflictingWhatIfScenarios.add(complexType);
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns true without a dialog when nothing would be overwritten, or when none of the
     * conflicting ids is still in the map. Otherwise it lists each affected data set by name (or
     * by id when it has no name) and returns false if the user cancels.
     */
    private boolean confirmOverwrite(Set<String> conflictingXmlIds) {
        if (conflictingXmlIds.isEmpty())
            return true;

        // Ask user if replacement is ok
        StringBuilder message = new StringBuilder();
        for (String conflictingXmlId : conflictingXmlIds) {
        	WhatIfScenarioDataSet whatIfScenario = map.get(conflictingXmlId);
            if (whatIfScenario != null) {
                String name = whatIfScenario.getName();
                message.append(name == null ? conflictingXmlId : name);
                message.append('\n');
            }
        }
        if (message.length() == 0)
            return true;

        // organize a yes/no confirm dialog
        String body = "Conflicting xml content for the following ids or names detected during import: \n"
        		+ message
        		+ "\n\n Press OK to override.";

        ScenarioConfirmDialog dlg = new ScenarioConfirmDialog("Import may overwrite existing WhatIfScenario(s)", body);
        dlg.setVisible(true);
        return !dlg.isCanceled();
    }

    /**
     * A cancelled confirmation skips the whole import, including definitions that are purely new.
     * Definitions whose id is not in conflictingXmlIds are converted with the string "new" and
     * added. The others are converted with "changed", replace the existing entry, and are then
     * flagged as changed.
     */
    public void setWhatIfScenarios(WhatIfScenarioDefinitionsComplexType whatIfScenarioDefinitionsComplexType, Config config, long runId) throws Exception {
        Set<String> conflictingXmlIds = new HashSet<String>();
        ArrayList<WhatIfScenarioDefinitionComplexType> conflictingWhatIfScenarios = new ArrayList<WhatIfScenarioDefinitionComplexType>();
        determineWhatIfScenariosDifference(whatIfScenarioDefinitionsComplexType, conflictingXmlIds, conflictingWhatIfScenarios);

        if (!confirmOverwrite(conflictingXmlIds))
            return;

        int count = conflictingWhatIfScenarios.size();
        for (int i = 0; i < count; i++) {
            WhatIfScenarioDefinitionComplexType whatIfScenarioComplexType = conflictingWhatIfScenarios.get(i);
            if (!conflictingXmlIds.contains(whatIfScenarioComplexType.getId())) { // new whatifscenario
                WhatIfScenarioDataSet whatIfScenarioDataSet =
                		WhatIfScenarioUtil.createFromCastor(whatIfScenarioComplexType, config, "new", runId);
                addWhatIfScenarioDataSet(whatIfScenarioDataSet);
            }
            else {
                WhatIfScenarioDataSet whatIfScenarioDataSet =
                		WhatIfScenarioUtil.createFromCastor(whatIfScenarioComplexType, config, "changed", runId);
                setWhatIfScenarioDataSet(whatIfScenarioDataSet);
                // Set after the replacement, so the flag lands on the instance now stored in the
                // map.
                whatIfScenarioDataSet.setChanged();
            }
        }
    }


    public void remove(String id) {
        if (map.containsKey(id)) {
            int index = idMap.indexOf(id);
            map.remove(id);
            idMap.remove(index);
            // The upper-case form is kept while another remaining id differs only in case.
            // Example: with 'abc' and 'ABC' present, removing 'abc' keeps 'ABC' in upperCaseIds.
            if (!isUpperCaseIdStillUsed(id.toUpperCase())) upperCaseIds.remove(id.toUpperCase());
            mapName.remove(index);
        }
    }

    /**
     * Linear scan over idMap. remove calls it after dropping the id from idMap, so the removed id
     * itself is not counted.
     */
    private boolean isUpperCaseIdStillUsed(String upperCaseId) {
        for (String other : idMap) {
            if (other.toUpperCase().equals(upperCaseId)) return true;
        }
        return false;
    }

    public int size() {
        return map.size();
    }

    /**
     * True as soon as any data set reports isDirty; false for an empty collection.
     */
    public boolean hasNewWhatIfScenarioDataSets() {
        WhatIfScenarioDataSet wds;
        for (Iterator<WhatIfScenarioDataSet> iterator = map.values().iterator(); iterator.hasNext();) {
            wds = iterator.next();
            if (wds.isDirty()) return true;
        }
        return false;
    }

    public boolean hasNewVisibilityEndTime() {
        WhatIfScenarioDataSet wds;
        for (Iterator<WhatIfScenarioDataSet> iterator = map.values().iterator(); iterator.hasNext();) {
            wds = iterator.next();
            if (wds.isVisibilityEndTimeChanged()) return true;
        }
        return false;
    }

    /**
     * Returns a new array in the natural order of WhatIfScenarioDataSet; the map and its insertion
     * order are left unchanged.
     */
    public WhatIfScenarioDataSet[] getSorted() {
        WhatIfScenarioDataSet[] sorted = map.values().toArray(new WhatIfScenarioDataSet[map.size()]);
        Arrays.sort(sorted);
        return sorted;
    }

    /**
     * Case-insensitive check: 'Abc' matches an existing 'ABC'.
     */
    public boolean checkForDuplicateDataSetIds(String id) {
        return upperCaseIds.contains(id.toUpperCase());
    }

    /**
     * Exact, case-sensitive match against current names, unlike the id check above.
     */
    public boolean checkForDuplicateDataSetName(String name) {
        return mapName.contains(name);
    }
}

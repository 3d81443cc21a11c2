/*
 * Collects attribute modifiers per location, keeping one SingleLocationAttributeEditorResult per
 * location and exposing each as a separate modifier by list index. The add methods route a value
 * to the result for its location and create that result the first time the location is used. As a
 * result, modifier indices follow the order in which locations are first seen, and every period is
 * Period.NEVER.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.Period;

public final class LocationAttributeEditorResults implements EditorResults {

    private final ArrayList<SingleLocationAttributeEditorResult> results;

    @Override
    public EditorResult getEditorResult(int modifierIndex) {
        return results.get(modifierIndex);
    }

    @Override
    public int numberOfModifiers() {
        return results.size();
    }

    public List<SingleLocationAttributeEditorResult> getResults() {
        return Collections.unmodifiableList(results);
    }

    @Override
    public Period getPeriod(int modifierIndex) {
        return Period.NEVER;
    }

    public void addBooleanAttributeModifier(boolean value, AttributeDef attributeDef, Location location) {
        getEditorResult(location).addBooleanAttributeModifier(value, attributeDef);
    }

    public void addTextAttributeModifier(String value, AttributeDef attributeDef, Location location) {
        getEditorResult(location).addTextAttributeModifier(value, attributeDef);
    }

    public void addValueAttributeModifier(double value, AttributeDef attributeDef, Location location) {
        getEditorResult(location).addValueAttributeModifier(value, attributeDef);
    }

    public void addDateTimeAttributeModifier(long value, AttributeDef attributeDef, Location location) {
        getEditorResult(location).addDateTimeAttributeModifier(value, attributeDef);
    }


    private SingleLocationAttributeEditorResult getEditorResult(Location location) {
        return getLocationAttributeEditorResult(location);
    }

    /**
     * Searches the list with fastEquals. If nothing matches, a new empty result is appended and
     * returned, so later calls for the same location reuse it.
     */
    private SingleLocationAttributeEditorResult getLocationAttributeEditorResult(Location location) {
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getLocation().fastEquals(location)) {
                return results.get(i);
            }
        }
        SingleLocationAttributeEditorResult singleLocationAttributeEditorResult = new SingleLocationAttributeEditorResult(location);
        results.add(singleLocationAttributeEditorResult);
        return singleLocationAttributeEditorResult;
    }

    public LocationAttributeEditorResults() {
        results = new ArrayList<SingleLocationAttributeEditorResult>();
    }

    /**
     * True when there are no results or when every per-location result holds no modifiers, so
     * results created by a lookup but never filled do not count.
     */
    public boolean isEmpty() {
        for (int i = 0; i < results.size(); i++) {
            if (!results.get(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * For each location, every existing result whose location differs (compared with equals)
     * yields a copy for that location that shares its modifier lists. E.g. results for A and B
     * with locations {C} add two results for C, one sharing A's lists and one sharing B's.
     */
    public void addResultsForLocations(Locations locations) {
        ArrayList<SingleLocationAttributeEditorResult> newEditorResults = new ArrayList<SingleLocationAttributeEditorResult>();
        for (int j = 0; j < locations.size(); j++) {
            Location location = locations.get(j);
            for (SingleLocationAttributeEditorResult result : results) {
                if (result.getLocation().equals(location)){
                    continue;
                }
                newEditorResults.add(result.createForLocation(location));
            }
        }
        // The copies are appended only after both loops, because adding to results while the
        // for-each iterates over it would throw ConcurrentModificationException.
        results.addAll(newEditorResults);
    }

}

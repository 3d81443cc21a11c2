/*
 * Gathers time series edits as a list of TimeSeriesEditorResult entries, one per modifier
 * position, along with the modifier type and a flag for applying edits per single location.
 * Constructors either start empty, to be filled with addResult, or add one entry straight away.
 * createForSingleLocation instead splits a set into one entry per series and sets the flag. The
 * single-result accessors read entry 0, and getPeriod reads the first modifier of an entry, so
 * each entry needs at least one modifier.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

public class TimeSeriesEditorResults implements EditorResults{

    /**
     * Initialised at its declaration, so the constructors can add to it before assigning the final
     * fields.
     */
    private final ArrayList<TimeSeriesEditorResult> results = new ArrayList<TimeSeriesEditorResult>();
    private final ModifierType modifierEditorType;
    private final boolean applyToEverySingleLocation;

    @Override
    public EditorResult getEditorResult(int modifierIndex) {
        return results.get(modifierIndex);
    }

    @Override
    public Period getPeriod(int modifierIndex) {
        // Reports only the period of the entry's first modifier, even when the entry holds one
        // modifier per series.
        return results.get(modifierIndex).getTimeSeriesModifiers()[0].getPeriod();
    }

    @Override
    public int numberOfModifiers() {
        return results.size();
    }

    public boolean applyToEverySingleLocation() {
        return applyToEverySingleLocation;
    }

    public void addResult(TimeSeriesModifier[] timeSeriesModifier, TimeSeriesSets timeSeriesSet) {
        TimeSeriesEditorResult timeSeriesEditorResult = new TimeSeriesEditorResult(timeSeriesSet, timeSeriesModifier);
        results.add(timeSeriesEditorResult);
    }

    /**
     * Starts with no results, so getTimeSeriesSets and getTimeSeriesModifiers throw until
     * addResult has been called.
     */
    public TimeSeriesEditorResults(ModifierType modifierEditorType) {
        this.modifierEditorType = modifierEditorType;
        applyToEverySingleLocation = false;
    }

    private TimeSeriesEditorResults(ModifierType modifierEditorType, boolean applyToEverySingleLocation) {
        this.modifierEditorType = modifierEditorType;
        this.applyToEverySingleLocation = applyToEverySingleLocation;
    }

     public TimeSeriesEditorResults(ModifierType modifierEditorType, TimeSeriesModifier timeSeriesModifier, TimeSeriesSets timeSeriesSets) {
        TimeSeriesEditorResult timeSeriesEditorResult = new TimeSeriesEditorResult(timeSeriesSets, new TimeSeriesModifier[]{timeSeriesModifier});
        results.add(timeSeriesEditorResult);
        this.modifierEditorType = modifierEditorType;

        applyToEverySingleLocation = false;
    }

    public TimeSeriesModifier getTimeSeriesModifier(int setIndex, int modifierIndex) {
        TimeSeriesEditorResult timeSeriesEditorResult = results.get(modifierIndex);
        final TimeSeriesModifier[] timeSeriesModifiers = timeSeriesEditorResult.getTimeSeriesModifiers();
        // a single modifier is used for every set beyond the array
        if (setIndex > timeSeriesModifiers.length-1){
            // E.g. with one modifier, setIndex 4 returns element 0. With two modifiers, setIndex 4
            // falls through and the array access below throws ArrayIndexOutOfBoundsException.
            if (timeSeriesModifiers.length ==  1){
                return timeSeriesModifiers[0];
            }
        }
        return timeSeriesModifiers[setIndex];
    }

    public TimeSeriesEditorResults(ModifierType modifierEditorType, TimeSeriesModifier[] timeSeriesModifiers, TimeSeriesSets allTimeSeriesSets) {
        TimeSeriesEditorResult timeSeriesEditorResult = new TimeSeriesEditorResult(allTimeSeriesSets, timeSeriesModifiers);
        results.add(timeSeriesEditorResult);
        this.modifierEditorType = modifierEditorType;
        applyToEverySingleLocation = false;
    }

    public ModifierType getModifierType() {
        return modifierEditorType;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        // Reads only the first entry, so with several entries the later ones are reached through
        // getEditorResult(int) instead.
        return results.get(0).getTimeSeriesSets();
    }

    public TimeSeriesModifier[] getTimeSeriesModifiers() {
        return results.get(0).getTimeSeriesModifiers();
    }

    /**
     * Adds one result per series in timeSeriesSets, each wrapping a TimeSeriesSets that holds only
     * that series and the same modifier array. E.g. three series give three results, and
     * numberOfModifiers() returns 3.
     */
    public static TimeSeriesEditorResults createForSingleLocation(ModifierType modifierEditorType, TimeSeriesModifier[] timeSeriesModifier, TimeSeriesSets timeSeriesSets){
        TimeSeriesEditorResults timeSeriesEditorResults = new TimeSeriesEditorResults(modifierEditorType, true);
        for (int i = 0; i < timeSeriesSets.size(); i++) {
            timeSeriesEditorResults.addResult(timeSeriesModifier, new TimeSeriesSets(timeSeriesSets.get(i)));
        }
        return timeSeriesEditorResults;
    }

}

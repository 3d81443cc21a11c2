/*
 * Decides which output variable drives the per-location loop of a validation and which others are
 * compared alongside it. init resolves each output variable id the validator reports to a
 * TimeSeriesSet, first from the validation's own definitions and then from global definitions, and
 * picks the set with the most original locations as the loop set. The rest are kept, and
 * getOtherValidatingTimeSeriesSet narrows them to the location currently being looped over. init
 * must run before either getter; OutputProviderFactory does this.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.OutputVariableProvider;
import nl.ixvodex.util.Clasz;

public class DefaultOutputProvider implements OutputProvider {
    private final Map<String, TimeSeriesSet> variableDefMap;
    private final SecondaryValidationVariableStorage secondaryValidationVariableStorage;
    private final OutputVariableProvider secondaryValidator;
    private TimeSeriesSet timeSeriesSetUsedInLoop = null;
    /**
     * Only filled when there are at least two output variables; used for error messages.
     */
    private String[] otherValidatingVariables = null;
    private TimeSeriesSet[] otherValidatingTimeSeriesSet = TimeSeriesSet.clasz.emptyArray();

    public DefaultOutputProvider(Map<String, TimeSeriesSet> variableDefMap, SecondaryValidationVariableStorage secondaryValidationVariableStorage, OutputVariableProvider secondaryValidator) {
        this.variableDefMap = variableDefMap;
        this.secondaryValidationVariableStorage = secondaryValidationVariableStorage;
        this.secondaryValidator = secondaryValidator;
    }

    public void init() throws Exception {
        String[] outputVariables = new String[secondaryValidator.outputVariableCount()];
        for (int i = 0; i < outputVariables.length; i++) {
            outputVariables[i] = secondaryValidator.provideOutputVariable(i);
        }

        TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[outputVariables.length];
        int maxLocationCount = 0;
        int maxIndex = 0;
        // Ties keep the earlier index, because only a strictly larger count replaces the current
        // maximum: counts 3, 5, 5 give maxIndex 1.
        for (int i = 0; i < timeSeriesSets.length; i++) {
            String key = outputVariables[i];
            timeSeriesSets[i] = variableDefMap.get(key);
            if (timeSeriesSets[i] == null) {
                timeSeriesSets[i] = secondaryValidationVariableStorage.getTimeSeriesSetFromGlobalVariableDefinition(key);
            }
            // An id found in neither the local map nor the global definitions stops init.
            if (timeSeriesSets[i] == null) {
                throw new Exception("Unspecified variable:" + key);
            }
            int locations = timeSeriesSets[i].getOriginalLocations().size();
            if (maxLocationCount < locations) {
                maxLocationCount = locations;
                maxIndex = i;
            }
        }

        timeSeriesSetUsedInLoop = timeSeriesSets[maxIndex];
        outputVariables[maxIndex] = null;
        // With one output variable the others stay empty; with more, the loop variable is blanked
        // at the same index in both arrays before removeNull, so index i in each refers to the
        // same variable.
        if (outputVariables.length > 1) {
            otherValidatingVariables = new String[outputVariables.length - 1];

            outputVariables[maxIndex] = null;
            otherValidatingVariables = Clasz.strings.removeNull(outputVariables);

            timeSeriesSets[maxIndex] = null;
            otherValidatingTimeSeriesSet = TimeSeriesSet.clasz.removeNull(timeSeriesSets);
        }
    }

    @Override
    public TimeSeriesSet getTimeSeriesSetUsedInLoop() {
        return timeSeriesSetUsedInLoop;
    }

    @Override
    public TimeSeriesSet[] getOtherValidatingTimeSeriesSet(Location location) throws Exception {
        // A single output variable means nothing is compared, so no location handling is needed.
        if (otherValidatingTimeSeriesSet.length == 0) {
            return TimeSeriesSet.clasz.emptyArray();
        }

        TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[otherValidatingTimeSeriesSet.length];
        for (int i = 0; i < timeSeriesSets.length; i++) {
            // A single-location set is reused for every loop location; a larger set must yield
            // exactly one location for this location, or the sets cannot be paired.
            if (otherValidatingTimeSeriesSet[i].getOriginalLocations().size() == 1) {
                timeSeriesSets[i] = otherValidatingTimeSeriesSet[i];
            } else {
                timeSeriesSets[i] = otherValidatingTimeSeriesSet[i].createSubSet(location);

                if (timeSeriesSets[i].getOriginalLocations().size() != 1) {
                    throw new Exception("Cannot compare different location sets: location:" + location + " is not found in variable " + otherValidatingVariables[i]);
                }
            }
        }
        return timeSeriesSets;
    }

}

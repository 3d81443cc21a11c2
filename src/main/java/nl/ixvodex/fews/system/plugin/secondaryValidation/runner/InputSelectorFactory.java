/*
 * Builds the InputSelector for a single-time validator from the variable ids used in its
 * expression.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSecondaryValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.ExpressionBasedInputVariableLoadingSecondaryValidation;

public final class InputSelectorFactory {
    private InputSelectorFactory() {
    }

    /**
     * The function must also implement ExpressionBasedInputVariableLoadingSecondaryValidation, or
     * the cast fails. Each id is resolved from the validation's own definitions first, then from
     * global definitions, keeping the id order, and size is passed on as the output location
     * count. A size of 1 makes the resulting selector return these sets unchanged for every
     * location.
     */
    public static InputSelector getInputSelector(int size, SingleTimeSecondaryValidator function, Map<String, TimeSeriesSet> timeSeriesSetMap, SecondaryValidationVariableStorage secondaryValidationVariableStorage){
        String[] expressionVariableIds = ((ExpressionBasedInputVariableLoadingSecondaryValidation) function)
                .getExpressionVariableIds();

        TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[expressionVariableIds.length];
        for (int i = 0; i < expressionVariableIds.length; i++) {
            timeSeriesSets[i] = timeSeriesSetMap.get(expressionVariableIds[i]);
            if (timeSeriesSets[i] == null) {
                timeSeriesSets[i] = secondaryValidationVariableStorage
                        .getTimeSeriesSetFromGlobalVariableDefinition(expressionVariableIds[i]);
            }
        }
        return new MatchingLocationsInputSelector(timeSeriesSets,size);
    }
}

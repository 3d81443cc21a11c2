/*
 * Copies into outputVariable the value of the ensemble member whose member index equals the value
 * of the first memberIndex variable. The float index is truncated, so 2.9 selects member 2. If the
 * index is NaN or no member matches, outputVariable is left as it was. The provider methods ask
 * for input to be loaded per location and matched across all ensemble members.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.DoNotTruncateRunPeriodUsingInputPeriods;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingEnsembleMatchingTypeProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleTimeSeriesMatcherInputDataInjectorFunction;
import nl.ixvodex.util.timeseries.Variable;

public class SelectionEnsembleMemberIndexFunction implements Calculation,
        InputDataLoadingType, InputDataLoadingEnsembleMatchingTypeProvider,
        MultipleTimeSeriesMatcherInputDataInjectorFunction, DoNotTruncateRunPeriodUsingInputPeriods {
    @Input
    Variable[] memberIndex = null;
    @Input
    Variable[] ensemble = null;
    @Output
    Variable outputVariable = null;

    @Override
    public void calculate() throws Exception {

        // Only the first memberIndex entry is read.
        float fEnsembleIndex = this.memberIndex[0].value;

        if (Float.isNaN(fEnsembleIndex)) {
            return;
        }
        int ensembleIndex = (int) fEnsembleIndex;
        // The members are checked in array order, and the first one with a matching index wins.
        for (Variable input : this.ensemble) {
            if (input.header.getEnsembleMemberIndex() == ensembleIndex) {
                this.outputVariable.value = input.value;
                return;
            }
        }
    }

    @Override
    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATION;
    }

    @Override
    public InputDataLoadingEnsembleMatchingTypeProvider.Type getInputDataLoadingEnsembleMatchingType() {
        return InputDataLoadingEnsembleMatchingTypeProvider.Type.ALL;
    }

}

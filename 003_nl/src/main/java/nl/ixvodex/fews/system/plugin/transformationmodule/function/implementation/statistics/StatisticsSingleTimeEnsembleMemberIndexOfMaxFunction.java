/*
 * Finds, for one time step, which ensemble member holds the largest non-missing input value. It
 * builds two parallel arrays from the input variables: one of values and one of member indexes.
 * The position that argMaxSkipNaN finds in the first array picks the member index from the second.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.DoNotTruncateRunPeriodUsingInputPeriods;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.timeseries.Variable;

public class StatisticsSingleTimeEnsembleMemberIndexOfMaxFunction implements Calculation,
        InputDataLoadingType, DoNotTruncateRunPeriodUsingInputPeriods {

    @Input Variable[] inputVariable = null;

    @Output Variable outputVariable = null;

    @Override
    public void calculate() throws Exception {
        // Both arrays are mapped from inputVariable in the same order, so position k in values and
        // in memberIndexes describes the same input variable.
        float[] values = Clasz.floats.newArrayFromMapped(inputVariable, variable -> variable.value);
        int[] memberIndexes = Clasz.ints.newArrayFromMapped(inputVariable, variable -> variable.header.getEnsembleMemberIndex());

        // the output is the ensemble member index of the largest non-missing value, or NaN when all are missing
        int argMaxSkipNaN = FloatArrayUtils.argMaxSkipNaN(values);
        // A return of -1 means no position was chosen; otherwise the int member index is widened
        // to float, e.g. member 7 is written as 7.0f.
        outputVariable.value = argMaxSkipNaN != -1 ? memberIndexes[argMaxSkipNaN] : Float.NaN;
    }

    @Override
    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.ENSEMBLE;
    }
}

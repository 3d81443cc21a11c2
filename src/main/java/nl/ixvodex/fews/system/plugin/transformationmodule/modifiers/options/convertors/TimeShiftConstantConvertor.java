/*
 * Sets the shift length of a constant time-shift function. The value comes from the first
 * parameter of the first parameter group, whatever its id; any other parameters are ignored.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.convertors;

import nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType;
import nl.ixvodex.fews.castor.TimeShiftConstantComplexType;
import nl.ixvodex.fews.castor.TimeShiftConstantComplexTypeSequence;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.ModuleParameterToFunctionApplier;

public class TimeShiftConstantConvertor implements ModuleParameterToFunctionApplier {

    @Override
    public void applyModuleParameterToFunction(ModelParametersComplexType parametersComplexType,
                                               FunctionWithModuleParameterBaseComplexType functionWithModuleParameterBaseComplexType) {
        // The pi castor class keeps the int value as text.
        int numberOfTimeSteps = Integer.parseInt(parametersComplexType.getGroup(0).getModelParameterGroupComplexTypeChoice()
                .getParameter(0).getModelParameterComplexTypeChoice().getIntValue().trim());
        // The value is parsed before the cast, so bad text fails with NumberFormatException before
        // the function type is checked.
        final TimeShiftConstantComplexType timeShiftConstantComplexType = (TimeShiftConstantComplexType) functionWithModuleParameterBaseComplexType;
        // A new sequence replaces any sequence the function already held.
        TimeShiftConstantComplexTypeSequence timeShiftConstantComplexTypeSequence = new TimeShiftConstantComplexTypeSequence();
        timeShiftConstantComplexTypeSequence.setNumberOfTimeSteps(numberOfTimeSteps);
        timeShiftConstantComplexType.setTimeShiftConstantComplexTypeSequence(timeShiftConstantComplexTypeSequence);

    }
}

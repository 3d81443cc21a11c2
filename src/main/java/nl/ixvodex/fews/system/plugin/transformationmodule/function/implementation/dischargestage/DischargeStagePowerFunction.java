/*
 * Converts a discharge to a stage with a power relation whose coefficients come from a coefficient
 * set. setCoefficientSet stores the set and rejects calculation types other than 1 and 2;
 * calculate then reads a, b and c from that stored set on every call, so the set must be supplied
 * before the first calculate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.dischargestage;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType;
import nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

public class DischargeStagePowerFunction implements SingleTimeFunction, CoefficientSetConsumer {

	// configuration
	private StageDischargePowerCoefficientSetComplexType coefficientSetComplexType = null;

	// variables
	private InputVariable discharge = new InputVariable();
	private OutputVariable output = new OutputVariable();

	/////////////////////////////////////////////////////////////////////////////
	// implementation of SingleTimeFunction
	/////////////////////////////////////////////////////////////////////////////

	@Override
	public void init() throws WorkflowPluginException {
		// nothing to do
	}


    @Override
    public void setCoefficientSet( CoefficientSetBaseComplexType coefficientSet ) throws WorkflowPluginException {
        // A coefficient set of any other class fails here with a ClassCastException.
        coefficientSetComplexType = ( StageDischargePowerCoefficientSetComplexType ) coefficientSet;
        StageDischargeCalculationTypeEnumStringType calculationType = coefficientSetComplexType.getType();
        // only calculation types 1 and 2 are accepted for flow to level calculations
        if ( calculationType.getType() != 1 && calculationType.getType() != 2 ) {
            throw new WorkflowPluginException( "Invalid configuration: coefficientSet not valid for flow to level calculations." );
        }
    }

	@Override
	public void calculate() {

		// get coefficients
		double a = coefficientSetComplexType.getA();
		double b = coefficientSetComplexType.getB();
		double c = coefficientSetComplexType.getC();

		// Solves Q = a·(h + b)^c for h. Example: a = 2, b = 1, c = 2 and a discharge of 8 give (8
		// / 2)^(1/2) − 1 = 1. A NaN discharge, or a negative ratio with a fractional exponent,
		// yields NaN.
		output.value = ( float ) ( ( Math.pow( discharge.value / a, 1 / c ) ) - b );
	}

}

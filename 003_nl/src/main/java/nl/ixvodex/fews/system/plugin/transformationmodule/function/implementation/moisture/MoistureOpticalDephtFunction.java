/*
 * Computes an optical depth value from four input variables and a coefficient set. The framework
 * hands the coefficient set to setCoefficientSet, which copies only the fields that are present
 * into a new SoilMoisture.Coefficients. calculate then passes those coefficients and the current
 * values of the four inputs to SoilMoisture.calculateOpticalDepht and writes the result into
 * output. setCoefficientSet must run before calculate, because coefficients starts as null.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.moisture;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformation.functions.SoilMoisture;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.util.timeseries.Variable;

public class MoistureOpticalDephtFunction implements Calculation, CoefficientSetConsumer {
    /**
     * Stays null until setCoefficientSet runs, and calculate passes it on unchecked.
     */
    private SoilMoisture.Coefficients coefficients = null;
    @Input
    Variable horizontalSurfaceTemperature = null;
    @Input
    Variable verticalSurfaceTemperature = null;
    @Input
    Variable soilMoisture = null;
    @Input
    Variable soilTemperature = null;
    @Output
    Variable output = null;

	@Override
	public void calculate() {
        // The last argument is always Float.NaN for this function.
        output.value = SoilMoisture.calculateOpticalDepht(coefficients,
                                                          horizontalSurfaceTemperature.value,
                                                          verticalSurfaceTemperature.value,
                                                          soilMoisture.value,
                                                          soilTemperature.value,Float.NaN);
	}

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {
        // The cast throws ClassCastException if any other coefficient set type is configured.
        MoistureOpticalDepthCoefficientSetComplexType coefficientSetComplexType = (MoistureOpticalDepthCoefficientSetComplexType) coefficientSet;
        // A fresh object on every call, so values from an earlier set never carry over, and fields
        // that are absent in the configuration keep the defaults of Coefficients.
        coefficients = new SoilMoisture.Coefficients();
        if (coefficientSetComplexType.hasFrequency()){coefficients.setFrequency(coefficientSetComplexType.getFrequency());}
        if (coefficientSetComplexType.hasIncidenceAngle()){coefficients.setIncidenceAngle(coefficientSetComplexType.getIncidenceAngle());}
        if (coefficientSetComplexType.hasPolarizationFraction()){coefficients.setPolarizationFraction(coefficientSetComplexType.getPolarizationFraction());}
        if (coefficientSetComplexType.hasRoughness()){coefficients.setRoughness(coefficientSetComplexType.getRoughness());}
        if (coefficientSetComplexType.hasScatteringAlbedo()){coefficients.setScatteringAlbedo(coefficientSetComplexType.getScatteringAlbedo());}
        if (coefficientSetComplexType.hasSoilMoisture()){coefficients.setSoilMoisture(coefficientSetComplexType.getSoilMoisture());}
        if (coefficientSetComplexType.hasSoilPorosity()){coefficients.setSoilPorosity(coefficientSetComplexType.getSoilPorosity());}
    }
}

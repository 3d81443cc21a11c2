/*
 * Computes an optical depth at each time step from horizontal and vertical surface temperatures,
 * soil moisture and soil temperature, by delegating to SoilMoisture.calculateOpticalDepth. The
 * coefficients it passes along are built once from the coefficient set, so setCoefficientSet must
 * run before calculate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.moisture;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old.SoilMoisture;
import nl.ixvodex.util.timeseries.Variable;

public class MoistureOpticalDepthFunction implements Calculation, CoefficientSetConsumer {

    /**
     * Null until setCoefficientSet runs; afterwards it holds only the options the configuration
     * supplied, on top of the Coefficients defaults.
     */
    private SoilMoisture.Coefficients coefficients = null;
    @Input Variable horizontalSurfaceTemperature = null;
    @Input Variable verticalSurfaceTemperature = null;
    @Input Variable soilMoisture = null;
    @Input Variable soilTemperature = null;
    @Output Variable output = null;

    public void calculate() {
        // Only the value is written here; the output flag is not touched.
        output.value = SoilMoisture.calculateOpticalDepth(coefficients, horizontalSurfaceTemperature.value,
                verticalSurfaceTemperature.value, soilMoisture.value, soilTemperature.value, Float.NaN);
    }

    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSetComplexType) throws Exception {
        // A coefficient set of any other type makes this cast throw ClassCastException.
        MoistureOpticalDepthCoefficientSetComplexType coefficientSet = (MoistureOpticalDepthCoefficientSetComplexType) coefficientSetComplexType;
        // A fresh instance on each call, so options left out of this configuration fall back to
        // the Coefficients defaults instead of keeping values from an earlier set.
        coefficients = new SoilMoisture.Coefficients();
        // Each has-check stops an absent optional element from overwriting the default held in
        // Coefficients.
        if (coefficientSet.hasFrequency()) {
            coefficients.setFrequency(coefficientSet.getFrequency());
        }
        if (coefficientSet.hasIncidenceAngle()) {
            coefficients.setIncidenceAngle(coefficientSet.getIncidenceAngle());
        }
        if (coefficientSet.hasPolarizationFraction()) {
            coefficients.setPolarizationFraction(coefficientSet.getPolarizationFraction());
        }
        if (coefficientSet.hasRoughness()) {
            coefficients.setRoughness(coefficientSet.getRoughness());
        }
        if (coefficientSet.hasScatteringAlbedo()) {
            coefficients.setScatteringAlbedo(coefficientSet.getScatteringAlbedo());
        }
        if (coefficientSet.hasSoilMoisture()) {
            coefficients.setSoilMoisture(coefficientSet.getSoilMoisture());
        }
        if (coefficientSet.hasSoilPorosity()) {
            coefficients.setSoilPorosity(coefficientSet.getSoilPorosity());
        }
    }
}

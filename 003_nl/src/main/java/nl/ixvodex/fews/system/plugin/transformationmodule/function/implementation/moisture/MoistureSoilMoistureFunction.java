/*
 * Derives a soil moisture value at each time step from horizontal and vertical surface
 * temperatures and soil temperature, through SoilMoisture.calculateSoilMoisture. The coefficients
 * are assembled once from the configured coefficient set and reused on every calculate, so
 * setCoefficientSet has to be called first.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.moisture;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old.SoilMoisture;
import nl.ixvodex.util.timeseries.Variable;

public class MoistureSoilMoistureFunction implements Calculation, CoefficientSetConsumer {

    /**
     * Null until setCoefficientSet runs; it is shared by every later calculate call.
     */
    private SoilMoisture.Coefficients coefficients = null;
    @Input Variable horizontalSurfaceTemperature = null;
    @Input Variable verticalSurfaceTemperature = null;
    @Input Variable soilTemperature = null;
    @Output Variable output = null;

    public void calculate() {
        // Only the output value is set; its flag is left as it was.
        output.value = SoilMoisture.calculateSoilMoisture(coefficients,
                horizontalSurfaceTemperature.value,
                verticalSurfaceTemperature.value, soilTemperature.value, Float.NaN);
    }

    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSetComplexType) throws Exception {
        // The cast throws ClassCastException when a coefficient set of another type is passed in.
        MoistureSoilMoistureCoefficientSetComplexType coefficientSet = (MoistureSoilMoistureCoefficientSetComplexType) coefficientSetComplexType;
        // A new Coefficients on each call means an option missing from the configuration gets the
        // class default, not a value from a previous set.
        coefficients = new SoilMoisture.Coefficients();
        // Atmospheric opacity is read here, unlike in the optical depth function. Every optional
        // element is copied only when present, leaving the default otherwise.
        if (coefficientSet.hasAtmosphericOpacity()) {
            coefficients.setAtmosphericOpacity(coefficientSet.getAtmosphericOpacity());
        }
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

/*
 * Computes an optical depth value for a single time step from four inputs: horizontal and vertical
 * surface temperature, soil moisture and soil temperature. It uses coefficients built from a
 * configured coefficient set. setCoefficientSet must run before calculate, because calculate hands
 * the coefficients field straight to SoilMoisture.calculateOpticalDepht, and that field is null
 * until then. init does nothing, so all state comes from the coefficient set and the four input
 * variables, whose values are read again on each calculate call.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.moisture;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.functions.SoilMoisture;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

public class MoistureOpticalDephtFunction implements SingleTimeFunction, CoefficientSetConsumer
{

    /**
     * Rebuilt from scratch on every setCoefficientSet call and shared by all later calculate
     * calls; null before the first one.
     */
    private SoilMoisture.Coefficients coefficients;

    protected InputVariable horizontalSurfaceTemperature = new InputVariable();
    protected InputVariable verticalSurfaceTemperature = new InputVariable();
    protected InputVariable soilMoisture = new InputVariable();
    protected InputVariable soilTemperature = new InputVariable();

    private OutputVariable output = new OutputVariable();

    @Override
    public void init() throws WorkflowPluginException
    {
    }

    @Override
    public void calculate()
    {
        // The input values are passed in the order horizontal, vertical, soil moisture, soil
        // temperature, so reordering the arguments here silently changes the result written to
        // output.value.
        output.value = SoilMoisture.calculateOpticalDepht(coefficients, horizontalSurfaceTemperature.value, verticalSurfaceTemperature.value, soilMoisture.value, soilTemperature.value, Float.NaN);
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception
    {
        // The cast throws ClassCastException if a coefficient set of any other type is configured
        // for this function.
        MoistureOpticalDepthCoefficientSetComplexType coefficientSetComplexType
                = (MoistureOpticalDepthCoefficientSetComplexType)coefficientSet;

        // A fresh Coefficients object means an element missing from the set keeps the Coefficients
        // default rather than a value left over from an earlier set; only the seven elements
        // checked below are copied.
        coefficients = new SoilMoisture.Coefficients();
        if (coefficientSetComplexType.hasFrequency())
        {
            coefficients.setFrequency(coefficientSetComplexType.getFrequency());
        }
        if (coefficientSetComplexType.hasIncidenceAngle())
        {
            coefficients.setIncidenceAngle(coefficientSetComplexType.getIncidenceAngle());
        }
        if (coefficientSetComplexType.hasPolarizationFraction())
        {
            coefficients.setPolarizationFraction(coefficientSetComplexType.getPolarizationFraction());
        }
        if (coefficientSetComplexType.hasRoughness())
        {
            coefficients.setRoughness(coefficientSetComplexType.getRoughness());
        }
        if (coefficientSetComplexType.hasScatteringAlbedo())
        {
            coefficients.setScatteringAlbedo(coefficientSetComplexType.getScatteringAlbedo());
        }
        if (coefficientSetComplexType.hasSoilMoisture())
        {
            coefficients.setSoilMoisture(coefficientSetComplexType.getSoilMoisture());
        }
        if (coefficientSetComplexType.hasSoilPorosity())
        {
            coefficients.setSoilPorosity(coefficientSetComplexType.getSoilPorosity());
        }
    }
}

/*
 * Estimates soil moisture for a single time step from three inputs: horizontal and vertical
 * surface temperature and soil temperature. It uses coefficients taken from a configured
 * coefficient set. setCoefficientSet has to be called before calculate, since calculate passes the
 * coefficients field unchanged to SoilMoisture.calculateSoilMoisture and the field is null until
 * that call. init is empty, so the only state is the coefficients and the three input variables,
 * whose values are read afresh on every calculate call.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.moisture;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.functions.SoilMoisture;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

public class MoistureSoilMoistureFunction implements SingleTimeFunction, CoefficientSetConsumer
{

    /**
     * Replaced with a new object on each setCoefficientSet call and reused by every calculate call
     * after it; null until the first call.
     */
    private SoilMoisture.Coefficients coefficients;

    private InputVariable horizontalSurfaceTemperature = new InputVariable();
    private InputVariable verticalSurfaceTemperature = new InputVariable();
    private InputVariable soilTemperature = new InputVariable();

    private OutputVariable output = new OutputVariable();

    @Override
    public void init() throws WorkflowPluginException
    {
    }

    @Override
    public void calculate()
    {
        // The argument order is horizontal, vertical, then soil temperature; swapping two of the
        // input fields here changes the computed value without any error.
        output.value = SoilMoisture.calculateSoilMoisture(coefficients, horizontalSurfaceTemperature.value, verticalSurfaceTemperature.value, soilTemperature.value, Float.NaN);
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception
    {
        // Throws ClassCastException when the configured coefficient set is not this soil-moisture
        // type.
        MoistureSoilMoistureCoefficientSetComplexType coefficientSetComplexType
                = (MoistureSoilMoistureCoefficientSetComplexType)coefficientSet;

        // Starting from a new Coefficients object means elements absent from this set fall back to
        // the Coefficients defaults instead of keeping earlier values; eight optional elements are
        // copied below.
        coefficients = new SoilMoisture.Coefficients();
        // Atmospheric opacity is copied only here; MoistureOpticalDephtFunction does not read this
        // element from its set.
        if (coefficientSetComplexType.hasAtmosphericOpacity())
        {
            coefficients.setAtmosphericOpacity(coefficientSetComplexType.getAtmosphericOpacity());
        }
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

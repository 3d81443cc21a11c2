/*
 * Computes one evaporation figure from dry and wet bulb temperatures, net radiation, wind run and
 * altitude, with no shared state between calls. Saturation vapour pressures and the slope term
 * delta come from one of two polynomial fits chosen by dry temperature, and the result is a
 * weighted mean of an aerodynamic and a heat budget component.
 */
package nl.ixvodex.fews.system.plugin.transformation.functions;

public class PenmanEvaporationUKNorthEastRegion {

    public static float getValue(final float drytemperatureinC, final float wetTemperatureinC, final float netRadiationinMJpersqM, float windRuninkmperDay, final float altitudeinM) {

        // convert inputs to Fahrenheit, miles per day and langleys
        final double tempWet = wetTemperatureinC * 1.8 + 32;
        final double tempDry = drytemperatureinC * 1.8 + 32;
        double wind = windRuninkmperDay * 0.6214;
        double solarRad = netRadiationinMJpersqM * 23.88;
        // Linear in the Fahrenheit dry temperature; the converted radiation is divided by it to
        // give heatBudgetComponent.
        double latHeat = 60.74 - 0.0314 * tempDry;

		// if statements for piecewise function
        final double drySatVapourPressure;
        final double wetSatVapourPressure;
        final double delta;
        // The branch is picked by the dry temperature alone, so the wet temperature uses the same
        // fit: dry 1 °C (33.8 °F) with wet -1 °C still takes the else branch for both.
        if (tempDry <= 32) {
            drySatVapourPressure = ((((3.312E-05 * tempDry) + 0.0008128) * tempDry) + 0.05352) * tempDry + 0.9479;
            wetSatVapourPressure = ((((3.312E-05 * tempWet) + 0.0008128) * tempWet) + 0.05352) * tempWet + 0.9479;
            delta = (((9.936E-05 * tempDry) + 0.0016256) * tempDry) + 0.05353;
        } else {
            drySatVapourPressure = (((((((3.98647e-07 * tempDry) + (-2.90916e-05)) * tempDry) + 0.00396084) * tempDry) + (-0.0341110)) * tempDry) + 2.1565;
            wetSatVapourPressure = (((((((3.98647e-07 * tempWet) + (-2.90916e-05)) * tempWet) + 0.00396084) * tempWet) + (-0.0341110)) * tempWet) + 2.1565;
            delta = (((1.594588e-06 * tempDry) + (-8.72748e-05)) * tempDry + 0.00792168) * tempDry - 0.034111;
        }
        // Vapour pressure in the air is the wet bulb saturation pressure minus 0.3 times the wet
        // bulb depression in Fahrenheit.
        double atmosphericVapourPressure = wetSatVapourPressure - 0.3 * (tempDry - tempWet);
        double vapourPressureDeficit = drySatVapourPressure - atmosphericVapourPressure;
        // Example: 0 m gives 1, 2000 m gives 1.1.
        double pressureCorrection = 1.0 + altitudeinM / 20000.0;
        double aeroDynamicComponent = 0.35 * (1 + wind / 100) * vapourPressureDeficit * pressureCorrection;
        double heatBudgetComponent = solarRad / latHeat;
        // Shrinks as altitude rises and equals 0.2759724 at 0 m; it weights the aerodynamic term
        // against delta.
        double ventilationEffFactor = 0.2759724 * Math.pow(1.0 - 2.2569e-05 * altitudeinM, 5.2553);
        double sum = ventilationEffFactor + delta;

        // Weighted mean (A*v + H*delta)/(v + delta), so the weights sum to one.
        return (float) (((aeroDynamicComponent * ventilationEffFactor) + (heatBudgetComponent * delta)) / sum);
    }
}

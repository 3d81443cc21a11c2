/*
 * Computes one potential evaporation value from air temperature, dew point depression, radiation,
 * wind run and altitude. It converts the inputs, picks one of two polynomial sets on the air
 * temperature, and combines a wind and vapour deficit term with a radiation term, weighted by a
 * density term and the vapour pressure slope.
 */
package nl.ixvodex.fews.system.plugin.transformation.functions;

/**
 * Potential evaporation using a modified Penman combination formulation.
 *
 * The formula works in imperial units (F, miles, langleys); the metric inputs are converted internally.
 */
public class PenmanEvaporationUKNorthEastRegion {

    public static float getValue(final float airTemperatureC,
                                 final float dewPointTemperatureDepressionC,
                                 final float radiationLAng,
                                 final float windRunKm,
                                 final float altitudeM) {

        // conversions
        final double dewPointTemperatureF= (airTemperatureC - dewPointTemperatureDepressionC)*1.8 + 32.;
        // The dew point is the air temperature minus the depression, and both go from Celsius to
        // Fahrenheit. For example, 10 C becomes 10*1.8+32 = 50 F.
        final double airTemperatureF= airTemperatureC*1.8 + 32.;

        final double windRunMiles= windRunKm * 0.6214;
        final double radiationMWm= (double) radiationLAng * 23.88;

        // specific variables
        double saturatedVapourPressure;
        double vapourPressure;
        double deltaTerm;

        // The radiation term is divided by f, which falls as the air temperature rises.
        final double f = 60.74 - 3.14e-2 * airTemperatureF;

        // The air temperature alone picks the branch, so the dew point vapour pressure uses the
        // same polynomial even when the dew point is on the other side of 32 F. In each branch,
        // deltaTerm is the derivative of the saturated vapour pressure polynomial with respect to
        // the air temperature.
        if(airTemperatureF<=32.){
            saturatedVapourPressure= ((((3.312e-5*airTemperatureF +0.0008128)*airTemperatureF)+5.352e-2)*airTemperatureF) +9.479e-1;
            vapourPressure= ((((3.312e-5*dewPointTemperatureF +0.0008128)*dewPointTemperatureF)+5.352e-2)*dewPointTemperatureF) +9.479e-1;
            deltaTerm= (9.936e-5*airTemperatureF +0.0016256)*airTemperatureF + 5.353e-2;
        } else{
            saturatedVapourPressure= (((((3.98647E-7*airTemperatureF-2.90916E-5)*airTemperatureF) +3.96084e-3)*airTemperatureF) -3.4111e-2)*airTemperatureF+2.1565;
            vapourPressure= (((((3.98647E-7*dewPointTemperatureF-2.90916E-5)*dewPointTemperatureF) +3.96084e-3)*dewPointTemperatureF) -3.4111e-2)*dewPointTemperatureF+2.1565;
            deltaTerm= (((1.594588E-6*airTemperatureF -8.72748e-5)*airTemperatureF) +7.92168e-3)*airTemperatureF - 3.4111e-2;
        }

        // Before it is subtracted, the actual vapour pressure is lowered by 0.3 times the dew
        // point depression in F. The wind factor grows linearly, from 1 at zero miles to 2 at 100
        // miles.
        final double vapourDeficit= 7.0e-1*0.5*(1. + windRunMiles/100.) * (saturatedVapourPressure - (vapourPressure -3.e-1*(airTemperatureF - dewPointTemperatureF)));
        final double airDensityToAirViscosityRatio= 1. + altitudeM/(2.e4);
        final double densityTerm= 0.2759724*Math.pow((1. - 2.2569e-5*altitudeM), 5.2553);

        // The result is a weighted mean of the aerodynamic and radiation terms, with densityTerm
        // and deltaTerm as the weights.
        return (float) ((vapourDeficit*airDensityToAirViscosityRatio*densityTerm + radiationMWm/f*deltaTerm)/(densityTerm+deltaTerm));
    }



}

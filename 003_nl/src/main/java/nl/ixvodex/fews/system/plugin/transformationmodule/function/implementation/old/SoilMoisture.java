/*
 * Retrieves a soil moisture value, and a companion optical depth, per grid cell from horizontally
 * and vertically polarized inputs and a temperature input. The coverage methods read the three
 * grids at one time index and call the per-cell methods. Each per-cell method derives a
 * polarization difference index and a scaled temperature. The soil moisture search steps a
 * candidate moisture upward and, for each candidate, models a brightness through a dielectric
 * mixing model, Fresnel reflectivities, roughness-corrected emissivities, an optical depth and a
 * radiative transfer step; it keeps the candidate closest to the horizontal input. The optical
 * depth path runs the same chain once for a known moisture. Dielectric formulas are evaluated by
 * parsers held in static fields, and each evaluation overwrites their variables.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old;

import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nfunk.jep.type.Complex;

public class SoilMoisture
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Each formula is parsed once when the class loads and then reused. Values set by an earlier
     * call stay in the parser, so every evaluating method sets all the variables its formula reads
     * before evaluating.
     */
    private static final JepPlus dielectricConstantWaterFunction = dielectricConstantWater();
    private static final JepPlus eAbsWaterForSoilWaterGTSoilMoistureFunction = eAbsorbedWaterForSoilWaterGTSoilMoisture();
    private static final JepPlus eAbsWaterForSoilWaterLESoilMoistureFunction = eAbsorbedWaterForSoilWaterLESoilMoisture();
    private static final JepPlus eSoilForSoilWaterLESoilMoistureFunction = eSoilForSoilWaterLESoilMoisture();
    private static final JepPlus eSoilForSoilWaterGTSoilMoistureFunction = eSoilForSoilWaterGTSoilMoisture();


    private SoilMoisture()
    {
    }

    /**
     * Returns null when either polarized input is unreliable at index i. It also returns null when
     * the temperature is unreliable, because retVal is only assigned inside that branch. The value
     * arrays are sized from the horizontal grid, and the result takes the temperature grid's
     * geometry.
     */
    public static Coverage getSoilMoistureValue( int i, TimeSeriesArray temp, TimeSeriesArray d69v, TimeSeriesArray d69h,
                Coefficients coefInput )
                throws Exception
    {
        if( d69h.isValueReliable( i ) && d69v.isValueReliable( i ) )
        {
            // set the coefficients to the defaults if nothing was supplied as input
            if( coefInput == null )
            {
                // Defaults come from the field initializers of Coefficients.
                coefInput = new Coefficients();
            }
            Coverage retVal = null;
            Coverage d69vCov = d69v.getCoverage( i );
            Coverage d69hCov = d69h.getCoverage( i );
            if( temp.isValueReliable( i ) )
            {
                int covSize = d69hCov.getGeometry().size();
                float[] d69hValues = new float[covSize];
                float[] d69vValues = new float[covSize];
                d69vCov.read( d69vValues );
                d69hCov.read( d69hValues );

                Coverage tempCov = temp.getCoverage( i );
                float[] tempValues = new float[covSize];
                tempCov.read( tempValues );
                // pol is passed as NaN for every cell, so a cell that calculateSoilMoisture does
                // not compute comes back as NaN.
                float pol = Float.NaN;
                float[] sdMistValues = new float[covSize];

                for( int s = 0; s < covSize; s++ )
                {
                    sdMistValues[s] = calculateSoilMoisture( coefInput, d69hValues[s], d69vValues[s], tempValues[s], pol );
                }
                retVal = new Coverage( tempCov.getGeometry(), sdMistValues, Float.NaN );
            }
            return retVal;
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns NaN when any input is NaN and returns the incoming pol unchanged when the index is
     * not positive; otherwise it returns the search result. Example: vertical 250 and horizontal
     * 230 give an index of 20/480 ≈ 0.042. A temperature of 260 maps to 44.8 + 232.18 = 276.98,
     * which passes the search's above-270 check, while 250 maps to 268.05 and yields NaN.
     */
    public static float calculateSoilMoisture( final Coefficients cs, final float d69hValue, final float d69vValue, final float tempValue, float pol )
    {
        if( Float.isNaN( d69hValue ) || Float.isNaN( d69vValue ) || Float.isNaN( tempValue ) )
        {
            pol = Float.NaN;
        }
        else
        {
            double mpdiCalc = ( d69vValue - d69hValue ) / ( d69vValue + d69hValue );
            float tempCelvinValue = 44.8f + ( tempValue * 0.893f );
            float mpdi = ( float )mpdiCalc;
            // Only a positive index is searched; kcurven divides by this index.
            if( mpdi > 0 )
            {
                pol = getSoilMoistureValue( tempCelvinValue, mpdi, d69hValue, cs );
            }
        }
        return pol;
    }

    /**
     * Scans candidate moisture c = 0, 0.01, 0.02, … for at most 80 steps, comparing the modelled
     * brightness with d69h. It returns the candidate with the smallest absolute difference seen
     * before the difference first rises. Example: differences 5, 3, 2, 4 return 0.02, and the scan
     * stops at the fourth step. A temperature of 270 or below returns NaN without searching. If no
     * rise occurs, the best of the 80 candidates (up to 0.79) is returned.
     */
    protected static float getSoilMoistureValue( final float temp, final float mpdi, final float d69h,
                                                 final Coefficients coefOutput )
    {
        int maxInd = 80;
        float soilMoist = Float.NaN;

        if( temp > 270 )
        {
            float c = 0;
            int ind = 0;
            float dif1;
            // dmin starts high so the first difference becomes the minimum. If every difference is
            // 9999 or more, or NaN, vmin stays 0 and that is returned.
            float dmin = 9999;
            float vmin = 0;

            double epss;
            while( ind < maxInd )
            {
                double[] roughSurfaceEmiss = getRoughSurfaceEmissivity( temp, c, coefOutput );
                epss = roughSurfaceEmiss[0]; // Horizontal or 0
                // Optical depth follows from the fixed index and this candidate's emissivities.
                // dexp then attenuates along the slant path by dividing by the cosine of the
                // incidence angle.
                double opdp = kcurven( mpdi, roughSurfaceEmiss, coefOutput.getScatteringAlbedo(), coefOutput.getIncidenceAngle() );
                double dexp = Math.exp( -opdp / Math.cos( coefOutput.getIncidenceAngle() ) );
                // The modelled horizontal brightness uses only the horizontal emissivity.
                dif1 = Math.abs( ( d69h - ( float )radtrans( temp, epss, dexp, coefOutput.getScatteringAlbedo(), coefOutput.getAtmOpacity(), coefOutput.getIncidenceAngle() ) ) );
                if( dif1 < dmin )
                {
                    dmin = dif1;
                    vmin = c;
                }
                // Stops at the first increase; an equal or NaN difference neither updates the
                // minimum nor stops the scan.
                if( dif1 > dmin )
                {
                    if( opdp < 0 )
                    {
                        if( log.isDebugEnabled() )
                        {
                            log.debug( "---- Optical Depth Less than at count " + ind + " Opt Depth = " + opdp );
                        }

                    }
                    break;
                }
                // c accumulates in float, so later candidates carry rounding from repeated
                // addition of 0.01.
                c = c + 0.01f;
                ind = ind + 1;
            }
            soilMoist = vmin;
        }
        return soilMoist;
    }

    /**
     * Follows the same pattern as the soil moisture coverage method, with a soil moisture grid
     * read at index i as an extra input. Returns null if either polarized input or the temperature
     * is unreliable. The moisture grid is read into an array sized from the horizontal grid.
     */
    public static Coverage getOpticalDepthValue( int i, TimeSeriesArray temp, TimeSeriesArray d69v, TimeSeriesArray d69h, TimeSeriesArray soilMoist,
                Coefficients coefInput )
                throws Exception
    {
        Coverage retVal = null;
        if( d69h.isValueReliable( i ) && d69v.isValueReliable( i ) )
        {
            // set the coefficients to the defaults if nothing was supplied as input
            if( coefInput == null )
            {
                coefInput = new Coefficients();
            }
            Coverage d69vCov = d69v.getCoverage( i );
            Coverage d69hCov = d69h.getCoverage( i );
            Coverage soilMoistCov = soilMoist.getCoverage( i );
            if( temp.isValueReliable( i ) )
            {
                int covSize = d69hCov.getGeometry().size();
                float[] d69hValues = new float[covSize];
                float[] d69vValues = new float[covSize];
                d69vCov.read( d69vValues );
                d69hCov.read( d69hValues );

                Coverage tempCov = temp.getCoverage( i );
                float[] tempValues = new float[covSize];
                tempCov.read( tempValues );
                // opdp starts as NaN, so cells that calculateOpticalDepth skips come back as NaN.
                float opdp = Float.NaN;
                float[] soilMoistValues = new float[covSize];
                soilMoistCov.read( soilMoistValues );
                float[] optDepthValues = new float[covSize];

                for( int s = 0; s < covSize; s++ )
                {
                    optDepthValues[s] = calculateOpticalDepth( coefInput, d69hValues[s], d69vValues[s],
                                                               soilMoistValues[s], tempValues[s], opdp );
                }

                retVal = new Coverage( tempCov.getGeometry(), optDepthValues, Float.NaN );
            }
        }
        return retVal;
    }

    /**
     * Returns the incoming opdp when any brightness or temperature input is NaN or when the index
     * is not positive. Returns NaN when only the moisture is NaN, and otherwise the forward
     * optical depth for that moisture. Unlike the search, this path applies no temperature
     * threshold.
     */
    public static float calculateOpticalDepth( final Coefficients cs, final float d69hValue, final float d69vValue,
                    final float sdMistValue, final float tempValue, float opdp )
    {

        if( !Float.isNaN( d69hValue ) && !Float.isNaN( d69vValue ) && !Float.isNaN( tempValue ) )
        {
            double mpdi = ( d69vValue - d69hValue ) / ( d69vValue + d69hValue );
            if( mpdi > 0 )
            {
                float tempCelvinValue = 44.8f + ( tempValue * 0.893f );
                opdp = Float.NaN;
                if( !Float.isNaN( sdMistValue ) )
                {
                    opdp = getOptDepthValue( tempCelvinValue, ( float )mpdi, sdMistValue, cs );
                }
            }
        }
        return opdp;
    }

    /**
     * Runs the emissivity chain once with soilMoist as the moisture and turns the result into an
     * optical depth through kcurven. A negative result is returned as is and only logged.
     */
    protected static float getOptDepthValue( final float temp, final float mpdi, final float soilMoist,
                                             final Coefficients coefOutput )
    {
        float opdp;
        Complex wcm = wang( coefOutput.getSoilPorosity(), coefOutput.getSoilMoisture(), temp, coefOutput.getFrequency(), soilMoist );
        double[] roughSurfaceEmiss = emissivity( fresnel( wcm, coefOutput.getIncidenceAngle() ), coefOutput.getRoughness(), coefOutput.getPolarizationFraction() );
        opdp = ( float )kcurven( mpdi, roughSurfaceEmiss, coefOutput.getScatteringAlbedo(), coefOutput.getIncidenceAngle() );
        if( opdp < 0 && log.isDebugEnabled() )
        {
            log.debug( "---- Optical Depth negative for SoilMoisture " + soilMoist + " Opt Depth = " + opdp );
        }
        return opdp;
    }

    /**
     * Chains the dielectric mix for moisture mean into Fresnel reflectivities and then into
     * emissivities, returning the horizontal value at index 0 and the vertical at index 1.
     */
    private static double[] getRoughSurfaceEmissivity( final float temp, final float mean, final Coefficients coefOutput )
    {
        double fresnel[] = fresnel( wang( coefOutput.getSoilPorosity(), coefOutput.getSoilMoisture(), temp, coefOutput.getFrequency(), mean ), coefOutput.getIncidenceAngle() );
        double[] emisshq = emissivity( fresnel, coefOutput.getRoughness(), coefOutput.getPolarizationFraction() );
        return emisshq;
    }

    /**
     * Mixes the two reflectivities by q and damps them by exp(-f) before subtracting from 1: e_h =
     * 1 − ((1 − q)·h + q·v)·e^(−f), and the vertical value swaps h and v. With q = 0 and f = 0,
     * each emissivity is one minus its own reflectivity.
     */
    private static double[] emissivity( final double[] fresnelhq, final float f, final float q )
    {
        double h = fresnelhq[0];
        double v = fresnelhq[1];
        double[] emisshq = new double[2];
        emisshq[0] = 1 - ( ( 1.0 - q ) * h + q * v ) * Math.exp( -f );
        emisshq[1] = 1 - ( ( 1.0 - q ) * v + q * h ) * Math.exp( -f );
        return emisshq;
    }

    /**
     * Uses the magnitude of the complex constant as a real value ab, and kb = sqrt(ab − sin²θ).
     * Index 0 holds ((cosθ − kb)/(cosθ + kb))² and index 1 holds ((ab·cosθ − kb)/(ab·cosθ + kb))².
     * Example: ab = 1 gives kb = cosθ, so both values are 0.
     */
    private static double[] fresnel( final Complex wc, final float incidenceAngle )
    {
        double ab = wc.abs();
        double kb = Math.sqrt( ab - Math.pow( Math.sin( incidenceAngle ), 2 ) );
        double ct = Math.cos( incidenceAngle );
        double[] fresnelhq = new double[2];
        fresnelhq[0] = Math.pow( ( ct - kb ) / ( ct + kb ), 2 );
        fresnelhq[1] = Math.pow( ( ab * ct - kb ) / ( ab * ct + kb ), 2 );
        return fresnelhq;
    }

    /**
     * Inverts for optical depth. fun3 depends on the vertical-minus-horizontal emissivity gap
     * divided by the index, and fun2 depends only on the albedo. The result is cosθ times the log
     * of fun3·fun2 plus the root of (fun3·fun2)² + fun3 + 1. A negative root argument gives NaN,
     * and the result can be negative, which callers log.
     */
    private static double kcurven( final float mpdi, final double[] emisshq, final float scatteringAlbedo, final float incidenceAngle )
    {
        double h = emisshq[0];
        double v = emisshq[1];
        double fun3 = .5 * ( ( v - h ) / mpdi - v - h );
        double fun2 = .5 * ( scatteringAlbedo / ( 1.0f - scatteringAlbedo ) );
        double kcur = Math.cos( incidenceAngle ) * Math.log( fun3 * fun2 + Math.sqrt( Math.pow( fun3 * fun2, 2 ) + fun3 + 1 ) );
        return kcur;
    }

    /**
     * Sums three terms: the surface term tsurf·emiss·dexp, the layer term (1 − ω)·tsurf·(1 −
     * dexp), and that layer term weighted by (1 − emiss) and dexp. A positive atmOpacity replaces
     * the result with ha plus the result attenuated by antd, plus a term in (1 − emiss) and dexp
     * squared. An opacity of zero or less skips that step.
     */
    private static double radtrans( final float tsurf, final double emiss, final double dexp, final float scatteringAlbedo, final float atmOpacity, final float incidenceAngle )
    {
        double bri;
        bri = tsurf * emiss * dexp + ( 1.0f - scatteringAlbedo ) * tsurf * ( 1 - dexp ) + ( 1 - emiss ) * ( 1.0f - scatteringAlbedo ) * tsurf * ( 1 - dexp ) * dexp;
        if( atmOpacity > 0 )
        {
            double antd = Math.exp( -atmOpacity / Math.cos( incidenceAngle ) );
            double ha = ( 70.2 + 0.72 * tsurf ) * ( 1 - antd );
            double hd = antd * ( bri + ( 1 - emiss ) * ( ha + 2.7 * antd ) * dexp * dexp );
            bri = ha + hd;
        }
        return bri;
    }

    /**
     * Mixes complex constants for ice, air, rock and water into a soil constant for moisture c,
     * where p is the first argument. y and ft come from the second argument; with the default
     * 0.13, y = 0.4069 and ft = 0.2287. At or below ft, the absorbed value is ice + (water −
     * ice)·(c/ft)·y and the soil value is c·absorbed + (p − c)·air + (1 − p)·rock. Above ft, the
     * absorbed value is ice + (water − ice)·y and the soil value is ft·absorbed + (c − ft)·water +
     * (p − c)·air + (1 − p)·rock.
     */
    private static Complex wang( final float vsand, final float vclay, final float temp, final float freq, final float c )
    {
        Complex ea, epsltmp, epslt;
        Complex ei = getDielectricConstantIce();
        Complex ew = getDielectricConstantAir();
        epslt = getDielectricConstantRock();
        // Multiplies the frequency by 1e9 before the water formula uses it.
        Complex er = getDielectricConstantWater( temp, freq * 1000000000 );

        float y = -0.57f * vclay + 0.481f;
        float ft = 0.49f * vclay + 0.165f;
        if( c <= ft )
        {
            epsltmp = getDielectricConstantAbsorbedWaterForSoilWaterLESoilMoisture( er, ei, c, ft, y );
            ea = epsltmp;
            epslt = getDielectricConstantSoilForSoilWaterLESoilMoisture( ew, epslt, ea, c, vsand );
        }
        else
        {
            epsltmp = getDielectricConstantAbsorbedWaterForSoilWaterGTSoilMoisture( er, ei, y );
            epslt = getDielectricConstantSoilForSoilWaterGTSoilMoisture( er, ew, epslt, epsltmp, c, ft, vsand );
        }
        return epslt;

    }

    /**
     * Variable names differ from parameter names. Through wang's call, ex receives the absorbed
     * value, ew the water constant, ea the air constant and er the rock constant.
     */
    private static Complex getDielectricConstantSoilForSoilWaterGTSoilMoisture( Complex er, Complex ew, Complex epslt, Complex epsltmp, float c, float ft, float p )
    {
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable( "wc", c );
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable( "wt", ft );
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable( "p", p );
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable( "ex", epsltmp );
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable( "ew", er );
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable( "ea", ew );
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable( "er", epslt );
        return ( Complex )eSoilForSoilWaterGTSoilMoistureFunction.getValueAsObject();
    }

    private static JepPlus eSoilForSoilWaterGTSoilMoisture()
    {
        JepPlus expression = new JepPlus();
        expression.addComplex();
        expression.addStandardFunctions();
        expression.setAllowUndeclared( true );
        String formula = "wt * ex + (wc - wt) * ew + (p - wc) * ea + ( 1 - p ) * er";
        expression.parseExpression( formula );
        return expression;
    }

    /**
     * Through wang's call, ex receives the absorbed value, ea the air constant and er the rock
     * constant.
     */
    private static Complex getDielectricConstantSoilForSoilWaterLESoilMoisture( Complex ea, Complex ew, Complex epslt, float c, float vsand )
    {
        eSoilForSoilWaterLESoilMoistureFunction.addVariable( "wc", c );
        eSoilForSoilWaterLESoilMoistureFunction.addVariable( "ex", epslt );
        eSoilForSoilWaterLESoilMoistureFunction.addVariable( "p", vsand );
        eSoilForSoilWaterLESoilMoistureFunction.addVariable( "ea", ea );
        eSoilForSoilWaterLESoilMoistureFunction.addVariable( "er", ew );
        return ( Complex )eSoilForSoilWaterLESoilMoistureFunction.getValueAsObject();
    }

    private static JepPlus eSoilForSoilWaterLESoilMoisture()
    {
        JepPlus expression = new JepPlus();
        expression.addComplex();
        expression.addStandardFunctions();
        expression.setAllowUndeclared( true );
        String formula = "wc * ex + (p - wc)* ea + ( 1 - p ) * er";
        expression.parseExpression( formula );
        return expression;
    }

    /**
     * The value is linear in c: at c = 0 it is the ice constant, and at c = ft it equals the value
     * of the above-ft formula, so the two branches meet.
     */
    private static Complex getDielectricConstantAbsorbedWaterForSoilWaterLESoilMoisture( Complex er, Complex ei, float c, float ft, float y )
    {
        eAbsWaterForSoilWaterLESoilMoistureFunction.addVariable( "ei", ei );
        eAbsWaterForSoilWaterLESoilMoistureFunction.addVariable( "ew", er );
        eAbsWaterForSoilWaterLESoilMoistureFunction.addVariable( "wc", c );
        eAbsWaterForSoilWaterLESoilMoistureFunction.addVariable( "wt", ft );
        eAbsWaterForSoilWaterLESoilMoistureFunction.addVariable( "y", y );
        return ( Complex )eAbsWaterForSoilWaterLESoilMoistureFunction.getValueAsObject();
    }

    private static JepPlus eAbsorbedWaterForSoilWaterLESoilMoisture()
    {
        JepPlus expression = new JepPlus();
        expression.addComplex();
        expression.addStandardFunctions();
        expression.setAllowUndeclared( true );
        String formula = "ei + (ew-ei) * (wc / wt) *y";
        expression.parseExpression( formula );
        return expression;
    }

    private static Complex getDielectricConstantAbsorbedWaterForSoilWaterGTSoilMoisture( Complex er, Complex ei, float y )
    {
        eAbsWaterForSoilWaterGTSoilMoistureFunction.addVariable( "ei", ei );
        eAbsWaterForSoilWaterGTSoilMoistureFunction.addVariable( "ew", er );
        eAbsWaterForSoilWaterGTSoilMoistureFunction.addVariable( "y", y );
        return ( Complex )eAbsWaterForSoilWaterGTSoilMoistureFunction.getValueAsObject();
    }

    private static JepPlus eAbsorbedWaterForSoilWaterGTSoilMoisture()
    {
        JepPlus expression = new JepPlus();
        expression.addComplex();
        expression.addStandardFunctions();
        expression.setAllowUndeclared( true );
        String formula = "ei + (ew-ei) * y";
        expression.parseExpression( formula );
        return expression;
    }

    private static Complex getDielectricConstantIce()
    {
        double epsii = 3.2;
        double epsii1 = 0.1;
        return new Complex( epsii, epsii1 );
    }

    private static Complex getDielectricConstantAir()
    {
        double epsai = 1;
        double epsai1 = 0;
        return new Complex( epsai, epsai1 );
    }

    private static Complex getDielectricConstantRock()
    {
        double er = 5.5;
        double ei = 0.2;
        return ( new Complex( er, ei ) );
    }

    /**
     * tw is temp minus 273.15, and epsws and epsw0 are cubic polynomials in tw. With x =
     * epsws·frequency, the real part is 4.9 + (epsw0 − 4.9)/(1 + x²) and the imaginary part is
     * x·(epsw0 − 4.9)/(1 + x²). At x = 0 the value is epsw0 with no imaginary part.
     */
    private static Complex getDielectricConstantWater( final float temp, final float frequency )
    {
        float k1 = 4.9f;
        float tw = ( temp - 273.15f );
        double epsws = 1.1109e-10 - ( 3.824e-12 * tw ) + ( 6.938e-14 * ( tw * tw ) ) - ( 5.096e-16 * ( tw * tw * tw ) );
        double epsw0 = 88.045 - ( 0.4147 * tw ) + ( 6.295e-4 * ( tw * tw ) ) + ( 1.075e-5 * ( tw * tw * tw ) );

        double epswr = k1 + ( ( epsw0 - k1 ) / ( 1 + Math.pow( ( epsws * frequency ), 2 ) ) );
        double epswc = ( epsws * frequency * ( epsw0 - k1 ) ) / ( 1 + Math.pow( ( epsws * frequency ), 2 ) );

        // The parser only assembles ewr + ewc·i from the two numbers just computed.
        dielectricConstantWaterFunction.addVariable( "ewr", epswr );
        dielectricConstantWaterFunction.addVariable( "ewc", epswc );

        return ( ( Complex )dielectricConstantWaterFunction.getValueAsObject() );
    }

    private static JepPlus dielectricConstantWater()
    {
        JepPlus expression = new JepPlus();
        expression.addComplex();
        expression.addStandardFunctions();
        expression.setAllowUndeclared( true );
        String formula = "ewr+ewc*i";
        expression.parseExpression( formula );
        return ( expression );
    }

    private static JepPlus convertToCelvin()
    {
        JepPlus expression = new JepPlus();
        expression.addComplex();
        expression.addStandardFunctions();
        expression.setAllowUndeclared( true );
        String formula = "temp - 273.15";
        expression.parseExpression( formula );
        return ( expression );
    }

    private static JepPlus relaxTimeofWater()
    {
        JepPlus expression = new JepPlus();
        expression.addComplex();
        expression.addStandardFunctions();
        expression.setAllowUndeclared( true );
        String formula = "1.1109e-10 - 3.824e-12 * tempToCelvin + 6.938e-14 * (tempToCelvin * tempToCelvin) - 5.096e-16 * (tempToCelvin * tempToCelvin * tempToCelvin)";
        expression.parseExpression( formula );
        return ( expression );
    }

    private static JepPlus mpdi()
    {
        JepPlus expression = new JepPlus();
        expression.addComplex();
        expression.addStandardFunctions();
        expression.setAllowUndeclared( true );
        String formula = "(d69v - d69h) / (d69v + d69h)";
        expression.parseExpression( formula );
        return expression;
    }

    /**
     * A mutable parameter set whose field initializers are the defaults used when a caller passes
     * null. sPorosity enters the mixing model as p, and sMoisture sets ft and y. frequency feeds
     * the water formula; incidenceAngle, scatteringAlbedo and atmOpacity feed the transfer steps;
     * polarizationFraction and roughness feed the emissivity step.
     */
    public static class Coefficients
    {
        private float sPorosity = 0.44f;
        private float frequency = 10.65f;
        private float sMoisture = 0.13f;
        private float incidenceAngle = 0.9599311f;
        private float scatteringAlbedo = 0.06f;
        private float atmOpacity = 0.01f;
        private float polarizationFraction = 0.127f;
        private float roughness = 0.18f;

        public Coefficients()
        {
        }

        public void setSoilPorosity( float sPorosity )
        {
            this.sPorosity = sPorosity;
        }

        /**
         * Sets the frequency value
         *
         * @param frequency frequency value in GHz
         */
        public void setFrequency( float frequency )
        {
            this.frequency = frequency;
        }

        public void setSoilMoisture( float sMoisture )
        {
            this.sMoisture = sMoisture;
        }

        /**
         * Sets the incidence angle
         *
         * @param incidenceAngle incidence angle in radians
         */
        public void setIncidenceAngle( float incidenceAngle )
        {
            this.incidenceAngle = incidenceAngle;
        }

        public void setScatteringAlbedo( float scatteringAlbedo )
        {
            this.scatteringAlbedo = scatteringAlbedo;
        }

        public void setAtmosphericOpacity( float atmOpacity )
        {
            this.atmOpacity = atmOpacity;
        }

        public void setPolarizationFraction( float polarizationFraction )
        {
            this.polarizationFraction = polarizationFraction;
        }

        public void setRoughness( float roughness )
        {
            this.roughness = roughness;
        }

        public float getSoilPorosity()
        {
            return sPorosity;
        }

        public float getFrequency()
        {
            return frequency;
        }

        public float getSoilMoisture()
        {
            return sMoisture;
        }

        public float getIncidenceAngle()
        {
            return incidenceAngle;
        }

        public float getScatteringAlbedo()
        {
            return scatteringAlbedo;
        }

        public float getAtmOpacity()
        {
            return atmOpacity;
        }

        public float getPolarizationFraction()
        {
            return polarizationFraction;
        }

        public float getRoughness()
        {
            return roughness;
        }
    }

}

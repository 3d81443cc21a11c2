/*
 * Retrieves soil water content for each grid cell by forward-modelling microwave brightness
 * temperatures. The chain runs from a complex soil permittivity (wang), through smooth-surface
 * reflectivities (fresnel) and rough-surface emissivities (emissivity), to vegetation optical
 * depth from the polarization difference index (kcurven) and a modelled horizontal brightness
 * (radtrans). The soil moisture grid method searches water content per cell until the modelled
 * value is closest to the observed d10h; the optical depth grid method instead takes a given
 * moisture grid and evaluates optical depth directly. Five static JepPlus parsers are shared by
 * every call: each evaluation first binds its variables with addVariable and then reads the value.
 */
package nl.ixvodex.fews.system.plugin.transformation.functions;

import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;
import org.nfunk.jep.type.Complex;

/**
 * Only static members are used, and the private constructor keeps the class from being
 * instantiated.
 */
public class SoilMoisture {

    private static final Logger log = Logger.getLogger(SoilMoisture.class);

    /**
     * Each parser is built once at class load with complex arithmetic enabled and undeclared
     * variables allowed, so its variables only exist once a caller binds them with addVariable
     * before getValueAsObject.
     */
    final static private JepPlus dielectricConstantWaterFunction = dielectricConstantWater();
    final static private JepPlus eAbsWaterForSoilWaterGTSoilMoistureFunction = eAbsorbedWaterForSoilWaterGTSoilMoisture();
    final static private JepPlus eAbsWaterForSoilWaterLESoilMoistureFunction = eAbsorbedWaterForSoilWaterLESoilMoisture();
    final static private JepPlus eSoilForSoilWaterLESoilMoistureFunction = eSoilForSoilWaterLESoilMoisture();
    final static private JepPlus eSoilForSoilWaterGTSoilMoistureFunction = eSoilForSoilWaterGTSoilMoisture();

    private SoilMoisture() {

    }

    /**
     * Returns null when either d10 series is unreliable at iTime, and also returns null when only
     * the brightness series is unreliable, because gridCoverage is never assigned. A null c is
     * replaced by default Coefficients. Every buffer is sized from the d10h geometry, so all three
     * coverages must hold that many cells. The result takes its geometry from the brightness
     * coverage.
     */
    public static Coverage getSoilMoistureValue(int iTime, final TimeSeriesArray swTbrightnessGridArray,
                                                final TimeSeriesArray d10vGridArray, final TimeSeriesArray d10hGridArray,
                                                Coefficients c) throws Exception {
        if (d10hGridArray.isValueReliable(iTime) && d10vGridArray.isValueReliable(iTime)) {
            if (c == null) {
                c = new Coefficients();
            }

            Coverage gridCoverage = null;
            Coverage d10vGridCoverage = d10vGridArray.getCoverage(iTime);
            Coverage d10hGridCoverage = d10hGridArray.getCoverage(iTime);
            if (swTbrightnessGridArray.isValueReliable(iTime)) {
                int count = d10hGridCoverage.getGeometry().size();
                float[] d10hValues = new float[count];
                float[] d10vValues = new float[count];
                d10vGridCoverage.read(d10vValues);
                d10hGridCoverage.read(d10hValues);

                Coverage swTempGridCoverage = swTbrightnessGridArray.getCoverage(iTime);
                float[] swTBrightnessValues = new float[count];
                swTempGridCoverage.read(swTBrightnessValues);

                float[] sWater = new float[count];
                for (int iValue = 0; iValue < count; iValue++) {
                    float d10h = d10hValues[iValue];
                    float d10v = d10vValues[iValue];
                    float brightness = swTBrightnessValues[iValue];
                    float water = Float.NaN;
                    // water starts as NaN, so a cell whose inputs are NaN or whose mpdi is not
                    // positive stays NaN.
                    water = calculateSoilMoisture(c, d10h, d10v, brightness, water);
                    sWater[iValue] = water;
                }
                gridCoverage = new Coverage(swTempGridCoverage.getGeometry(), sWater);
            }
            return gridCoverage;
        }
        return null;
    }
    /**
     * Returns the water argument unchanged when mpdi <= 0, and NaN when any input is NaN. Example:
     * d10v=250 and d10h=230 give mpdi=20/480≈0.042; brightness 300 maps to a soil temperature of
     * 0.893*300+44.8=312.7. If d10v+d10h is zero and both are zero, mpdi is NaN, fails the > 0
     * test, and water is returned.
     */
    public static float calculateSoilMoisture(Coefficients c, float d10h, float d10v, float brightness, float water) {
        if (!Float.isNaN(d10h) && !Float.isNaN(d10v) && !Float.isNaN(brightness)) {
            float mpdi = (d10v - d10h) / (d10v + d10h);
            if (mpdi > 0) {
                float swTemp = 0.893f * brightness + 44.8f;
                float value = getSoilMoistureValue(swTemp, mpdi, d10h, c);
                water = value;
            }
        } else {
            water = Float.NaN;
        }
        return water;
    }

    /**
     * Below or at 270 K the result is NaN. Otherwise water content steps 0, 0.01, … for at most 80
     * steps (up to 0.79) and keeps the step with the smallest |d10h − modelled Tb|. The loop stops
     * at the first step whose difference rises above the best so far, so it assumes a single
     * minimum. An equal difference continues the search, and the best step is returned even if no
     * rise is ever seen.
     */
    protected static float getSoilMoistureValue(float swTemp, float mpdi, float d10h, Coefficients c) {
        int nCount = 80;
        if (swTemp > 270) {
            float sWater = 0, sWaterMin = 0;
            float minDiff = 9999, diff;
            int iCount = 0;
            while (iCount < nCount) {
                Complex eWang = wang(c.getSoilPorosity(), c.getSoilMoisture(), swTemp, c.getFrequency(), sWater);
                double[] ssEmissivity = fresnel(eWang, c.getIncidenceAngle());
                double[] rsEmissivity = emissivity(ssEmissivity, c.getRoughness(), c.getPolarizationFraction());
                double optDepth = kcurven(mpdi, rsEmissivity, c.getScatteringAlbedo(), c.getIncidenceAngle());
                // Transmissivity is exp(−τ/cosθ); with the default angle of 0.9599311 rad (about
                // 55°), cosθ≈0.574, so τ=0.1 gives about 0.84.
                double vegTransmissivity = Math.exp(-optDepth / Math.cos(c.getIncidenceAngle()));
                // Only the horizontal emissivity (index 0) enters the model, matching the
                // comparison against d10h.
                float tb = (float) radtrans(swTemp, rsEmissivity[0], vegTransmissivity, c.getScatteringAlbedo(), c.getAtmOpacity(), c.getIncidenceAngle());
                diff = Math.abs(d10h - tb);
                if (diff < minDiff) {
                    minDiff = diff;
                    sWaterMin = sWater;
                }
                if (diff > minDiff) {
                    // A negative optical depth is only logged, and only when the search stops
                    // early.
                    if (optDepth < 0.0 && log.isDebugEnabled()) {
                        log.debug("---- Optical Depth Less than at count " + iCount + " Opt Depth = " + optDepth);
                    }
                    break;
                }
                sWater = sWater + 0.01f;
                iCount++;
            }
            return sWaterMin;
        }
        return Float.NaN;
    }

    /**
     * Gating and null results match the soil moisture grid method. The moisture coverage is read
     * at iTime without a reliability check, and it must also hold count cells.
     */
    public static Coverage getOpticalDepthValue(int iTime, final TimeSeriesArray swTbrightnessGridArray,
                                                final TimeSeriesArray d10vGridArray, final TimeSeriesArray d10hGridArray,
                                                TimeSeriesArray soilMoistureArray, Coefficients c) throws Exception {
        if (d10hGridArray.isValueReliable(iTime) && d10vGridArray.isValueReliable(iTime)) {
            if (c == null) {
                c = new Coefficients();
            }
            Coverage gridCoverage = null;
            Coverage d10vGridCoverage = d10vGridArray.getCoverage(iTime);
            Coverage d10hGridCoverage = d10hGridArray.getCoverage(iTime);
            Coverage soilMoistureCoverage = soilMoistureArray.getCoverage(iTime);

            if (swTbrightnessGridArray.isValueReliable(iTime)) {
                int count = d10hGridCoverage.getGeometry().size();
                float[] d10hValues = new float[count];
                float[] d10vValues = new float[count];
                d10vGridCoverage.read(d10vValues);
                d10hGridCoverage.read(d10hValues);

                Coverage swTempGridCoverage = swTbrightnessGridArray.getCoverage(iTime);
                float[] swTBrightnessValues = new float[count];
                swTempGridCoverage.read(swTBrightnessValues);

                float[] sWater = new float[count];
                soilMoistureCoverage.read(sWater);

                float[] optDepth = new float[count];
                for (int iValue = 0; iValue < count; iValue++) {
                    float d10h = d10hValues[iValue];
                    float d10v = d10vValues[iValue];
                    float water = sWater[iValue];
                    float brightness = swTBrightnessValues[iValue];
                    float depht = Float.NaN;
                    // depht starts as NaN, so cells skipped by calculateOpticalDepht stay NaN.
                    depht = calculateOpticalDepht(c, d10h, d10v, water, brightness, depht);
                    optDepth[iValue] = depht;
                }
                gridCoverage = new Coverage(swTempGridCoverage.getGeometry(), optDepth);
            }
            return gridCoverage;
        }
        return null;
    }

    /**
     * Water is not part of the NaN guard. When mpdi > 0, a NaN water yields NaN; when an input is
     * NaN or mpdi <= 0, the depht argument is returned as given.
     */
    public static float calculateOpticalDepht(Coefficients c, float d10h, float d10v, float water, float brightness, float depht) {
        if (!Float.isNaN(d10h) && !Float.isNaN(d10v) && !Float.isNaN(brightness)) {
            float mpdi = (d10v - d10h) / (d10v + d10h);
            if (mpdi > 0) {
                float swTemp = 0.893f * brightness + 44.8f;
                float value = Float.NaN;
                if (!Float.isNaN(water)) {
                    value = getOptDepthValue(swTemp, mpdi, water, c);
                }

                depht = value;
            }

        }
        return depht;
    }

    /**
     * Evaluates the same permittivity, Fresnel and roughness chain as one search step, but only
     * once and without radtrans or the 270 K check. The optical depth can come out negative, which
     * is logged at debug level and still returned.
     */
    protected static float getOptDepthValue(float swTemp, float mpdi, float sWater, Coefficients c) {
        Complex eWang = wang(c.getSoilPorosity(), c.getSoilMoisture(), swTemp, c.getFrequency(), sWater);
        double[] ssEmissivity = fresnel(eWang, c.getIncidenceAngle());
        double[] rsEmissivity = emissivity(ssEmissivity, c.getRoughness(), c.getPolarizationFraction());

        float value = (float) kcurven(mpdi, rsEmissivity, c.getScatteringAlbedo(), c.getIncidenceAngle());
        if (value < 0.0f && log.isDebugEnabled()) {
            log.debug("---- Optical Depth negative for SoilMoisture " + sWater + " Opt Depth = " + value);
        }
        return value;
    }

    /**
     * Composes wang, fresnel and emissivity into rough-surface emissivities, with H at index 0 and
     * V at index 1.
     */
    private static double[] getRoughSurfaceEmissivity(float swTemp, float sWater, Coefficients c) {
        Complex eWang = wang(c.getSoilPorosity(), c.getSoilMoisture(), swTemp, c.getFrequency(), sWater);
        double[] ssEmissivity = fresnel(eWang, c.getIncidenceAngle());
        return emissivity(ssEmissivity, c.getRoughness(), c.getPolarizationFraction());
    }

    /**
     * Rough-surface emissivity e = 1 − ((1−q)·r_own + q·r_other)·exp(−h). Example for H: rH=0.3,
     * rV=0.1, q=0.127, h=0.18 gives 0.2746·0.8353≈0.229, so eH≈0.771.
     */
    private static double[] emissivity(double[] ssEmissivity, float h, float q) {
        double rH = ssEmissivity[0];
        double rV = ssEmissivity[1];

        double[] rsEmissivity = new double[2];
        rsEmissivity[0] = 1 - ((1.0 - q) * rH + q * rV) * Math.exp(-h);
        rsEmissivity[1] = 1 - ((1.0 - q) * rV + q * rH) * Math.exp(-h);

        return rsEmissivity;
    }

    /**
     * Uses only the modulus of the complex permittivity and drops its phase. a=cosθ and
     * b=√(|ε|−sin²θ). Index 0 is the H reflectivity and index 1 is V. Example: |ε|=4 at θ=0 gives
     * a=1 and b=2, so both reflectivities are (1/3)²≈0.111. If |ε| < sin²θ, b is NaN.
     */
    private static double[] fresnel(Complex eWang, float incidenceAngle) {
        double eWangAbs = eWang.abs();
        double b = Math.sqrt(eWangAbs - Math.pow(Math.sin(incidenceAngle), 2));
        double a = Math.cos(incidenceAngle);
        double[] ssEmissivity = new double[2];
        ssEmissivity[0] = Math.pow((a - b) / (a + b), 2);
        ssEmissivity[1] = Math.pow((eWangAbs * a - b) / (eWangAbs * a + b), 2);

        return ssEmissivity;
    }

    /**
     * τ = cosθ·ln(a·d + √((a·d)² + a + 1)), where a comes from the emissivity difference divided
     * by mpdi and d = 0.5·ω/(1−ω). The default ω=0.06 gives d≈0.0319. An argument below 1 yields a
     * negative τ, and a negative radicand yields NaN.
     */
    private static double kcurven(float mpdi, double[] rsEmissivity, float scatteringAlbedo, float incidenceAngle) {
        double eH = rsEmissivity[0];
        double eV = rsEmissivity[1];
        double a = 0.5 * ((eV - eH) / mpdi - eV - eH);
        double d = 0.5 * (scatteringAlbedo / (1 - scatteringAlbedo));
        return Math.cos(incidenceAngle) * Math.log(a * d + Math.sqrt(Math.pow(a * d, 2) + a + 1));
    }

    /**
     * Sums three terms: soil emission through the canopy, upward canopy emission, and downward
     * canopy emission reflected by the soil and passed back through the canopy. An atmosphere is
     * applied only when atmOpacity > 0.
     */
    private static double radtrans(float tempSoil, double eH, double vegTransmissivity, float scatteringAlbedo,
                                   float atmOpacity, float incidenceAngle) {
        double tempBrightness = tempSoil * eH * vegTransmissivity + (1 - scatteringAlbedo) * tempSoil
                * (1 - vegTransmissivity)
                + (1 - eH) * (1 - scatteringAlbedo) * tempSoil * (1 - vegTransmissivity) * vegTransmissivity;

        if (atmOpacity > 0) //There is an atmosphere
        {
            double atmTransmissitivity = Math.exp(-atmOpacity / Math.cos(incidenceAngle));
            // Example: a 300 K soil gives a mean atmospheric temperature of 70.2+0.72·300=286.2 K.
            double tempMean = 70.2 + 0.72 * tempSoil; // Mean temp. of the atm.
            double tempUp = tempMean * (1 - atmTransmissitivity);
            // Downwelling emission is taken equal to upwelling, and the 2.7 K background is
            // attenuated once more before surface reflection.
            double tempDn = tempUp;
            double tempExtra = 2.7; // Extraterrestrial temp.
            tempBrightness = atmTransmissitivity * (tempBrightness + (1 - eH) * (tempDn + tempExtra * atmTransmissitivity) *
                    vegTransmissivity * vegTransmissivity)
                    + tempUp;
        }
        return tempBrightness;
    }

    /**
     * Frequency is given in GHz and converted to Hz, so the default 10.65 becomes 1.065e10. The
     * transition moisture wt and factor y come from the coefficient soil moisture; the default
     * 0.13 gives wt=0.2287 and y≈0.407. Water content at or below wt uses the first mixing branch,
     * and anything above uses the second.
     */
    private static Complex wang(float sPorosity, float sMoisture, float swTemp, float frequency, float sWater) {
        float fconv;
        Complex eWang;
        // Frequency to Hz
        fconv = frequency * 1000000000;
        // Get dielectric constants
        Complex eIce = getDielectricConstantIce();
        Complex eAir = getDielectricConstantAir();
        Complex eRock = getDielectricConstantRock();
        Complex eWater = getDielectricConstantWater(swTemp, fconv);

        float y = -0.57f * sMoisture + 0.481f;
        float wt = 0.49f * sMoisture + 0.165f;

        if (sWater <= wt) {
            Complex eAbsWater = getDielectricConstantAbsorbedWaterForSoilWaterLESoilMoisture(eWater, eIce, sWater, wt, y);
            eWang = getDielectricConstantSoilForSoilWaterLESoilMoisture(eAir, eRock, eAbsWater, sWater, sPorosity);

        } else {
            Complex eAbsWater = getDielectricConstantAbsorbedWaterForSoilWaterGTSoilMoisture(eWater, eIce, y);
            eWang = getDielectricConstantSoilForSoilWaterGTSoilMoisture(eWater, eAir, eRock, eAbsWater, sWater, wt, sPorosity);
        }
        return eWang;
    }

    /**
     * Volume-weighted mix: wt of absorbed water, wc−wt of free water, p−wc of air and 1−p of rock.
     */
    private static Complex getDielectricConstantSoilForSoilWaterGTSoilMoisture(Complex ew, Complex ea, Complex er, Complex ex, float wc, float wt, float p) {
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable("wc", wc);
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable("wt", wt);
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable("p", p);
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable("ex", ex);
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable("ew", ew);
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable("ea", ea);
        eSoilForSoilWaterGTSoilMoistureFunction.addVariable("er", er);
        return (Complex) eSoilForSoilWaterGTSoilMoistureFunction.getValueAsObject();
    }

    /**
     * Parsed once into the shared field; the variables are bound per call by the matching getter.
     */
    private static JepPlus eSoilForSoilWaterGTSoilMoisture() {
        JepPlus function = new JepPlus();
        function.addComplex();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);
        function.parseExpression("wt * ex + (wc - wt) * ew + (p - wc) * ea + ( 1 - p ) * er");
        return function;
    }

    /**
     * Below the transition, all water wc counts as absorbed water ex, with p−wc air and 1−p rock.
     */
    private static Complex getDielectricConstantSoilForSoilWaterLESoilMoisture(Complex ea, Complex er, Complex ex, float wc, float p) {
        eSoilForSoilWaterLESoilMoistureFunction.addVariable("wc", wc);
        eSoilForSoilWaterLESoilMoistureFunction.addVariable("ex", ex);
        eSoilForSoilWaterLESoilMoistureFunction.addVariable("p", p);
        eSoilForSoilWaterLESoilMoistureFunction.addVariable("ea", ea);
        eSoilForSoilWaterLESoilMoistureFunction.addVariable("er", er);
        return (Complex) eSoilForSoilWaterLESoilMoistureFunction.getValueAsObject();
    }

    private static JepPlus eSoilForSoilWaterLESoilMoisture() {
        JepPlus function = new JepPlus();
        function.addComplex();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);
        function.parseExpression("wc * ex + (p - wc)* ea + ( 1 - p ) * er");
        return function;
    }

    /**
     * Rises linearly from the ice value at wc=0 to ei+(ew−ei)·y at wc=wt, which equals the
     * above-transition value, so the two branches meet at wt.
     */
    private static Complex getDielectricConstantAbsorbedWaterForSoilWaterLESoilMoisture(Complex ew, Complex ei, float wc, float wt, float y) {
        eAbsWaterForSoilWaterLESoilMoistureFunction.addVariable("ei", ei);
        eAbsWaterForSoilWaterLESoilMoistureFunction.addVariable("ew", ew);
        eAbsWaterForSoilWaterLESoilMoistureFunction.addVariable("wc", wc);
        eAbsWaterForSoilWaterLESoilMoistureFunction.addVariable("wt", wt);
        eAbsWaterForSoilWaterLESoilMoistureFunction.addVariable("y", y);
        return (Complex) eAbsWaterForSoilWaterLESoilMoistureFunction.getValueAsObject();
    }

    private static JepPlus eAbsorbedWaterForSoilWaterLESoilMoisture() {
        JepPlus function = new JepPlus();
        function.addComplex();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);
        function.parseExpression("ei + (ew-ei) * (wc / wt) *y");
        return function;
    }

    /**
     * Independent of water content; this is the value the below-transition formula reaches at
     * wc=wt.
     */
    private static Complex getDielectricConstantAbsorbedWaterForSoilWaterGTSoilMoisture(Complex ew, Complex ei, float y) {
        eAbsWaterForSoilWaterGTSoilMoistureFunction.addVariable("ei", ei);
        eAbsWaterForSoilWaterGTSoilMoistureFunction.addVariable("ew", ew);
        eAbsWaterForSoilWaterGTSoilMoistureFunction.addVariable("y", y);
        return (Complex) eAbsWaterForSoilWaterGTSoilMoistureFunction.getValueAsObject();
    }

    private static JepPlus eAbsorbedWaterForSoilWaterGTSoilMoisture() {
        JepPlus function = new JepPlus();
        function.addComplex();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);
        function.parseExpression("ei + (ew-ei) * y");
        return function;
    }

    /**
     * Fixed complex permittivities of ice, air and rock, independent of temperature and frequency.
     */
    private static Complex getDielectricConstantIce() {
        return new Complex(3.2, 0.1);
    }

    private static Complex getDielectricConstantAir() {
        return new Complex(1, 0);
    }

    private static Complex getDielectricConstantRock() {
        return new Complex(5.5, 0.2);
    }

    /**
     * Debye-type water permittivity. The variable tempToCelvin holds degrees Celsius, and relt is
     * a cubic relaxation time in seconds. Example at 293.15 K (20 °C) and 1.065e10 Hz:
     * relt≈5.83e-11 and relt·f≈0.621. ewo≈80.09, so the real part is ≈4.9+75.19/1.385≈59.2 and the
     * imaginary part is ≈0.621·75.19/1.385≈33.7.
     */
    private static Complex getDielectricConstantWater(float swTemp, float f) {
        float tempToCelvin = swTemp - 273.15f;
        float ewinf = 4.9f;

        double relt = 1.1109e-10 - 3.824e-12 * tempToCelvin + 6.938e-14 * (tempToCelvin * tempToCelvin)
                - 5.096e-16 * (tempToCelvin * tempToCelvin * tempToCelvin);

        double ewo = 88.045 - 0.4147 * tempToCelvin + 0.0006295 * (tempToCelvin * tempToCelvin)
                + 1.075e-05 * (tempToCelvin * tempToCelvin * tempToCelvin);

        double ewr = ewinf + (ewo - ewinf) / (1 + Math.pow(relt * f, 2));

        double ewc = relt * f * (ewo - ewinf) / (1 + Math.pow(relt * f, 2));
        dielectricConstantWaterFunction.addVariable("ewr", ewr);
        dielectricConstantWaterFunction.addVariable("ewc", ewc);
        return (Complex) dielectricConstantWaterFunction.getValueAsObject();
    }

    /**
     * With complex support enabled, i is the imaginary unit, so the result is ewr + ewc·i with a
     * positive imaginary part.
     */
    private static JepPlus dielectricConstantWater() {
        JepPlus function = new JepPlus();
        function.addComplex();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);
        function.parseExpression("ewr+ewc*i");
        return function;
    }

    /**
     * Builds a parser for the same polarization difference ratio that the calculate methods
     * compute inline in float arithmetic.
     */
    private static JepPlus mpdi() {
        JepPlus function = new JepPlus();
        function.addComplex();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);
        function.parseExpression("(d69v - d69h) / (d69v + d69h)");
        return function;
    }

    /**
     * Parser for the Kelvin-to-Celsius offset that getDielectricConstantWater applies inline.
     */
    private static JepPlus convertToCelvin() {
        JepPlus function = new JepPlus();
        function.addComplex();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);
        function.parseExpression("temp - 273.15");
        return function;
    }

    /**
     * Parser for the same relaxation-time cubic evaluated inline in getDielectricConstantWater.
     */
    private static JepPlus relaxTimeofWater() {
        JepPlus function = new JepPlus();
        function.addComplex();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);
        String expression = "1.1109e-10 - 3.824e-12 * tempToCelvin + 6.938e-14 * (tempToCelvin * tempToCelvin)" +
                " - 5.096e-16 * (tempToCelvin * tempToCelvin * tempToCelvin)";
        function.parseExpression(expression);
        return function;
    }

    /**
     * Mutable model parameters passed through every step. A null passed to the grid methods means
     * these defaults are used.
     */
    public static class Coefficients {
        private float sPorosity;
        private float frequency;
        private float sMoisture;
        private float incidenceAngle;
        private float scatteringAlbedo;
        private float atmOpacity;
        private float polarizationFraction;
        private float roughness;

        /**
         * Frequency is in GHz because wang multiplies it by 1e9, and the incidence angle is in
         * radians because it feeds Math.sin and Math.cos.
         */
        public Coefficients() {
            this.sPorosity = 0.44f;
            this.frequency = 10.65f;
            this.sMoisture = 0.13f;
            this.incidenceAngle = 0.9599311f;
            this.scatteringAlbedo = 0.06f;
            this.atmOpacity = 0.01f;
            this.polarizationFraction = 0.127f;
            this.roughness = 0.18f;
        }

        public void setSoilPorosity(float sPorosity) {
            this.sPorosity = sPorosity;
        }

        public void setFrequency(float frequency) {
            this.frequency = frequency;
        }

        /**
         * Sets the parameter that fixes the transition moisture wt and factor y in wang, not the
         * retrieved water content.
         */
        public void setSoilMoisture(float sMoisture) {
            this.sMoisture = sMoisture;
        }

        public void setIncidenceAngle(float incidenceAngle) {
            this.incidenceAngle = incidenceAngle;
        }

        public void setScatteringAlbedo(float scatteringAlbedo) {
            this.scatteringAlbedo = scatteringAlbedo;
        }

        /**
         * A value of zero or below makes radtrans skip the atmospheric terms.
         */
        public void setAtmosphericOpacity(float atmOpacity) {
            this.atmOpacity = atmOpacity;
        }

        public void setPolarizationFraction(float polarizationFraction) {
            this.polarizationFraction = polarizationFraction;
        }

        /**
         * Used as h in exp(−h), so larger values lower the reflectivity and raise the emissivity.
         */
        public void setRoughness(float roughness) {
            this.roughness = roughness;
        }

        public float getSoilPorosity() {
            return sPorosity;
        }

        public float getFrequency() {
            return frequency;
        }

        public float getSoilMoisture() {
            return sMoisture;
        }

        public float getIncidenceAngle() {
            return incidenceAngle;
        }

        public float getScatteringAlbedo() {
            return scatteringAlbedo;
        }

        public float getAtmOpacity() {
            return atmOpacity;
        }

        public float getPolarizationFraction() {
            return polarizationFraction;
        }

        public float getRoughness() {
            return roughness;
        }
    }
}

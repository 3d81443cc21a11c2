/*
 * Computes discharge over a Crump weir with up to three crest sections, using static methods only.
 * The lowest section starts from a free-flow estimate and is refined by getFlowOverCrumpWeir,
 * which recurses until the flow changes by at most 0.05% or the iteration limit is hit. That
 * routine also hands back a velocity head through a one-element array. Sections two and three add
 * that velocity head to their own head and use a single free-flow pass with an optional
 * drowned-flow reduction. The total is the sum of the three section flows. A static loopCounter
 * bounds the recursion and is reset at the start of every getFlow call.
 */
package nl.ixvodex.fews.system.plugin.transformation.functions;

public class CrumpWeir {
    /**
     * Static, so it is shared by every call. getFlow resets it before the lowest-section
     * iteration.
     */
    private static int loopCounter;

    private CrumpWeir(){
        // to prevent instatiation
    }

	/**
	 * @param H1 upstream level
	 * @param H2 downstream level
	 * @param fictitiousGroundLevelLeft fictitious ground level LHS
	 * @param fictitiousGroundLevelRight fictitious ground level RHS
	 * @param numberOfSections numbers of sections
	 * @param crestWidth of weir
	 * @param groundLevelCrestLowest in meters of lowest section (0)
	 * @param groundLevelCrestLowestWeight weight 0 - 1
	 * @param slopeCrestLowest actual slope as fraction, velocity can be switch 1
	 * @param downstreamReductionTypeCrestLowest use the TC^...
	 * @param groundLevelCrestOthers ground level of other sections, actual <minus> 0.8 deducted in Fortran code
	 * @param crestLevels ground level of other sections, actual <minus> 0.8 deducted in Fortran code
	 * @param dischargeCoefficient assume 0.62
	 * @param includeVelocityHead assume false
	 */
	public static float getFlow(float H1, float H2,  float fictitiousGroundLevelLeft, int fictitiousGroundLevelRight,
                                int numberOfSections,
                                float crestWidth,
                                float groundLevelCrestLowest,float groundLevelCrestLowestWeight,
                                float slopeCrestLowest,
                                int downstreamReductionTypeCrestLowest,
                                float[] groundLevelCrestOthers, float[] crestLevels,
                                float dischargeCoefficient,
                                boolean includeVelocityHead) {

        float exponentWeir = 1.5f;
        float bU = groundLevelCrestLowest;
        float bC = crestWidth;
        float bB = groundLevelCrestLowest;

        float reductionFunction = 1.0f; //  initialize
        float[] reductionFunctions = new float[3];
        for (int i = 0; i < reductionFunctions.length; i++) {
            reductionFunctions[i] = 1.0f;
        }
        float q0 = 0.0f;
        float qL1 = 0.0f;
        float qL2 = 0.0f;
        float qLCalc;
        loopCounter = 0;
        // Head over the lowest crest; when it is not positive, q0 stays 0 and vVh[0] stays 0 for
        // the higher sections.
        float hE = H1 - crestLevels[0];
        float hE2 = H2 - crestLevels[0];
        float q0Prev = Float.NaN; //intially unknown
        // Receives the velocity head from the last iteration that did not converge. It stays 0
        // when the first estimate already converges or velocity head is switched off.
        float[] vVh = new float[1]; // array placeholder for recursive routine
        float barrelCurvatureWeight, p;
        float barrelCurvatureWeight1 = 0.0f;
        float barrelCurvatureWeight2 = 0.0f;
        float barrelCurvatureWeight3 = 0.0f;
        if (hE > 0.0f) {
            //lowest barrel
            if (slopeCrestLowest >= 999.0f) { // vertical downstream face
                barrelCurvatureWeight = groundLevelCrestLowest; // u-level for constant b1 wet area computation
                p = groundLevelCrestLowest * (H1 + crestWidth) - crestLevels[0];
            } else { //linear change of weir width with heigth
                // Width grows linearly with upstream level; for example, 2.0 + 1.5 × 0.5 gives bU
                // 2.75.
                bU = groundLevelCrestLowest + H1 * slopeCrestLowest;
                barrelCurvatureWeight = bU;
                p = .5f * (H1 + crestWidth) * ((2.0f * (groundLevelCrestLowest - 2.0f * crestWidth * slopeCrestLowest)) + 2.0f * slopeCrestLowest * (H1 + crestWidth));
            }

            // First free-flow guess C·b·h^1.5; for example, 0.62 × 2 × 1^1.5 gives 1.24.
            float q0Calc = (float) (dischargeCoefficient * barrelCurvatureWeight * Math.pow((H1 - crestLevels[0]), exponentWeir));

            // C and width are pre-multiplied, so the iteration only raises the head to the
            // exponent.
            q0 = getFlowOverCrumpWeir(q0Calc, downstreamReductionTypeCrestLowest,
                    p, crestLevels[0], crestWidth, H1, H2, dischargeCoefficient * barrelCurvatureWeight, exponentWeir,
                    vVh, includeVelocityHead);
        }

        /**
         * barrel 2
         */
        if (numberOfSections > 1) {
            // Type 2 raises the downstream level by three quarters of the velocity head.
            float v2 = (float) (.75 * vVh[0]);
            hE = H1 + vVh[0] - crestLevels[1];
            if (hE > 0.0f) {
                qLCalc = (float) (dischargeCoefficient * groundLevelCrestOthers[1] * Math.pow(hE, exponentWeir));
                // Every section reuses the lowest section's reduction type. Types 0 and 1, and any
                // unlisted type, leave the factor at 1.
                switch (downstreamReductionTypeCrestLowest) {
                    case 0:
                    case 1:
                        reductionFunction = 1.0f;
                        break;
                    case 2:
                        // The submergence ratio is capped at 1 before the reduction curve is
                        // applied.
                        reductionFunction = (CrumpWeir.getCrumpWeirTailReduction(Math.min((H2 + v2 - crestLevels[1]) / hE, 1.0f)));
                        break;
                    case 3:
                        reductionFunction = (CrumpWeir.getCrumpWeirCrestReduction(Math.min((H2 - crestLevels[1]) / hE, 1.0f)));
                        break;
                }
                qL1 = qLCalc * reductionFunction;
            }
        }
        /**
         * barrel 3
         */
        if (numberOfSections > 2) {
            float v2 = (float) (.75 * vVh[0]);
            hE = H1 + vVh[0] - crestLevels[2];
            if (hE > 0.0f) {
                qLCalc = (float) (dischargeCoefficient * groundLevelCrestOthers[2] * Math.pow(hE, exponentWeir));
                switch (downstreamReductionTypeCrestLowest) {
                    case 0:
                    case 1:
                        reductionFunction = 1.0f;
                        break;
                    case 2:
                        reductionFunction = (CrumpWeir.getCrumpWeirTailReduction(Math.min((H2 + v2 - crestLevels[2]) / hE, 1.0f)));
                        break;
                    case 3:
                        reductionFunction = (CrumpWeir.getCrumpWeirCrestReduction(Math.min((H2 - crestLevels[2]) / hE, 1.0f)));
                        break;
                }
                qL2 = qLCalc * reductionFunction;
            }
        }
        return q0 + qL1 + qL2;
    }


    /**
     * Fixed-point step. With console true, the velocity head (q0/p)²/(2·9.81) is added to the
     * head, and the flow is recomputed and reduced by the selected curve. The step recurses until
     * the relative change is at most 0.0005. At most 21 calls run, since the 21st unconverged call
     * exceeds the limit of 20 and returns.
     */
    private static float getFlowOverCrumpWeir(float q0, int downstreamReductionType, float p, float g, float b1,
                                              float h1, float h2, float dischargeCoefficient, float weirExponent,
                                              float[] vV, boolean console) {
        float q;
        float qVal;
        float vVh = 0.0f;
        if (console) {
            vVh = (float) (Math.pow((q0 / p), 2) / (2.0f * 9.81f));
        }
        float he = h1 - g + vVh;
        float hb;
        qVal = (float) (dischargeCoefficient * Math.pow(he, weirExponent));
        switch (downstreamReductionType) {
            case 0:
            case 1: {
                q = qVal * 1.0f;
                break;
            }
            case 2: {
                float v2 = (float) (.75 * vVh);
                hb = Math.min((h2 - g + v2) / he, 1.0f);
                q = qVal * getCrumpWeirTailReduction(hb);
                break;
            }
            case 3: {
                float v2 = (float) (.75 * vVh);
                hb = (float) Math.min((h2 - g) / he, 1.0);
                q = qVal * getCrumpWeirCrestReduction(hb);
                break;
            }
            default:
                q = qVal * 1.0f;
        }

        // For example, q0 10 and q 10.004 give 0.0004, which converges.
        if (Math.abs(q - q0) / q0 <= 0.0005f) {
            return q;
        }
        loopCounter = loopCounter + 1;
        if (loopCounter > 20) {
            return q; // loop stops
        }
        // Written only before recursing, so the converging call's own velocity head is not stored.
        vV[0] = vVh;
        return getFlowOverCrumpWeir(q, downstreamReductionType, p, g, b1, h1, h2, dischargeCoefficient, weirExponent, vV, console);
    }

    /**
     * Crest-level reduction by submergence ratio: below 0.30 there is no reduction, above 0.9465
     * it is linear, and in between a power curve is used.
     */
    private static float getCrumpWeirCrestReduction(float hb) {
        float result;
        if (hb > 0.9465) {
            result = (float) ((1.0405 - hb) / 0.235);
        } else {
            if (hb < 0.30) {
                result = 1.0f;
            } else {
                result = (float) (1.04 * Math.pow((float) (0.945 - Math.pow(hb, 1.50)), 0.256));
            }
        }
        return result;

    }

    private static float getCrumpWeirTailFromCrestLevel(float p, float hb) {
        float result;
        if (hb > 0.99) {
            result = -0.5f;
        } else {
            if (hb < 0.89) {
                result = p * (float) ((6.03 - hb) / 5.58);
            } else {
                result = (p * (float) (Math.pow(0.817 * Math.pow((hb / 1.035), 15.45595054095827), 1.0 / 4.)));
            }
        }
        return result;
    }

    /**
     * Tail-level reduction: below 0.75 the factor is 1, and above 0.921 it is linear; for example,
     * hb 1.0 gives 6.03 − 5.58 = 0.45.
     */
    private static float getCrumpWeirTailReduction(float hb) {
        float result;
        if (hb > 0.921) {
            result = (float) (6.03 - 5.58 * hb);
        } else {
            if (hb < 0.75) {
                result = 1.0f;
            } else {
                result = (float) (1.035 * Math.pow((float) (0.817 - Math.pow(hb, 4.0)), 0.0647));
            }
        }
        return result;
    }


}

/*
 * Computes discharge over a flat-V weir from upstream and downstream heads using static methods.
 * getFlow replaces the passed ho1 with a fixed offset, 0.0008 when m1 is below 15 and 0.0005
 * otherwise, and subtracts it from both levels. It then picks a vertical-wall or sloping-wall
 * iteration. Each iteration turns the current flow into a velocity head, applies a crest or tail
 * drowned-flow reduction and recurses until the flow settles or the counter passes 10. The result
 * is NaN when the upstream head is not positive.
 */
package nl.ixvodex.fews.system.plugin.transformation.functions;

public class FlatVWeir {
    private FlatVWeir() {
        // to prevent instantiation
    }

    /**
     * Static iteration count shared by every call, reset by getFlow before each iteration chain.
     */
    private static int loopCounter;

    /**
     *
     * @param hu upstream level
     * @param hd downstream level
     * @param ho1 NO OFFSET coefficient s  flow = 1.34 m*sqrt(g)* b * m * (h-hO(h)) h^2.5
     * @param b1 upstream width
     * @param bc width (side slope reference level)
     * @param m1 length coefficient - Q = C * m1 * (b1+LH) * (H+hu)^1.5
     * @param sf  side slope
     * @param downstreamReductionType   TC ...1
     */
    public static float getFlow(float hu, float hd, float ho1, float b1, float bc, float m1, float sf, int downstreamReductionType) {

        float dCoefficient = .62f;
        float weirExponent = 2.5f;

        float bu = bc;
        float bb = b1;
        float bs = bc;

        // For example, m1 10 gives √9.81 × 0.8 × 10 × 0.62 ≈ 15.54.
        float qCoeff = (float) (Math.pow(9.81f, 0.5) * .8 * m1 * dCoefficient);
        // For example, bc 4 and m1 10 give 0.2; in the vertical-wall case ka drops below 1 once
        // the head exceeds this value.
        float hu2 = (float) (bc / 2. / m1);
        ho1 = 0.0005f;
        if (m1 < 15.) {
            ho1 = 0.0008f;
        }
        float he, he2;

        float ka = 1.0f;
        he = hu - ho1;
        he2 = hd - ho1;
        float qWeir = Float.NaN;
        if (he > 0.0f) {
            if (sf >= 999.0f) {
                // For example, hu2 0.2 and he 0.4 give ka = 1 − 0.5^2.5 ≈ 0.823.
                if (he > hu2) {
                    ka = (float) (1 - Math.pow(1.0 - hu2 / he, weirExponent));
                } else {
                    ka = 1.0f;
                }
                float q0Calc = (float) (qCoeff * ka * Math.pow(he, weirExponent));
                // These products are the upstream and downstream areas used to turn flow into
                // velocity head.
                float u = bu * (he + b1);
                float v = bs * (he2 + bb);
                loopCounter = 0;
                qWeir = getFlowOverFlatVWeirForVerticalWall(q0Calc, downstreamReductionType, u, v, bb, he, he2, qCoeff, ka, weirExponent);
            } else { //linear change of weir width with head
                ka = 1.0f; //qCoeff kept
                float q, q0;
                // A tiny first guess makes the first velocity head nearly zero.
                q0 = .00001f;
                bu = (float) ((bu - (2.0 * hu2 * sf) + ((he - b1) * sf)) * (he + b1));
                bs = (float) ((bs - (2.0 * hu2 * sf) + ((he2 - bb) * sf)) * (he2 + bb));
                q = (q0);
                loopCounter = 0;
                // hu2 is passed into the slot named ho1, which there marks the head above which
                // the sloped term is subtracted.
                qWeir = getFlowOverFlatVWeirForSlopingWall(q, downstreamReductionType, bu, bs, bb, he, he2, hu2, m1, sf, qCoeff, weirExponent);
            }

        }
        return qWeir;
    }

    /**
     * Tolerance here is 0.001. The counter is incremented before the check, so at most 11 calls
     * run.
     */
    private static float getFlowOverFlatVWeirForVerticalWall(float q, int downstreamReductionType, float u, float v, float bc, float hu, float hd, float qCoeff, float ka, float weirExponent) {
        float qWeir;
        float reductionFunction;
        float vV = (float) (Math.pow((q / u), 2) / (2.0f * 9.81f));
        float he = hu + vV;
        qWeir = (float) (qCoeff * ka * Math.pow(he, weirExponent));
        switch (downstreamReductionType) {

            case 3:
                float hb;
                hb = (float) Math.min(hd / he, 1.0);
                reductionFunction = getFlatVWeirCrestReduction(hb);
                break;
            case 2:
                float v2 = (float) (.75 * vV);
                vV = v2;
                // With a downstream width above 0.0001, the downstream area replaces three
                // quarters of the upstream velocity head.
                if (bc > .0001) {
                    vV = (float) (Math.pow((q / v), 2) / (2.0f * 9.81f));
                }
                hb = Math.min((hd + vV) / he, 1.0f);
                reductionFunction = getFlatVWeirTailReduction(hb);
                break;
            default:
                reductionFunction = 1.0f;
        }
        float q2 = qWeir * reductionFunction;

        loopCounter = loopCounter + 1;
        if (Math.abs(q2 - q) / q <= .001f) {
            return q2;
        }
        if (loopCounter > 10) {
            return q2;
        }

        return getFlowOverFlatVWeirForVerticalWall(q2, downstreamReductionType, u, v, bc, hu, hd, qCoeff, ka, weirExponent);
    }

    private static float getFlowOverFlatVWeirForSlopingWall(float q, int downstreamReductionType, float u, float v, float bc,
                                                            float hu, float hd, float ho1, float m1, float sf,
                                                            float qCoeff, float weirExponent) {

        float qWeir;
        float reductionFunction, hb;
        float vV = (float) (Math.pow((q / u), 2) / ((float) (2.0f * 9.81)));
        float he = hu + vV;
        qWeir = (float) (qCoeff * Math.pow(he, weirExponent));
        // Above that head, part of the flow given by (1 − sf/m1) is removed.
        if (he >= ho1) {
            qWeir = (float) (qCoeff * (Math.pow(he, (float) weirExponent) - (1.0f - sf / m1) *
                    Math.pow((he - ho1), weirExponent)));
        }
        // A negative flow ends the iteration with NaN.
        if (qWeir < 0.0) {
            return Float.NaN;
        }
        switch (downstreamReductionType) {

            case 3:
                hb = (float) Math.min(hd / he, 1.0);
                reductionFunction = getFlatVWeirCrestReduction(hb);
                break;
            case 2:
                float v2 = (float) (.75 * vV);
                vV = v2;
                if (bc > .0001) {
                    // downstream width
                    vV = (float) (Math.pow((q / v), 2) / (2.0f * 9.81f));
                }
                hb = Math.min((hd + vV) / he, 1.0f);
                reductionFunction = getFlatVWeirTailReduction(hb);
                break;
            default:
                reductionFunction = 1.0f;
        }

        float q2 = qWeir * reductionFunction;
        loopCounter = loopCounter + 1;

        // This path converges at a relative change of 0.0005.
        if (Math.abs(q2 - q) / q <= 0.0005f) {
            return q2;
        }
        if (loopCounter > 10) {
            return q2;
        }

        return getFlowOverFlatVWeirForSlopingWall(q2, downstreamReductionType, u, v, bc, hu, hd, ho1, m1, sf, qCoeff, weirExponent);


    }

    /**
     * Crest reduction: below 0.393 it is 1, above 0.9 it is linear, and in between a power curve
     * is used.
     */
    private static float getFlatVWeirCrestReduction(float hb) {
        float result;
        if (hb > 0.9) {
            result = (float) (2.8126 - 2.4202 * hb);
        } else if (hb < 0.393) {
            result = 1.0f;
        } else {
            result = (float) (1.078 * Math.pow(0.909 - Math.pow(hb, 1.50), 0.183));
        }
        return result;
    }

    /**
     * Tail reduction: below 0.8 it is 1, and up to 0.939 it is 2.2 − 1.5·hb; for example, hb 0.9
     * gives 0.85.
     */
    private static float getFlatVWeirTailReduction(float hb) {
        float result;
        if (hb > 0.939) {
            result = (float) (6.03 - 5.58 * hb);
        } else {
            if (hb < 0.8) {
                result = 1.0f;
            } else {
                result = (float) (2.2 - 1.5 * hb);
            }
        }
        return result;
    }


}

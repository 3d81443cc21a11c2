/*
 * Computes the discharge over a flat V weir from the upstream and downstream heads, choosing a
 * vertical-wall or a sloping-wall iteration by slope. Each iteration adds the velocity head
 * derived from the last flow estimate and the approach area, then recomputes the flow. It then
 * applies a tail or a crest reduction according to reductionType. The static loopCounter, reset
 * just before each iteration, caps the number of passes. The result is NaN when the upstream head
 * does not exceed the tolerance or when the sloping-wall flow turns negative.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old;

public class FlatVWeir {

    private static final float G = 9.81f;     // graviation constant
    private static int loopCounter = 0;

    private FlatVWeir() {
    }


    public static float getFlow(final float upStreamLevel, final float downStreamLevel,
                                final float spareValue, final float crestLevel, final float bottomWidth, final float depth, final float slope,
                                final int reductionType) {

        float cfH = 0.62f;      // spare variable for flow coefficient
        float o1 = 2.5f;      // spare variable for exponent  coefficient

        float crestLevelOriginal = crestLevel;
        float bottomWidthOriginal = bottomWidth;
        float bottomWidth1 = bottomWidth;

        // For depth 2 this is sqrt(9.81) * 0.8 * 2 * 0.62, about 3.11.
        float correctFactor = (float) (Math.pow(G, 0.5d) * 0.8d * depth * cfH);

        float th2 = (float) (bottomWidth / 2.0d / depth);  // dimensionless value of bottom width
        float e = 0.0005f;  // tolerance

        // The tolerance is subtracted from both levels, so upStreamLevel must exceed it for any
        // flow to be computed.
        if (depth < 15) e = 0.0008f;  // tolerance

        float bf = 1.00f;    //  Backwater factor

        float bl = upStreamLevel - e;   /*  upstream - hstate   */
        float bt = downStreamLevel - e;     /*  downstream - hdown  */

        float qtotal = Float.NaN;
        float deq1, deq2;     // Equivalant Water Depth-

        //  velocityhead: 0.5f must be used in case of formula of De Villemonte
        //                0.75f must be used in case of formula of Santo Domingo et al.

        if (bl > 0) {

            // A slope of 999 or more means vertical walls. bf then shrinks the flow once the head
            // passes th2: for example, head 5 with th2 2.5 gives 1 - 0.5^2.5, about 0.82.
            if (slope >= 999) {
                bf = 1f;
                if (bl > th2) bf = (float) (1 - Math.pow((1.0 - th2 / bl), o1));
                float q = (float) (correctFactor * bf * Math.pow(bl, o1));
                deq2 = bottomWidth * (bl + crestLevel);
                deq1 = bottomWidth1 * (bt + crestLevelOriginal);
                loopCounter = 0;
                qtotal = getFlowOverFlatVWeirForVerticalWall(q, reductionType, deq2, deq1, crestLevelOriginal,
                        bl, bt, correctFactor, bf, o1);
            } else {
                // The sloping case starts its iteration from the tiny flow 0.00001, passed in the
                // q position. Its deq2 and deq1 are trapezoidal areas upstream and downstream.
                bf = 0.00001f;
                deq2 = (float) ((bottomWidth - 2.0 * th2 * slope + (bl - crestLevel) * slope) * (bl + crestLevel));
                deq1 = (float) ((bottomWidth1 - 2.0 * th2 * slope + (bt - crestLevelOriginal) * slope) * (bt + crestLevelOriginal));
                loopCounter = 0;


                qtotal = getFlowOverFlatVWeirForSlopingWall(bf, reductionType, deq2, deq1, crestLevelOriginal, bl, bt, th2, depth, slope, correctFactor, o1);

            }
        }


        return qtotal;
    }

    /***********************************************************************************************************************
     * private methods
     **********************************************************************************************************************/

    /***  [private] get Flow over Flat V - Notch Weir for vertical wall (recursive) **************************************/
    private static float getFlowOverFlatVWeirForVerticalWall(float q0, int numberCols, float deq2, float deq1, float o9,
                                                             float bl, float bt, float correctFactor, float bf, float o1) {
        // The value received as numberCols is getFlow's reductionType, and o9 is
        // crestLevelOriginal. Type 2 raises the tail by three quarters of the velocity head, or,
        // when o9 exceeds 0.0001, by a velocity head taken from the downstream area deq1. Type 3
        // uses the plain tail ratio, and other types apply no reduction.
        float deq, fctlos, th;
        fctlos = 1.00f;
        deq = (float) (Math.pow((q0 / deq2), 2) / (2.0f * G));
        float deq3 = deq;

        th = deq3;
        float bl1 = bl + deq3;
        float bt1 = bt + deq3;
        float q1 = (float) (correctFactor * bf * Math.pow(bl1, o1));  // Flow over Weir
        float q11 = q1;

        switch (numberCols) {
            case 2:
                bt1 = bt + th * 0.75f;
                if (o9 > 0.0001) {
                    deq = (float) (Math.pow((q0 / deq1), 2) / (2.0f * G));
                    bt1 = bt + deq;
                }
                fctlos = getFlatVWeirTailReduction(Math.min(bt1 / bl1, 1));
                q11 = q1 * fctlos;
                break;
            case 3:
                float ttt3 = (bt) / bl1;
                fctlos = getFlatVWeirCrestReduction(Math.min(ttt3, 1));
                q11 = q1 * fctlos;
                break;
        }
        // Counting before the test means the 11th non-converging pass returns. The tolerance here
        // is 0.1%, against 0.05% in the sloping case.
        loopCounter++;
        if (Math.abs(q11 - q0) / q0 <= 0.001f) {
            return q11;
        } else {
            if (loopCounter > 10) {
                return q11;
            }

            return getFlowOverFlatVWeirForVerticalWall(q11, numberCols, deq2, deq1, o9, bl, bt, correctFactor, bf, o1);
        }

    }

    /***  [private] get Flow over Flat V - Notch Weir for sloping wall (recursive) ****************************************/
    private static float getFlowOverFlatVWeirForSlopingWall(float q, int numberCols, float deq2, float deq1, float o9,
                                                            float bl, float bt, float th2, float depth, float slope, float correctFactor, float o1) {
        float deq, fctlos, th, q1, q11;
        fctlos = 1.00f;

        deq = (float) (Math.pow((q / deq2), 2) / (2.0f * G));
        float deq3 = deq;

        th = deq3;
        float bl1 = bl + deq3;
        float bt1 = bt + deq3;
        q1 = (float) (correctFactor * Math.pow(bl1, o1));
        // Once the head reaches th2, the part above it is scaled by 1 - slope / depth and
        // subtracted. A negative result stops the iteration with NaN.
        if (bl1 >= th2) q1 = (float) (correctFactor * (Math.pow(bl1, o1) - (1 - slope / depth) * Math.pow((bl1 - th2), o1)));

        if (q1 < 0) {
            return Float.NaN;
        }
        q11 = q1;

        switch (numberCols) {

            case 2:

                bt1 = bt + deq3 * 0.75f;
                if (o9 > 0.0001) {
                    deq = (float) (Math.pow((q / deq1), 2) / (2.0f * G));
                    bt1 = bt + deq;
                }

                float ttt2 = (bt1) / bl1;
                fctlos = getFlatVWeirTailReduction(Math.min(ttt2, 1));

                q11 = q1 * fctlos;
                break;

            case 3:

                float ttt3 = (bt) / bl1;
                fctlos = getFlatVWeirCrestReduction(Math.min(ttt3, 1));
                q11 = q1 * fctlos;
                break;
        }
        loopCounter++;
        if (Math.abs(q11 - q) / q <= 0.0005f) {
            return q11;
        } else {
            if (loopCounter > 10) {
                return q11;
            }
            return getFlowOverFlatVWeirForSlopingWall(q11, numberCols, deq2, deq1, o9, bl, bt, th2, depth, slope, correctFactor, o1);
        }
    }

    /**
     * Below 0.393 nothing is reduced. Above 0.9 the factor falls linearly from about 0.634 to
     * 0.392 at a ratio of 1. This meets the power law used in between, which also gives about
     * 0.634 at 0.9.
     */
    private static float getFlatVWeirCrestReduction(float x) {
        float crestReductionFactor;
        if (x > 0.9) {
            crestReductionFactor = (float) (2.8126 - 2.4202 * x);
        } else if (x < 0.393) {
            crestReductionFactor = 1;
        } else {
            crestReductionFactor = (float) (1.078 * Math.pow((0.909 - Math.pow(x, 1.5)), 0.183));
        }
        return crestReductionFactor;
    }

    /**
     * Below 0.8 nothing is reduced. From 0.8 the factor falls linearly from 1.0 to about 0.79 at
     * 0.939, then more steeply to 0.45 at a ratio of 1.
     */
    private static float getFlatVWeirTailReduction(float x) {
        float tailReductionFactor;
        if (x > 0.939) {
            tailReductionFactor = (float) (6.03 - 5.58 * x);
        } else if (x < 0.8) {
            tailReductionFactor = 1;
        } else {
            tailReductionFactor = (float) (2.2 - 1.5 * x);
        }
        return tailReductionFactor;
    }


}
